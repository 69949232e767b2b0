/*
 * One entry of the game list, built from JSON by fromJson; the item view uses getCacheKey and
 * getImageName to fetch this entry's banner through the image cache.
 */
package app.moregames;

import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;

public class MoreGameItem
{
    public String name;
    public String gameId;
    public String iconUrl;
    public String desc;
    public String deepLinkUrl;
    public String storeUrl;
    public String bannerUrl;
    public String alternativeUrl;

    /**
     * name, gameId, iconUrl, desc and bannerUrl are required and throw JSONException when absent;
     * the three link URLs are optional and stay null when their keys are missing.
     */
    public static MoreGameItem fromJson(JSONObject jsObject) throws JSONException
    {
        MoreGameItem item = new MoreGameItem();
        item.name = jsObject.getString("name");
        item.gameId = jsObject.getString("gameId");
        item.iconUrl = jsObject.getString("iconUrl");
        item.desc = jsObject.getString("desc");
        item.bannerUrl = jsObject.getString("bannerUrl");
        if (jsObject.has("deepLinkUrl"))
            item.deepLinkUrl = jsObject.getString("deepLinkUrl");
        if (jsObject.has("storeUrl"))
            item.storeUrl = jsObject.getString("storeUrl");
        if (jsObject.has("alternativeUrl"))
            item.alternativeUrl = jsObject.getString("alternativeUrl");
        return item;
    }

    /**
     * The key depends only on gameId, so items with the same gameId share one cache key.
     */
    public String getCacheKey()
    {
        return "MoreGameBanner_" + this.gameId;
    }

    /**
     * Same last-segment rule as the theme file names.
     */
    public String getImageName()
    {
        if (this.bannerUrl == null)
            return null;
        try
        {
            String[] parts = this.bannerUrl.split("/");
            return parts[parts.length - 1];
        }
        catch (Exception exception)
        {
            Logger.error("MoreGames GetImageName Error", exception);
        }
        return null;
    }
}
