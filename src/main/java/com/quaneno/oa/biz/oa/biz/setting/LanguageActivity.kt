/*
 * Lets the user switch between two languages: the layout_cn row passes 2 and the layout_en row
 * passes 1 to applyLanguage. A new choice is saved through LanguageManager and announced by
 * posting true on the "oa_language_changed" bus channel. SettingActivity observes that channel and
 * recreates itself.
 */
package com.quaneno.oa.biz.oa.biz.setting

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar
import com.quaneno.oa.lib.common.util.LanguageManager
import com.quaneno.oa.lib.protocol.bus.EventBus

class LanguageActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_language
    }

    companion object Launcher {
        fun launch(context: Context) {
            val intent = Intent(context, LanguageActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun initViews() {
        // 简体中文
        findViewById<LinearLayout>(R.id.layout_cn).setOnClickListener {
            applyLanguage(true,2)
        }

        // 英文
        findViewById<LinearLayout>(R.id.layout_en).setOnClickListener {
            applyLanguage(true,1)
        }
    }



    /**
     * Picking the language already selected saves and posts nothing, and with isRefresh false the
     * save is skipped as well. In every case the title bar text is reloaded at the end.
     */
    private fun applyLanguage(isRefresh: Boolean,language: Int) {
        if(isRefresh){
            val oldResult = LanguageManager.getInstance()

            val oldLangValue = oldResult.getLanguageSelect()
            if(oldLangValue != language) {
                LanguageManager.getInstance().setLanguageSelect(this ,language)
                val params = HashMap<String, Any>()
                params["language"] = LanguageManager.getInstance().getLanguageTag()

                EventBus.with("oa_language_changed", Boolean::class.java).postValue(true)

            }
            // 选择相同的语言
        }

        findViewById<CommonTitleBar>(R.id.title_bar).setTitle(applicationContext.getString(R.string.oa_multi_language))
    }

    override fun getPageName(): String {
        return "语言选择"
    }

}
