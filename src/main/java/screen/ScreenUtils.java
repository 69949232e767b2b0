package screen;

import com.briviria.apcp.properties.ClientProperties;

/**
 * The screen's size in pixels, from the application's display metrics.
 */
public class ScreenUtils {

    public static int getScreenWidth() {
        return ClientProperties.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return ClientProperties.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
    }
}
