// Stand-in for Play Games Services v2 (com.google.android.gms.games), which no registry here serves.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    /** Nothing to set up: the stand-in's clients need no connection. */
    public static void initialize(Context context) {
    }
}
