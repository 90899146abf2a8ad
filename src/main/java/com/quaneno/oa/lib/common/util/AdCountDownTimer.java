/*
 * Wraps Android's CountDownTimer to keep a running flag and to pass every tick and the finish to
 * one listener. The listener must be non-null, because both callbacks call it without a check. Use
 * startTimer and stopTimer rather than start and cancel, so that the flag stays in step.
 */
package com.quaneno.oa.lib.common.util;

import android.os.CountDownTimer;

public class AdCountDownTimer extends CountDownTimer {
    private AdCountDownListener listener;
    private boolean running =false;
    public AdCountDownTimer(long millisInFuture, long countDownInterval,AdCountDownListener listener) {
        super(millisInFuture, countDownInterval);
        this.listener =listener;
    }
    public void stopTimer(){
        cancel();
        running =false;
    }
    public boolean isRunning(){
        return running;
    }
    public void startTimer(){
        running =true;
        start();
    }
    @Override
    public void onFinish() {
        running =false;
       listener.onFinished();
    }
    @Override
    public void onTick(long millisUntilFinished) {
        running =true;
        listener.onTick2(millisUntilFinished);
    }


    public interface AdCountDownListener{
        void onFinished();
        void onTick2(long millisUntilFinished);
    }
}
