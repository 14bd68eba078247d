/*
 * Runs a CountdownTimer for 3 seconds on Robolectric's paused main looper and records each
 * listener call in order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {
    @Test
    public void countsTheSecondsDownAndFinishesAtZero() {
        List<String> events = new ArrayList<>();
        CountdownTimer timer = new CountdownTimer(new CountdownTimer.TimerListener() {
            @Override
            public void onTick(int remaining) {
                events.add(String.valueOf(remaining));
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }

            @Override
            public void onStart() {
                events.add("start");
            }
        });
        // Start is reported first and running is set at once, before any time passes.
        timer.start(3);
        assertTrue(timer.running);
        // 4 s of simulated time covers the three one-second ticks and the finish, with room to
        // spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Ticks give the seconds left, from 3 down to 1; zero is reported as onFinish, not as a
        // tick.
        assertEquals(List.of("start", "3", "2", "1", "finish"), events);
        assertFalse(timer.running);
    }
}
