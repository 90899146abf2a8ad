/*
 * Custom title bar view that inflates the home title layout and pads its top by the status bar
 * height plus dp5. It binds four icon views and themes them from HomeThemeManager. While a theme
 * is active, each icon and the background change only when the theme supplies a value for them.
 * Otherwise the bundled icons and a fixed background colour are restored. Callers attach click
 * handlers and may replace the sign, search and workflow images with remote URLs shown as dp40
 * squares.
 */
package com.quaneno.oa.biz.oa.biz.home.normal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.biz.oa.api.bean.HomeTheme;
import com.quaneno.oa.biz.oa.biz.home.HomeThemeManager;
import com.quaneno.oa.biz.oa.utils.ColorPair;
import com.quaneno.oa.lib.common.util.CommonUtils;
import com.quaneno.oa.lib.common.util.StatusBarHelper;
import com.quaneno.oa.lib.core.image.ImageLoaderFactory;
import com.quaneno.oa.lib.core.image.request.ImageLoader;

public class HomeTitleBar extends RelativeLayout {
    ImageView signIcon;
    ImageView workflowIcon;
    ImageView searchIcon;
    ImageView portalIcon;


    public HomeTitleBar(Context context) {
        super(context);
        new ColorPair(Color.TRANSPARENT, getResources().getColor(R.color.oa_divider));
        initView();
    }

    public HomeTitleBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        new ColorPair(Color.TRANSPARENT, getResources().getColor(R.color.oa_divider));
        initView();
    }

    public HomeTitleBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new ColorPair(Color.TRANSPARENT, getResources().getColor(R.color.oa_divider));
        initView();
    }

    /**
     * Must run after the layout is inflated into this view, or every lookup returns null.
     */
    private void bindViews() {
        signIcon = findViewById(R.id.iv_sign);
        workflowIcon = findViewById(R.id.iv_workflow);
        searchIcon = findViewById(R.id.iv_search);
        portalIcon = findViewById(R.id.iv_portal);
    }

    /**
     * The context must be an Activity, because the status bar height is read through a cast of
     * getContext().
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.oa_layout_home_title, this, true);
        setPadding(0, StatusBarHelper.getStatusBarHeight((Activity) getContext()) + getResources().getDimensionPixelSize(R.dimen.dp5), 0, 0);
        bindViews();
        refreshTheme();
    }

    /**
     * Can be called again after the theme changes. While the theme is active, a null titlebar or
     * an empty URL leaves that icon as it was, for example the layout default or an image from an
     * earlier call. The portal icon is never themed.
     */
    public void refreshTheme() {
        if (HomeThemeManager.getInstance().isThemeActive()) {
            HomeTheme theme = HomeThemeManager.getInstance().getTheme();
            HomeTheme.TitleBar titlebar = theme.titlebar;
            if (titlebar != null) {
                if (!TextUtils.isEmpty(titlebar.checkIn)) {
                    ImageLoader request = ImageLoaderFactory.getInstance().request();
                    request.setModel(theme.titlebar.checkIn);
                    // Themed icons are displayed at a fixed 129 by 129 pixels, not at the dp40
                    // size the set*Image methods use.
                    request.displayResized(getContext(), signIcon, 129, 129);
                }
                if (!TextUtils.isEmpty(theme.titlebar.search)) {
                    ImageLoader request = ImageLoaderFactory.getInstance().request();
                    request.setModel(theme.titlebar.search);
                    request.displayResized(getContext(), searchIcon, 129, 129);
                }
                if (!TextUtils.isEmpty(theme.titlebar.workflow)) {
                    ImageLoader request = ImageLoaderFactory.getInstance().request();
                    request.setModel(theme.titlebar.workflow);
                    request.displayResized(getContext(), workflowIcon, 129, 129);
                }
                if (!TextUtils.isEmpty(theme.titlebar.bg)) {
                    // The colour string is converted by CommonUtils.parseThemeColor and applied
                    // only when non-empty.
                    setBackgroundColor(CommonUtils.parseThemeColor(theme.titlebar.bg));
                }
            }
        } else {
            // With no active theme, all three icons and the background are reset, which also
            // undoes an earlier themed state.
            signIcon.setImageResource(R.drawable.oa_icon_daka);
            searchIcon.setImageResource(R.drawable.oa_home_search);
            workflowIcon.setImageResource(R.drawable.oa_icon_workflow);
            setBackgroundColor(Color.parseColor("#ACC4FF"));
        }
    }

    public void setBackgroundColor(int action, int unaction) {
        new ColorPair(action, unaction);
    }

    public void setDakaClick(OnClickListener onClickListener) {
        signIcon.setOnClickListener(onClickListener);
    }

    /**
     * The image is shown as a dp40 square and replaces whatever refreshTheme set.
     */
    public void setDakaImage(String imageUrl) {
        int size = getResources().getDimensionPixelSize(R.dimen.dp40);
        ImageLoader request = ImageLoaderFactory.getInstance().request();
        request.setModel(imageUrl);
        request.displayResized(getContext(), signIcon, size, size);
    }

    public void setPortalClick(OnClickListener onClickListener) {
        portalIcon.setOnClickListener(onClickListener);
    }

    public void setSearchClick(OnClickListener onClickListener) {
        searchIcon.setOnClickListener(onClickListener);
    }

    public void setSearchImage(String imageUrl) {
        int size = getResources().getDimensionPixelSize(R.dimen.dp40);
        ImageLoader request = ImageLoaderFactory.getInstance().request();
        request.setModel(imageUrl);
        request.displayResized(getContext(), searchIcon, size, size);
    }

    public void setSrcColor(int actionMode, int normalMode) {
        new ColorPair(actionMode, normalMode);
    }


    public void setWorkflowClick(OnClickListener onClickListener) {
        workflowIcon.setOnClickListener(onClickListener);
    }

    public void setWorkflowImage(String imageUrl) {
        int size = getResources().getDimensionPixelSize(R.dimen.dp40);
        ImageLoader request = ImageLoaderFactory.getInstance().request();
        request.setModel(imageUrl);
        request.displayResized(getContext(), workflowIcon, size, size);
    }
}
