/*
 * Lets the user edit a schedule's description and attachments, then hands them back. It reads the
 * passed ScheduleInfo, shows images in an editable grid, and shows files in a second grid. A file
 * chooser supplies new images, which are uploaded through SettingViewModel, and each upload result
 * it emits is appended to the image grid. Confirm posts a new ScheduleInfo with all attachments
 * and the editor's HTML on an event bus, then closes the screen. The rich editor's WebView is
 * cleared and destroyed in onDestroy, before the base class is torn down.
 */
package com.quaneno.oa.biz.oa.biz.schedule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.ImageUploadResult
import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo
import com.quaneno.oa.biz.oa.biz.contact.image.PhotoDetailActivity
import com.quaneno.oa.biz.oa.biz.setting.SettingViewModel
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar
import com.quaneno.oa.lib.common.util.ActivityUtil
import com.quaneno.oa.lib.protocol.bus.EventBus
import jp.wasabeef.richeditor.RichEditor

/**
添加日程/会议描述附件
 */
class ScheduleAttachmentUploadActivity : BaseActivity() {
    /**
     * This request code is passed to the file chooser and matched in onActivityResult.
     */
    val fileRequestCode = 1
    /**
     * Both lists keep their empty defaults unless the incoming schedule supplies them.
     */
    var imageAttachments = ArrayList<ImageUploadResult>()
    var fileAttachments = ArrayList<ImageUploadResult>()
    private var description = ""
    lateinit var mAdapter: ScheduleAttachmentAdapter
    /**
     * This adapter is set only when file attachments exist, so reading it otherwise throws because
     * it is lateinit.
     */
    lateinit var mFileAttachmentAdapter: ScheduleFileAttachmentAdapter

    companion object Launcher {
        fun start(context: Context, schedule: ScheduleInfo?) {
            val intent = Intent(context, ScheduleAttachmentUploadActivity::class.java)
            // A null schedule is replaced by an empty ScheduleInfo, so the extra is always
            // present.
            intent.putExtra("schedule", schedule ?: ScheduleInfo())
            context.startActivity(intent)
        }
    }

    override fun getPageName(): String = "日程-描述附件"

    // State codes: 15 starts the loading indicator, 16 ends it, 17 ends it and shows the message
    override fun onEvent(event: ActionState) {
        super.onEvent(event)
        when (event.code) {
            17 -> {
                hideLoading()
                ToastUtils.showToast(event.message)
            }
            16 -> {
                hideLoading()
            }
            15 -> {
                showLoading(true)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.oa_activity_schedule_attachment_upload

    override fun initViews() {
        window.decorView.setBackgroundColor(Color.WHITE)
        // Intent data must be read first, because the lists and the editor are filled from it;
        // mAdapter must exist before uploads are observed.
        readIntentData()
        setupAttachmentLists()
        initTitleBarAndEditor()
        observeImageUploads()
    }

    private fun readIntentData() {
        val schedule = intent.getSerializableExtra("schedule") as ScheduleInfo?
        schedule?.attachments?.let {
            this.imageAttachments = it
        }
        schedule?.fileAttachments?.let { fileAttachments = it }
        schedule?.desc?.let { description = it }
    }

    private fun setupAttachmentLists() {
        findViewById<RecyclerView>(R.id.rv_attachment).also {
            it.layoutManager = GridLayoutManager(this, 3)
            mAdapter = ScheduleAttachmentAdapter(this, true)
            mAdapter.setItems(imageAttachments)
            mAdapter.setOnItemClickListener(object : BaseSmartRecycleAdapter.OnItemClickListener {
                override fun onItemClick(view: View?, position: Int) {
                    // The add cell opens the chooser unless images and files already total nine;
                    // for example, 6 images plus 3 files shows the limit toast.
                    if (mAdapter.getDataViewType(position) == mAdapter.getAddViewType()) {
                        if (fileAttachments.size + imageAttachments.size >= 9) {
                            ToastUtils.showToast(R.string.oa_meeting_attachment_max_num_tips)
                        } else {
                            ActivityUtil.openFileChooser(this@ScheduleAttachmentUploadActivity, fileRequestCode)
                        }
                    } else {
                        val item = mAdapter.getItem(position)
                        if (item != null) {
                            // The local path is preferred, then the remote url, and an empty
                            // string is used when both are missing.
                            var url = item.localUrl ?: ""
                            if (TextUtils.isEmpty(url)) {
                                url = mAdapter.getItem(position).url ?: ""
                            }
                            // The tapped cell's image is used for the shared transition; a new
                            // ImageView is used when no view was given.
                            val showView = if (view != null) view.findViewById<ImageView>(R.id.iv_image) else ImageView(this@ScheduleAttachmentUploadActivity)
                            PhotoDetailActivity.startWithShare(this@ScheduleAttachmentUploadActivity, url, "schedule_image", showView)
                        }
                    }
                }
            })
            it.adapter = mAdapter
        }

        // The file grid is made visible and wired only when the schedule brought files.
        if (fileAttachments.isNotEmpty()) {
            findViewById<RecyclerView>(R.id.rv_file_attachment).also {
                it.visibility = View.VISIBLE
                it.layoutManager = GridLayoutManager(this, 3)
                mFileAttachmentAdapter = ScheduleFileAttachmentAdapter(this)
                mFileAttachmentAdapter.setEditable(true)
                it.adapter = mFileAttachmentAdapter
                mFileAttachmentAdapter.setItems(fileAttachments)
            }
        }
    }

    private fun initTitleBarAndEditor() {
        findViewById<CommonTitleBar>(R.id.title_bar).addEndText(getString(R.string.oa_confirm), object : View.OnClickListener {
            override fun onClick(v: View?) {
                val schedule = ScheduleInfo()
                // Files come first, then images, in one attachments list; fileAttachments on the
                // posted object is left at its default.
                schedule.attachments = fileAttachments
                schedule.attachments.addAll(imageAttachments)
                val editor = findViewById<RichEditor>(R.id.et_desc)
                schedule.desc = editor.html
                // Listeners registered under this key receive the merged schedule, and the screen
                // finishes right after posting.
                EventBus.get("event_schedule_attachment_desc", ScheduleInfo::class.java).postValue(schedule)
                finish()
            }
        })

        with (findViewById<RichEditor>(R.id.et_desc)) {
            setOnInitialLoadListener(object : RichEditor.AfterInitialLoadListener {
                // Once the editor page has loaded, this injects a viewport meta tag so the content
                // lays out at the device width.
                override fun onAfterInitialLoad(isReady: Boolean) {
                    findViewById<RichEditor>(R.id.et_desc).loadUrl(
                        "javascript:var meta = document.createElement('meta'); " +
                                "meta.setAttribute('name', 'viewport'); " +
                                "meta.setAttribute('content', 'width=device-width'); " +
                                "document.getElementsByTagName('head')[0].appendChild(meta);")
                }
            })
            setEditorHeight(300)
            setEditorFontSize(14)
            setEditorFontColor(resources.getColor(R.color.common_text_title))
            setPadding(10, 10, 10, 20)
            setPlaceholder("添加日程/会议描述")
            // The editor is seeded with the incoming description, which is empty when none was
            // passed.
            setHtml(description)
        }

    }

    private fun observeImageUploads() {
        // Each non-null upload result is appended to the image grid; the full refresh also
        // recomputes whether the add cell still shows.
        getViewModel().uploadResult.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            mAdapter.items.add(it!!)
            mAdapter.notifyDataSetChanged()
        })


    }

    /**
     * ViewModelProviders returns the same instance for this activity on every call, so upload
     * requests and the observer share it.
     */
    override fun getViewModel(): SettingViewModel = ViewModelProviders.of(this).get(SettingViewModel::class.java)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled chooser returns no data, and that result is ignored.
        data ?: return
        if (requestCode == fileRequestCode && resultCode == Activity.RESULT_OK) {
            val uri = data.data
            val path = ActivityUtil.getPathFromUri(this, uri)
            // A uri whose path cannot be resolved is reported with a toast instead of being
            // uploaded.
            if (!TextUtils.isEmpty(path)) {
                getViewModel().uploadImageWithKey(path, uri)
            } else {
                ToastUtils.showToast(R.string.oa_file_path_error)
            }
        }
    }

    override fun onDestroy() {
        // Loading is stopped, JavaScript is disabled and the page and child views are cleared
        // before the WebView is destroyed.
        findViewById<RichEditor>(R.id.et_desc).apply {
            stopLoading()
            settings.javaScriptEnabled = false
            clearHistory()
            clearView()
            removeAllViews()
        }.destroy()
        super.onDestroy()
    }
}
