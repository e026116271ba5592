/*
 * Checks that Logger lines reach a listener of the event-logging channel and stop once that
 * listener cancels. Each line arrives as a JSON event holding a one-letter level and "tag:
 * message", delivered on the main looper.
 */
package com.example.onboarding;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.example.onboarding.logging.Logger;

import io.flutter.plugin.common.Received;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggingTest {
    @Test
    public void loggerLinesReachTheListenerOnTheMainLooperUntilItCancels() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Received events = new Received();

        activity.messenger.listen(StartExample.LOGGING, events);
        Logger.logger.debug("Tag", "one");
        Logger.logger.info("Tag", "two");
        Logger.logger.warn("Tag", "three");
        Logger.logger.error("Tag", "four");
        // Nothing arrives while logging, because delivery is posted to the main looper; the events
        // show up only once it idles.
        assertEquals(List.of(), events);
        shadowOf(Looper.getMainLooper()).idle();

        // The first event is the connection's own debug line, logged when listen is called, ahead
        // of the four lines logged above.
        assertEquals(List.of("{\"level\":\"D\",\"message\":\"LoggerConnection: Connected to EventChannel\"}",
                "{\"level\":\"D\",\"message\":\"Tag: one\"}", "{\"level\":\"I\",\"message\":\"Tag: two\"}",
                "{\"level\":\"W\",\"message\":\"Tag: three\"}", "{\"level\":\"E\",\"message\":\"Tag: four\"}"), events);

        activity.messenger.cancel(StartExample.LOGGING);
        Logger.logger.info("Tag", "five");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, events.size());
    }
}
