/*
 * Lets the user reorder to-do cards by dragging. loadOtherCards fills the adapter, and its first
 * id list is kept in sortIds as the baseline. Drag moves swap items in mAdapter.items. On back, a
 * changed order is submitted instead of leaving. When submitSuccess fires, the current ids go back
 * to the caller as the sortResult int array with RESULT_OK, and the page finishes. An unchanged
 * order just leaves without setting a result.
 */
package com.quaneno.oa.biz.oa.biz.todo

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.recyclerview.decoration.HorizontalDividerItemDecoration
import com.quaneno.oa.lib.common.util.DensityUtils
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import kotlinx.android.synthetic.main.oa_activity_todo_setting.*
import java.util.Collections

class TodoSettingActivity : BaseActivity() {

    /**
     * Ids in their loaded order, or null until otherCards first emits. onBackPressed compares
     * against this list.
     */
    var sortIds: List<Int>? = null

    lateinit var mAdapter: TodoSortAdapter

    override fun getLayoutId(): Int
        = R.layout.oa_activity_todo_setting

    override fun getPageName(): String
        = "待办设置"

    override fun initViews() {
        rv_list.layoutManager = LinearLayoutManager(this)
        mAdapter = TodoSortAdapter(this)
        // Drag handles in the adapter call back here so the RecyclerView starts dragging that
        // holder.
        mAdapter.dragListener = object : TodoSortAdapter.OnDragStartListener {
            override fun onDragStart(viewHolder: RecyclerView.ViewHolder?) {
                rv_list.startDrag(viewHolder)
            }
        }

        rv_list.adapter = mAdapter
        rv_list.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                .color(Color.parseColor("#EAEBEC"))
                .margin(DensityUtils.dp2px(this, 15f), 0).build())
        rv_list.setOnItemMoveListener(object : OnItemMoveListener {
            override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean {
                // Swaps the two items in the backing list and reports a move, so the data keeps
                // the order shown. For example, moving position 0 onto 1 turns [A, B, C] into [B,
                // A, C].
                val fromPosition = srcHolder!!.adapterPosition
                val toPosition = targetHolder!!.adapterPosition

                Collections.swap(mAdapter.items, fromPosition, toPosition)
                mAdapter.notifyItemMoved(fromPosition, toPosition)
                return true
            }

            override fun onItemDismiss(viewHolder: RecyclerView.ViewHolder?) {
                TODO("Not yet implemented")
            }
        })
        observeViewModel()
    }

    override fun initAfterCreate() {
        viewModel.loadOtherCards()
    }


    override fun getViewModel(): TodoViewModel
        = ViewModelProviders.of(this).get(TodoViewModel::class.java)

    override fun onBackPressed() {
        // Compares current ids with the loaded order position by position. At the first mismatch
        // it submits the new order and skips super, so the page stays open until submitSuccess
        // finishes it. If nothing differs, or the cards never loaded, back behaves as usual.
        var changed = false
        if (sortIds != null) {
            val currentIds = mAdapter.getIds()
            var i = 0
            for (id in sortIds!!) {
                if (id != currentIds[i] && !currentIds.isNullOrEmpty()) {
                    viewModel.submitSortOrder(currentIds)
                    changed = true
                    break
                }
                i++
            }
        }

        if (!changed) {
            super.onBackPressed()
        }
    }

    /**
     * Called from initViews after mAdapter is created, because both observers use the adapter.
     */
    fun observeViewModel() {
        viewModel.otherCards.observe(this, Observer { t ->
            mAdapter.items = t
            // The baseline is reset on every emission of otherCards.
            sortIds = mAdapter.getIds()
        })
        viewModel.submitSuccess.observe(this, Observer { t ->
            val intent = Intent()
            // Read at success time, so it carries the order the user dragged into place.
            val sortResult = mAdapter.getIds()
            intent.putExtra("sortResult", sortResult.toIntArray())
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        when (state.code) {
            // Code 15 shows the loading view, 16 hides it, and 17 also shows the state's
            // message.
            15 -> showDefaultLoading()
            16 -> hideLoading()
            17 -> {
                hideLoading()
                ToastUtils.show(state.message)
            }
        }
    }

    companion object {

        fun start(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, TodoSettingActivity::class.java), requestCode)
        }
    }

}
