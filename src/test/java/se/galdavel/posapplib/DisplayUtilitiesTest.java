package se.galdavel.posapplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilitiesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void sleepAndSuspendTimesReachTheDevice() {
        assertTrue(DisplayUtilities.setSleepTime(context, DisplayUtilities.SleepTime.SLEEP_TIME_2_MIN));
        // Two minutes reads back in milliseconds: 2 * 60 * 1000 = 120000.
        assertEquals(120000, DisplayUtilities.getSleepTime(context));

        assertTrue(DisplayUtilities.setSuspendTime(context, DisplayUtilities.SuspendTime.SUSPEND_TIME_60_MIN));
        // 60 minutes is 3600000 ms; this getter takes no context.
        assertEquals(3600000, DisplayUtilities.getSuspendTime());
    }

    @Test
    public void brightnessIsSentOnlyWithinRange() {
        assertTrue(DisplayUtilities.sendScreenBrightness(context, 128));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("galdavel.systemservice", sent.getComponent().getPackageName());
        // The brightness travels as a string extra.
        assertEquals("128", sent.getStringExtra("brightness"));

        // 300 is outside the accepted range, so no intent is started.
        DisplayUtilities.sendScreenBrightness(context, 300);
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
