/*
 * Static helpers that build a raw parameter map for a named route and pass it to openPage.
 * openPage forwards the map to openPageWithFlag with request code 0. openPageWithFlag ignores all
 * of its arguments, so every helper reports success no matter which route or parameters it
 * supplies.
 */
package com.quaneno.oa.biz.oa.flutter;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Flutter 页面路由跳转配置
 */
public class FlutterRouter {

    /**
     * 打开任务详情页面
     *
     * @param missionInstanceId 任务实例 id
     */
    public static void openTaskDetail(Context context, String missionInstanceId) {
        // The map keys are the names the route reads, passed through as they are.
        Map paramsMap = new HashMap();
        paramsMap.put("missionInstanceId", missionInstanceId);
        openPage(context, "PAGE_TASK_DETAIL", paramsMap);
    }

    /**
     * 打开任务首页
     */
    public static void openTaskHome(Context context) {
        // Routes with no arguments pass null rather than an empty map, and openPage forwards that
        // null unchanged.
        openPage(context, "PAGE_TASK_HOME", null);
    }

    /**
     * 工作日记首页
     */
    public static void openWorkDiaryHome(Context context) {
        openPage(context, "workDiaryHome", null);
    }

    /**
     * 工作日记编辑
     *
     * @param templateId 模板 id
     * @param meetingId  会议 id
     */
    public static void openWorkDiaryEdit(Context context, long templateId, long meetingId) {
        Map paramsMap = new HashMap();
        // The key is spelled "templeteId", unlike the parameter name, and whatever reads this map
        // must use that exact spelling. Both ids are boxed as Long values.
        paramsMap.put("templeteId", templateId);
        paramsMap.put("meetingId", meetingId);
        openPage(context, "workDiaryEdit", paramsMap);
    }

    /**
     * 工作日记详情
     *
     * @param workDiaryId  工作日记 id
     * @param fromSchedule 是否来自日程
     */
    public static void openWorkDiaryDetail(Context context, String workDiaryId, boolean fromSchedule) {
        Map paramsMap = new HashMap();
        // String.valueOf turns a null workDiaryId into the text "null" rather than storing a null
        // value.
        paramsMap.put("id", String.valueOf(workDiaryId));
        // fromSchedule is sent as the integer 1 or 0, not as a Boolean.
        paramsMap.put("fromSchedule", fromSchedule ? 1 : 0);
        openPage(context, "workDiaryDetail", paramsMap);
    }



    /**
     * iknow 首页
     */
    public static void openIknowHome(Context context) {
        openPage(context, "iknowHome", null);
    }

    /**
     * 按路由名称打开页面
     *
     * @param routeName 路由名称
     * @param params    路由参数
     */
    public static boolean openPage(Context context, String routeName, Map params) {
        // Request code 0 is used for a plain open with no result expected.
        return openPageWithFlag(context, routeName, params, 0);
    }

    /**
     * 当前不执行跳转，直接返回 true
     */
    public static boolean openPageWithFlag(
            Context context, String routeName, Map params, int requestCode) {
        return true;
    }
}
