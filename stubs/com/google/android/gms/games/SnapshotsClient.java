// Stand-in for Play Games Services v2 (com.google.android.gms.games): saved games kept by unique
// name, their contents as Base64 and their played time. The saved-games list is an Intent of the
// stand-in's own action; its result carries the chosen snapshot's metadata.
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.io.IOException;

public class SnapshotsClient {
    public static final String EXTRA_SNAPSHOT_METADATA = "com.google.android.gms.games.SNAPSHOT_METADATA";
    public static final String ACTION_SELECT_SNAPSHOT = "com.google.android.gms.games.SELECT_SNAPSHOT";

    private final SharedPreferences store;

    SnapshotsClient(SharedPreferences store) {
        this.store = store;
    }

    /** Opens the snapshot, or an empty new one where createIfNotFound; else the task fails. */
    public Task<DataOrConflict<Snapshot>> open(String uniqueName, boolean createIfNotFound) {
        String contents = store.getString("snapshot:" + uniqueName, null);
        if (contents == null && !createIfNotFound)
            return Tasks.forException(new FileNotFoundException("No snapshot " + uniqueName));
        SnapshotMetadata metadata = new SnapshotMetadata(uniqueName, store.getLong("played:" + uniqueName, 0));
        byte[] bytes = contents == null ? new byte[0] : Base64.decode(contents, Base64.DEFAULT);
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(metadata, bytes)));
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        String uniqueName = snapshot.getMetadata().getUniqueName();
        try {
            store.edit()
                    .putString("snapshot:" + uniqueName, Base64.encodeToString(snapshot.getSnapshotContents().readFully(), Base64.DEFAULT))
                    .putLong("played:" + uniqueName, change.getPlayedTimeMillis())
                    .apply();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new SnapshotMetadata(uniqueName, change.getPlayedTimeMillis()));
    }

    /** Closes the snapshot and keeps none of its changes. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAddButton, boolean allowDelete, int maxSnapshots) {
        return Tasks.forResult(new Intent(ACTION_SELECT_SNAPSHOT).putExtra(Intent.EXTRA_TITLE, title));
    }

    /** The stand-in keeps one version of each snapshot, so there is never a conflict. */
    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }
}
