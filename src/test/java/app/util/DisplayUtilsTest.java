/*
 * Checks three DisplayUtils helpers under Robolectric, percent, formatTime and setFullscreen, with
 * the edge cases each must keep.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DisplayUtilsTest {

    @Test
    public void percentIsClampedAndZeroForNoTotal() {
        // 50 of 200 is 25. A zero total gives 0 instead of dividing by zero, and results outside
        // the range are clamped: 300 of 200 gives 100 and -10 gives 0.
        assertEquals(25, DisplayUtils.percent(50, 200));
        assertEquals(0, DisplayUtils.percent(50, 0));
        assertEquals(100, DisplayUtils.percent(300, 200));
        assertEquals(0, DisplayUtils.percent(-10, 200));
    }

    @Test
    public void formatTimePadsAndDoesNotWrapMinutes() {
        // formatTime takes milliseconds and prints minutes and seconds with two digits each.
        // 3725000 ms is 62 minutes 5 seconds, shown as 62:05 because no hour field is split out.
        assertEquals("00:00", DisplayUtils.formatTime(0));
        assertEquals("01:05", DisplayUtils.formatTime(65000));
        assertEquals("62:05", DisplayUtils.formatTime(3725000));
    }

    @Test
    public void setFullscreenSetsImmersiveFlags() {
        View view = new View(RuntimeEnvironment.getApplication());
        DisplayUtils.setFullscreen(view, false);
        // Each flag is checked by masking, so other bits may also be set; passing true must clear
        // everything back to VISIBLE.
        int flags = view.getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, flags & View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, flags & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE, flags & View.SYSTEM_UI_FLAG_IMMERSIVE);
        DisplayUtils.setFullscreen(view, true);
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, view.getSystemUiVisibility());
    }
}
