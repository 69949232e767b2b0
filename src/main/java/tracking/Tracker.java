/*
 * Builds a small JSON object that names the event and this game's id. It passes that object, with
 * the analytics URL, to OperationThread.submit. The two public methods differ only in the event
 * name and whether an opened game id is added. Neither reads its activity argument.
 */
package tracking;

import android.app.Activity;

import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;

import org.json.JSONException;
import org.json.JSONObject;

import app.worker.OperationThread;
import logging.Logger;

/**
 * Posts one JSON event to the SDK's tracking endpoint through OperationThread.
 */
public class Tracker {

    public static void trackMoreGamesShown(Activity activity) {
        track("moreGamesShown", null);
    }

    public static void trackGameOpened(Activity activity, String gameId) {
        track("gameOpened", gameId);
    }

    private static void track(String event, String openedGameId) {
        try {
            JSONObject json = new JSONObject();
            json.put("event", event);
            json.put("gameId", ClientProperties.getGameId());
            // A null id leaves the field out rather than writing a null value, so moreGamesShown
            // events carry no openedGameId.
            if (openedGameId != null)
                json.put("openedGameId", openedGameId);
            OperationThread.submit(SdkProperties.getAnalyticsUrl(), json.toString());
        } catch (JSONException e) {
            Logger.logException("Tracker " + event, e);
        }
    }
}
