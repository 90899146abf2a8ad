/*
 * Screen for picking a meeting room for a time range passed in the launching intent.
 * initAfterCreate asks ScheduleViewModel for rooms, and the meetingRoomList observer feeds both
 * lists into MeetingRoomAdapter and attaches it to the RecyclerView. Tapping a row updates the
 * selection, posts the chosen room on the event bus and closes the screen. Tapping a room's detail
 * view instead loads its records, which the records observer shows in
 * MeetingRoomDetailDialogFragment. ActionState codes from the view model toggle a loading
 * indicator or toast a message.
 */
package com.quaneno.oa.biz.oa.biz.schedule.room

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.MeetingRoomInfo
import com.quaneno.oa.biz.oa.biz.schedule.ScheduleViewModel
import com.quaneno.oa.biz.oa.widget.meeting.Record
import com.quaneno.oa.lib.common.framework.ActionState
import com.quaneno.oa.lib.common.framework.BaseActivity
import com.quaneno.oa.lib.common.widget.toast.ToastUtils
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseSmartRecycleAdapter
import com.quaneno.oa.lib.common.util.DateUtils
import com.quaneno.oa.lib.protocol.bus.EventBus

class MeetingRoomSelectActivity : BaseActivity() {

    /**
     * Filled from the intent in initViews; stays 0 when the extra is absent.
     */
    private var startTime:Long = 0L
    private var endTime:Long = 0L
    private var roomId:String? = null
    lateinit var mAdapter:MeetingRoomAdapter
    override fun getLayoutId(): Int {
        return R.layout.oa_activity_meeting_room_select
    }

    /**
     * Extras are read before the adapter is built, so the initially selected room is already
     * checked on the first bind.
     */
    override fun initViews() {
        roomId = intent.getStringExtra("roomId")
        startTime = intent.getLongExtra("startTime",0L)
        endTime = intent.getLongExtra("endTime",0L)
        mAdapter = MeetingRoomAdapter(this,roomId)
        mAdapter.setOnItemClickListener(object:BaseSmartRecycleAdapter.OnItemClickListener{
            override fun onItemClick(view: View?, position: Int) {
                // Starts as an empty MeetingRoomInfo, which is what gets posted when "no room" is
                // chosen or no room is found at the position.
                var room = MeetingRoomInfo()
                if (mAdapter.getItemViewType(position) == mAdapter.nothingType){
                    mAdapter.setSelectedRoomId(null)
                }else if(mAdapter.getItemViewType(position)==mAdapter.availableType){
                    room = mAdapter.getRoomItem(position) ?: room
                    mAdapter.setSelectedRoomId(room.meetingRoomId)
                }else if (mAdapter.getItemViewType(position) == mAdapter.conflictType){
                    return
                }
                mAdapter.notifyDataSetChanged()
                // Posting defers the event and finish() to a later pass of the view's message
                // queue instead of running them inside the click.
                view?.post {
                    EventBus.get("event_schedule_selected_room",MeetingRoomInfo::class.java).postValue(room)
                    finish()
                }
            }
        })
        mAdapter.setOnRoomClickListener(object:MeetingRoomAdapter.OnRoomClickListener{
            override fun onRoomClick(info: MeetingRoomInfo) {
                // The name is stored for the dialog title, since the records observer receives
                // only the record list.
                roomName = info.meetingRoomName
                getViewModel().loadRecords(startTime,info.meetingRoomId)
            }
        })

        findViewById<RecyclerView>(R.id.rv_room).layoutManager = LinearLayoutManager(this)

        observeViewModel()
    }

    /**
     * Created once and reused; showDetailDialog does nothing while it is already added.
     */
    private var detailDialog:MeetingRoomDetailDialogFragment? = null
    private var roomName:String? = null

    private fun observeViewModel(){
        getViewModel().meetingRoomList.observe(this, Observer {
            if (it == null) return@Observer
            mAdapter.setRooms(it.availableMeetingRoomList,it.conflictMeetingRoomList)
            // The adapter is attached only when the first room list arrives and is reassigned on
            // each later update.
            findViewById<RecyclerView>(R.id.rv_room).adapter = mAdapter
        })
        // Each new records value opens the detail dialog, titled with the roomName captured when
        // the detail view was tapped.
        getViewModel().records.observe(this, Observer {
            showDetailDialog(it)
        })
    }
    override fun initAfterCreate() {
        getViewModel().loadMeetingRooms(startTime, endTime,roomId)
    }

    override fun getViewModel(): ScheduleViewModel {
        // ViewModelProviders scopes the instance to this activity, so every call returns the same
        // ScheduleViewModel and its observers and loads are shared.
        return ViewModelProviders.of(this).get(ScheduleViewModel::class.java)
    }

    private fun showDetailDialog(list: List<Record>?){
        if (detailDialog == null){
            detailDialog = MeetingRoomDetailDialogFragment()
        }
        if (detailDialog!!.isAdded) return
        // The title is the room name, a dash and the start date in yyyy/MM/dd; a null name is
        // concatenated as "null".
        detailDialog!!.setRoomData(roomName+"-"+DateUtils.formatDate(startTime,"yyyy/MM/dd"),
            startTime,endTime,list)
        detailDialog!!.show(supportFragmentManager,"custom")
    }

    override fun onEvent(state: ActionState) {
        super.onEvent(state)
        // Code 15 shows the loading indicator, 16 hides it, and 17 hides it and toasts the
        // message; any other code gets only the base handling.
        when(state.code){
            15 ->{
                showDefaultLoading()
            }
            16 -> hideLoading()
            17 -> {
                hideLoading()
                ToastUtils.show(state.message)
            }
        }
    }

    override fun getPageName(): String {
        return "日程-选择会议室"
    }

    companion object{
        /**
         * room 选中项
         */
        fun start(
            context: Context,
            roomId: String?,
            startTime: Long?,
            endTime: Long?
        ) {
            // The extras use the same keys that initViews reads back.
            val intent = Intent(context, MeetingRoomSelectActivity::class.java)
            intent.putExtra("roomId",roomId)
            intent.putExtra("startTime", startTime)
            intent.putExtra("endTime", endTime)
            context.startActivity(intent)
        }
    }
}
