/*
 * STAND-IN for a saved game's bytes.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotContents {
    private byte[] bytes;

    SnapshotContents(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public boolean writeBytes(byte[] content) {
        bytes = content.clone();
        // Always true here; Play Games gives false on a failed write.
        return true;
    }

    public byte[] readFully() {
        return bytes.clone();
    }
}
