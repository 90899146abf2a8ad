/*
 * Builds a ready-made title bar on top of TitleBar's start, center and end containers: a bold,
 * centered, single-line title plus optional back and close icons. Settings come from XML
 * attributes or from fallback resources. Each constructor lets the superclass inflate the
 * containers first, then initAttributes reads the settings and creates the child views in a fixed
 * order. Setters change the title view afterwards, and helper methods append text buttons to
 * either side or place extra views just after the title. Status-bar padding is applied later by a
 * posted task, once the view has layout params and a height.
 */
package com.quaneno.oa.lib.common.ui.widgets.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.quaneno.oa.lib.common.R;

public class CommonTitleBar extends TitleBar {

    String title;
    TextView titleView;
    ImageView backButton;
    ImageView closeButton;

    int titleTextSize;
    int titleTextColor;
    /**
     * Minus one means no close icon was given; no close button is then created and closeButton
     * stays null.
     */
    int closeImageResId = -1;
    boolean closeImageVisible;
    /**
     * Minus one means no back icon was given, and backButton is then never created.
     */
    int backImageResId = -1;

    /**
     * Defaults to true, so a bar built in code without attributes still gets status-bar padding.
     */
    boolean adjustStatusBar = true;

    public CommonTitleBar(@NonNull Context context) {
        super(context);
        initAttributes(null);
    }

    public CommonTitleBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public CommonTitleBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    /**
     * Attribute values override the defaults. Without an AttributeSet only text size and color get
     * defaults, the title stays null and neither icon button is made.
     */
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
            title = attributes.getString(R.styleable.CommonTitleBar_title_text);
            int defaultTitleTextSize = getResources().getDimensionPixelSize(R.dimen.common_titlebar_title_size);
            // Stored in pixels, which is why every setTextSize call in this class uses
            // COMPLEX_UNIT_PX.
            titleTextSize = attributes.getDimensionPixelSize(R.styleable.CommonTitleBar_title_text_size, defaultTitleTextSize);
            int defaultColor = ContextCompat.getColor(getContext(), R.color.common_title_bar_text);
            titleTextColor = attributes.getColor(R.styleable.CommonTitleBar_title_text_color, defaultColor);
            closeImageResId = attributes.getResourceId(R.styleable.CommonTitleBar_title_close_image, -1);
            closeImageVisible = attributes.getBoolean(R.styleable.CommonTitleBar_title_close_image_show, false);
            backImageResId = attributes.getResourceId(R.styleable.CommonTitleBar_title_back_image, -1);
            adjustStatusBar = attributes.getBoolean(R.styleable.CommonTitleBar_title_adjust_status_bar, true);
            // Must come after every read, since the TypedArray cannot be used once recycled.
            attributes.recycle();
        } else {
            titleTextSize = getResources().getDimensionPixelSize(R.dimen.common_titlebar_title_size);
            titleTextColor = ContextCompat.getColor(getContext(), R.color.common_title_bar_text);
        }

        // The padding step is only queued here and runs later, after the synchronous steps below.
        // Back is added before close, so the back icon sits first in the start container.
        postAdjustStatusBar();
        initBackButton();
        initCloseButton();
        initTitle();
    }

    private void initBackButton() {
        if (backImageResId == -1) {
            return;
        }
        backButton = new ImageView(getContext());
        backButton.setImageResource(backImageResId);
        backButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Square tap target: its width equals the bar height resource and its height fills the
        // bar.
        LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.common_titlebar_height), ViewGroup.LayoutParams.MATCH_PARENT);
        backButton.setLayoutParams(backButtonParams);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can handle back; with any other context the tap does
                // nothing.
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    activity.onBackPressed();
                }
            }
        });
        addStartView(backButton);
    }

    private void initCloseButton() {
        if (closeImageResId == -1) {
            return;
        }
        closeButton = new ImageView(getContext());
        closeButton.setImageResource(closeImageResId);
        closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        LinearLayout.LayoutParams closeButtonParams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.common_titlebar_height), ViewGroup.LayoutParams.MATCH_PARENT);
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close finishes the Activity directly instead of going through back handling.
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    activity.finish();
                }
            }
        });
        addStartView(closeButton);
        // The button is added even when hidden, so showCloseButton can reveal it later without
        // rebuilding it.
        if (!closeImageVisible) {
            closeButton.setVisibility(View.GONE);
        }
    }

    private void postAdjustStatusBar() {
        if (adjustStatusBar) {
            // Posted because adjustStatusBarPadding reads the layout params and current height,
            // which are not ready during construction.
            post(new Runnable() {
                @Override
                public void run() {
                    adjustStatusBarPadding();
                }
            });
        }
    }

    private void initTitle() {
        titleView = new TextView(getContext());
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        titleView.setTextColor(titleTextColor);
        titleView.setGravity(Gravity.CENTER);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setMaxLines(1);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // This id is the anchor that addCenterViewWithMargin uses to place views right after the
        // title.
        titleView.setId(R.id.common_title_bar_title);
        titleView.setLayoutParams(params);
        addCenterView(titleView);
    }

    /**
     * 设置导航名称
     *
     * @param title 名称
     */
    public void setTitle(String title) {
        // Compares against the text on screen, so setting the same title again does nothing.
        if (titleView.getText().toString().equals(title)) {
            return;
        }
        this.title = title;
        // The runnable reads the field when it runs, so after several quick calls the last stored
        // title is shown. getTitle already returns the new value before the text on screen
        // updates.
        post(new Runnable() {
            @Override
            public void run() {
                titleView.setText(CommonTitleBar.this.title);
            }
        });
    }

    /**
     * 设置导航名称颜色
     *
     * @param titleTextColor 颜色
     */
    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
        titleView.setTextColor(this.titleTextColor);
    }

    /**
     * 设置导航名称字体大小
     *
     * @param titleTextSize 大小
     */
    public void setTitleTextSize(int titleTextSize) {
        // The value is taken as pixels, not sp.
        this.titleTextSize = titleTextSize;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.titleTextSize);
    }

    /**
     * 导航名称点击事件
     *
     * @param listener 点击事件
     */
    public void setOnTitleClickListener(OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }

    /**
     * 隐藏关闭按钮
     */
    public void hideCloseButton() {
        // closeButton is null when no close icon was configured; the call is then ignored and the
        // visibility flag is left as it was.
        if (closeButton != null) {
            closeImageVisible = false;
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * 显示关闭按钮
     */
    public void showCloseButton() {
        if (closeButton != null) {
            closeImageVisible = true;
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a single-line text button to the start container, vertically centered, as wide as its
     * text and as tall as the bar, with padding only on its start side. The view is returned so
     * callers can change it later.
     */
    public TextView createStartText(String text, int textSize, int textColor, int startPadding, OnClickListener listener) {
        TextView backButton = new TextView(getContext());
        backButton.setText(text);
        backButton.setGravity(Gravity.CENTER_VERTICAL);
        backButton.setSingleLine();
        backButton.setTextColor(textColor);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backButton.setPaddingRelative(startPadding, 0, 0, 0);
        backButton.setLayoutParams(params);
        backButton.setOnClickListener(listener);
        addStartView(backButton);
        return backButton;
    }

    public TextView addStartText(String text, OnClickListener listener) {
        // Defaults: text size from the dp14 dimension, the same color as the title's default, and
        // the dp20 dimension as start padding.
        int defaultTextSize = getResources().getDimensionPixelSize(R.dimen.dp14);
        int color = getResources().getColor(R.color.common_title_bar_text);
        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.dp20);
        return createStartText(text, defaultTextSize, color, defaultPadding, listener);
    }

    /**
     * Mirror of createStartText for the end container, with padding only on the end side.
     */
    public TextView createEndText(String text, int textSize, int textColor, int endPadding, OnClickListener listener) {
        TextView backButton = new TextView(getContext());
        backButton.setText(text);
        backButton.setGravity(Gravity.CENTER_VERTICAL);
        backButton.setSingleLine();
        backButton.setTextColor(textColor);
        backButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        backButton.setPaddingRelative(0, 0, endPadding, 0);
        backButton.setLayoutParams(params);
        backButton.setOnClickListener(listener);
        addEndView(backButton);
        return backButton;
    }

    public TextView addEndText(String text, OnClickListener listener) {
        // Same defaults as addStartText, with the padding applied on the end side.
        int defaultTextSize = getResources().getDimensionPixelSize(R.dimen.dp14);
        int color = getResources().getColor(R.color.common_title_bar_text);
        int defaultPadding = getResources().getDimensionPixelSize(R.dimen.dp20);
        return createEndText(text, defaultTextSize, color, defaultPadding, listener);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Places a view in the center container just after the title, separated by marginStart. Any
     * existing layout params must be RelativeLayout params; if there are none, new wrap-content
     * params centered vertically are created. The END_OF rule resolves against the title's id,
     * which works because initTitle put the title in this same center container.
     */
    public void addCenterViewWithMargin(View view, int marginStart) {
        LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        layoutParams.setMarginStart(marginStart);
        layoutParams.addRule(RelativeLayout.END_OF, R.id.common_title_bar_title);
        view.setLayoutParams(layoutParams);
        addCenterView(view);
    }
}
