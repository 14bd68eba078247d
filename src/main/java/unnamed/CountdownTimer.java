/*
 * Wraps Android's CountDownTimer: start sets running, calls onStart at once, then ticks every
 * second and clears running just before onFinish.
 */
package unnamed;

import android.os.CountDownTimer;

/**
 * Counts whole seconds down: onStart, then onTick with the seconds left each second, then onFinish
 * at 0.
 */
public class CountdownTimer {
    public final TimerListener listener;
    public CountDownTimer ticker;
    public boolean running;

    public interface TimerListener {
        void onTick(int remaining);

        void onFinish();

        void onStart();
    }

    public CountdownTimer(TimerListener listener) {
        this.listener = listener;
    }

    public void start(int seconds) {
        running = true;
        listener.onStart();
        // seconds * 1000L is computed as a long, so large second counts do not overflow int.
        ticker = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds to the nearest whole second: 9998 ms left reports 10, 9490 ms reports 9.
                listener.onTick((int) ((millisUntilFinished + 500) / 1000));
            }

            @Override
            public void onFinish() {
                running = false;
                listener.onFinish();
            }
        }.start();
    }
}
