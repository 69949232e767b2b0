/*
 * Receives the outcome of one image request, keyed by its image id.
 */
package imagecache;

public interface CacheCallback {
    void onResult(String imageId, CacheResult result, String targetName);
}
