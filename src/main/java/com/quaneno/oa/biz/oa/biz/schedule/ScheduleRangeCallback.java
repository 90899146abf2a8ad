/*
 * Handles the meeting list answer for one ScheduleRangeTask, reading the view model and date
 * bounds from that task. On success it refreshes ScheduleCache for the range and splits each day's
 * meetings into upcoming and ended by the current time. It then posts a newly built schedule map
 * and a status. Values go out with postValue, so this can run off the main thread.
 */
package com.quaneno.oa.biz.oa.biz.schedule;

import com.quaneno.oa.biz.oa.api.bean.ScheduleDay;
import com.quaneno.oa.biz.oa.biz.schedule.cache.ScheduleCache;
import com.quaneno.oa.lib.common.api.DefaultResponse;
import com.quaneno.oa.lib.common.api.JsonResponseCallback;

import java.util.List;

class ScheduleRangeCallback extends JsonResponseCallback<DefaultResponse<List<ScheduleDay>>,
        List<ScheduleDay>> {

    private final ScheduleRangeTask task;

    ScheduleRangeCallback(ScheduleRangeTask task) {
        this.task = task;
    }

    @Override
    public void onError(int code, String message) {
        task.viewModel.postMessage(17, message);
    }

    @Override
    public void onSuccess(List<ScheduleDay> result) {
        // The cached range is cleared before the null check, so an empty answer still empties it.
        ScheduleCache.getInstance().deleteInRange(task.start, task.end);

        if (result != null) {
            ScheduleCache.getInstance().saveDays(result);
            long now = System.currentTimeMillis();
            for (ScheduleDay day : result) {
                day.todoList = ScheduleAlarmHelper.filterUpcoming(now, day.list);
                day.overList = ScheduleAlarmHelper.filterEnded(now, day.list);
            }
        }

        // buildScheduleMap returns null for a null list, so a null answer posts a null map after
        // the cache range was cleared.
        task.viewModel.scheduleMap.postValue(task.viewModel.buildScheduleMap(result));
        task.viewModel.postStatus(16);
    }
}
