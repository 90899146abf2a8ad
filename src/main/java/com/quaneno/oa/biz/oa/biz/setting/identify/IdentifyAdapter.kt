/*
 * Binds each AuthInfo row of the identity list into one item layout, showing company, department
 * and position from the user's job, and marks with a checkbox image the row whose user id matches
 * the one in UserCache.
 */
package com.quaneno.oa.biz.oa.biz.setting.identify

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.user.UserCache
import com.quaneno.oa.lib.common.api.bean.AuthInfo
import com.quaneno.oa.lib.common.api.bean.JobInfo
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder

class IdentifyAdapter(context: Context) : BaseHeaderAdapter<AuthInfo>(context) {



    /**
     * Every data row shares view type 0, so one layout and holder type serve all rows.
     */
    override fun getDataViewType(position: Int): Int {
        return 0
    }

    override fun onCreateDataViewHolder(parent: ViewGroup?, viewType: Int): BaseTypeViewHolder {
        val v = LayoutInflater.from(context).inflate(R.layout.oa_item_identify, parent, false)
        return BaseTypeViewHolder(v, viewType)
    }

    override fun onBindDataViewHolder(holder: BaseTypeViewHolder, position: Int) {
        val authInfo = getItem(position)

        if (authInfo == null)
            return

        val company = holder.getView(R.id.tv_company) as TextView
        val department = holder.getView(R.id.tv_department) as TextView
        // From here position names the TextView and shadows the parameter, which is used only by
        // getItem above.
        val position = holder.getView(R.id.tv_position) as TextView
        val checkBox = holder.getView(R.id.iv_checkbox) as ImageView

        val userInfo = authInfo.userInfo

        // A row without user info, or further down without a job, has its three texts emptied and
        // returns early.
        if (userInfo == null) {
            checkBox.setBackgroundResource(R.drawable.oa_checkbox_unchecked)
            company.text = ""
            department.text = ""
            position.text = ""
            return
        }

        // The match is by id, so only the row of the currently signed-in user gets the checked
        // image.
        if (UserCache.getInstance().getUserInfo().id.equals(userInfo.id)) {
            checkBox.setImageResource(R.drawable.oa_checkbox_checked)
        } else {
            checkBox.setImageResource(R.drawable.oa_checkbox_unchecked)
        }

        val jobInfo: JobInfo? = userInfo.getJob()
        if (jobInfo == null) {
            checkBox.setBackgroundResource(R.drawable.oa_checkbox_unchecked)
            company.text = ""
            department.text = ""
            position.text = ""
            return
        }

        company.text = jobInfo.companyName
        department.text = jobInfo.orgName
        position.text = jobInfo.positionName
    }


}
