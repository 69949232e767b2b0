/*
 * Checks FileCache's file helpers on a temporary folder: which file cachedSize measures, how
 * cacheFile makes its folder, and where writeAt puts bytes.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void cachedSizePrefersFinishedFileToTemp() throws Exception {
        String dir = new File(tmp.getRoot(), "cache").getPath();
        // With neither file present the size is 0. A 3-byte temp file then counts, and once a
        // 7-byte finished file exists, its size wins.
        assertEquals(0L, FileCache.cachedSize(dir, "a.bin"));
        Files.write(FileCache.tempFile(dir, "a.bin").toPath(), new byte[3]);
        assertEquals(3L, FileCache.cachedSize(dir, "a.bin"));
        Files.write(FileCache.cacheFile(dir, "a.bin").toPath(), new byte[7]);
        assertEquals(7L, FileCache.cachedSize(dir, "a.bin"));
    }

    @Test
    public void cacheFileReplacesPlainFileAtFolderPath() throws Exception {
        // A plain file sits where the cache folder should be. cacheFile must replace it with a
        // folder and put its file directly inside.
        File blocker = tmp.newFile("cache");
        File file = FileCache.cacheFile(blocker.getPath(), "a.bin");
        assertTrue(blocker.isDirectory());
        assertEquals(blocker, file.getParentFile());
    }

    @Test
    public void writeAtWritesAtOffset() throws Exception {
        File file = tmp.newFile("data.bin");
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // Writing two bytes of {1, 2, 3} at file offset 2 leaves zeros in front and gives {0,
            // 0, 1, 2}; the trailing 3 is not written.
            FileCache.writeAt(raf, new byte[] {1, 2, 3}, 2, 2, "test");
        }
        assertArrayEquals(new byte[] {0, 0, 1, 2}, Files.readAllBytes(file.toPath()));
    }
}
