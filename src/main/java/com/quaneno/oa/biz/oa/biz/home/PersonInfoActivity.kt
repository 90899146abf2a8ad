/*
 * Shows a contact's avatar and phone number from a ContactPeople passed in the launch intent, and
 * opens web pages for editing each. Launcher.start stores the object under the "people" key, and
 * initViews reads it back under that same key. initViews then loads the avatar through the image
 * loader and wires both rows to WebActivity.
 */
package com.quaneno.oa.biz.oa.biz.home

import android.content.Context
import android.content.Intent
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.config.ServerUrls
import com.quaneno.oa.biz.oa.utils.UserDisplayUtil
import com.quaneno.oa.lib.common.api.bean.ContactPeople
import com.quaneno.oa.lib.common.config.AuthManager
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.web.WebActivity
import com.quaneno.oa.lib.common.util.DensityUtils
import com.quaneno.oa.lib.core.image.ImageLoaderFactory
import kotlinx.android.synthetic.main.oa_activity_person_info.*

class PersonInfoActivity : BaseActivity() {

    companion object Launcher {
        /**
         * Stores the person as a Serializable extra; the key must match the one read back in
         * initViews.
         */
        fun start(context: Context, people: ContactPeople) {
            val intent = Intent(context, PersonInfoActivity::class.java)
            intent.putExtra("people", people)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_person_info
    }

    override fun initViews() {
        // The non-null cast assumes the activity was opened through Launcher.start; a missing
        // extra would be null and the cast would throw.
        val people = intent.getSerializableExtra("people") as ContactPeople
        val builder = ImageLoaderFactory.getInstance().newBuilder()
        builder.setModel(people.headUrl)
        // Gender picks the placeholder shown while headUrl loads, and a 1dp border in the
        // input-line color frames the image.
        builder.setBorder(DensityUtils.dp2px(this, 1f), resources.getColor(R.color.oa_input_line))
        builder.setPlaceholderRes(UserDisplayUtil.getAvatarResId(people.gender))
        builder.displayInActivity(this,findViewById(R.id.iv_avatar))
        tv_phone.text = people.phone

        // Both rows open the same SSC mobile page with the current auth token in the query string,
        // and differ only in the fragment route.
        ll_avatar.setOnClickListener {
            WebActivity.startUrl(this, ServerUrls.getSscUrl() + "/ssc_mobile/?token=${AuthManager.getInstance().token}#/portal/editAvatar")
        }

        ll_phone.setOnClickListener {
            WebActivity.startUrl(this, ServerUrls.getSscUrl() + "/ssc_mobile/?token=${AuthManager.getInstance().token}#/portal/editPhone")
        }
    }

    override fun getPageName(): String {
        return "个人信息"
    }


}
