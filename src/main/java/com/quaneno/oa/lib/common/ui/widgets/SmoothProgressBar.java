/*
 * A progress bar, with max set to 100 in every constructor, that animates forward progress with a
 * decelerating ValueAnimator. Covering the full range takes 3 seconds, and shorter steps take
 * proportionally less. Once the animated value reaches max, the bar fades out over 200 ms and
 * becomes GONE. The progress field holds the target of the last call, not the value currently
 * shown; the next call uses it as both its animation start and its duration baseline.
 */
package com.quaneno.oa.lib.common.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ProgressBar;

public class SmoothProgressBar extends ProgressBar {
    private int progress = 0;
    /**
     * One static interpolator is shared by every instance.
     */
    private static final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    private ValueAnimator animator;

    public SmoothProgressBar(Context context) {
        super(context);
        setMax(100);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMax(100);
    }

    public void setShowProgress(int progress) {
        int max = getMax();
        // Lower values jump straight to the new value without animating, and the tracked progress
        // follows it.
        if (this.progress == progress) {
            return;
        } else if (this.progress>0 && this.progress > progress) {
            this.setProgress(progress);
            this.progress = progress;
            return;
        }
        // Clamping applies only to forward moves; a lower value takes the direct path above
        // unclamped.
        if(progress>max)
            progress=max;
        // Duration scales with distance: from 20 to 70 with max 100 gives 50/100*3000 = 1500 ms.
        long duration = (long) ((float)Math.abs(progress - this.progress)/max*3000f);
        // The running animation is cancelled so two animators do not both write progress.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        // The animation starts from the last target, not from the value on screen. If a previous
        // animation was cancelled midway, the bar jumps ahead to that target before animating on.
        ValueAnimator a = ObjectAnimator.ofInt(this.progress, progress);
        a.setDuration(duration);
        a.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Integer progress = (Integer) animation.getAnimatedValue();
                SmoothProgressBar.this.setProgress(progress);
                // Reaching max starts the fade-and-hide. Any other value restores full alpha and
                // VISIBLE, so a bar hidden earlier reappears on the next animated update.
                if(progress==SmoothProgressBar.this.getMax()){
                    SmoothProgressBar.this.animate().alpha(0)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    SmoothProgressBar.this.setVisibility(GONE);
                                }
                            }).setDuration(200).start();
                }else{
                    SmoothProgressBar.this.setAlpha(1);
                    SmoothProgressBar.this.setVisibility(VISIBLE);
                }
            }

        });
        a.setInterpolator(interpolator);
        a.start();
        animator = a;
        // The target is recorded immediately, so repeating the same value mid-animation returns
        // early at the top.
        this.progress = progress;
    }
}
