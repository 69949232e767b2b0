/*
 * STAND-IN for a saved game's metadata change, which the stand-in doesn't keep.
 */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {

    public static class Builder {
        public Builder setDescription(String description) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
