/*
 * Shows one news item's header, tags and attachment list, loaded by the id passed in the intent.
 * initViews reads the id, sets up the list and observes the view model's detail and deleteResult,
 * and initAfterCreate then calls loadDetail, whose result fills the screen through showNewsDetail.
 * A null detail or an event with state code 17 shows the error image, and tapping it repeats the
 * load. When the item needs signing and is not yet signed, a confirm bar calls deleteAttachment
 * and hides itself once deleteResult emits.
 */
package com.quaneno.oa.biz.oa.biz.news.attachment

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.NewsDetail
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.taglayout.FlowLayout
import com.quaneno.oa.lib.common.ui.widgets.taglayout.TagAdapter
import com.quaneno.oa.lib.common.util.DateUtils
import kotlinx.android.synthetic.main.oa_activity_attachment_list.*

class AttachmentListActivity : BaseActivity() {
    // Created in initRecyclerView, which initViews runs before it registers the detail observer
    // that uses it.
    lateinit var mAdapter: AttachmentListAdapter
    // Filled by readNewsId and reused by every load, retry and confirm tap.
    private var newsId: String? = null

    companion object {
        /**
         * The id goes in the "newsId" extra, which readNewsId reads back.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, AttachmentListActivity::class.java)
            intent.putExtra("newsId", id)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId() = R.layout.oa_activity_attachment_list

    override fun initViews() {
        readNewsId()
        initRecyclerView()
        // A new value arrives after each loadDetail, including retries from the error image.
        viewModel.detail.observe(this, Observer {
            if (it == null) {
                showError()
            } else {
                iv_error.visibility = View.GONE
                var list = it.attachment
                // No attachments: the empty layout set by the adapter is shown instead of an
                // empty list.
                if (list == null || list.size == 0) {
                    mAdapter.setEmptyEnabled(true)
                    mAdapter.notifyDataSetChanged()
                }
                showNewsDetail(it)
            }
        })
        // The emitted value is ignored: any emission hides the confirm bar and shows the
        // sign-success toast.
        viewModel.deleteResult.observe(this, Observer {
            layout_confirm_signed.visibility = View.GONE
            ToastUtils.showToast(R.string.common_sign_success)
        })
    }

    override fun initAfterCreate() {
        viewModel.loadDetail(newsId)
    }

    // When the intent carries a URI, its "id" query parameter replaces the extra. For example,
    // extra "5" with a URI holding id=7 gives "7". A URI without id gives null, which leads to the
    // toast and finish.
    fun readNewsId() {
        newsId = intent.getStringExtra("newsId")
        val uri = intent.data
        if (uri != null) {
            newsId = uri.getQueryParameter("id")
        }
        if (TextUtils.isEmpty(newsId)) {
            ToastUtils.showToast(R.string.oa_param_error)
            finish()
        }
    }

    fun showError() {
        iv_error.visibility = View.VISIBLE
        // The retry runs initAfterCreate again, so it reloads the same newsId.
        iv_error.setOnClickListener { initAfterCreate() }
    }

    private fun initRecyclerView() {
        mAdapter = AttachmentListAdapter(this)
        rv_attachments.layoutManager = LinearLayoutManager(this)
        rv_attachments.adapter = mAdapter
    }

    override fun getViewModel(): AttachmentViewModel {
        return ViewModelProviders.of(this).get(AttachmentViewModel::class.java)
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        // Code 13 shows the loading view, 16 hides it, and 17 hides it and shows the error image.
        when (state.code) {
            13 -> showDefaultLoading()
            16 -> hideLoading()
            17 -> {
                hideLoading()
                showError()
            }
        }
    }

    override fun getPageName() = "新闻详情"


    fun showNewsDetail(detail: NewsDetail) {
        tv_news_title.text = detail.subject
        tv_group.text = detail.orgName
        tv_time.text = DateUtils.formatDate(detail.createTime, "yyyy/MM/dd HH:mm")
        tv_read_count.text = resources.getString(R.string.oa_read) + "：" + detail.clickCount
        mAdapter.setItems(detail.attachment)
        // Only this branch changes the bar's visibility here. It is hidden again only by the
        // deleteResult observer.
        if (detail.isNeedSign && !detail.isSigned) {
            layout_confirm_signed.visibility = View.VISIBLE
            layout_confirm_signed.findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
                viewModel.deleteAttachment(newsId)
            }
        }
        // Inflates one TextView from oa_tag_news for each entry in newsTag.
        var tag = object : TagAdapter<String>(detail.newsTag) {
            override fun getView(parent: FlowLayout, position: Int, tag: String): View {
                var textView = LayoutInflater.from(this@AttachmentListActivity).inflate(R.layout.oa_tag_news, parent, false) as TextView
                textView.text = tag
                return textView
            }
        }
        flow_layout.adapter = tag

    }


}
