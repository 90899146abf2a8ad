/*
 * Fills a grid of image attachments. When editing is on, it adds an "add" cell and shows a delete
 * button on each image. The data count and the view type work together to put the add cell last
 * and to drop it once nine items exist. Binding loads either the add drawable or the item's image,
 * preferring its local path over its remote url.
 */
package com.quaneno.oa.biz.oa.biz.schedule

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.ImageUploadResult
import com.quaneno.oa.biz.oa.widget.RoundImageView
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder
import com.quaneno.oa.lib.core.image.ImageLoaderFactory

class ScheduleAttachmentAdapter(context: Context, private var showAddItem: Boolean) : BaseHeaderAdapter<ImageUploadResult>(context) {
    private val addViewType = 1
    private val itemViewType = 2

    /**
     * This is exposed so that click handlers can tell the add cell apart from image cells.
     */
    fun getAddViewType(): Int = addViewType

    // While editing, an extra "add" cell follows the items as long as there are fewer than nine
    override fun getDataCount(): Int {
        var count = super.getDataCount()
        if (showAddItem && count < 9) {
            count++
        }
        return count
    }

    override fun getDataViewType(position: Int): Int {
        // For example, with 3 items and editing on, dataCount is 4, so position 3 is the add cell;
        // with 9 items, no position gets the add type.
        return if (position == dataCount - 1 && super.getDataCount() < 9) addViewType else itemViewType
    }

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): BaseTypeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.oa_item_schedule_attachment, parent, false)
        return BaseTypeViewHolder(view, viewType)
    }

    override fun onBindDataViewHolder(holder: BaseTypeViewHolder, position: Int) {
        val image = holder.getView<RoundImageView>(R.id.iv_image)
        val delete = holder.getView<ImageView>(R.id.iv_delete)
        // Read-only mode hides delete and clears its listener, because a recycled holder may still
        // carry an earlier one.
        if (!showAddItem) {
            delete.visibility = View.GONE
            delete.setOnClickListener(null)
        } else if (holder.viewType == addViewType) {
            delete.visibility = View.GONE
            delete.setOnClickListener(null)
            val loader = ImageLoaderFactory.getInstance().request()
            loader.setModel(R.drawable.oa_feedback_image_add)
            loader.setScaleType(ImageView.ScaleType.FIT_XY)
            loader.display(context, image)
            return
        } else {
            delete.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The item is dropped from the list and the removal is announced; the add cell
                    // reappears because the count is recomputed below nine.
                    items.removeAt(position)
                    removeItemAt(position)
                }
            })
            delete.visibility = View.VISIBLE
        }

        val item = getItem(position)
        if (item != null) {
            var url = item.localUrl
            // A picked file shows from its local copy; the remote url is used only when there is
            // no local path.
            if (TextUtils.isEmpty(url)) {
                url = item.url
            }
            val loader = ImageLoaderFactory.getInstance().request()
            loader.setScaleType(ImageView.ScaleType.CENTER_CROP)
            loader.setModel(url)
            loader.display(context, image)
        }
    }
}
