package com.quaneno.oa.biz.oa.biz.schedule

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder
import com.quaneno.oa.lib.common.util.DateUtils
import java.util.Date

/**
 * One day's schedules under the calendar: a header holding the shrink button, then the ended
 * schedules ("已结束") followed by those still to come ("待开始"), one dp80 row each.
 */
class ScheduleAdapter(context: Context) : BaseHeaderAdapter<ScheduleInfo>(context) {

    /**
     * Set before a new day is shown: the next updateData replaces the list instead of adding to it.
     */
    var isFirstLoad = false

    /** The header's shrink button; null until the header has been bound. */
    var shrinkButton: ImageView? = null
        private set

    /** How many ended schedules the day has; they come first. */
    var otherCount = 0
        private set

    /** Data position of the first schedule still to come. */
    var currentCount = 0
        private set

    private var day = 0L
    private var shrinkListener: View.OnClickListener? = null

    fun setShrinkListener(listener: View.OnClickListener) {
        shrinkListener = listener
        shrinkButton?.setOnClickListener(listener)
    }

    fun updateData(day: Long, todoList: List<ScheduleInfo>?, overList: List<ScheduleInfo>?) {
        this.day = day
        val list = ArrayList<ScheduleInfo>()
        overList?.let { list.addAll(it) }
        todoList?.let { list.addAll(it) }
        otherCount = overList?.size ?: 0
        currentCount = otherCount
        if (isFirstLoad) {
            isFirstLoad = false
            setItems(list)
        } else {
            addItems(list)
        }
    }

    override fun onBindHeaderViewHolder(holder: BaseTypeViewHolder, i: Int) {
        shrinkButton = holder.getView(R.id.iv_shrink)
        shrinkButton?.setOnClickListener(shrinkListener)
    }

    override fun getDataViewType(position: Int): Int = 0

    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): BaseTypeViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.oa_item_schedule, parent, false)
        return BaseTypeViewHolder(view, viewType)
    }

    override fun onBindDataViewHolder(holder: BaseTypeViewHolder, position: Int) {
        val info = getItem(position) ?: return
        val header = holder.getView<TextView>(R.id.tv_header)
        // Each part is titled on its first row only.
        when (position) {
            0 -> {
                header.visibility = View.VISIBLE
                header.setText(if (otherCount > 0) R.string.oa_schedule_header_over else R.string.oa_schedule_header_todo)
            }
            currentCount -> {
                header.visibility = View.VISIBLE
                header.setText(R.string.oa_schedule_header_todo)
            }
            else -> header.visibility = View.GONE
        }
        holder.getView<TextView>(R.id.tv_title).text = info.title
        holder.getView<TextView>(R.id.tv_start_time).text = formatTime(info.startTime)
        holder.getView<TextView>(R.id.tv_end_time).text = formatTime(info.endTime)
        holder.getView<TextView>(R.id.tv_status).text =
            ScheduleAlarmHelper.getStatusText(context, info.startTime, info.endTime)
        // Ended rows are drawn disabled (grey).
        val ended = position < otherCount
        holder.getView<TextView>(R.id.tv_title).isEnabled = !ended
        holder.getView<TextView>(R.id.tv_status).isEnabled = !ended
        // A row opens its schedule's detail, as on the home screen.
        holder.itemView.setOnClickListener { ScheduleDetailActivity.startDetail(context, info.meetingId, info.uniqueId) }
    }

    // A time on the shown day is "HH:mm"; one on another day also carries its date.
    private fun formatTime(time: Long): String {
        return if (DateUtils.isSameDay(Date(day), Date(time))) {
            DateUtils.formatDate(time, "HH:mm")
        } else {
            DateUtils.formatDate(time, "MM-dd HH:mm")
        }
    }
}
