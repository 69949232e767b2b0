/*
 * STAND-IN for Play Games' saved games: a snapshot keeps its bytes by name from commitAndClose to
 * the next open.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SnapshotsClient {

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    /**
     * conflictPolicy is ignored and a conflict is never reported, unlike Play Games, which can
     * return a conflict to resolve instead of data.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound, int conflictPolicy) {
        byte[] saved = PlayGames.snapshots.get(fileName);
        if (saved == null && !createIfNotFound)
            return Tasks.forException(new IllegalStateException("Snapshot not found: " + fileName));
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(fileName, saved == null ? new byte[0] : saved)));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        PlayGames.snapshots.put(snapshot.getUniqueName(), snapshot.getSnapshotContents().readFully());
        return Tasks.forResult(new SnapshotMetadata());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }
}
