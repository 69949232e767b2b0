/*
 * STAND-IN for a Play Games saved game.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final String uniqueName;
    private final SnapshotContents contents;

    public Snapshot(String uniqueName, byte[] bytes) {
        this.uniqueName = uniqueName;
        this.contents = new SnapshotContents(bytes);
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
