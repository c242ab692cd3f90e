// Stand-in for Play Games Services v2 (com.google.android.gms.games.snapshot): what a commit
// changes in a saved game's metadata, here its played time.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    private final long playedTimeMillis;

    private SnapshotMetadataChange(long playedTimeMillis) {
        this.playedTimeMillis = playedTimeMillis;
    }

    public long getPlayedTimeMillis() {
        return playedTimeMillis;
    }

    public static class Builder {
        private long playedTimeMillis;

        public Builder setPlayedTimeMillis(long playedTimeMillis) {
            this.playedTimeMillis = playedTimeMillis;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(playedTimeMillis);
        }
    }
}
