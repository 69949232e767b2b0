/*
 * Static display helpers: a clamped progress percentage, an mm:ss time label, and system UI
 * visibility flags chosen by the API level, which is read once at class load.
 */
package app.util;

import android.os.Build;
import android.view.View;

public class DisplayUtils{

    private final static int sdkVersion = Build.VERSION.SDK_INT;

    public static int percent(long current, long total){
        int percent = 0;
        if(total > 0){
            // Computed in double and truncated: 1 of 3 gives 33. A current above total is capped
            // at 100, and a total of 0 or less yields 0.
            percent = (int)(current * 1D / total * 100);
        }
        percent = Math.max(0, percent);
        percent = Math.min(100, percent);
        return percent;
    }

    public static String formatTime(long msec){
        StringBuilder sb = new StringBuilder();
        // Minutes do not wrap at the hour, so 75 minutes print as 75:00. 125000 ms gives 02:05,
        // and negative input prints 00:00.
        long minute = msec / 1000 / 60;
        long second = msec % (1000 * 60 * 60) % (1000 * 60) / 1000;
        if(minute >= 10){
            sb.append(minute);
        }else if(minute > 0){
            sb.append(0).append(minute);
        }else{
            sb.append(0).append(0);
        }
        sb.append(":");
        if(second >= 10){
            sb.append(second);
        }else if(second > 0){
            sb.append(0).append(second);
        }else{
            sb.append(0).append(0);
        }
        return sb.toString();
    }

    public static void setFullscreen(View view, boolean showSystemUi){
        if(view == null) return;
        if(showSystemUi){
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }else if(sdkVersion >= Build.VERSION_CODES.KITKAT){
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            view.setSystemUiVisibility(flags);
        }else if(sdkVersion >= Build.VERSION_CODES.JELLY_BEAN){
            int flags = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_FULLSCREEN;
            view.setSystemUiVisibility(flags);
        }else{
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
    }
}
