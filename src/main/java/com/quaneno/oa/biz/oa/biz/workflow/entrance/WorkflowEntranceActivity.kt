/*
 * Shows the workflow entrance page: it loads the user's roles, lets the user choose one, and lists
 * that role's entrance groups in a RecyclerView. initViews sets up the click handlers, the list
 * and a dropdown popup that holds a tag flow layout, then observes the view model's role list and
 * entrance groups, while initAfterCreate starts loadRoles. A single role is chosen at once; with
 * several, a RoleSelectDialog asks first, and later the title or arrow opens the popup to switch
 * roles. Every choice stores the role's bpmUserId in mCurrentRoleId and reloads the groups, and
 * onEvent turns action codes into loading indicators or an empty view with a retry.
 */
package com.quaneno.oa.biz.oa.biz.workflow.entrance

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.RoleInfo
import com.quaneno.oa.biz.oa.biz.workflow.WorkflowViewModel
import com.quaneno.oa.biz.oa.biz.workflow.entrance.dialog.RoleSelectDialog
import com.quaneno.oa.biz.oa.biz.workflow.entrance.search.EntranceSearchActivity
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.recyclerview.decoration.HorizontalDividerItemDecoration
import com.quaneno.oa.lib.common.ui.widgets.taglayout.FlowLayout
import com.quaneno.oa.lib.common.ui.widgets.taglayout.TagFlowLayout
import com.quaneno.oa.lib.common.ui.widgets.taglayout.TagListAdapter
import com.quaneno.oa.lib.common.util.EmptyViewHelper
import com.quaneno.oa.lib.common.util.StatusBarHelper
import kotlinx.android.synthetic.main.oa_activity_workflow_entrance.*

class WorkflowEntranceActivity : BaseActivity() {

    private var popupWindow: PopupWindow? = null
    lateinit var mTagFlowLayout: TagFlowLayout
    lateinit var mTagAdapter: TagListAdapter<RoleInfo>

    private var groupAdapter: WorkflowEntranceGroupAdapter? = null
    // Copy of the last emitted role list; the retry in onEvent uses it to tell whether any roles
    // ever arrived.
    var roleList: List<RoleInfo>? = null
    // Set to the chosen role's bpmUserId on each selection, and reused by the retry to reload that
    // role's groups.
    lateinit var mCurrentRoleId: String


    companion object {
        /**
         * Plain launcher with no extras; all data is fetched by the view model after creation.
         */
        fun start(context: Context) {
            val intent = Intent(
                context,
                WorkflowEntranceActivity::class.java
            )
            context.startActivity(intent)
        }

    }

    private fun fadeOutFilter() {
        val alphaAnimation = AlphaAnimation(1.0f, 0.0f).apply {
            duration = 300
        }
        view_filter.startAnimation(alphaAnimation)
        view_filter.visibility = View.GONE
    }

    private fun initPopupWindow() {
        val inflate =
            LayoutInflater.from(this@WorkflowEntranceActivity).inflate(R.layout.oa_pop_company, null)

        mTagFlowLayout = inflate.findViewById(R.id.flow_layout)

        // Tapping the popup content outside a tag closes the popup without changing the role.
        inflate.setOnClickListener {
            popupWindow!!.dismiss()
        }

        mTagFlowLayout.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View?, position: Int, parent: FlowLayout?): Boolean {
                // The tags are built from this same list in setupTagAdapter, so a tag's position
                // indexes its role here.
                val role = viewModel!!.roleList.value!![position]

                mCurrentRoleId = role.bpmUserId
                viewModel!!.loadEntranceGroups(mCurrentRoleId)

                tv_title.text = role.roleName

                popupWindow!!.dismiss()

                return false
            }
        })

        popupWindow = PopupWindow(
            inflate,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            true
        )
            .apply {
                // A background drawable, with outside touch enabled, lets a tap outside the popup
                // dismiss it.
                setBackgroundDrawable(BitmapDrawable())
                isTouchable = true
                isFocusable = true
                isOutsideTouchable = true
                // 设置动画
                animationStyle = R.style.pop_top_animation
                // Every way of closing the popup ends here, undoing the dim overlay and the arrow
                // rotation that the toggle applied.
                setOnDismissListener {
                    fadeOutFilter()
                    resetArrow()

                }

            }

    }

    private fun initRecyclerView() {
        rv_entrance.layoutManager = LinearLayoutManager(this@WorkflowEntranceActivity)
        val divider = HorizontalDividerItemDecoration.builder(this@WorkflowEntranceActivity)
            .size(resources.getDimensionPixelSize(R.dimen.dp12))
            .color(0xfff7f7f7.toInt())
            .build()
        rv_entrance.addItemDecoration(divider)

        groupAdapter = WorkflowEntranceGroupAdapter(this)
        rv_entrance.adapter = groupAdapter
    }

    private fun initClickListeners() {
        iv_back.setOnClickListener { onBackPressed() }

        iv_search.setOnClickListener {
            EntranceSearchActivity.start(this)
        }

        // The popup opens only when there are at least two roles; with a null list or a single
        // role a tap does nothing.
        val toggleClickListener = View.OnClickListener {
            viewModel!!.roleList.value?.let { roles ->
                if (roles.size > 1) {
                    // The popup drops down under the title bar, the overlay fades in and the arrow
                    // turns 180 degrees, all reversed by the dismiss listener.
                    popupWindow!!.showAsDropDown(title_bar)
                    fadeInFilter()
                    rotateArrowUp()
                }
            }
        }
        tv_title.setOnClickListener(toggleClickListener)
        iv_arrow.setOnClickListener(toggleClickListener)
    }

    private fun resetArrow() {
        iv_arrow.rotation = 0f
    }

    private fun fadeInFilter() {
        val alphaAnimation =
            AlphaAnimation(0.0f, 1f).apply { duration = 300 }
        view_filter.startAnimation(alphaAnimation)
        view_filter.visibility = View.VISIBLE
    }

    private fun rotateArrowUp() {
        iv_arrow.rotation = 180f
    }

    override fun initViews() {
        initClickListeners()
        initRecyclerView()
        initPopupWindow()
        viewModel!!.roleList.observe(this, androidx.lifecycle.Observer { roles ->
            roleList = roles

            roles?.let {
                // An empty list leaves the title unset and requests no groups.
                if (it.size < 1) return@let
                // One role needs no choice, so the arrow is hidden and that role's groups load at
                // once.
                if (it.size == 1) { // tv_title与弹窗选中的角色初始化
                    tv_title.text = it[0].roleName
                    iv_arrow.visibility = View.GONE
                    it[0].isSelected = true
                    setupTagAdapter(roles)

                    mCurrentRoleId = it[0].bpmUserId
                    viewModel!!.loadEntranceGroups(mCurrentRoleId)
                    return@let
                }


                // Several roles: a dialog is shown every time the list is emitted, and nothing
                // loads until a role is picked.
                RoleSelectDialog(this@WorkflowEntranceActivity, it, object : RoleSelectDialog.RoleSelectListener {
                    override fun onRoleSelected(info: RoleInfo?) {
                        // A null pick leaves the title and the groups unchanged.
                        if (info == null) return
                        tv_title.text = info.roleName
                        iv_arrow.visibility = if (it.size > 1) View.VISIBLE else View.GONE
                        // Flagging the picked role makes the rebuilt tag adapter show it as
                        // selected in the popup.
                        info.isSelected = true
                        setupTagAdapter(roles)

                        mCurrentRoleId = info.bpmUserId
                        viewModel!!.loadEntranceGroups(mCurrentRoleId)
                    }
                }).show()
            }


        })

        viewModel!!.entranceGroups.observe(this, androidx.lifecycle.Observer { groupList ->
            groupAdapter!!.setItems(groupList)

            // Called after the items are replaced, so the empty-state check sees the new group
            // list.
            EmptyViewHelper.showEmptyView(this, groupAdapter!!)

        })
    }

    override fun initStatusBar() {
        StatusBarHelper.applyWhiteStatusBarWithView(this, title_bar)
    }

    override fun initAfterCreate() {
        viewModel!!.loadRoles()
    }

    private fun setupTagAdapter(roles: List<RoleInfo>?) {
        // The adapter is rebuilt on each selection. isSelected reads each role's flag, and
        // onSelected/onUnselected write back into the view model's list, so the flags and the tags
        // stay in step.
        mTagAdapter = object : TagListAdapter<RoleInfo>(roles) {
            override fun getView(parent: FlowLayout, position: Int, role: RoleInfo): View {
                val tv = LayoutInflater.from(this@WorkflowEntranceActivity).inflate(
                    R.layout.oa_tag_workflow_entrance_company,
                    parent,
                    false
                ) as TextView
                // Lets each tag's text view take its pressed and selected state from the parent
                // tag view.
                tv.isDuplicateParentStateEnabled = true

                tv.text = role.roleName
                return tv
            }

            override fun isSelected(position: Int, company: RoleInfo): Boolean {
                return company.isSelected
            }

            override fun onUnselected(position: Int, view: View) {
                viewModel!!.roleList.value!![position].isSelected = false
            }

            override fun onSelected(position: Int, view: View) {
                viewModel!!.roleList.value!![position].isSelected = true
            }
        }

        mTagFlowLayout.setAdapter(mTagAdapter)

    }

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_workflow_entrance
    }

    override fun getViewModel(): WorkflowViewModel {
        // ViewModelProviders scopes the view model to this activity, so repeated calls return the
        // same instance.
        return ViewModelProviders.of(this).get(WorkflowViewModel::class.java)
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        when (state.code) {
            // Code 15 shows the loading indicator and code 16 hides it.
            15 -> {
                showDefaultLoading()
            }
            16 -> {
                hideLoading()
            }

            // Code 17 hides the loading indicator and shows the empty view, whose click runs the
            // retry below.
            17 -> {
                hideLoading()
                EmptyViewHelper.bindEmptyView(this, state, groupAdapter!!, View.OnClickListener {
                    // If no roles have arrived yet, the retry reloads the roles from the start;
                    // otherwise it reloads only the groups of the current role.
                    if (roleList == null || roleList!!.size == 0) {
                        initAfterCreate()
                    } else {
                        viewModel!!.loadEntranceGroups(mCurrentRoleId)
                    }
                })

            }
        }
    }

    override fun getPageName(): String? {
        return "新建流程"
    }
}
