/*
 * Shows a month calendar above a list of one day's schedules and keeps the two in step through
 * ScheduleViewModel. Calendar taps and month changes move selectedTime and ask the view model to
 * load data. Observers on scheduleMap, scheduleDay and the "event_schedule_edit" bus event push
 * the results back into ScheduleAdapter and the calendar's scheme marks. The list header button
 * and the pinned header both fold or unfold the CalendarLayout, and its shrink-state listener
 * keeps the arrow icon in step. mAdapter is lateinit and only assigned in initRecyclerView, so any
 * callback that reaches it must run after that call.
 */
package com.quaneno.oa.biz.oa.biz.schedule

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.ScheduleInfo
import com.quaneno.oa.biz.oa.widget.pinnedsectionitemdecoration.PinnedHeaderItemDecoration
import com.quaneno.oa.biz.oa.widget.pinnedsectionitemdecoration.callback.Callback
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter
import com.quaneno.oa.lib.common.ui.widgets.calendar.Calendar
import com.quaneno.oa.lib.common.ui.widgets.calendar.CalendarFactory
import com.quaneno.oa.lib.common.ui.widgets.calendar.CalendarLayout
import com.quaneno.oa.lib.common.ui.widgets.calendar.CalendarView
import com.quaneno.oa.lib.common.ui.widgets.titlebar.CommonTitleBar
import com.quaneno.oa.lib.common.util.DateUtils
import com.quaneno.oa.lib.protocol.bus.EventBus

class ScheduleActivity : BaseActivity() {
    companion object Launcher{
        /**
         * Starts the screen with an explicit intent that carries no extras.
         */
        fun launch(context: Context){
            context.startActivity(Intent(context,ScheduleActivity::class.java))
        }
    }

    lateinit var mAdapter : ScheduleAdapter
    /**
     * Adapter position of the header as of the last list scroll; showSchedules scrolls by the
     * difference between this and the new position.
     */
    private var lastHeaderPos : Int = 0
    /**
     * Millisecond time of the day whose schedules are listed; starts at now, and every day load
     * and list refresh uses it.
     */
    var selectedTime : Long = System.currentTimeMillis()

    override fun getLayoutId(): Int {
        return R.layout.oa_activity_schedule
    }

    override fun initViews() {
        // The title starts at the current year and month; onMonthChange rewrites it when the
        // calendar pages.
        findViewById<CommonTitleBar>(R.id.title_bar).setTitle(DateUtils.formatDate(System.currentTimeMillis(),"yyyy-MM"))
        observeViewModel()
        initRecyclerView()
        findViewById<CalendarLayout>(R.id.calendar_layout).setShrinkStateListener(object : CalendarLayout.OnShrinkStateListener{
            override fun onShrinkStateChanged(isShrink: Boolean) {
                // The header button can be null until the adapter has bound its header row, so
                // there is nothing to update yet.
                mAdapter.shrinkButton?:return
                mAdapter.shrinkButton!!.apply {
                    if (isShrink)
                        setImageResource(R.drawable.oa_arrow_line_down)
                    else{
                        setImageResource(R.drawable.oa_arrow_line_up)
                    }
                }
            }

        })
        findViewById<CalendarView>(R.id.calendar_view).setOnCalendarSelectListener(object : CalendarView.OnCalendarSelectListener{
            override fun onCalendarOutOfRange(calendar: Calendar?) {
            }

            override fun onCalendarSelect(calendar: Calendar?, isClick: Boolean) {
                var hasSchedule = 0
                mAdapter.isFirstLoad = true
                calendar?.apply calendarScope@{
                    viewModel.scheduleMap.value?.apply {
                        selectedTime = this@calendarScope.timeInMillis
                        scheduleDays.get(DateUtils.formatDate(selectedTime,"yyyy-MM-dd"))?.let {
                            // A null or empty list adds 0.
                            hasSchedule += if (it.overList==null||it.overList.isEmpty()) 0 else it.overList.size
                            hasSchedule += if (it.todoList==null||it.todoList.isEmpty()) 0 else it.todoList.size
                            showSchedules(selectedTime,it.todoList,it.overList)
                        }
                    }
                }
                // Nothing cached for this day, so the list is cleared straight away rather than
                // showing the previous day.
                if (hasSchedule==0){
                    mAdapter.updateData(0,null,null)
                }
                // Always asks for fresh data, even after showing cached items; the result arrives
                // through the scheduleDay observer.
                viewModel.loadDaySchedule(selectedTime)
            }

        })
        findViewById<CalendarView>(R.id.calendar_view).setOnMonthChangeListener(object : CalendarView.OnMonthChangeListener{
            override fun onMonthChange(year: Int, month: Int) {
                val c = java.util.Calendar.getInstance()
                // clear() resets every field, so the result is midnight on the first day of the
                // month. Calendar months are 0-based, so month 3 from the listener is stored as
                // MONTH 2.
                c.clear()
                c.set(java.util.Calendar.YEAR,year)
                c.set(java.util.Calendar.MONTH,month-1)
                val currentMonth = c.get(java.util.Calendar.MONTH)
                // Paging to any month other than curMonth of the current year selects that month's
                // first day. Paging back to curMonth returns to now, so that day's schedules are
                // shown again.
                if (currentMonth!=findViewById<CalendarView>(R.id.calendar_view).curMonth-1
                    || year!=java.util.Calendar.getInstance().get(java.util.Calendar.YEAR)){
                    selectedTime = c.timeInMillis
                }else{
                    selectedTime = System.currentTimeMillis()
                }
                findViewById<CommonTitleBar>(R.id.title_bar).setTitle(DateUtils.formatDate(selectedTime,"yyyy-MM"))
                // Reloads the whole month, from its start to its end, around the new selectedTime.
                viewModel.loadScheduleDays(DateUtils.getStartOfMonth(selectedTime),DateUtils.getEndOfMonth(selectedTime),true)
            }
        })
    }

    private fun observeViewModel() {
        viewModel.scheduleMap.observe(this, androidx.lifecycle.Observer {
            // When the month map changes, refreshes the list if the selected day has an entry,
            // then replaces all scheme marks from calendarMap.
            it.scheduleDays?.get(DateUtils.formatDate(selectedTime, "yyyy-MM-dd"))?.apply {
                showSchedules(selectedTime,this.todoList,this.overList)
            }
            findViewById<CalendarView>(R.id.calendar_view).setSchemeDate(it.calendarMap)
        })

        viewModel.scheduleDay.observe(this, androidx.lifecycle.Observer {dayInfo->
            dayInfo?:return@Observer
            showSchedules(selectedTime,dayInfo.todoList,dayInfo.overList)
            val date = java.util.Calendar.getInstance()
            date.clear()
            // Parses the day's "yyyy-MM-dd" string so a scheme for that single day can be built;
            // MONTH is shifted by 1 to the 1-based month CalendarFactory is given.
            date.timeInMillis = DateUtils.parseDate(dayInfo.day,"yyyy-MM-dd")
            val s = CalendarFactory.create(
                date.get(java.util.Calendar.YEAR),date.get(java.util.Calendar.MONTH)+1,date.get(java.util.Calendar.DAY_OF_MONTH),-42399,"记"
            )
            // The day's mark is removed when both lists are null or empty and added otherwise,
            // keyed by s.toString(). This keeps the marks current after a day load without
            // reloading the month.
            if (dayInfo.todoList.isNullOrEmpty()&&dayInfo.overList.isNullOrEmpty()){
                findViewById<CalendarView>(R.id.calendar_view).removeSchemeDate(s)
            }else{
                findViewById<CalendarView>(R.id.calendar_view).addSchemeDate(s.toString(),s)
            }
        })

        // Any schedule edit event reloads the selected day.
        EventBus.get("event_schedule_edit", ScheduleInfo::class.java)
            .observe(this, androidx.lifecycle.Observer {
                viewModel.loadDaySchedule(selectedTime)
            })
    }

    private fun initRecyclerView() {
        val linearLayoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_schedule).layoutManager = linearLayoutManager
        mAdapter = ScheduleAdapter(this)
        mAdapter.isFirstLoad = true
        // The header row holds the shrink button. The pinned decoration, keyed by headerViewType,
        // keeps that header visible while scrolling, and a tap on either one toggles the calendar.
        mAdapter.setHeaderLayout(R.layout.oa_layout_schedule_shrink_btn)
        mAdapter.setShrinkListener(View.OnClickListener {
            toggleCalendarShrink()
        })
        findViewById<RecyclerView>(R.id.rv_schedule).addItemDecoration(PinnedHeaderItemDecoration.Builder(mAdapter.headerViewType).apply {
            enableDivider(false)
            setHeaderClickListener(object : Callback{
                override fun onHeaderClick(view: View?, headerPos: Int, layoutPos: Int) {
                    toggleCalendarShrink()
                }

                override fun onHeaderDraw(view: View?, headerPos: Int, layoutPos: Int) {
                }

            })
        }.create())
        findViewById<RecyclerView>(R.id.rv_schedule).apply {
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener(ItemClickListener())
    }

    private fun toggleCalendarShrink() {
        // Chooses by the current isExpand state. The arrow points down once shrunk and up once
        // expanded, matching the shrink-state listener.
        if (findViewById<CalendarLayout>(R.id.calendar_layout).isExpand()) {
            findViewById<CalendarLayout>(R.id.calendar_layout)?.shrink()
            mAdapter.apply {
                if (shrinkButton != null) {
                    shrinkButton?.setImageResource(R.drawable.oa_arrow_line_down)
                }
            }
        } else {
            findViewById<CalendarLayout>(R.id.calendar_layout)?.expand()
            mAdapter.apply {
                if (shrinkButton != null) {
                    shrinkButton?.setImageResource(R.drawable.oa_arrow_line_up)
                }
            }
        }
    }

    fun setLastHeaderPos(pos : Int){
        lastHeaderPos = pos
    }

    fun getLastHeaderPos(): Int {
        return  lastHeaderPos
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads the selected day on return to this screen.
        viewModel.loadDaySchedule(selectedTime)
    }

    override fun getViewModel(): ScheduleViewModel {
        // ViewModelProviders.of(this) is scoped to this activity, so repeated calls return the
        // same view model instance.
        return ViewModelProviders.of(this).get(ScheduleViewModel::class.java)
    }

    private fun showSchedules(selectTime:Long,todoList: List<ScheduleInfo>?,otherList:List<ScheduleInfo>?) {
        mAdapter.isFirstLoad = true
        // Passes selectTime to the adapter, which supplies currentCount and otherCount for the
        // scroll below.
        mAdapter.updateData(selectTime,todoList, otherList)
        // Deferred with post, so it runs after updateData returns. It only scrolls when otherCount
        // is above 0, by (currentCount - lastHeaderPos) rows of dp80 each. For example,
        // lastHeaderPos 2 and currentCount 5 scroll down 3 rows, and a smaller currentCount
        // scrolls up.
        findViewById<CalendarView>(R.id.calendar_view).post {
            mAdapter.otherCount.apply {
                if (this>0){
                    val newPos = mAdapter.currentCount
                    val offset = (newPos-getLastHeaderPos())
                    setLastHeaderPos(newPos)
                    findViewById<RecyclerView>(R.id.rv_schedule).apply {
                        scrollBy(0,(offset*this@ScheduleActivity.resources.getDimensionPixelSize(R.dimen.dp80)))
                    }
                }
            }
        }
    }

    override fun onEvent(ev: ActionState?) {
        // Null events are dropped before the base class sees them; the base handles the rest
        // first.
        ev?:return
        super.onEvent(ev)
        when(ev.code){
            // Code 15 shows loading, 16 hides it, and 17 shows the event message as a toast and
            // then hides loading.
            15->showLoading(true)
            16->hideLoading()
            17->{
                ToastUtils.show(ev.message)
                hideLoading()
            }
        }
    }
    /**
     * Item clicks are received but do nothing.
     */
    public class ItemClickListener : BaseSmartRecycleAdapter.OnItemClickListener {
        override fun onItemClick(vh: View?, position: Int) {
        }
    }

    override fun getPageName(): String {
        return "日程"
    }
}
