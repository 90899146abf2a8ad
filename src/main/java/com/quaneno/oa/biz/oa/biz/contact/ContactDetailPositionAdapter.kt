/*
 * Renders each CompanyPosition as one row showing company, department and position. Every item
 * uses the same layout and the single view type 0. Binding first hides any empty field together
 * with its label and divider, then sets each field's text and color. Values containing "不显示" get a
 * fixed muted color and lose the company's bold style.
 */
package com.quaneno.oa.biz.oa.biz.contact

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.api.bean.CompanyPosition
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder

class ContactDetailPositionAdapter(context: Context) : BaseHeaderAdapter<CompanyPosition>(context) {
    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): BaseTypeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.oa_item_contact_detail_position, parent, false)
        return BaseTypeViewHolder(view, viewType)
    }

    override fun onBindDataViewHolder(holder: BaseTypeViewHolder, position: Int) {
        // Items that getItem cannot resolve are left unbound.
        val item = getItem(position) ?: return

        // Each call toggles a label, value and divider line as one unit from a single value.
        setRowVisible(holder.itemView.findViewById(R.id.tv_company_tips),
            holder.itemView.findViewById(R.id.tv_company),
            holder.itemView.findViewById(R.id.view_company_line), item.companyName)
        setRowVisible(holder.itemView.findViewById(R.id.tv_department_tips),
            holder.itemView.findViewById(R.id.tv_department),
            holder.itemView.findViewById(R.id.view_department_line), item.depName)
        setRowVisible(holder.itemView.findViewById(R.id.tv_position_tips),
            holder.itemView.findViewById(R.id.tv_company_position),
            holder.itemView.findViewById(R.id.view_department_line), item.position)
        // Company text is always set. The marker only changes the color literal and turns fake
        // bold off; a normal value uses the primary color and fake bold.
        if (item.companyName?.contains("不显示") == true) {
            holder.itemView.findViewById<TextView>(R.id.tv_company).text = item.companyName
            holder.itemView.findViewById<TextView>(R.id.tv_company).setTextColor(-0x666667)
            holder.itemView.findViewById<TextView>(R.id.tv_company).getPaint().setFakeBoldText(false);
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_company).text = item.companyName
            holder.itemView.findViewById<TextView>(R.id.tv_company).setTextColor(context.resources.getColor(R.color.oa_primary))
            holder.itemView.findViewById<TextView>(R.id.tv_company).getPaint().setFakeBoldText(true);
        }
        // Department and position follow the same rule as company, using one color literal for
        // marked values and another for normal ones, but with no bold change.
        if (item.depName?.contains("不显示") == true) {
            holder.itemView.findViewById<TextView>(R.id.tv_department).text = item.depName
            holder.itemView.findViewById<TextView>(R.id.tv_department).setTextColor(-0x666667)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_department).text = item.depName
            holder.itemView.findViewById<TextView>(R.id.tv_department).setTextColor(-0xcccccd)
        }

        if (item.position?.contains("不显示") == true) {
            holder.itemView.findViewById<TextView>(R.id.tv_company_position).text = item.position
            holder.itemView.findViewById<TextView>(R.id.tv_company_position).setTextColor(-0x666667)
        } else {
            holder.itemView.findViewById<TextView>(R.id.tv_company_position).text = item.position
            holder.itemView.findViewById<TextView>(R.id.tv_company_position).setTextColor(-0xcccccd)
        }
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a missing field and a blank field both hide
     * the row.
     */
    private fun setRowVisible(tipsView: TextView, valueView: TextView, lineView: View, value: String?) {
        if (TextUtils.isEmpty(value)) {
            tipsView.visibility = View.GONE
            valueView.visibility = View.GONE
            lineView.visibility = View.GONE
        } else {
            tipsView.visibility = View.VISIBLE
            valueView.visibility = View.VISIBLE
            lineView.visibility = View.VISIBLE
        }
    }

    /**
     * A constant 0 keeps every data row on the one layout created in onCreateDataViewHolder.
     */
    override fun getDataViewType(position: Int) = 0
}
