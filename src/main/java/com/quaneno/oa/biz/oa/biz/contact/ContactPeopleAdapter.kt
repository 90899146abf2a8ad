/*
 * Binds a list of ContactPeople into rows under BaseHeaderAdapter. Each row shows a name, an
 * avatar with a gender-based placeholder and a 1dp border, and an optional department line. Clicks
 * are reported through ContactPeopleListener: a row click sends the person's id as a string, and
 * the phone icon sends the whole object. Because the listener is nullable, clicks are dropped when
 * none is given. All data rows use the single view type 0.
 */
package com.quaneno.oa.biz.oa.biz.contact

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.utils.UserDisplayUtil
import com.quaneno.oa.lib.common.api.bean.ContactPeople
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder
import com.quaneno.oa.lib.common.util.DensityUtils
import com.quaneno.oa.lib.core.image.ImageLoaderFactory

class ContactPeopleAdapter(private val mContext: Context, private val listener: ContactPeopleListener?) :
    BaseHeaderAdapter<ContactPeople>(mContext) {
    /**
     * When this is false, the department line is hidden on every row even if the person has one;
     * rows bound before a change keep their old state until they are bound again.
     */
    var departmentVisible: Boolean = false

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): BaseTypeViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.oa_item_contact_people, parent, false)
        return BaseTypeViewHolder(view, viewType)
    }

    override fun onBindDataViewHolder(holder: BaseTypeViewHolder, position: Int) {
        // Positions whose item is null are left unbound, so a recycled view keeps its previous
        // contents.
        val people = getItem(position)
        if (people != null) {
            holder.itemView.findViewById<TextView>(R.id.tv_name).text = people.name
            val request = ImageLoaderFactory.getInstance().createRequest()
            // The placeholder is chosen from gender and shows in place of the image loaded from
            // headUrl.
            request.setPlaceholderRes(UserDisplayUtil.getAvatarResId(people.gender))
            request.setModel(people.headUrl)
            // dp2px turns 1dp into pixels for the screen density, so the border keeps the same
            // physical width on every device.
            request.setBorder(DensityUtils.dp2px(mContext, 1f), mContext.resources.getColor(R.color.oa_input_line))
            request.display(
                mContext,
                holder.itemView.findViewById<ImageView>(R.id.iv_avatar),
            )
            // Listeners are set again on each bind, so a recycled row reports the person it is
            // bound to now.
            holder.itemView.findViewById<ImageView>(R.id.iv_phone).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View) {
                    listener?.onPhoneClicked(people)
                }
            })

            // 添加部门信息显示
            if (departmentVisible && !TextUtils.isEmpty(people.department)) {
                holder.itemView.findViewById<TextView>(R.id.tv_department).visibility = View.VISIBLE
                holder.itemView.findViewById<TextView>(R.id.tv_department).text = people.department
            } else {
                // This branch must set GONE, or a recycled row would keep showing the previous
                // person's department.
                holder.itemView.findViewById<TextView>(R.id.tv_department).visibility = View.GONE
            }

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    // The id is converted with toString before it reaches the listener.
                    listener?.onItemClicked(people.id.toString())
                }
            })
        }
    }

    override fun getDataViewType(position: Int): Int {
        return 0
    }

    interface ContactPeopleListener {
        fun onItemClicked(id: String)
        fun onPhoneClicked(people: ContactPeople)
    }
}
