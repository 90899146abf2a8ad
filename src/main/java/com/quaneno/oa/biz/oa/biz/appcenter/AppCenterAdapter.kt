/*
 * Binds AppInfo items into icon-and-name cells for a header-capable list; each cell loads the
 * item's image with a default placeholder and opens the item's url through Router when tapped.
 */
package com.quaneno.oa.biz.oa.biz.appcenter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.AppInfo
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder
import com.quaneno.oa.lib.core.image.ImageLoaderFactory
import com.quaneno.oa.lib.protocol.router.core.Router

class AppCenterAdapter : BaseHeaderAdapter<AppInfo?>(null) {
    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): BaseTypeViewHolder {
        // Every view type gets the same cell layout; viewType is only stored in the holder.
        val view: View = LayoutInflater.from(context).inflate(R.layout.oa_item_app_center, parent, false)
        return BaseTypeViewHolder(view, viewType)
    }

    public override fun onBindDataViewHolder(holder: BaseTypeViewHolder, position: Int) {
        val item = getItem(position)
        val imageRequest = ImageLoaderFactory.getInstance().createRequest()
        imageRequest.setPlaceholderRes(R.drawable.oa_app_all_default)
        imageRequest.clearBorder()
        // item!! throws if the list holds a null entry at this position.
        imageRequest.setModel(item!!.image)
        imageRequest.display(context, holder.itemView.findViewById<ImageView>(R.id.iv_icon))
        val tvName = holder.itemView.findViewById<TextView>(R.id.tv_name)
        tvName.text = item.name
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Router.open(context, item.url, item.name)
            }
        })
    }

    /**
     * Every data row reports view type 0, whatever its position.
     */
    override fun getDataViewType(position: Int): Int {
        return 0
    }
}
