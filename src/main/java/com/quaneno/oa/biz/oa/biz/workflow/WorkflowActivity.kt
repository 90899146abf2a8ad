package com.quaneno.oa.biz.oa.biz.workflow

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.biz.workflow.search.WorkflowSearchActivity
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar

/**
 * The native workflow lists, a tab each in WorkflowSearchActivity's order: todo (TodoFragment,
 * types 1 and 4), done and launched (WorkflowFragment, types 2 and 3) and copy (CopyFragment).
 * The title bar's search icon opens the workflow search on the tab shown.
 */
class WorkflowActivity : BaseActivity() {
    private val tags = arrayOf("f_workflow_todo", "f_workflow_done", "f_workflow_launch", "f_workflow_copy")
    val fragments = arrayOfNulls<ScrollFragment>(4)
    private var selectedIndex = 0

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_workflow
    }

    override fun getPageName(): String {
        return "流程列表"
    }

    override fun onPageInit(bundle: Bundle?) {
        selectedIndex = bundle?.getInt("index") ?: intent.getIntExtra("index", 0)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("index", selectedIndex)
        super.onSaveInstanceState(outState)
    }

    override fun initViews() {
        val titleBar = findViewById<CommonTitleBar>(R.id.title_bar)
        titleBar.setTitle(getString(R.string.oa_workflow))
        val search = ImageView(this)
        search.id = R.id.iv_search
        search.setImageResource(R.drawable.oa_home_search)
        search.setOnClickListener { WorkflowSearchActivity.start(this, selectedIndex) }
        titleBar.addEndView(search)

        val transaction = supportFragmentManager.beginTransaction()
        for (i in 0..3) {
            fragments[i] = supportFragmentManager.findFragmentByTag(tags[i]) as ScrollFragment?
            if (fragments[i] == null) {
                fragments[i] = when (i) { 0 -> TodoFragment(); 3 -> CopyFragment(); else -> WorkflowFragment() }
                if (i < 3) fragments[i]!!.arguments = Bundle().apply { putInt("key_workflow_type", i + 1) }
                transaction.add(R.id.container, fragments[i]!!, tags[i])
            }
            transaction.hide(fragments[i]!!)
        }
        transaction.show(fragments[selectedIndex]!!).commitNowAllowingStateLoss()

        val tabs = arrayOf<TextView>(findViewById(R.id.tv_todo), findViewById(R.id.tv_done),
            findViewById(R.id.tv_launch), findViewById(R.id.tv_copy))
        tabs[selectedIndex].isSelected = true
        for (i in 0..3) {
            tabs[i].setOnClickListener {
                if (i == selectedIndex) {
                    fragments[i]!!.scrollToTop()
                    return@setOnClickListener
                }
                tabs[selectedIndex].isSelected = false
                tabs[i].isSelected = true
                supportFragmentManager.beginTransaction().hide(fragments[selectedIndex]!!)
                    .show(fragments[i]!!).commitNowAllowingStateLoss()
                selectedIndex = i
            }
        }
    }

    companion object {
        /** Opens the lists on the tab of index: 0 todo, 1 done, 2 launched, 3 copy. */
        @JvmStatic
        fun start(context: Context, index: Int) {
            context.startActivity(Intent(context, WorkflowActivity::class.java).putExtra("index", index))
        }
    }
}
