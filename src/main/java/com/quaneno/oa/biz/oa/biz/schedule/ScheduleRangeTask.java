/*
 * Runnable that run() formats start and end as yyyy-MM-dd and passes them to listMeetings with a
 * ScheduleRangeCallback, which later reads this task's final fields.
 */
package com.quaneno.oa.biz.oa.biz.schedule;

import com.quaneno.oa.biz.oa.api.OaApi;
import com.quaneno.oa.lib.common.util.DateUtils;

class ScheduleRangeTask implements Runnable {

    final ScheduleViewModel viewModel;
    final long start;
    final long end;

    ScheduleRangeTask(ScheduleViewModel viewModel, long start, long end) {
        this.viewModel = viewModel;
        this.start = start;
        this.end = end;
    }

    @Override
    public void run() {
        OaApi.getInstance().listMeetings(
                DateUtils.formatDate(start, "yyyy-MM-dd"),
                DateUtils.formatDate(end, "yyyy-MM-dd"),
                new ScheduleRangeCallback(this));
    }
}
