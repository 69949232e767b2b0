/*
 * Robolectric tests of FileUtils: colour arrays from JSON become hex strings with alpha first,
 * defaulting to ff, and parse back to the same Color, while null or empty URLs and missing files
 * give false or null.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.graphics.Color;

import java.io.File;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void contentColorWithAndWithoutAlpha() throws Exception {
        assertEquals("#ff0a14c8", FileUtils.toColorString(new JSONArray("[10, 20, 200]")));
        String translucent = FileUtils.toColorString(new JSONArray("[10, 20, 200, 128]"));
        // Alpha 128 is 80 in hex and goes ahead of 0a 14 c8, which are 10, 20 and 200.
        assertEquals("#800a14c8", translucent);
        assertEquals(Color.argb(128, 10, 20, 200), FileUtils.parseColor(translucent));
    }

    @Test
    public void emptyUrlAndMissingFileAreRefused() {
        assertFalse(FileUtils.openUrl(null));
        assertFalse(FileUtils.openUrl(""));
        assertNull(FileUtils.readText(new File("no/such/file.txt")));
    }
}
