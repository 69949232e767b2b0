/*
 * Locates a finished file and its ".temp" sibling by directory and name. Both lookups first create
 * the directory, and they delete a plain file that sits on that path.
 */
package app.util;

import java.io.File;
import java.io.RandomAccessFile;

public class FileCache {

    /**
     * The finished file wins over the temp file, and the result is 0 when neither exists. Calling
     * this creates the directory as a side effect.
     */
    public static long cachedSize(String path, String file) {

        File cachedFile = cacheFile(path, file);
        if (cachedFile.exists()) {
            return cachedFile.length();
        }

        File tempFile = tempFile(path, file);
        if (tempFile.exists()) {
            return tempFile.length();
        }

        return 0L;
    }

    /**
     * offset is the position in the file. Bytes are always taken from buffer index 0. The result is
     * false when the seek or the write fails.
     */
    public static boolean writeAt(RandomAccessFile file, byte[] buffer, int offset, int length, String description) {

        try {

            // offset is an int, so only positions up to Integer.MAX_VALUE can be reached.
            file.seek(offset);
            file.write(buffer, 0, length);
            return true;

        } catch (Throwable e) {
            return false;
        }
    }

    public static File cacheFile(String path, String file) {
        File cachePath = new File(path);
        if (cachePath.isFile()) {
            //如果文件夹路径上有个文件则删除
            cachePath.delete();
        }
        // The results of delete and mkdirs are not checked. If either fails, the returned File
        // still points into the missing directory.
        if (cachePath.exists() == false) {
            //如果不存在则创建文件夹
            cachePath.mkdirs();
        }
        return new File(cachePath, file);
    }

    public static File tempFile(String path, String file) {
        File cachePath = new File(path);
        if (cachePath.isFile()) {
            //如果文件夹路径上有个文件则删除
            cachePath.delete();
        }
        if (cachePath.exists() == false) {
            //如果不存在则创建文件夹
            cachePath.mkdirs();
        }
        return new File(cachePath, file + ".temp");
    }
}
