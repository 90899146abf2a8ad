/*
 * Shows the full app list in a four-column grid that can switch into an edit mode with drag
 * reordering. initViews wires the title bars, builds the adapter and grid, then observes the view
 * model: appListLiveData fills the adapter and actionResultLiveData reports a save.
 * initAfterCreate starts the load, and saving sends the ids from the adapter; the edit is
 * confirmed only once the save succeeds. The adapter's EditListener swaps the normal title bar for
 * the edit one and back.
 */
package com.quaneno.oa.biz.oa.biz.appcenter

import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.biz.appcenter.helper.ItemDragHelperCallback
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar

class AppCenterActivity : BaseActivity() {

    /**
     * Created in setupRecyclerView during initViews; the observers, back handling and title bar
     * clicks all read it, so none of them may run before that.
     */
    lateinit var mAdapter: AppAdapter

    override fun getPageName(): String {
        return "全部应用"
    }

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_app_center
    }

    override fun getViewModel(): AppCenterViewModel {
        return ViewModelProviders.of(this).get(AppCenterViewModel::class.java)
    }

    override fun initViews() {
        setupTitleBar()
        setupRecyclerView()
        viewModel.appListLiveData.observe(this, Observer<MyAppWrapper> {
            mAdapter.setAppData(it.mMyApp, it.mOtherWrapper)
        })
        viewModel.actionResultLiveData.observe(this, Observer<Boolean> {
            // Only a successful save ends editing with confirmEdit(true); on failure a toast shows
            // and the adapter is not told to leave edit mode.
            if (it) {
                mAdapter.confirmEdit(true)
                ToastUtils.show(R.string.oa_save_success)
            } else {
                ToastUtils.show(R.string.oa_save_failed)
            }
        })
    }

    override fun initAfterCreate() {
        viewModel.loadAppCenter()
    }

    override fun onBackPressed() {
        // Back first cancels an edit in progress without saving; only outside edit mode does it
        // leave the page.
        if (mAdapter.isEditMode()) {
            mAdapter.confirmEdit(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        // Branches on the action code from the view model: one code shows the loading view, one
        // hides it, and one hides it and toasts the message.
        when (state.code) {
            15 -> {
                showDefaultLoading()
            }
            16 -> {
                hideLoading()
            }
            17 -> {
                hideLoading()
                ToastUtils.show(state.message)
            }
        }
    }

    private fun setupRecyclerView() {
        val dragHelperCallback = ItemDragHelperCallback()
        // The same touch helper is attached to rv_app and passed to the adapter.
        val helper = ItemTouchHelper(dragHelperCallback)
        helper.attachToRecyclerView(findViewById(R.id.rv_app))
        mAdapter = AppAdapter(this, helper, object : AppAdapter.EditListener {
            override fun onEditStart() {
                findViewById<CommonTitleBar>(R.id.edit_title_bar).visibility = View.VISIBLE
                findViewById<CommonTitleBar>(R.id.title_bar).visibility = View.GONE
            }

            override fun onEditEnd() {
                findViewById<CommonTitleBar>(R.id.edit_title_bar).visibility = View.GONE
                findViewById<CommonTitleBar>(R.id.title_bar).visibility = View.VISIBLE
            }

        })
        // Four columns: the lookup below gives a full-row type all 4 spans and every other type 1,
        // so other items sit four to a row.
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // these item types take the whole row
                return when (mAdapter.getItemViewType(position)) {
                    6,
                    0,
                    1,
                    9,
                    10,
                    5 -> layoutManager.spanCount
                    else -> 1
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_app).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_app).adapter = mAdapter
    }

    private fun setupTitleBar() {
        findViewById<CommonTitleBar>(R.id.edit_title_bar).addStartText(resources.getString(R.string.common_cancel),
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        mAdapter.confirmEdit(false)
                    }

                })
        findViewById<CommonTitleBar>(R.id.edit_title_bar).addEndText(resources.getString(R.string.oa_complete),
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Sends the ids from the adapter's current edit state; the result comes
                        // back through actionResultLiveData.
                        viewModel.saveAppList(mAdapter.getMyAppIds())
                    }
                })
    }

}
