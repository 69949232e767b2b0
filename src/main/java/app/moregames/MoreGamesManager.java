/*
 * Loads the more-games list and theme, caches the theme images and reports readiness to the client
 * listener. load fetches the config on a background thread, parseConfig fills games and the theme
 * and sets loaded, and cacheImages requests the close, landscape and portrait images. notifyResult
 * reports the outcome, either when the last image is on disk or on the first failure. The shared
 * loading, loaded and retryCount fields decide whether the next load refetches, only recaches, or
 * reports ready at once, and onClosed resets or reloads after the screen closes.
 */
package app.moregames;

import android.os.AsyncTask;

import com.briviria.apcp.properties.ClientProperties;
import com.briviria.apcp.properties.SdkProperties;

import imagecache.CacheCallback;
import imagecache.CacheResult;
import imagecache.ImageCache;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import remote.ConfigRequest;
import tracking.Tracker;
import util.FileUtils;

public class MoreGamesManager
{
    /**
     * Set from the start of load until notifyResult; while it is set, further load calls are
     * ignored.
     */
    public boolean loading = false;
    /**
     * Set by parseConfig; once true, load skips the network and only rechecks the images.
     */
    public boolean loaded = false;
    public MoreGameItem[] games;
    public int retryCount = 0;
    public MoreGameConfig cache = new MoreGameConfig();

    /**
     * Requests the three theme images in turn; each records its local path either from the
     * immediate return value or from its callback. Whichever callback or final check first finds
     * all three files reports success, and notifyResult's loading guard drops the later
     * duplicates. An exception while requesting one image reports failure and skips the remaining
     * requests.
     */
    protected void cacheImages()
    {
        try
        {
            ImageCache imageCache = ImageCache.getInstance();
            String existedImagePath = imageCache.requestImage("MoreGame_Close", this.cache.closeUrl, this.cache.getCloseFileName(), new CacheCallback()
            {
                @Override
                public void onResult(String id, CacheResult cacheResult, String localUrl)
                {
                    if (cacheResult == CacheResult.SUCCESS)
                    {
                        MoreGamesManager.this.cache.setClosePath(localUrl);
                        if (MoreGamesManager.this.cache.isImageCached())
                            MoreGamesManager.this.notifyResult(true, null);
                    }
                    else
                        MoreGamesManager.this.notifyResult(false, "MoreGame_Close cache fail!");
                }
            });
            // A non-null return is stored now so the final isImageCached check can see it.
            if (existedImagePath != null)
                this.cache.setClosePath(existedImagePath);
        }
        catch (JSONException ex)
        {
            Logger.error("cacheImageFromImageManager::MoreGame_Close", ex);
            notifyResult(false, "MoreGame_Close=> Exception: " + ex.getMessage());
            return;
        }
        catch (Exception ex)
        {
            Logger.error("cacheImageFromImageManager::MoreGame_Close", ex);
            notifyResult(false, "MoreGame_Close=> Exception: " + ex.getMessage());
            return;
        }
        try
        {
            ImageCache imageCache = ImageCache.getInstance();
            String existedImagePath = imageCache.requestImage("MoreGame_HeaderL", this.cache.headerLandscapeUrl, this.cache.getHeaderLandscapeFileName(), new CacheCallback()
            {
                @Override
                public void onResult(String id, CacheResult cacheResult, String localUrl)
                {
                    if (cacheResult == CacheResult.SUCCESS)
                    {
                        MoreGamesManager.this.cache.setHeaderLandscapePath(localUrl);
                        if (MoreGamesManager.this.cache.isImageCached())
                            MoreGamesManager.this.notifyResult(true, null);
                    }
                    else
                        MoreGamesManager.this.notifyResult(false, "MoreGame_HeaderL cache fail!");
                }
            });
            if (existedImagePath != null)
                this.cache.setHeaderLandscapePath(existedImagePath);
        }
        catch (JSONException ex)
        {
            Logger.error("cacheImageFromImageManager::MoreGame_HeaderL", ex);
            notifyResult(false, "MoreGame_HeaderL=> Exception: " + ex.getMessage());
            return;
        }
        catch (Exception ex)
        {
            Logger.error("cacheImageFromImageManager::MoreGame_HeaderL", ex);
            notifyResult(false, "MoreGame_HeaderL=> Exception: " + ex.getMessage());
            return;
        }
        try
        {
            ImageCache imageCache = ImageCache.getInstance();
            String existedImagePath = imageCache.requestImage("MoreGame_HeaderP", this.cache.headerPortraitUrl, this.cache.getHeaderPortraitFileName(), new CacheCallback()
            {
                @Override
                public void onResult(String id, CacheResult cacheResult, String localUrl)
                {
                    if (cacheResult == CacheResult.SUCCESS)
                    {
                        MoreGamesManager.this.cache.setHeaderPortraitPath(localUrl);
                        if (MoreGamesManager.this.cache.isImageCached())
                            MoreGamesManager.this.notifyResult(true, null);
                    }
                    else
                        MoreGamesManager.this.notifyResult(false, "MoreGame_HeaderP cache fail!");
                }
            });
            if (existedImagePath != null)
                this.cache.setHeaderPortraitPath(existedImagePath);
        }
        catch (JSONException ex)
        {
            Logger.error("cacheImageFromImageManager::MoreGame_HeaderP", ex);
            notifyResult(false, "MoreGame_HeaderP=> Exception: " + ex.getMessage());
            return;
        }
        catch (Exception ex)
        {
            Logger.error("cacheImageFromImageManager::MoreGame_HeaderP", ex);
            notifyResult(false, "MoreGame_HeaderP=> Exception: " + ex.getMessage());
            return;
        }
        // Reports success when all three files are present after the requests, e.g. when every
        // image was already on disk.
        if (this.cache.isImageCached())
            notifyResult(true, null);
    }

    /**
     * Ignored while a load is running. Without a parsed config it fetches from the more-games URL
     * on a background thread; with one it recaches only if an image file is missing, and otherwise
     * reports success at once. loading stays set until notifyResult runs.
     */
    public void load()
    {
        if (this.loading)
            return;
        this.loading = true;
        if (!this.loaded)
        {
            AsyncTask.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        ConfigRequest req = new ConfigRequest(SdkProperties.getMoreGamesUrl());
                        req.send();
                        // A request error or any exception, including a malformed config thrown
                        // from parseConfig, is reported as a failure.
                        if (req.getError() == null)
                            MoreGamesManager.this.parseConfig(req.getResponse());
                        else
                            MoreGamesManager.this.notifyResult(false, req.getError());
                    }
                    catch (Exception e)
                    {
                        MoreGamesManager.this.notifyResult(false, e.getMessage());
                    }
                }
            });
        }
        else if (!this.cache.isImageCached())
            cacheImages();
        else
            notifyResult(true, null);
    }

    /**
     * Clears the flags and the theme so the next load refetches; games keeps the old list until
     * parseConfig replaces it.
     */
    public void reset()
    {
        this.loading = false;
        this.loaded = false;
        this.retryCount = 0;
        this.cache.reset();
    }

    /**
     * Tries the deep link, then the store URL, then the alternative URL, stopping at the first one
     * FileUtils.openUrl accepts; only the first two are tracked. Example: if the deep link fails
     * and the store URL opens, the store open is tracked.
     */
    public void openGame(int index)
    {
        if (FileUtils.openUrl(this.games[index].deepLinkUrl))
            Tracker.trackGameOpened(ClientProperties.getActivity(), this.games[index].gameId);
        else if (FileUtils.openUrl(this.games[index].storeUrl))
            Tracker.trackGameOpened(ClientProperties.getActivity(), this.games[index].gameId);
        else
            FileUtils.openUrl(this.games[index].alternativeUrl);
    }

    /**
     * Runs when the screen closes: allows the next launch and informs the listener. Unless caching
     * is limited to start-up, it resets so a following load refetches the config; without the
     * reset, load only rechecks the cached images.
     */
    public void onClosed()
    {
        MoreGamesController.getInstance().resetLaunching();
        if (ClientProperties.getListener() != null)
            ClientProperties.getListener().onMoreGamesClosed();
        if (!ClientProperties.isMoreGameCachedOnStartOnly())
            reset();
        if (ClientProperties.isAutoCacheMoreGame())
            load();
    }

    /**
     * Ready means not loading, config parsed and all three theme files on disk; banner images of
     * the game list are not checked.
     */
    public boolean isReady()
    {
        if (this.loading)
            return false;
        if (!this.loaded)
            return false;
        if (!this.cache.isImageCached())
            return false;
        return true;
    }

    public void showMoreGames()
    {
        Tracker.trackMoreGamesShown(ClientProperties.getActivity());
    }

    /**
     * Reports a load once: a result that arrives after the load has reported is dropped. Always
     * clears loading. Failures are counted: the first two leave loaded as it is, and the third in a
     * row resets the counter and clears loaded so the next load refetches. Any success resets the
     * count.
     */
    protected void notifyResult(final boolean success, final String error)
    {
        if (!this.loading)
            return;
        this.loading = false;
        if (success)
            this.retryCount = 0;
        else if (++this.retryCount == 3)
        {
            this.retryCount = 0;
            this.loaded = false;
        }
        Logger.debug("sendMoreGameCachedResult, Result: " + success + ", error: " + error);
        // With no listener the flags are still updated but nothing is delivered; delivery runs on
        // the UI thread.
        if (ClientProperties.getListener() == null)
            return;
        FileUtils.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (success)
                    ClientProperties.getListener().onMoreGamesCachedReady();
                else
                    ClientProperties.getListener().onMoreGamesCachedError(error);
            }
        });
    }

    /**
     * Needs a theme object and a gameList array; a missing key or malformed item throws before
     * loaded is set, so the next load refetches. Images are requested only after loaded is set.
     */
    protected void parseConfig(JSONObject result) throws JSONException
    {
        this.cache.parse(result.getJSONObject("theme"));
        JSONArray gameListJsArray = result.getJSONArray("gameList");
        this.games = new MoreGameItem[gameListJsArray.length()];
        for (int i = 0; i < gameListJsArray.length(); i++)
            this.games[i] = MoreGameItem.fromJson(gameListJsArray.getJSONObject(i));
        this.loaded = true;
        cacheImages();
    }
}
