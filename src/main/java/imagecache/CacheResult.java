/*
 * Outcomes an image request can report through its callback.
 */
package imagecache;

public enum CacheResult {
    SUCCESS,
    FILE_IO_ERROR,
    FILE_NOT_FOUND,
    NOT_CACHING,
    JSON_ERROR,
    NO_INTERNET,
    MALFORMED_URL,
    MALFORM_TARGET,
    MALFORM_IMAGEID
}
