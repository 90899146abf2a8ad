/*
 * Shows the app's label and a version line built from a format string resource; the Launcher
 * companion starts it from any Context.
 */
package com.quaneno.oa.biz.oa.biz.setting

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.framework.BaseActivity

class AboutActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.oa_activity_about
    }

    companion object Launcher {


        fun launch(context: Context) {
            val intent = Intent(context, AboutActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_app_name).text = getAppName()
        findViewById<TextView>(R.id.tv_version).text = resources.getString(R.string.oa_version_code, "1.9.3")
    }

    /**
     * Reads the label resource id from this package's own application info and resolves it. If
     * that lookup or getString throws, for instance when labelRes is 0 because the label is not a
     * resource, the stack trace is printed and an empty name is returned.
     */
    private fun getAppName(): String {
        try {
            val packageManager = this.packageManager
            val packageInfo = packageManager.getPackageInfo(this.packageName, 0)
            val labelRes = packageInfo.applicationInfo.labelRes
            return this.resources.getString(labelRes)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    override fun getPageName(): String {
        return "关于指针"
    }

}
