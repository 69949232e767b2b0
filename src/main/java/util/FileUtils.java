package util;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.briviria.apcp.properties.ClientProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;

import logging.Logger;

/**
 * Text files, links, the UI thread and the config's colours.
 */
public class FileUtils {

    /**
     * Returns null when the file is missing or cannot be read.
     */
    public static String readText(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeText(File file, String text) {
        try {
            Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            Logger.logException("writeText " + file, e);
        }
    }

    /**
     * Starts ACTION_VIEW for the URL from the application context. False for a null or empty URL
     * or when the start fails.
     */
    public static boolean openUrl(String url) {
        if (url == null || url.isEmpty())
            return false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ClientProperties.getApplicationContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.logException("openUrl " + url, e);
        }
        return false;
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * [r, g, b] or [r, g, b, a], each 0 to 255, as "#AARRGGBB"; alpha is ff when absent.
     */
    public static String toColorString(JSONArray color) throws JSONException {
        int alpha = color.length() > 3 ? color.getInt(3) : 255;
        return String.format("#%02x%02x%02x%02x", alpha, color.getInt(0), color.getInt(1), color.getInt(2));
    }

    public static int parseColor(String color) {
        return Color.parseColor(color);
    }
}
