package testing;

import android.os.Looper;
import android.os.SystemClock;
import java.time.Duration;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * SystemClock.sleep that really sleeps on background threads. Robolectric's paused clock only
 * advances on sleep, so a background loop that sleeps between posts to the main looper (the pages'
 * periodic retry task, the home page's slide task) would spin and keep the main looper from ever
 * going idle. robolectric.properties sets it for every test: the tasks of one test's activities
 * outlive it, and would spin through any later test run without it.
 */
@Implements(SystemClock.class)
public class RealSleep extends ShadowPausedSystemClock {
    @Implementation
    protected static void sleep(long millis) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            ShadowPausedSystemClock.advanceBy(Duration.ofMillis(millis));
        } else {
            try { Thread.sleep(millis); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }
}
