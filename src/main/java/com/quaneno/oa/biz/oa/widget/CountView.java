/*
 * Shows a numeric badge: setCount hides the view for zero, otherwise picks a one-, two- or
 * three-digit background shape and caps the text at "99+". The small flag picks the smaller shapes
 * and 10dp text instead of 12dp. It is read only inside setCount, so setSmall must be called
 * before setCount to take effect.
 */
package com.quaneno.oa.biz.oa.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.quaneno.oa.biz.oa.R;

public class CountView extends AppCompatTextView {

    private boolean small=false;
    public CountView(Context context) {
        super(context);


    }

    public void setCount(int count) {
        if (count == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Any count below 10, negatives included, takes the one-digit shape, 10 to 99 the
            // two-digit one and 100 or more the three-digit one; e.g. 150 gets the three-digit
            // shape and the text "99+".
            if (count < 10) {
                if(small){
                    setBackgroundResource(R.drawable.small_shape_one_num);
                }else{
                    setBackgroundResource(R.drawable.shape_one_num);
                }
            } else if (count > 99)  {
                if(small){
                    setBackgroundResource(R.drawable.small_shape_three_num);
                }else{
                    setBackgroundResource(R.drawable.shape_three_num);
                }


            } else {
                if(small){
                    setBackgroundResource(R.drawable.small_shape_two_num);
                }else{
                    setBackgroundResource(R.drawable.shape_two_num);

                }
            }
            setText(count > 99 ? "99+" : String.valueOf(count));
        }
        // Gravity, colour and size are applied even when a zero count has just hidden the view.
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        if(small){
            setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
        }else{
            setTextSize(TypedValue.COMPLEX_UNIT_DIP,12);

        }
    }

    public CountView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSmall(boolean small) {
        this.small = small;
    }
}
