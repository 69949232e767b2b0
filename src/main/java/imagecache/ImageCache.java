/*
 * Keeps a JSON record per image id in a config file inside the cache directory, and serves a
 * cached file path when the image is already stored. requestImage either returns the path of a
 * found file, or updates the entry, stores the caller's callback and starts an ImageDownloader.
 * onImageCached takes the download's result: on success it marks the entry found and saves the
 * config, then notifies and drops the callback and forgets the download. The config, callback
 * table and download table belong to one lazily created shared instance.
 */
package imagecache;

import java.io.File;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

import com.briviria.apcp.properties.ClientProperties;
import util.FileUtils;
import logging.Logger;

public class ImageCache {
    protected static ImageCache instance;

    private JSONObject config = null;
    private Hashtable<String, CacheCallback> callbacks = new Hashtable<>();
    private Hashtable<String, ImageDownloader> downloads = new Hashtable<>();
    /**
     * Field initializers run before the constructor body, so loadConfig already sees this value.
     * When it is null, the config lives only in memory and is never saved.
     */
    private File cacheDir  = new CacheDirectoryResolver()
            .getCacheDirectory(ClientProperties.getApplicationContext());

    public ImageCache() {
        this.loadConfig();
    }

    private void deleteCachedFile(String targetName) {
        boolean result = this.getCachedFile(targetName).delete();
        Logger.log("delete File[" + targetName + "] Result: " + result);
    }

    public static ImageCache getInstance() {
        // Created on first use; initialize does the same thing ahead of time.
        if(instance == null) instance = new ImageCache();
        return instance;
    }

    private File getCachedFile(String targetName) {
        return new File(this.cacheDir, targetName);
    }

    public static void initialize() {
        if(instance == null) instance = new ImageCache();
    }

    private void loadConfig() {
        if(this.cacheDir != null) {
            String imageData = FileUtils.readText(
                    new File(this.cacheDir, "ImageDataCacheConfig.json"));
            if(imageData != null) {
                try {
                    this.config = new JSONObject(imageData);
                } catch (JSONException e) {
                    Logger.logException("reloadImageCacheDataException", e);
                }
            }
        }
        // A missing directory, a null read or a parse failure all leave an empty config, so later
        // code never checks config for null.
        if(this.config == null) this.config = new JSONObject();
    }

    private void saveConfig() {
        if(this.cacheDir != null) {
            FileUtils.writeText(new File(
                    this.cacheDir, "ImageDataCacheConfig.json"), this.config.toString());
        } else {
            Logger.log("Empty Image Cache Directory!");
        }
    }

    public String requestImage(String imageId, String imageUrl, String targetName,
            CacheCallback callback) throws JSONException {
        // A null id is reported at once through the callback, and nothing is stored or downloaded.
        if(imageId == null) {
            Logger.error("APCP Image Id Not Found!");
            callback.onResult(imageId, CacheResult.MALFORM_IMAGEID, imageUrl);
            return null;
        }
        // A new entry starts as not found with modifiedDate 0, and then falls through to start a
        // download.
        if(!this.config.has(imageId)) {
            JSONObject entry = new JSONObject();
            entry.put("sourceUrl", imageUrl);
            entry.put("targetName", targetName);
            entry.put("isFound", false);
            entry.put("modifiedDate", 0);
            this.config.put(imageId, entry);
        } else {
            JSONObject entry = this.config.getJSONObject(imageId);
            // Same URL: if the entry is found and its file exists, the path is returned with no
            // download. If the file is gone, the entry is reset and downloaded again. If the entry
            // is not yet found, it keeps its stored targetName and the download is requested
            // again.
            if(entry.getString("sourceUrl").equals(imageUrl)) {
                if(entry.getBoolean("isFound")) {
                    File cachedFile = this.getCachedFile(entry.getString("targetName"));
                    if(cachedFile.exists()) {
                        return cachedFile.getAbsolutePath();
                    } else {
                        // The new targetName replaces the stored one, so the re-download is saved
                        // under the caller's current name.
                        entry.put("targetName", targetName);
                        entry.put("isFound", false);
                    }
                }
            } else {
                // The URL changed for this id, so the old file is deleted and the entry is
                // repointed at the new URL and name.
                this.deleteCachedFile(entry.getString("targetName"));
                entry.put("targetName", targetName);
                entry.put("sourceUrl", imageUrl);
                entry.put("isFound", false);
            }
        }
        // At most one download runs per imageId. A repeated request only replaces the stored
        // callback, so the latest caller alone is notified. The callback is stored before the
        // download starts, so a download that ends at once still finds it.
        this.callbacks.put(imageId, callback);
        if (!this.downloads.containsKey(imageId)) {
            ImageDownloader pending = new ImageDownloader();
            // The file is named as the entry names it, so a found download is found again.
            String filePath = this.getCachedFile(this.config.getJSONObject(imageId).getString("targetName")).getAbsolutePath();
            pending.prepare(imageUrl, filePath, imageId);
            this.downloads.put(imageId, pending);
            pending.start();
        }
        // Null means the image is not ready yet, and the caller learns the outcome only through
        // its callback.
        return null;
    }

    public void onImageCached(String imageId, CacheResult result, String targetName) {
        // A result for an id with no entry still notifies the caller and clears the tables below.
        if(this.config.has(imageId)) {
            try {
                JSONObject entry = this.config.getJSONObject(imageId);
                // Only SUCCESS marks the entry found and persists the config. A failure leaves
                // isFound false, so the next request downloads again.
                if(result == CacheResult.SUCCESS) {
                    entry.put("isFound", true);
                    // Stored as epoch milliseconds, replacing the 0 set at creation.
                    entry.put("modifiedDate", System.currentTimeMillis());
                    this.config.put(imageId, entry);
                    this.saveConfig();
                }
            } catch (Exception e) {
                Logger.logException("onImageCachedResult", e);
            }
        }
        if(this.callbacks.containsKey(imageId)) {
            // The callback is notified before removal, so a new request made inside onResult can
            // store a fresh callback that the remove then drops.
            this.callbacks.get(imageId).onResult(imageId, result, targetName);
            this.callbacks.remove(imageId);
        }
        // Removing the download lets the next request for this id start a new one.
        if(this.downloads.containsKey(imageId)) {
            this.downloads.remove(imageId);
        }
    }
}
