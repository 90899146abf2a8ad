/*
 * Describes one to-do entry: task id, title, content, inviter avatar and name, app URL, and start
 * and end times.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class TodoItem extends BaseBean {
    public String taskId;
    public String title;
    public String content;
    public String inviterAvatar;//发起人头像
    public String inviterName;//发起人名字
    public String urlApp;
    public long startTime;//开始时间
    public long endTime;//结束时间
}
