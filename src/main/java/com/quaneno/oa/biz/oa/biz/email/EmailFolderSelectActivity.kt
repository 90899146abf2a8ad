/*
 * Lets the user pick a destination folder when moving a number of emails, and returns that
 * folder's id to the caller. start launches it for a result and passes the count, which initViews
 * puts into the title. initViews also wires the folder list and observes the view model's folders,
 * and initAfterCreate asks for them to be loaded. A tap on a folder with a non-null Id records it
 * and marks it in the adapter. The title bar's end text returns folderId with RESULT_OK, or just
 * finishes if nothing was picked, so the caller gets RESULT_CANCELED. onEvent turns action codes
 * into loading and toast feedback.
 */
package com.quaneno.oa.biz.oa.biz.email

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.FolderInfo
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar

class EmailFolderSelectActivity : BaseActivity() {
    /**
     * Only used to fill the title; reads as 0 when the caller passed no count.
     */
    private var emailCount = 0
    private lateinit var folderAdapter: FolderAdapter
    /**
     * Stays null until a valid folder is tapped, and then the Complete action returns no result.
     */
    private var selectedFolder: FolderInfo? = null

	companion object {
		fun start(activity: Activity, emailCount:Int, requestCode: Int) {
			val intent = Intent(activity, EmailFolderSelectActivity::class.java)
			intent.putExtra("emailCount", emailCount)
			activity.startActivityForResult(intent, requestCode)
		}
	}

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_email_folder_select;

    }

    override fun initViews() {
        emailCount = intent.getIntExtra("emailCount", 0)
        initContentView()
        findViewById<RecyclerView>(R.id.rv_folders).layoutManager = LinearLayoutManager(this)
        folderAdapter = FolderAdapter(this)
        findViewById<RecyclerView>(R.id.rv_folders).adapter = folderAdapter
        folderAdapter.setOnItemClickListener(object : BaseSmartRecycleAdapter.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val folder = folderAdapter.getItem(position)
                // Taps on a missing item or a folder without an Id leave the earlier selection
                // unchanged.
                if (folder == null) {
                    ToastUtils.show("数据为空")
                    return
                }else if (folder.Id == null) {
                    ToastUtils.show("id为空")
                    return
                }
                selectedFolder = folder
				// The folder was just assigned and its Id checked non-null, so the !! cannot throw
				// here.
				folderAdapter.setSelectedFolderId(selectedFolder!!.Id)
                // Rebinds every row, not just the tapped one, so rows that depend on the selected
                // id are redrawn.
                folderAdapter.notifyDataSetChanged()
            }
        })
        // Replaces the whole list on each emission; the load itself is started in initAfterCreate.
        viewModel.folders.observe(this, Observer {
            folderAdapter.setItems(it)
        })
    }

    private fun initContentView() {
		// For example, a count of 3 fills the string's placeholder with 3.
		findViewById<CommonTitleBar>(R.id.title_bar).setTitle(String.format(getString(R.string.oa_move_email_title), emailCount))
		findViewById<CommonTitleBar>(R.id.title_bar).addEndText(getString(R.string.oa_complete), View.OnClickListener {
            if (selectedFolder == null) {
                finish()
                return@OnClickListener
            }
            val resultIntent = android.content.Intent()
			resultIntent.putExtra("folderId", selectedFolder!!.Id)
            setResult(RESULT_OK, resultIntent)
            finish()
        })
    }

    override fun initAfterCreate() {
        viewModel.loadFolders()
    }

    /**
     * ViewModelProviders returns the same instance for this activity on every call, so the load
     * and the observer share its folders.
     */
    override fun getViewModel(): EmailViewModel {
        return ViewModelProviders.of(this).get(EmailViewModel::class.java)
    }

    /**
     * Code 15 shows the loading view, 16 hides it, and 17 hides it and toasts the message; other
     * codes only reach the base handler.
     */
    override fun onEvent(actionState: ActionState) {
        super.onEvent(actionState)
		when(actionState.code) {
			17 -> {
                hideLoading()
                ToastUtils.show(actionState.message)
            }
			16 ->{
				hideLoading()
			}
            15 ->{
                showDefaultLoading()
            }
        }
    }

    override fun getPageName(): String {
        return "邮件-文件夹选择"
    }
}
