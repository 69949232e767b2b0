/*
 * Fetches one image on its own thread and hands the outcome to ImageCache. prepare must run before
 * start, because run reads url, filePath and imageId. run downloads the image and writes the bytes
 * to the file. It then reports a CacheResult with the absolute path, whether or not the download
 * worked.
 */
package imagecache;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.file.Files;

import app.net.HttpRequest;
import logging.Logger;

/**
 * Downloads one image to its file, then reports to ImageCache.onImageCached with the file's
 * absolute path.
 */
public class ImageDownloader extends Thread {
    private String url;
    private String filePath;
    private String imageId;

    public void prepare(String url, String filePath, String imageId) {
        this.url = url;
        this.filePath = filePath;
        this.imageId = imageId;
        // The thread name carries the image id, so each download can be told apart among running
        // threads.
        setName("ImageDownloader " + imageId);
    }

    @Override
    public void run() {
        File file = new File(filePath);
        // onImageCached is called on this downloader thread, not the main thread, and receives the
        // path even when the result is a failure.
        ImageCache.getInstance().onImageCached(imageId, download(file), file.getAbsolutePath());
    }

    private CacheResult download(File file) {
        HttpRequest request = new HttpRequest(url, "GET", null);
        try {
            request.execute();
        } catch (MalformedURLException e) {
            Logger.error("Image url malformed: " + url);
            return CacheResult.MALFORMED_URL;
        } catch (IOException e) {
            Logger.error("Image download failed: " + url, e);
            return CacheResult.NO_INTERNET;
        }
        // Any non-2xx status is reported as FILE_NOT_FOUND, so a 500 is treated the same as a 404.
        if (request.getResponseCode() < 200 || request.getResponseCode() >= 300) {
            Logger.error("Image not found (" + request.getResponseCode() + "): " + url);
            return CacheResult.FILE_NOT_FOUND;
        }
        try {
            // Files.write creates or truncates the file, so a new download replaces an earlier
            // copy.
            Files.write(file.toPath(), request.getResponse());
            return CacheResult.SUCCESS;
        } catch (IOException e) {
            Logger.error("Image file not written: " + file, e);
            return CacheResult.FILE_IO_ERROR;
        }
    }
}
