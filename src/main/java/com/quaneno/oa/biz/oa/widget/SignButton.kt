/*
 * Shows a sign button with a live HH:mm:ss clock, a progress spinner and swappable status visuals.
 * When the view is attached to a window, it draws the current time, registers a receiver for the
 * system minute tick and starts a one-minute countdown whose one-second ticks rewrite the clock.
 * Each minute tick restarts that countdown, so the seconds keep moving. Detaching unregisters the
 * receiver and cancels the countdown.
 */
package com.quaneno.oa.biz.oa.widget

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.quaneno.oa.biz.oa.R
import com.quaneno.oa.lib.common.util.AdCountDownTimer
import com.quaneno.oa.lib.common.util.DateUtils

class SignButton : RelativeLayout {


    /**
     * Every constructor creates this receiver; onAttachedToWindow registers the same instance and
     * onDetachedFromWindow unregisters it.
     */
    internal var mTimeReceiver: TimeReceiver

    // Refreshes the displayed time every second for one minute
    internal var timer: AdCountDownTimer

    /**
     * Passes countdown ticks to the given button and does nothing when the countdown ends, because
     * the minute-tick receiver restarts it.
     */
    class TimerCallback(private val button: SignButton) : AdCountDownTimer.AdCountDownListener {

        override fun onTick2(millisUntilFinished: Long) {
            // Any exception from formatting or setting the text is swallowed, so one failed tick
            // does not break the countdown.
            try {
                button.setTimeStr(DateUtils.formatDate(System.currentTimeMillis(), "HH:mm:ss"))
            } catch (e: Exception) {
            }

        }

        override fun onFinished() {

        }


    }

    inner class TimeReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == Intent.ACTION_TIME_TICK) {
                // Cancelling first means each minute tick starts a fresh 60-second run instead of
                // overlapping the current one.
                if (timer.isRunning()) {
                    timer.cancel()
                }
                timer.start()
                setTimeStr(DateUtils.formatDate(System.currentTimeMillis(), "HH:mm:ss"))
            }
        }
    }


    constructor(context: Context) : super(context) {
        mTimeReceiver = TimeReceiver()
        // 1 * 60 * 1000L is 60000 ms with a 1000 ms interval, so one run gives about 60 ticks and
        // spans the gap between system minute ticks.
        timer = AdCountDownTimer(1 * 60 * 1000L, 1000, TimerCallback(this))
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mTimeReceiver = TimeReceiver()
        timer = AdCountDownTimer(1 * 60 * 1000L, 1000, TimerCallback(this))
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        mTimeReceiver = TimeReceiver()
        timer = AdCountDownTimer(1 * 60 * 1000L, 1000, TimerCallback(this))
        initView(context)
    }

    private fun initView(context: Context) {
        LayoutInflater.from(context).inflate(R.layout.oa_view_sign_button, this, true)
    }

    fun showProgress() {
        findViewById<ProgressBar>(R.id.pb_location).visibility = View.VISIBLE
        // The button ignores taps while the spinner is visible, and hideProgress makes it
        // clickable again.
        isClickable = false
    }

    fun hideProgress() {
        findViewById<ProgressBar>(R.id.pb_location).visibility = View.GONE
        isClickable = true
    }

    fun updateStatus(resId: Int, iconRes: Int, statusTextResId: Int, timeTextColor: Int, showProgress: Boolean) {
        // Resolves the string resource and hands off to the String overload.
        updateStatus(resId, iconRes, this@SignButton.resources.getString(statusTextResId), timeTextColor, showProgress)
    }

    fun updateStatus(resId: Int, iconRes: Int, status: String, timeTextColor: Int, showProgress: Boolean) {
        val lodingDrawable = resources.getDrawable(iconRes)
        // Sizes the new drawable to the spinner's measured size, which is 0 by 0 before the first
        // measure pass.
        lodingDrawable.setBounds(0, 0, findViewById<ProgressBar>(R.id.pb_location).measuredWidth, findViewById<ProgressBar>(R.id.pb_location).measuredHeight)
        findViewById<ProgressBar>(R.id.pb_location).indeterminateDrawable = lodingDrawable
        findViewById<ImageView>(R.id.iv_sign).setBackgroundResource(resId)
        findViewById<TextView>(R.id.tv_time).setTextColor(timeTextColor)
        if (showProgress) {
            showProgress()
        } else {
            hideProgress()
        }
    }

    protected override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Matches the two registrations in onAttachedToWindow by removing the receiver from both
        // the local manager and the context.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mTimeReceiver)
        context.unregisterReceiver(mTimeReceiver)
        timer.cancel()
    }


    protected override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Shows the time at once instead of waiting for the first countdown tick.
        setTimeStr(DateUtils.formatDate(System.currentTimeMillis(), "HH:mm:ss"))

        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_TIME_TICK)

        LocalBroadcastManager.getInstance(context).registerReceiver(mTimeReceiver, filter)

        context.registerReceiver(mTimeReceiver, filter)

        timer.start()
    }

    private fun setTimeStr(s: String) {
        findViewById<TextView>(R.id.tv_time).text = s
    }

}
