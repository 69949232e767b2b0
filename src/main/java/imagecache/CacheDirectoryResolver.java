/*
 * Picks a writable directory for cached images. It prefers a subdirectory of the external cache
 * when external media is mounted, and falls back to one under the internal files directory.
 * getCacheDirectory creates each candidate through createSubdirectory. It accepts a candidate only
 * if isWritableDirectory can write, list, read back and delete a small test file there. The chosen
 * directory, or null when both candidates fail, is remembered after the first call.
 */
package imagecache;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import logging.Logger;

public class CacheDirectoryResolver {
    /**
     * Set on the first getCacheDirectory call even when that call ends in null, so this instance
     * never retries a failed lookup.
     */
    private boolean initialized = false;
    private File cacheDir = null;

    public File createSubdirectory(File directory, String name) {
        if (directory == null) return null;

        File subDirectory = new File(directory, name);
        // The mkdirs result is ignored because it is false for a directory that already exists;
        // isDirectory below decides both cases.
        subDirectory.mkdirs();

        if (subDirectory.isDirectory()) return subDirectory;
        else return null;
    }

    public File getCacheDirectory(Context context) {

        // return cached value when we already initialized
        if (initialized) return cacheDir;

        initialized = true;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // A null external cache directory gives null here, which isWritableDirectory rejects,
            // so control falls through to the internal directory.
            File directory = createSubdirectory(context.getExternalCacheDir(), "APCPImageCache");

            if (isWritableDirectory(directory)) {
                cacheDir = directory;

                Logger.log("APCP is using external cache directory: " +
                        directory.getAbsolutePath());

                return cacheDir;
            }
        } else {
            Logger.log("External media not mounted");
        }

        // Reached when media is not mounted or the external candidate failed any check.
        File directory = createSubdirectory(context.getFilesDir(), "APCPImageCache");

        if (isWritableDirectory(directory)) {
            cacheDir = directory;

            Logger.log("APCP is using internal cache directory: " +
                    directory.getAbsolutePath());

            return cacheDir;
        }

        Logger.error("APCP failed to initialize image cache directory");
        return null;
    }

    public boolean isWritableDirectory(File directory) {
        if (directory != null && directory.isDirectory()) {
            try {
                String check = "test";
                byte[] buffer = check.getBytes("UTF-8");
                byte[] readBuffer = new byte[buffer.length];

                File file = new File(directory, "TestFile.txt");

                try (FileOutputStream outStream = new FileOutputStream(file)) {
                    outStream.write(buffer);
                    outStream.flush();
                }

                // A directory that can be written but not listed is still rejected.
                if (directory.listFiles() == null) {
                    Logger.log("Failed to list files in directory " + directory.getAbsolutePath());
                    return false;
                }

                int bytesRead;
                try (FileInputStream in = new FileInputStream(file)) {
                    bytesRead = in.read(readBuffer, 0, readBuffer.length);
                }

                // The test file is deleted before the read checks, so a size or content mismatch
                // does not leave it behind.
                boolean deleted = file.delete();

                if (!deleted) {
                    Logger.log("Failed to delete testfile " + file.getAbsoluteFile());
                    return false;
                }

                // "test" encodes to 4 bytes, so a short single read, or -1 from an empty file,
                // counts as failure.
                if (bytesRead != buffer.length) {
                    Logger.log("Read buffer size mismatch");
                    return false;
                }

                String result = new String(readBuffer, "UTF-8");

                if (!result.equals(check)) {
                    Logger.log("Read buffer content mismatch");
                    return false;
                }

                return true;
            } catch (Exception e) {
                Logger.log("APCP exception while testing image cache directory " + directory.getAbsolutePath() + ": " + e.getMessage());
            }
        }

        return false;
    }
}
