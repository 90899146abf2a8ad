/*
 * Draws the given lines of text repeated across its bounds as a rotated, staggered grid over a
 * background color. Text size and angle are fixed at construction; only the text color can be
 * changed afterwards.
 */
package com.quaneno.oa.lib.common.ui.widgets.watermask;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.quaneno.oa.lib.common.util.CommonUtils;

import java.util.List;

public class TiledTextDrawable extends Drawable  {
    private Paint paint;
    private List<String> texts;
    private int angle;
    private int textSize;
    private int textColor=CommonUtils.parseThemeColor("#50AEAEAE");
    private int backgroundColor=Color.TRANSPARENT;

    public TiledTextDrawable(List<String> texts, int angle, int textSize) {
        this.paint=new Paint();
        this.texts=texts;
        this.angle=angle;
        this.textSize=textSize;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // The right and bottom edges serve as width and height, so the pattern is measured from
        // the canvas origin.
        int width = getBounds().right;
        int height = getBounds().bottom;
        //先填充背景颜色
        canvas.drawColor(backgroundColor);
        paint.setColor(textColor);
        paint.setAntiAlias(true);
        paint.setTextSize(textSize);
        //旋转画布
        canvas.save();
        // Rotation is in degrees around the canvas origin and affects every drawText call until
        // restore.
        canvas.rotate(angle);
        // Only the first text sets the horizontal step, so the list must hold at least one entry.
        float textWidth = paint.measureText(texts.get(0));
        // Each further line of the list is drawn 50 px below the previous one.
        int textHeight = 50;
        int index = 0;
        int heightGap=height/10;
        float x;
        int y=heightGap;
        while (y <=height) {
            x= -width;
            //每行第一个开始位置偏移
            x = x + (index%2)*textWidth;
            index++;
            while (x < width) {
                int h=0;
                for (String text:texts) {
                    canvas.drawText(text, x, y + h, paint);
                    h=h+textHeight;
                }
                x = x + 2*textWidth;
            }
            // Rows step by a tenth of the height plus 80 px. For a height of 1000, rows fall at
            // 100, 280, 460, 640, 820 and 1000, six in all.
            y = y + heightGap + 80;
        }
        //恢复画布
        canvas.restore();
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int i) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
