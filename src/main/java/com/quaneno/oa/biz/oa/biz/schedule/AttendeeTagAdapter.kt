/*
 * Builds one tag view per attendee for a FlowLayout. Each tag shows the name and a background that
 * marks company entries and entries with id -1 as unable. It shows a master label for the attendee
 * whose id equals masterId, and a delete icon only for other attendees when editable is true. The
 * avatar is hidden in editable mode, but its image request is still issued.
 */
package com.quaneno.oa.biz.oa.biz.schedule

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.api.bean.ContactPeople
import com.quaneno.oa.lib.common.ui.widgets.taglayout.FlowLayout
import com.quaneno.oa.lib.common.ui.widgets.taglayout.TagAdapter
import com.quaneno.oa.lib.core.image.ImageLoaderFactory

class AttendeeTagAdapter(private val masterId: Long, people: List<ContactPeople>?, private val editable: Boolean) :
    TagAdapter<ContactPeople>(people) {
    /**
     * 获取标签
     */
    override fun getView(parent: FlowLayout?, position: Int, bean: ContactPeople?): View? {
        // parent is force-unwrapped, so a null parent throws here; the view is inflated with
        // attachToRoot false and returned unattached.
        val layout =
            LayoutInflater.from(parent!!.context).inflate(R.layout.oa_item_schedule_attendees, parent, false) as LinearLayout
        val iv_avatar = layout.findViewById(R.id.iv_avatar) as ImageView
        val tv_name = layout.findViewById(R.id.tv_name) as TextView
        val tv_master = layout.findViewById(R.id.tv_master) as TextView
        val iv_delete = layout.findViewById(R.id.iv_delete) as ImageView

        if (editable) {
            iv_avatar.visibility = View.GONE
        } else {
            iv_avatar.visibility = View.VISIBLE
        }

        // With a null bean the inflated layout is returned with its default visibilities and no
        // name or image.
        if (bean != null) {
            tv_name.text = bean.name
            // Example: a non-company person with id 42 gets the normal background, while a company
            // or an entry with id -1 gets the unable background.
            if (!bean.isCompany && bean.id != -1L) {
                layout.setBackgroundResource(R.drawable.oa_schedule_attendees_bg)
            }else{
                layout.setBackgroundResource(R.drawable.oa_schedule_attendees_unable_bg)
            }

            // The -1 guard stops a masterId of -1 from matching entries whose id is also -1; the
            // master never gets a delete icon, even when editable.
            if (masterId != -1L && masterId == bean.id) {
                tv_master.visibility = View.VISIBLE
                iv_delete.visibility = View.GONE
            } else {
                tv_master.visibility = View.GONE
                if (editable) {
                    iv_delete.visibility = View.VISIBLE
                }else{
                    iv_delete.visibility = View.GONE
                }
            }

            // Runs whether or not the avatar is hidden, with the placeholder resource set on the
            // request.
            val request = ImageLoaderFactory.getInstance().newRequest()
            request.setModel(bean.headUrl)
            request.clearBorder()
            request.setPlaceholderRes(R.drawable.oa_header_placeholder)
            request.display(
                iv_avatar.context,
                iv_avatar
            )
        }
        return layout
    }

}
