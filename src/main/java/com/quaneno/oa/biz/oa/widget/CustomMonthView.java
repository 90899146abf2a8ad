/*
 * Draws each day cell of a month page of the calendar widget, plus a large pale month number. The
 * base MonthView passes each cell's top-left x and y to drawSelectedBackground, drawMarker and
 * drawDayText, and each of them centres its drawing on x + itemWidth / 2 and the cell's vertical
 * middle. Today and selected days get bitmap backgrounds and their own text colours. Marked days
 * get a small dot under the number, grey before today and theme-coloured otherwise, placed using
 * the text size that onPrepare caches.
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
import com.quaneno.oa.lib.common.ui.widgets.calendar.MonthView;
import com.quaneno.oa.lib.common.util.CommonUtils;
import com.quaneno.oa.lib.common.util.DensityUtils;

public class CustomMonthView extends MonthView {

    private Paint dayPaint = new Paint();
    private Paint markPaint = new Paint();
    private Paint monthPaint = new Paint();

    /**
     * Both are pixel values from dp2px, so at density 3 markOffset is 3 px and markRadius 9 px.
     */
    private int markOffset;
    private float markRadius;
    private int textSize;//日期字体像素

    /**
     * Field initialisers run after super(context) returns, so getResources() is usable here; each
     * instance decodes its own copy of both bitmaps.
     */
    private Bitmap todayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.oa_calendar_today_select);
    private Bitmap selectBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.oa_calendar_select);

    public CustomMonthView(Context context) {
        super(context);
        dayPaint.setAntiAlias(true);
        dayPaint.setStyle(Paint.Style.FILL);
        dayPaint.setColor(0xFF5F8DFF);
        // Takes its size from the base class's currentMonthTextPaint as set up by super(context),
        // so today's number matches other days in size but is bold blue.
        dayPaint.setTextSize(currentMonthTextPaint.getTextSize()); //显示的日期字号
        dayPaint.setTextAlign(Paint.Align.CENTER);
        dayPaint.setFakeBoldText(true);

        markPaint.setAntiAlias(true);
        markPaint.setStyle(Paint.Style.FILL);
        markPaint.setTextAlign(Paint.Align.CENTER);
        markPaint.setColor(0xffff0000);

        markOffset = dp2px(getContext(), 1);
        markRadius = dp2px(context, 3);
        setLayerType(View.LAYER_TYPE_SOFTWARE, layerPaint);

        monthPaint.setAntiAlias(true);
        monthPaint.setStyle(Paint.Style.FILL);
        monthPaint.setTextAlign(Paint.Align.CENTER);
        monthPaint.setColor(0xFFF6F8FF);
        monthPaint.setFakeBoldText(true);
        monthPaint.setTextSize(DensityUtils.dp2px(getContext(),150));
    }


    @Override
    protected boolean drawSelectedBackground(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme) {
        int cx = x + itemWidth / 2;
        int cy = y + itemHeight / 2;
        // The bitmap is centred on the cell: for a 120x120 cell at (0,0) and a 90 px bitmap it is
        // drawn at (15,15).
        if (calendar.isCurrentDay()) {
            int bwd = todayBitmap.getWidth();
            int bht = todayBitmap.getHeight();
            int bcx = cx - bwd / 2;
            int bcy = cy - bht / 2;
            canvas.drawBitmap(todayBitmap, bcx, bcy, dayPaint);
        } else {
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
        // Truncated to whole pixels; until the base class calls onPrepare it stays 0.
        textSize = (int) currentMonthTextPaint.getTextSize();
    }


    @Override
    protected void drawMarker(Canvas canvas, Calendar calendar, int x, int y) {
        int cx = x + itemWidth / 2;
        int cy = y + itemHeight / 2;
        // Days for which isIntercepted returns true get no dot.
        if(isIntercepted(calendar)){
            return;
        }
        // A negative compareTo means the day comes before getCurrentDay().
        if(calendar.compareTo(getCurrentDay()) < 0){//当前日期之前
            markPaint.setColor(Color.parseColor("#B6BED0"));
        }else{//当前日期以后
            markPaint.setColor(getResources().getColor(R.color.common_theme_first));
        }

        // The dot sits textSize - markOffset below the cell centre: with textSize 42 and
        // markOffset 3 its centre is 39 px below centre, with radius markRadius.
        canvas.drawCircle(cx, cy + textSize - markOffset, markRadius, markPaint);
    }

    @Override
    protected void drawDayText(Canvas canvas, Calendar calendar, int x, int y, boolean hasScheme, boolean isSelected) {
        int cx = x + itemWidth / 2;
        int cy = itemHeight / 2 ;
        // Baseline is the cell's top y plus the base class's textBaseLine.
        float top = y + textBaseLine  ;

        //未选中的今天
        if (!isSelected && calendar.isCurrentDay()) {
            canvas.drawText(String.valueOf(calendar.getDay()), cx, top, dayPaint);
        }
        //选中的日期
        else if(isSelected){
            // selectTextPaint keeps whichever colour was set last, so it is reassigned on every
            // selected cell: white over today's bitmap, grey otherwise.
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

    @Override
    protected void drawMonthLabel(Canvas canvas, Calendar calendar){
        // Months below 10 get a leading zero, so 3 becomes "03"; 10 to 12 print as they are.
        String monthString = calendar.getMonth() < 10 ? String.format("0%d", calendar.getMonth()) : String.valueOf(calendar.getMonth());
        Paint.FontMetrics fontMetrics = monthPaint.getFontMetrics();
        // fontMetrics.top is negative and bottom positive, so this centres the glyphs vertically;
        // e.g. height 600, top -160 and bottom 40 give 360, and the 0.9 factor lifts the baseline
        // to 324.
        float dataY = (getMeasuredHeight() - fontMetrics.top - fontMetrics.bottom) / 2;
        canvas.drawText(monthString, getMeasuredWidth()/2, (int)(dataY*0.9), monthPaint);
    }

    /**
     * dp转px
     */
    private static int dp2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to nearest: 3dp at density 2.75 is 8.25 + 0.5,
        // truncated to 8.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
