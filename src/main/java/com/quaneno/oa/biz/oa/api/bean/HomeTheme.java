/*
 * Bundles a home screen theme: the content area background and colors, eight home icons, title bar
 * icons and tab bar icons, plus validity times. Each part is a static nested bean, so it can be
 * created without a HomeTheme instance. Every visual value is held as a string.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

public class HomeTheme extends BaseBean {
    public ContentTheme content;
    public Appicon appicon;
    public TitleBar titlebar;
    public TabBar tabbar;

    public long overTime; // 过期时间
    public long publishTime; //  发布时间



    /**
     * Eight numbered home icon slots, each held as a string.
     */
    public static class Appicon extends BaseBean {
        public String homeIcon01;
        public String homeIcon02;
        public String homeIcon03;
        public String homeIcon04;
        public String homeIcon05;
        public String homeIcon06;
        public String homeIcon07;
        public String homeIcon08;
    }

    public static class ContentTheme extends BaseBean {
        public String bg; // 背景图/背景色  
        public String userNameColor; // 用户名颜色
        public String userTipsColor;// 欢迎语颜色
        public String countNumberColor;// 待办数量数字颜色
        public String countTipsColor;// 待办文字颜色
    }

    public static class TitleBar extends BaseBean {
        public String message;// 消息图标
        public String search;// 搜索图标
        public String checkIn;// 签到图标
        public String workflow;// 工作流图标
        public String messageDot;// 消息图标小红点
        public String bg;// 标题背景
    }


    /**
     * Each tab has a selected and an unselected string, and the tab text has its own pair.
     */
    public static class TabBar extends BaseBean {
        public String homeSelected;// 首页_选中
        public String homeUnSelected;// 首页_未选中
        public String newsSelected;// 新闻_选中
        public String newsUnSelected;// 新闻_未选中
        public String workflowSelected;// 应用_选中
        public String workflowUnSelected;// 应用_未选中
        public String addressbookSelected;// 公司选中
        public String addressbookUnSelected;// 公司未选中
        public String textSelected;// tab文字_选中
        public String textUnSelected;// tab文字_未选中
    }
}
