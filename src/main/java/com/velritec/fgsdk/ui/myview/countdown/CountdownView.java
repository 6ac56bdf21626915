/*
 * A TextView that counts down to a fixed end time and calls a listener when it is reached. start()
 * records the end as elapsed realtime plus the duration and posts the tick runnable on a
 * main-thread Handler. Each tick recomputes the time left from the clock, shows it as HH:MM:SS and
 * reposts itself. At the end it shows 00:00:00, calls the listener once and stops. Calling start
 * again replaces the running countdown.
 */
package com.velritec.fgsdk.ui.myview.countdown;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Counts down from start(ms), showing the time left as HH:MM:SS, and tells its listener at 0.
 */
public class CountdownView extends TextView {
    private static final long TICK = 1000L;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long endTime;
    private OnCountdownEndListener onCountdownEndListener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Read from the clock each time rather than counted down, so late ticks add no drift.
            long left = endTime - SystemClock.elapsedRealtime();
            if (left <= 0) {
                showTime(0);
                if (onCountdownEndListener != null) {
                    onCountdownEndListener.onCountdownEnd(CountdownView.this);
                }
            } else {
                showTime(left);
                // Waits at most a second and no longer than what is left: with 2500 ms left the
                // next tick is in 1000 ms, and with 400 ms left it is in 400 ms, so the end is
                // caught on time.
                handler.postDelayed(this, Math.min(TICK, left));
            }
        }
    };

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnCountdownEndListener {
        void onCountdownEnd(CountdownView cv);
    }

    public void setOnCountdownEndListener(OnCountdownEndListener listener) {
        onCountdownEndListener = listener;
    }

    /**
     * The first tick is posted, so a listener set right after start(0) is still told.
     */
    public void start(long millisecond) {
        // Drops a pending tick first, so a restart never leaves two tick chains running.
        handler.removeCallbacks(tick);
        // Negative input counts as zero; elapsedRealtime keeps counting through deep sleep and
        // ignores wall-clock changes.
        endTime = SystemClock.elapsedRealtime() + Math.max(0, millisecond);
        showTime(millisecond);
        handler.post(tick);
    }

    private void showTime(long millisecond) {
        // Rounds up to whole seconds: 1500 ms gives 2 s, shown as 00:00:02, and 3661000 ms gives
        // 3661 s, shown as 01:01:01; hours are not wrapped at 24.
        long seconds = (Math.max(0, millisecond) + 999) / 1000;
        setText(CountdownUtils.formatTwoDigits((int) (seconds / 3600)) + ":"
                + CountdownUtils.formatTwoDigits((int) (seconds / 60 % 60)) + ":"
                + CountdownUtils.formatTwoDigits((int) (seconds % 60)));
    }
}
