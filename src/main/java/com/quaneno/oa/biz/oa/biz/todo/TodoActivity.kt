package com.quaneno.oa.biz.oa.biz.todo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.util.DateUtils
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import kotlinx.android.synthetic.main.oa_activity_todo.*

/**
 * 待办中心
 */
class TodoActivity : BaseActivity() {

    override fun getLayoutId(): Int
        = R.layout.oa_activity_todo

    override fun getPageName(): String
        = "待办中心"

    private var requestCode = 1

    lateinit var iv_empty: ImageView
    lateinit var tv_empty: TextView

    override fun getViewModel(): TodoViewModel
        = ViewModelProviders.of(this).get(TodoViewModel::class.java)

    override fun initAfterCreate() {
        viewModel.loadTodoCards()
    }

    override fun initViews() {
        initTitleBar()
        // Looked up from ll_empty before the observer below is registered. The observer's empty
        // branch relies on these being set.
        iv_empty = ll_empty.findViewById(R.id.iv_empty)
        tv_empty = ll_empty.findViewById(R.id.tv_empty)

        tv_date.text = DateUtils.formatDate(System.currentTimeMillis(), "MM月dd日")
        // A null or empty list switches to the empty view at once. A non-empty list is applied 200
        // ms later through postDelayed on csl_todo.
        viewModel.todoCards.observe(this, Observer { cards ->
            if (cards != null && cards.size > 0) {
                csl_todo.postDelayed(Runnable {
                    csl_todo.setData(cards)
                    csl_todo.visibility = View.VISIBLE
                    ll_empty.visibility = View.GONE
                }, 200)
            } else {
                csl_todo.visibility = View.GONE
                ll_empty.visibility = View.VISIBLE

                iv_empty.setImageResource(R.drawable.oa_schedule_empty)
                tv_empty.text = "没有待办事项了～"
            }
        })
    }

    private fun initTitleBar() {
        val settingRightView = resources.getString(R.string.oa_setting)
        title_bar.addEndText(settingRightView) { view -> TodoSettingActivity.start(this@TodoActivity, requestCode) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Acts only on RESULT_OK for this page's own request code. A result without an intent is
        // ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            if (data != null) {
                val sortResult = data.getIntArrayExtra("sortResult")
                csl_todo.reorderByTypes(sortResult)
            }

        }
    }

    override fun onRestart() {
        super.onRestart()
        // 返回页面时刷新顶部卡片
        csl_todo.refreshTopCard()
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

    companion object
}
