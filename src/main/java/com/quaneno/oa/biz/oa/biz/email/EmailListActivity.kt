package com.quaneno.oa.biz.oa.biz.email

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.Email
import com.quaneno.oa.biz.oa.api.bean.EmailFlag
import com.quaneno.oa.biz.oa.api.bean.FolderInfo
import com.quaneno.oa.biz.oa.biz.email.search.EmailSearchActivity
import com.quaneno.oa.lib.common.api.bean.PageWrapper
import com.quaneno.oa.lib.common.badge.BadgeManager
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.ui.widgets.searchbar.SearchEditText
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.SmartRefreshLayout
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.footer.ClassicsFooter
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.header.ClassicsHeader
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnLoadMoreListener
import com.quaneno.oa.lib.common.ui.widgets.smartrefreshlayout.listener.OnRefreshListener
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar
import com.quaneno.oa.lib.common.util.DensityUtils
import com.quaneno.oa.lib.common.util.EmptyViewHelper
import com.quaneno.oa.lib.common.util.PageUtils
import com.quaneno.oa.lib.protocol.bus.EventBus
import com.google.android.material.appbar.AppBarLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

class EmailListActivity : BaseActivity() {

    // 箭头图标（点击切换文件夹）
    lateinit var titleArrowIv: ImageView
    // 选择全部
    lateinit var selectAllTv: TextView

    lateinit var adapter: EmailListAdapter


    private val folderRequestCode = 1
    // 当前正在操作的位置
    private var editingPosition = -1

    private var selectedEmails: MutableList<Email>? = ArrayList()
    // 当前文件夹
    var currentFolder: FolderInfo? = null
    // 筛选条件
    private var unreadFilter = 0
    // 文件夹选择弹窗
    private var folderPopup: EmailFolderPopupWindow? = null

    override fun getViewModel(): EmailViewModel {
        return ViewModelProviders.of(this).get(EmailViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_email_list
    }

    override fun initViews() {
        setupTitleBar()
        setupSearchAndFilter()
        setupEditButtons()
        setupRefreshLayout()
        setupRecyclerView()
        // 数据观察
        // 邮件分页数据
        viewModel.emailPage.observe(this, Observer { pageWrapper: PageWrapper<Email>? ->
            if (pageWrapper == null) return@Observer
            // Page 1 replaces the list and the preselected ids, and any later page appends to
            // both. The adapter data and `emailIds` must stay index-aligned, because the detail
            // screen and the meeting-delete handler both address rows by position.
            if (pageWrapper.pageNo == 1) {
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableAutoLoadMore(true)
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(
                    true)
                adapter.setPreselectedIds(viewModel.emailIds)
                adapter.setItems(pageWrapper.data)
                refreshCountBadge()
            } else {
                adapter.addPreselectedIds(viewModel.emailIds)
                adapter.addItems(pageWrapper.data)
            }
            updateEditState()
            EmptyViewHelper.showEmptyView(this, adapter)
            PageUtils.updateRefreshState(findViewById<SmartRefreshLayout>(R.id.refresh_layout),
                pageWrapper.pageNo,
                pageWrapper.pageSize,
                pageWrapper.totalSize)
        })
        // 收件箱文件夹
        viewModel.inboxFolder.observe(this, Observer { folderInfo: FolderInfo? ->
            currentFolder = folderInfo
            if (currentFolder != null) {
                updateTitle(currentFolder!!)
            }
        })
        // 删除邮件结果
        viewModel.emailsFlagResult.observe(this, Observer { result: Boolean? ->
            if (selectedEmails != null) {
                // The toast only appears when the selection covered every loaded email, for
                // example 20 of 20. A partial delete shows no toast.
                if (selectedEmails!!.size == adapter.getDataCount()) {
                    ToastUtils.show(R.string.oa_delete_success)
                }
                // This walks the selection backwards and removes each email by object from the
                // adapter data and its id from the preselected ids. The selection is cleared
                // afterwards, so a repeated result finds nothing left to remove.
                for (i in selectedEmails!!.size - 1 downTo 0) {
                    adapter.getItems().remove(selectedEmails!![i])
                    adapter.removePreselectedId(selectedEmails!![i].Id)
                }
                selectedEmails!!.clear()
            }
            updateEditState()
            adapter.notifyDataSetChanged()
            refreshCountBadge()
        })
        viewModel.emailFlagResult.observe(this, Observer { result: Boolean? ->
            if (editingPosition == -1) return@Observer
            val email = adapter.getItem(editingPosition) ?: return@Observer
            val emailFlag = email.Flag ?: return@Observer
            // The star state is toggled locally and the result value is not read. If the request
            // and this toggle disagree, the row shows the opposite of the server state until the
            // next reload.
            if (emailFlag.FlagStatus == 1) {
                emailFlag.FlagStatus = 0
            } else {
                emailFlag.FlagStatus = 1
            }
            adapter.notifyItemChangedAt(editingPosition)
            editingPosition = -1
        })
        // 批量设置星标结果
        viewModel.emailsStatusResult.observe(this, Observer { result: Boolean? ->
            ToastUtils.show(R.string.oa_set_success)
            if (selectedEmails != null) {
                for (i in selectedEmails!!.size - 1 downTo 0) {
                    if (selectedEmails!![i].Flag != null) {
                        selectedEmails!![i].Flag!!.FlagStatus = 1
                    } else {
                        selectedEmails!![i].Flag = EmailFlag()
                        selectedEmails!![i].Flag!!.FlagStatus = 1
                    }
                }
                selectedEmails!!.clear()
            }
            exitEditMode()
            adapter.notifyDataSetChanged()
        })
        // 设置已读结果
        viewModel.starredResult.observe(this, Observer<Boolean> { result: Boolean? ->
            if (result!!) {
                // 只有收件箱可取消已读或设置已读
                if (editingPosition == -1) return@Observer
                val email = adapter.getItem(editingPosition) ?: return@Observer
                email.IsRead = !email.IsRead
                // 更新文件夹未读数
                val folder: FolderInfo = currentFolder!!
                // The folder's unread count follows the toggle. For example, with 5 unread,
                // marking one read gives 4 and marking one unread gives 6.
                if (email.IsRead == true) {
                    folder.UnreadCount = folder.UnreadCount - 1
                } else {
                    folder.UnreadCount = folder.UnreadCount + 1
                }
                updateTitle(folder)
                adapter.notifyItemChangedAt(editingPosition)
                editingPosition = -1
            } else {
                if (selectedEmails != null) {
                    if (selectedEmails!!.size == adapter.getDataCount()) {
                        ToastUtils.show(R.string.oa_set_success)
                    }

                    // 更新文件夹未读数
                    var unreadCount = 0
                    // Emails that were still unread are counted before all of them are forced to
                    // read. For example, 3 selected with 2 unread turns a folder count of 10 into
                    // 8.
                    for (i in selectedEmails!!.size - 1 downTo 0) {
                        if (!selectedEmails!![i].IsRead!!) {
                            unreadCount++
                        }
                        selectedEmails!![i].IsRead = true
                    }
                    val folder: FolderInfo = currentFolder!!
                    folder.UnreadCount = folder.UnreadCount - unreadCount
                    updateTitle(folder)
                    selectedEmails!!.clear()

                    // Page 1 is reloaded so the list and filter reflect the server after the batch
                    // change.
                    loadEmails(1, true)
                }
                adapter.notifyDataSetChanged()
            }
            refreshCountBadge()
        })
        // 移动邮件结果
        viewModel.moveResult.observe(this, Observer<Boolean> { result: Boolean? ->
            exitEditMode()
            // The folders are reloaded without a loading indicator so the unread counts update
            // after the move. The list then restarts from page 1.
            viewModel.loadFoldersSilently()
            loadEmails(1, false)
        })
        // 文件夹列表
        viewModel.folders.observe(this, Observer { folderInfos: List<FolderInfo> ->
            // 刷新当前文件夹信息
            if (currentFolder != null) {
                for (folderInfo in folderInfos) {
                    // Without a current folder id there is nothing to match, so no folder is
                    // replaced.
                    if (currentFolder!!.Id == null) {
                        continue
                    }
                    if (currentFolder!!.Id == folderInfo.Id) {
                        // The fresh folder object replaces the cached one, so the title picks up
                        // the server's unread count.
                        currentFolder = folderInfo
                        break
                    }
                }
                updateTitle(currentFolder!!)
            }
        })
        // 邮件已读
        EventBus.get("oa_email_read", Int::class.java)
            .observe(this, Observer { position: Int ->
                val email = adapter.getItem(position)
                // The position comes from the detail screen and indexes the adapter list as passed
                // in `onItemClick`. Observed before the delete, so that on coming back it is
                // handed on first.
                if (adapter.getItem(position) != null) {
                    email!!.IsRead = true
                    adapter.notifyDataSetChanged()
                }
                // the mail shown last (after prev or next too) is the one a delete removes, when
                // this list opened the detail (the search's details count the search's rows)
                if (editingPosition != -1) editingPosition = position
            })
        // 删除会议请求邮件
        EventBus.get("oa_email_delete_meeting", Boolean::class.java)
            .observe(this, Observer<Boolean?> { aBoolean ->
                if (editingPosition == -1) return@Observer
                // The row is removed at the same index from both the data and `emailIds`, which
                // keeps the two lists aligned.
                adapter.getItems().removeAt(editingPosition)
                adapter.preselectedIds.removeAt(editingPosition)
                updateEditState()
                adapter.notifyDataSetChanged()
                editingPosition = -1
            })
    }

    private fun setupTitleBar() {
        // 文件夹选择箭头
        titleArrowIv = ImageView(this)
        titleArrowIv.setImageResource(R.drawable.oa_arrow_line_down)
        titleArrowIv.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val arrowParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT)
        arrowParams.addRule(RelativeLayout.CENTER_VERTICAL)
        titleArrowIv.layoutParams = arrowParams
        // 文件夹列表点击事件
        findViewById<CommonTitleBar>(R.id.title_bar)
            .addCenterViewWithMargin(titleArrowIv, 0)
        val showFoldersClick = View.OnClickListener { showFolderPopup() }
        findViewById<CommonTitleBar>(R.id.title_bar).setOnTitleClickListener(showFoldersClick)
        titleArrowIv.setOnClickListener(showFoldersClick)
        // 发起新邮件按钮
        val editIv = ImageView(this)
        editIv.setImageResource(R.drawable.oa_edit)
        editIv.scaleType = ImageView.ScaleType.CENTER_INSIDE
        val editParams = LinearLayout.LayoutParams(resources.getDimensionPixelSize(R.dimen.common_titlebar_height),
            ViewGroup.LayoutParams.MATCH_PARENT)
        editIv.layoutParams = editParams
        findViewById<CommonTitleBar>(R.id.title_bar)
            .addEndView(editIv)
        editIv.setOnClickListener { EditEmailActivity.startNew(this) }
        findViewById<CommonTitleBar>(R.id.title_bar).setOnClickListener { scrollToTop() }
        // 编辑状态的完成按钮
        val completeTv = TextView(this)
        completeTv.setText(R.string.oa_complete)
        completeTv.gravity = Gravity.CENTER_VERTICAL
        completeTv.setSingleLine()
        completeTv.setTextColor(resources.getColor(R.color.oa_primary))
        completeTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.dp14)
                .toFloat())
        val completeParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        completeTv.setPaddingRelative(0, 0, resources.getDimensionPixelSize(R.dimen.dp20), 0)
        completeTv.layoutParams = completeParams
        findViewById<CommonTitleBar>(R.id.edit_title_bar)
            .addEndView(completeTv)
        completeTv.setOnClickListener { exitEditMode() }
        findViewById<CommonTitleBar>(R.id.edit_title_bar)
            .setOnClickListener { findViewById<SwipeRecyclerView>(R.id.rv_emails).smoothScrollToPosition(0) }
        // 全选按钮
        selectAllTv = TextView(this)
        selectAllTv.setText(R.string.oa_all_selected)
        selectAllTv.gravity = Gravity.CENTER_VERTICAL
        selectAllTv.setSingleLine()
        selectAllTv.setTextColor(resources.getColor(R.color.oa_primary))
        selectAllTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
            resources.getDimensionPixelSize(R.dimen.dp14)
                .toFloat())
        val selectParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        selectAllTv.setPaddingRelative(resources.getDimensionPixelSize(R.dimen.dp20), 0, 0, 0)
        selectAllTv.layoutParams = selectParams
        findViewById<CommonTitleBar>(R.id.edit_title_bar).addStartView(selectAllTv)
        selectAllTv.setOnClickListener(View.OnClickListener {
            // The button toggles: if everything is selected it clears the selection, otherwise it
            // selects all. With an empty list both sizes are 0, so it takes the deselect branch.
            if (adapter.selectedEmails.size == adapter.getDataCount()) {
                adapter.deselectAll()
            } else {
                adapter.selectAll()
            }
            updateEditState()
        })
    }

    // 点击标题，列表置顶
    private fun scrollToTop() {
        // 展开AppBarLayout
        val appbar = findViewById<AppBarLayout>(R.id.app_bar_layout)
        val params = appbar.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = params.behavior
        if (behavior is AppBarLayout.Behavior) {
            // The app bar is fully expanded before scrolling, otherwise the top row could sit
            // under the collapsed bar.
            if (behavior.topAndBottomOffset != 0) {
                behavior.topAndBottomOffset = 0
            }
        }
        findViewById<SwipeRecyclerView>(R.id.rv_emails).scrollToPosition(0)
    }

    private fun setupSearchAndFilter() {
        // 搜索
        findViewById<SearchEditText>(R.id.search).setSearchEditFocusable(false)
        findViewById<SearchEditText>(R.id.search).setContentClickListener {
            // Search needs a folder type and id. Until a folder has loaded, the tap does nothing.
            val folder = currentFolder ?: return@setContentClickListener
            editingPosition = -1
            EmailSearchActivity.start(this@EmailListActivity,
                folder.FolderType,
                folder.Id)
        }
        // 管理
        findViewById<LinearLayout>(R.id.ll_manage).setOnClickListener(View.OnClickListener { enterEditMode() })
        // 未读筛选
        findViewById<LinearLayout>(R.id.ll_unread).setOnClickListener(View.OnClickListener {
            // `unreadFilter` only ever holds 0 (off) or 1 (unread only). Every toggle reloads from
            // page 1 with the loading indicator.
            if (unreadFilter == 0) {
                unreadFilter = 1
                findViewById<LinearLayout>(R.id.ll_unread).setSelected(true)
            } else {
                unreadFilter = 0
                findViewById<LinearLayout>(R.id.ll_unread).setSelected(false)
            }
            loadEmails(1, true)
        })
    }

    private fun setupEditButtons() {
        // 编辑状态的按钮
        // 删除
        findViewById<TextView>(R.id.tv_delete).setOnClickListener(View.OnClickListener {
            if (adapter.selectedEmails.size == 0) {
                return@OnClickListener
            }
            DeleteEmailDialog.showDeleteDialog(this@EmailListActivity, View.OnClickListener {
                // Folders of type 4 send flag 0 and all others send flag 2. The swipe-menu delete
                // uses the same rule.
                val flag = if (currentFolder != null && currentFolder!!.FolderType == 4) {
                    0
                } else {
                    2
                }
                // The selection is captured before `exitEditMode` so the result observer can
                // remove these emails from the list.
                selectedEmails = adapter.selectedEmails
                viewModel.setEmailsFlag(adapter.selectedEmailIds, flag)

                exitEditMode()
            })
        })
        // 已读
        findViewById<TextView>(R.id.tv_read).setOnClickListener(View.OnClickListener {
            // With nothing selected, the button acts as "mark all read". It selects every loaded
            // email and sends only the unread ids. If none are unread, no request is made.
            if (adapter.selectedEmails.size == 0) {
                adapter.selectAll()
                if (adapter.unreadSelectedIds.size > 0) {
                    val isRead = true
                    viewModel.setEmailsStarred(adapter.unreadSelectedIds, isRead)
                    selectedEmails = adapter.selectedEmails
                }
                exitEditMode()
                // 退出编辑模式后，才允许下拉加载
                return@OnClickListener
            }
            // If the selection holds no unread email, the button only leaves edit mode and sends
            // nothing.
            if (adapter.unreadSelectedIds.size == 0) {
                exitEditMode()
                return@OnClickListener
            }
            selectedEmails = adapter.selectedEmails
            val isRead = true
            viewModel.setEmailsStarred(adapter.unreadSelectedIds, isRead)
            exitEditMode()
        })
        // There is no empty-selection check here. The button is disabled by `updateEditState`
        // while the selection is empty.
        findViewById<TextView>(R.id.tv_set_star).setOnClickListener(View.OnClickListener {
            selectedEmails = adapter.selectedEmails
            viewModel.updateEmailsFlag(adapter.selectedEmailIds, 1)
        })
        // 移动
        findViewById<TextView>(R.id.tv_move).setOnClickListener(View.OnClickListener {
            if (adapter.selectedEmails == null || adapter.selectedEmails.size == 0) {
                ToastUtils.show("请先选中邮件")
                return@OnClickListener
            }
            selectedEmails = adapter.selectedEmails
            EmailFolderSelectActivity
                .start(this@EmailListActivity,
                    adapter.selectedEmails.size,
                    folderRequestCode)
        })
    }

    private fun setupRefreshLayout() {
        // 刷新处理
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(
            false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableAutoLoadMore(
            false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setRefreshFooter(ClassicsFooter(this))
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setRefreshHeader(ClassicsHeader(this))
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableScrollContentWhenLoaded(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMoreWhenContentNotFull(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableFooterFollowWhenNoMoreData(true)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(OnRefreshListener { loadEmails(1, false) })
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(OnLoadMoreListener {
            // The next page is the last received page plus one, or 1 when nothing has loaded yet.
            val pageNo: Int = viewModel!!.emailPage.value?.pageNo?.plus(1)
                ?: 1
            loadEmails(pageNo, false)
        })
    }

    private fun setupRecyclerView() {
        val swipeMenuCreator: SwipeMenuCreator = object : SwipeMenuCreator {
            private val width = resources.getDimensionPixelSize(R.dimen.dp70)
            private val height = -1
            override fun onCreateMenu(leftMenu: SwipeMenu,
                                      rightMenu: SwipeMenu,
                                      position: Int) {
                // No swipe menu is built while in select mode (editMode 1).
                if (adapter.editMode == 1) {
                    return
                }
                // A null folder counts as the inbox. The inbox menu order is star, read, then
                // delete, which must match positions 0, 1 and 2 in the click listener below.
                val isInbox = currentFolder == null || currentFolder!!.FolderType == 1
                if (isInbox) {
                    // 星标、已读
                    val email = adapter.getItem(position) ?: return
                    var menuItem: SwipeMenuItem
                    if (email.Flag != null && email.Flag.FlagStatus == 1) {
                        menuItem = SwipeMenuItem(this@EmailListActivity)
                            .setBackgroundColorResource(R.color.oa_bg_item_star_btn)
                            .setText(R.string.oa_email_star_cancel)
                            .setTextColorResource(android.R.color.white)
                            .setWidth(width)
                            .setHeight(height)
                    } else {
                        menuItem = SwipeMenuItem(this@EmailListActivity)
                            .setBackgroundColorResource(R.color.oa_bg_item_star_btn)
                            .setText(R.string.oa_email_star_set)
                            .setTextColorResource(android.R.color.white)
                            .setWidth(width)
                            .setHeight(height)
                    }
                    rightMenu.addMenuItem(menuItem)
                    if (email.IsRead!!) {
                        menuItem = SwipeMenuItem(this@EmailListActivity)
                            .setBackgroundColorResource(R.color.oa_bg_item_read_btn)
                            .setText(R.string.oa_email_unread_set)
                            .setTextColorResource(android.R.color.white)
                            .setWidth(width)
                            .setHeight(height)
                    } else {
                        menuItem = SwipeMenuItem(this@EmailListActivity)
                            .setBackgroundColorResource(R.color.oa_bg_item_read_btn)
                            .setText(R.string.oa_email_read_set)
                            .setTextColorResource(android.R.color.white)
                            .setWidth(width)
                            .setHeight(height)
                    }
                    rightMenu.addMenuItem(menuItem)
                }
                // 删除
                val menuItem = SwipeMenuItem(this@EmailListActivity).setBackgroundColorResource(R.color.oa_bg_item_delete)
                    .setText(R.string.oa_delete)
                    .setTextColorResource(android.R.color.white)
                    .setWidth(width)
                    .setHeight(height)
                rightMenu.addMenuItem(menuItem)
            }
        }
        // 设置侧滑菜单
        findViewById<SwipeRecyclerView>(R.id.rv_emails).setSwipeMenuCreator(swipeMenuCreator)
        // 点击事件
        val menuItemClickListener = OnItemMenuClickListener { menuBridge, position ->
            menuBridge.closeMenu() // 关闭
            val direction = menuBridge.direction
            val menuPosition = menuBridge.position
            // Only the right-side menu (direction -1) is built, so only it is handled.
            if (direction == -1) { // 右侧菜单
                val email = adapter.getItem(position) ?: return@OnItemMenuClickListener
                val isNotInbox = currentFolder != null && currentFolder!!.FolderType != 1
                // Outside the inbox the menu holds only delete, so delete is at position 0.
                if (isNotInbox) {
                    // 非收件箱，只有删除
                    if (menuPosition == 0) {
                        DeleteEmailDialog.showDeleteDialog(this@EmailListActivity,
                            View.OnClickListener {
                                val flag =
                                    if (currentFolder != null && currentFolder!!.FolderType == 4) {
                                        0
                                    } else {
                                        2
                                    }
                                // The email is queued in `selectedEmails` so the delete result
                                // observer can drop it from the list.
                                selectedEmails!!.add(email)
                                viewModel.setEmailFlag(email.Id, flag)
                            })
                    }
                    return@OnItemMenuClickListener
                }
                if (menuPosition == 0) {
                    if (email.Flag != null &&
                        email.Flag.FlagStatus == 1) {
                        viewModel.updateEmailFlag(email.Id, 0)
                    } else {
                        viewModel.updateEmailFlag(email.Id, 1)
                    }
                    // `editingPosition` is recorded for the result observer, which toggles this
                    // row's star and then resets it.
                    editingPosition = position
                } else if (menuPosition == 1) {
                    // The request asks for the opposite of the current read state. The local flip
                    // happens only when the result arrives.
                    viewModel.setEmailStarred(email.Id, !email.IsRead)
                    editingPosition = position
                } else if (menuPosition == 2) {
                    DeleteEmailDialog.showDeleteDialog(this@EmailListActivity,
                        View.OnClickListener {
                            selectedEmails!!.add(email)
                            viewModel.setEmailFlag(email.Id,
                                2)
                        })
                }
            }
        }
        findViewById<SwipeRecyclerView>(R.id.rv_emails).setOnItemMenuClickListener(menuItemClickListener)
        // 禁用条目动画
        val itemAnimator: RecyclerView.ItemAnimator? = null
        findViewById<SwipeRecyclerView>(R.id.rv_emails).setItemAnimator(itemAnimator)
        findViewById<SwipeRecyclerView>(R.id.rv_emails).setLayoutManager(LinearLayoutManager(this))
        adapter = EmailListAdapter(this,
            object : EmailListAdapter.EmailItemListener {
                override fun onCheckChanged(view: View,
                                            position: Int) {
                    updateEditState()
                }

                override fun onActionClick(view: View,
                                           position: Int) {
                    val email = adapter.getItem(position)
                    EditEmailActivity.startDraft(this@EmailListActivity, email!!.Id)
                }

                override fun onItemClick(view: View,
                                         position: Int) {
                    // 跳转
                    EmailDetailActivity.start(this@EmailListActivity,
                        position,
                        adapter.preselectedIds)
                    // 已读
                    val email = adapter.getItem(position)
                    email!!.IsRead = true
                    // The opened row is remembered so that a meeting-delete event from the detail
                    // screen removes this row (or the one the detail moved to).
                    editingPosition = position
                    adapter.notifyItemChangedAt(position)
                }
            })
        findViewById<SwipeRecyclerView>(R.id.rv_emails).setAdapter(adapter)
    }

    private fun enterEditMode() {
        findViewById<CommonTitleBar>(R.id.title_bar).setVisibility(View.GONE)
        findViewById<View>(R.id.search_bar).setVisibility(View.GONE)
        findViewById<CommonTitleBar>(R.id.edit_title_bar).setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.ll_edit_function).setVisibility(View.VISIBLE)
        // 收件箱可以显示移动和标记已读
        val isInbox = currentFolder?.isInbox() ?: false
        if (isInbox) {
            findViewById<TextView>(R.id.tv_move).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_read).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_move).visibility = View.GONE
            findViewById<TextView>(R.id.tv_read).visibility = View.GONE
        }
        val countTv = findViewById<TextView>(R.id.tv_count)
        countTv.setVisibility(View.VISIBLE)
        // The counter starts at 0 because the selection is cleared just below.
        countTv.text = String.format(resources.getString(R.string.oa_email_edit_title), 0)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(
            false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(
            false)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableAutoLoadMore(
            false)
        // Delete stays disabled until `updateEditState` sees a selection.
        findViewById<TextView>(R.id.tv_delete).isEnabled = false
        adapter.deselectAll()
        adapter.enterSelectMode()
    }

    /**
     * 退出编辑模式
     */
    private fun exitEditMode() {
        findViewById<LinearLayout>(R.id.ll_edit_function).setVisibility(View.GONE)
        findViewById<CommonTitleBar>(R.id.edit_title_bar).setVisibility(View.GONE)
        findViewById<View>(R.id.search_bar).setVisibility(View.VISIBLE)
        findViewById<CommonTitleBar>(R.id.title_bar).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tv_count).setVisibility(View.GONE)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableRefresh(
            true)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableLoadMore(
            true)
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setEnableAutoLoadMore(
            true)
        selectAllTv.setText(R.string.oa_all_selected)
        findViewById<TextView>(R.id.tv_read).setText(R.string.oa_set_all_read)

        // 类型为 2 的文件夹直接进入多选，其余退出选择模式
        if (currentFolder != null && currentFolder!!.FolderType == 2) {
            adapter.enterBatchMode()
        } else {
            adapter!!.exitSelectMode()
        }
    }

    private fun showFolderPopup() {
        if (folderPopup == null) {
            folderPopup = EmailFolderPopupWindow(this,
                object : EmailFolderPopupWindow.FolderSelectListener {
                    override fun onFolderSelected(info: FolderInfo?) {
                        if (info == null) return

                        if (currentFolder != null) {
                            // Picking the folder that is already shown is ignored, so the list
                            // does not reload.
                            if (currentFolder!!.Id != null && currentFolder!!.Id == info!!.Id) {
                                return
                            }
                        }
                        currentFolder = info
                        // Pending selections and positions belong to the old list, so they are
                        // reset before it is cleared.
                        selectedEmails!!.clear()
                        editingPosition = -1
                        updateTitle(info!!)
                        // 是否显示收件人
                        if (info!!.FolderType ==
                            2 || info!!.FolderType == 3) {
                            adapter!!.setUseDisplayTo(true)
                        } else {
                            adapter!!.setUseDisplayTo(false)
                        }
                        // 类型为 2 的文件夹直接显示多选，其余退出选择模式
                        if (info!!.FolderType == 2) {
                            adapter!!.enterBatchMode()
                        } else {
                            adapter!!.exitSelectMode()
                        }
                        // The empty view is suppressed while the cleared list waits for page 1, so
                        // it does not flash before loading.
                        adapter!!.setEmptyEnabled(false)
                        adapter!!.clear()
                        showLoading(true)
                        loadEmails(1, true)
                    }
                })
            folderPopup!!.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The popup fills the screen below the title bar. For example, a screen height of 2000
            // px with a 150 px bar gives 1850 px.
            folderPopup!!.height = DensityUtils.getScreenHeight(this) -
                    findViewById<CommonTitleBar>(R.id.title_bar).height
            folderPopup!!.isFocusable = true
            folderPopup!!.setOnDismissListener({ titleArrowIv.setImageResource(R.drawable.oa_arrow_line_down) })
        }
        titleArrowIv.setImageResource(R.drawable.oa_arrow_line_up)
        folderPopup!!.show(findViewById<CommonTitleBar>(R.id.title_bar),
            if (currentFolder != null) currentFolder!!.Id else "",
            viewModel.folders.value)
    }

    override fun initAfterCreate() {
        viewModel.refreshFolders()
    }

    override fun onActivityResult(requestCode: Int,
                                  resultCode: Int,
                                  data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result without data is ignored, even when it is `RESULT_OK`.
        if (data == null) return
        if (resultCode == RESULT_OK) {
            if (requestCode == folderRequestCode) { // 移动文件夹
                val folderId = data.getStringExtra("folderId")
                // The move uses the adapter's selection as it stands when this screen returns.
                viewModel.moveEmails(folderId, adapter.selectedEmailIds)
            }
        }
    }

    override fun onBackPressed() { // 如果是编辑状态，退出编辑状态
        // In select mode, Back only leaves edit mode and the screen stays open.
        if (adapter.editMode == 1) {
            exitEditMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // 界面重启返回时，更新文件夹
        viewModel.loadFoldersSilently()
    }

    private fun loadEmails(pageNo: Int, isShowLoading: Boolean) {
        // An empty folder id is sent while no folder has loaded.
        val folderId = if (currentFolder != null) currentFolder!!.Id else ""
        if (isShowLoading) {
            showLoading(true)
        }
        // 检查筛选项
        var isRead: Boolean? = null
        // `isRead` = false requests unread mail only. `null` applies no read filter.
        if (unreadFilter == 1) {
            isRead = false
        }
        viewModel.loadEmailPage(pageNo, folderId, isRead, null)
    }

    private fun updateTitle(currentFolder: FolderInfo) {
        var title = ""
        // The unread count appears only for the inbox when it is above zero, for example
        // "Inbox（3）". The same title goes to both title bars so switching modes keeps them equal.
        if (currentFolder.isInbox()

            && currentFolder.UnreadCount!! > 0) {
            title = currentFolder.DisplayName + "（" + currentFolder.UnreadCount + "）"
        } else {
            title = currentFolder.DisplayName
        }
        findViewById<CommonTitleBar>(R.id.title_bar).setTitle(title)
        findViewById<CommonTitleBar>(R.id.edit_title_bar).setTitle(title)
    }

    private fun refreshCountBadge() {
        // 只有收件箱需要刷新
        if (currentFolder != null && currentFolder!!.FolderType != 1) {
            return
        }
        BadgeManager.getInstance().refresh()
    }

    override fun getPageName(): String {
        return "邮箱列表"
    }

    private fun updateEditState() {
        val cardView = findViewById<LinearLayout>(R.id.ll_manage)
        if (adapter.getDataCount() != 0) {
            cardView.setEnabled(true)
        } else {
            cardView.setEnabled(false)
        }
        // 刷新编辑布局按钮标题
        if (adapter.selectedEmails.size == adapter.getDataCount()) {
            selectAllTv!!.setText(R.string.oa_cancel_all_selected)
        } else {
            selectAllTv!!.setText(R.string.oa_all_selected)
        }
        // 刷新按钮状态
        if (adapter.selectedEmails.size == 0) {
            findViewById<TextView>(R.id.tv_delete).setEnabled(false)
            findViewById<TextView>(R.id.tv_move).setEnabled(false)
            findViewById<TextView>(R.id.tv_set_star).setEnabled(false)
            findViewById<TextView>(R.id.tv_read).setText(R.string.oa_set_all_read)
        } else {
            findViewById<TextView>(R.id.tv_delete).setEnabled(true)
            findViewById<TextView>(R.id.tv_move).setEnabled(true)
            findViewById<TextView>(R.id.tv_set_star).setEnabled(true)
            findViewById<TextView>(R.id.tv_read).setText(R.string.oa_set_read)
        }
        val countTv = findViewById<TextView>(R.id.tv_count)
        countTv.text = String.format(resources.getString(R.string.oa_email_edit_title),
            adapter.selectedEmails.size)
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        // Code 17 stops both refresh indicators and binds the empty view with a retry action.
        when (state.code) {
            15 -> showLoading(true)
            16 -> hideLoading()
            17 -> {
                hideLoading()
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                EmptyViewHelper.bindEmptyView(this, state, adapter!!, View.OnClickListener {
                    // The retry reloads page 1 when a folder is known. Otherwise it starts over by
                    // loading the folders.
                    if (currentFolder != null) {
                        loadEmails(1, true)
                    } else {
                        viewModel!!.refreshFolders()
                    }
                })
            }
        }
    }

    companion object Launcher {
        fun start(context: Context) {
            val intent = Intent(context,
                EmailListActivity::class.java)
            context.startActivity(intent)
        }
    }
}
