/*
 * Draws the day cells of a one-row week strip of the calendar widget in the same style as the
 * month page, without a month label. The base WeekView passes only each cell's left x, so the
 * vertical centre comes straight from itemHeight / 2 and the text baseline from textBaseLine.
 * Today and selected days get bitmap backgrounds. Marked days get a dot under the number, grey
 * before today and theme-coloured after, placed using the text size that onPrepare caches.
 */
package com.quaneno.oa.biz.oa.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.quaneno.oa.biz.oa.R;
import com.quaneno.oa.lib.common.ui.widgets.calendar.Calendar;
import com.quaneno.oa.lib.common.ui.widgets.calendar.WeekView;
import com.quaneno.oa.lib.common.util.CommonUtils;

public class CustomWeekView extends WeekView {

    private Paint dayPaint = new Paint();
    private Paint markPaint = new Paint();

    private int markOffset;
    private float markRadius;
    private int textSize;//日期字体像素

    /**
     * Initialisers run once super(context) has returned, so getResources() works; the bitmaps are
     * decoded per instance.
     */
    private Bitmap todayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.oa_calendar_today_select);
    private Bitmap selectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.oa_calendar_select);

    public CustomWeekView(Context context) {
        super(context);
        markPaint.setAntiAlias(true);
        markPaint.setStyle(Paint.Style.FILL);
        markPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setColor(0xffff0000);

        dayPaint.setAntiAlias(true);
        dayPaint.setStyle(Paint.Style.FILL);
        dayPaint.setColor(0xFF5F8DFF);
        // Size comes from currentMonthTextPaint as set up by the base constructor, so today's
        // unselected number matches other days in size but is bold blue.
        dayPaint.setTextSize(currentMonthTextPaint.getTextSize());
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setFakeBoldText(true);

        // 1dp and 3dp converted to pixels, e.g. 3 and 9 at density 3.
        markOffset = dp2px(getContext(), 1);
        markRadius = dp2px(context, 3);
        setLayerType(View.LAYER_TYPE_SOFTWARE, layerPaint);
    }


    @Override
    protected boolean drawSelectedBackground(Canvas canvas, Calendar calendar, int x, boolean hasScheme) {
        int cx = x + itemWidth / 2 ;
        // With no y argument the centre is half the item height: an itemHeight of 150 puts a 90 px
        // bitmap's top at 30.
        int cy = itemHeight / 2;
        if (calendar.isCurrentDay()) {
            int bwd = todayBitmap.getWidth();
            int bht = todayBitmap.getHeight();
            int bcx = cx - bwd / 2;
            int bcy = cy - bht / 2;
            canvas.drawBitmap(todayBitmap, bcx, bcy, dayPaint);
        }else{
            int bwd = selectBitmap.getWidth();
            int bht = selectBitmap.getHeight();
            int bcx = cx - bwd / 2;
            int bcy = cy - bht / 2;
            dayPaint.setColor(0xFF5F8DFF);
            canvas.drawBitmap(selectBitmap, bcx, bcy, dayPaint);
        }
        return true;
    }

    @Override
    protected void onPrepare() {
        // Truncated to whole pixels; it stays 0 until the base class calls onPrepare, which would
        // put the dot above the centre.
        textSize = (int) currentMonthTextPaint.getTextSize();
    }

    @Override
    protected void drawMarker(Canvas canvas, Calendar calendar, int x) {
        int cx = x + itemWidth / 2;
        int cy = itemHeight / 2;
        // Days for which isIntercepted returns true get no dot.
        if(isIntercepted(calendar)){
            return;
        }
        if(calendar.compareTo(getCurrentDay()) < 0){//当前日期之前
            markPaint.setColor(Color.parseColor("#B6BED0"));
        }else{//当前日期以后
            markPaint.setColor(getResources().getColor(R.color.common_theme_first));
        }

        // With textSize 42 and markOffset 3 the dot's centre is 39 px below the cell centre.
        canvas.drawCircle(cx, cy + textSize - markOffset, markRadius, markPaint);
    }

    @Override
    protected void drawDayText(Canvas canvas, Calendar calendar, int x, boolean hasScheme, boolean isSelected) {
        int cx = x + itemWidth / 2;
        int cy = itemHeight / 2;
        float top = textBaseLine;
        //未选中的今天
        if(!isSelected && calendar.isCurrentDay()){
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top, dayPaint);
        }
        //选中的日期
        else if(isSelected){
            // selectTextPaint keeps its last colour, so it is set again for every selected cell.
            if(calendar.isCurrentDay()){
                selectTextPaint.setColor(CommonUtils.parseThemeColor("#ffffff"));
            }else{
                selectTextPaint.setColor(CommonUtils.parseThemeColor("#868992"));
            }
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top,  selectTextPaint);
        }else{
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top, calendar.isCurrentDay() ? currentDayTextPaint :
                    calendar.isCurrentMonth() ? currentMonthTextPaint : otherMonthTextPaint);
        }
    }

    /**
     * dp转px
     */
    private static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to nearest: 1dp at density 1.5 gives 2.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
