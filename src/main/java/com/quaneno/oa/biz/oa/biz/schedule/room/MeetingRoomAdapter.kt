/*
 * Builds one flat RecyclerView list from two room lists. Position 0 is always the "no room" entry
 * and positions 1..n hold the available rooms. When conflict rooms exist, a divider and then the
 * conflicts follow. getDataCount and getDataViewType share the same position arithmetic over
 * availableRooms and conflictRooms, and getRoomItem reverses it to map a position back to a room.
 * setRooms and setSelectedRoomId replace that state and call notifyDataSetChanged, so every bind
 * reads the latest lists and selection. Tapping a row's detail view forwards its room to the
 * listener set through setOnRoomClickListener.
 */
package com.quaneno.oa.biz.oa.biz.schedule.room

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.biz.oa.api.bean.MeetingRoomInfo
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseHeaderAdapter
import com.quaneno.oa.lib.common.ui.recyclerview.adapter.BaseTypeViewHolder

/**
 * Lists the "no room" entry, the available rooms and, after a divider, the conflicting rooms.
 */
class MeetingRoomAdapter(context: Context, private var selectedRoomId: String?):BaseHeaderAdapter<MeetingRoomInfo>(context) {

    /**
     * Null until setRooms runs; getDataViewType and getRoomItem treat null as an empty list.
     */
    private var availableRooms: List<MeetingRoomInfo>? = null
    /**
     * Shown after the divider; a null or empty list adds no rows, not even the divider.
     */
    private var conflictRooms: List<MeetingRoomInfo>? = null
    /**
     * The public getters expose these type ids so callers can compare them with the type of a
     * clicked position; TYPE_DIVIDER has no getter.
     */
    private val TYPE_NOTHING = 1
    val nothingType:Int get(){return TYPE_NOTHING}

    private val TYPE_AVAILABLE = 2
    val availableType:Int get(){return TYPE_AVAILABLE}

    private val TYPE_CONFLICT = 3
    val conflictType:Int get(){return TYPE_CONFLICT}

    private val TYPE_DIVIDER = 4
    private var listener:OnRoomClickListener? = null

    /**
     * Counts one "no room" row, each available room, and the conflicts plus one divider only when
     * conflicts exist. For example, 3 available and 2 conflicts give 1+3+(2+1)=7, while 3
     * available and no conflicts give 4.
     */
    override fun getDataCount(): Int {
        var count = 1
        this.availableRooms?.let {
            count += it.size
        }
        conflictRooms?.let {
            if (it.isNotEmpty()) {
                count += it.size+1
            }
        }
        return count
    }

    /**
     * Returns null for the "no room" row and the divider. With 3 available rooms, position 2 maps
     * to availableRooms[1] and position 5 maps to conflictRooms[5-3-2]=0.
     */
    fun getRoomItem(position: Int):MeetingRoomInfo?{
        if (getDataViewType(position) == TYPE_NOTHING)  return null
        val at = availableRooms?.size ?: 0
        if (getDataViewType(position) == TYPE_AVAILABLE) return availableRooms!![position-1]
        // skips the "no room" entry and the divider
        if (getDataViewType(position) == TYPE_CONFLICT) return conflictRooms!![position-at-2]
        return null
    }
    /**
     * Dispatches on the view type fixed in onCreateDataViewHolder; divider rows fall to the empty
     * branch and stay as inflated.
     */
    override fun onBindDataViewHolder(holder: BaseTypeViewHolder, position: Int) {
        when(holder.getViewType()){
            TYPE_NOTHING -> {
                bindNothing(holder, position)
            }
            TYPE_AVAILABLE -> {
                bindAvailableRoom(holder,position)
            }
            TYPE_CONFLICT -> {
                bindConflictRoom(holder,position)
            }
            else -> {}
        }
    }

    /**
     * The "no room" row is checked exactly when no room is selected, whether the id is null or
     * empty.
     */
    private fun bindNothing(holder:BaseTypeViewHolder,position: Int){
        val check = holder.getView(R.id.iv_checkbox) as ImageView
        if (TextUtils.isEmpty(selectedRoomId)){
            check.setImageResource(R.drawable.oa_checkbox_checked)
        }else{
            check.setImageResource(R.drawable.oa_checkbox_unchecked)
        }
    }
    private fun bindAvailableRoom(holder:BaseTypeViewHolder,position: Int){
        if (this.availableRooms == null) return
        if (position == 0) return
        // The non-null assertion relies on getDataViewType having classed this position as
        // available, which keeps it inside availableRooms.
        val info = getRoomItem(position)!!
        val check = holder.getView(R.id.iv_checkbox) as ImageView
        val roomName = holder.getView(R.id.tv_room_name) as TextView
        val count = holder.getView(R.id.tv_people_count) as TextView
        val device = holder.getView(R.id.tv_device) as TextView
        val approval = holder.getView(R.id.tv_approval_tips) as TextView
        val detail = holder.getView(R.id.tv_detail) as TextView


        // Only a non-null id equal to the selection is checked, so a room without an id never
        // shows as selected, even when selectedRoomId is null.
        if (info.meetingRoomId !=null && info.meetingRoomId==selectedRoomId){
            check.setImageResource(R.drawable.oa_checkbox_checked)
        }else{
            check.setImageResource(R.drawable.oa_checkbox_unchecked)
        }
        if (info.needApproval){
            approval.visibility = View.VISIBLE
        }else{
            approval.visibility = View.GONE
        }
        roomName.text =info.meetingRoomName
        val countFormat = context.resources.getString(R.string.oa_room_count)
        count.text = String.format(countFormat,info.maximum)
        device.text = info.deviceNameListString
        // The detail view reports the room to the listener instead of selecting it; row selection
        // is left to whoever handles item clicks.
        detail.setOnClickListener {
            listener?.onRoomClick(info)
        }
    }
    /**
     * Uses the same row layout as available rooms but always shows the disabled checkbox and never
     * consults selectedRoomId.
     */
    private fun bindConflictRoom(holder:BaseTypeViewHolder,position: Int){
        if (this.availableRooms == null) return
        if (position == 0) return
        val info = getRoomItem(position) ?: return
        val roomName = holder.getView(R.id.tv_room_name) as TextView
        val count = holder.getView(R.id.tv_people_count) as TextView
        val device = holder.getView(R.id.tv_device) as TextView
        val detail = holder.getView(R.id.tv_detail) as TextView
        val check = holder.getView(R.id.iv_checkbox) as ImageView
        val approval = holder.getView(R.id.tv_approval_tips) as TextView
        if (info.needApproval){
            approval.visibility = View.VISIBLE
        }else{
            approval.visibility = View.GONE
        }

        check.setImageResource(R.drawable.oa_checkbox_disable)
        roomName.text =info.meetingRoomName
        val countFormat = context.resources.getString(R.string.oa_room_count)
        count.text = String.format(countFormat,info.maximum)
        device.text = info.deviceNameListString
        detail.setOnClickListener {
            listener?.onRoomClick(info)
        }
    }

    /**
     * Conflict rows reuse the available-room layout so both binders find the same view ids; an
     * unknown type falls back to a blank View.
     */
    override fun onCreateDataViewHolder(
        group: ViewGroup,
        viewType: Int
    ): BaseTypeViewHolder {
        var view = View(context)
        if (viewType == TYPE_NOTHING){
            view = LayoutInflater.from(context).inflate(R.layout.oa_item_room_nothing,group,false)
        }else if (viewType == TYPE_AVAILABLE){
            view = LayoutInflater.from(context).inflate(R.layout.oa_item_room_available,group,false)
        }else if(viewType == TYPE_DIVIDER){
            view = LayoutInflater.from(context).inflate(R.layout.oa_item_room_divider,group,false)
        }else if(viewType == TYPE_CONFLICT){
            view = LayoutInflater.from(context).inflate(R.layout.oa_item_room_available,group,false)
        }
        return BaseTypeViewHolder(view,viewType)
    }

    /**
     * Redraws every row, since the previously selected row, the newly selected row and the "no
     * room" row may all change their checkbox.
     */
    fun setSelectedRoomId(roomId:String?){
        this.selectedRoomId = roomId
        notifyDataSetChanged()
    }

    /**
     * Position 0 comes first, then 1..availableCount are available, the next position is the
     * divider and the rest are conflicts. With 2 available rooms: 0 is nothing, 1-2 are available,
     * 3 is the divider and 4 onward are conflicts. Because conflictRooms is not checked here,
     * getDataCount is what keeps positions within range.
     */
    override fun getDataViewType(position: Int): Int {
        if (position == 0) return TYPE_NOTHING
        val availableCount = availableRooms?.size ?: 0
        if (position <=availableCount) return TYPE_AVAILABLE
        if (position == availableCount+1) return TYPE_DIVIDER
        return TYPE_CONFLICT
    }
    /**
     * Either list may be null; the lists are stored as given and read again on each bind.
     */
    fun setRooms(availableList: List<MeetingRoomInfo>?,conflictList: List<MeetingRoomInfo>?){
        this.availableRooms = availableList
        this.conflictRooms = conflictList
        notifyDataSetChanged()
    }
    interface OnRoomClickListener{
        fun onRoomClick(info:MeetingRoomInfo)
    }

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    fun setOnRoomClickListener(l: OnRoomClickListener){
        this.listener = l
    }
}
