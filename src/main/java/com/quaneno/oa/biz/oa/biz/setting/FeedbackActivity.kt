/*
 * Collects a feedback description, a type and images, then sends them through SettingViewModel. An
 * image arrives either from the launch extras or from the picker. It is added to the adapter at
 * once and uploaded, and the upload result's id is stored in imageIds under the image's uri.
 * Submitting needs a trimmed description of at least five characters and at least one stored id. A
 * submit result shows a toast and closes the page.
 */
package com.quaneno.oa.biz.oa.biz.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.util.ActivityUtil
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import kotlinx.android.synthetic.main.oa_activity_feedback.*

class FeedbackActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.oa_activity_feedback
    }

    override fun getPageName(): String {
        return "意见反馈"
    }

    override fun onEvent(code: ActionState) {
        super.onEvent(code)
        when (code.code) {
            // 15 shows the loading indicator, 16 and 17 clear it; 17 also shows the message carried by
            // the state.
            15 -> {
                showDefaultLoading()
            }
            16 -> {
                hideLoading()
            }
            17 -> {
                hideLoading()
                ToastUtils.show(code.message)
            }
        }
    }

    companion object Launcher {
        /**
         * 启动意见反馈页面
         * uri 待上传的图片
         * fileName 图片文件名
         */
        fun launch(context: Context, uri: Uri?,fileName:String?) {
            val intent = Intent(context, FeedbackActivity::class.java)
            if (uri != null) {
                intent.putExtra("uri",uri)
            }
            intent.putExtra("fileName",(fileName?:""))

            context.startActivity(intent)
        }
    }

    // Set by the radio group: 1 for rb_bug, 2 for rb_suggest and 0 for rb_other; it stays 0 if no
    // choice is made.
    var feedbackType = 0

    // Its item list of image uris is changed directly by this activity, and each change is
    // followed by notifyDataSetChanged.
    lateinit var adapter: FeedbackImageAdapter

    // Ids of images the view model reports as uploaded, by the picked image's uri; only images
    // still shown are kept.
    val imageIds = linkedMapOf<Uri, Long>()

    // The same value goes to pickImage and is checked in onActivityResult, so only the picker's
    // result is handled.
    val requestCode = 1

    override fun initViews() {
        adapter = FeedbackImageAdapter(this, object : FeedbackImageAdapter.ImageActionListener {
            override fun onDeleteClick(position: Int) {
                // The adapter has already taken the image out; its uploaded id goes with it.
                imageIds.keys.retainAll(adapter.getItems())

            }

            override fun onAddClick() {
                ActivityUtil.pickImage(this@FeedbackActivity,requestCode)
            }
        })

        rv_image.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_image.adapter = adapter


        findViewById<RadioGroup>(R.id.rg_type).setOnCheckedChangeListener { group, checkedId ->
            if(checkedId == R.id.rb_bug){
                feedbackType =1
            }else if(checkedId == R.id.rb_suggest){
                feedbackType =2
            }else if(checkedId == R.id.rb_other){
                feedbackType =0
            }
        }
        findViewById<TextView>(R.id.tv_submit).setOnClickListener {
            val content = findViewById<EditText>(R.id.et_desc).text.toString()
            // Length is checked after trimming, so "  abcd  " counts as 4 characters and is
            // rejected.
            if(content.trim().length < 5){
                ToastUtils.show(R.string.oa_feedback_desc_min_tips)
                return@setOnClickListener
            }
            // Images still uploading have no id yet, so they do not count toward this check.
            if(imageIds.size == 0){
                ToastUtils.show(R.string.oa_feedback_image_tips)
                return@setOnClickListener
            }
            // The ids are copied in the map's insertion order, which is the order their uploads
            // were first reported.
            getViewModel().submit(content.trim(),feedbackType,ArrayList(imageIds.values))
        }
        getViewModel().uploadResult.observe(this, Observer { t ->
            t?: return@Observer

            // An image deleted before its upload returned is not submitted.
            if (adapter.getItems().contains(t.localUri)) imageIds[t.localUri] = t.id
        })

        getViewModel().imageUri.observe(this, Observer {t ->
            if(t != null){
                adapter.getItems().remove(t)
                adapter.notifyDataSetChanged()
            }

        })

        // The emitted value is not inspected; any emission is treated as success.
        getViewModel().submitResult.observe(this, Observer {
            ToastUtils.show(R.string.oa_submit_success)
            finish()
        })

        handleIncomingFile()
    }

    // Both extras are needed. launch always stores a fileName and puts an empty name when none is
    // given, which fails this check, so a missing name or uri skips the image.
    private fun handleIncomingFile() {
        val fileName = intent.getStringExtra("fileName")
        val parcelableExtra = intent.getParcelableExtra<Uri>("uri")
        if(!TextUtils.isEmpty(fileName) && parcelableExtra != null){
            adapter.getItems().add(parcelableExtra)
            adapter.notifyDataSetChanged()
            getViewModel().uploadImage(parcelableExtra,fileName)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A null Intent, as a canceled pick may return, ends handling here.
        if(data == null) return
        if(requestCode == this.requestCode && resultCode == Activity.RESULT_OK){
            if(data.data == null) return
            // A uri whose file path cannot be resolved is neither shown nor uploaded.
            val fileName = ActivityUtil.getPath(this,data.data)
            if(TextUtils.isEmpty(fileName)){
                ToastUtils.show(R.string.oa_file_path_error)
                return
            }
            // The uri is added before uploading so that the uploadResult observer, which keeps ids
            // only for shown images, accepts this one.
            adapter.getItems().add(data.data)
            adapter.notifyDataSetChanged()
            getViewModel().uploadImage(data.data,fileName)
        }
    }

    override fun getViewModel(): SettingViewModel {
        return ViewModelProviders.of(this).get(SettingViewModel::class.java)
    }

}
