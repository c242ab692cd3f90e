// Stand-in for Play Games Services v2 (com.google.android.gms.games): the player is signed out
// until the interactive signIn() succeeds, and stays signed in from then on.
package com.google.android.gms.games;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    private static final String KEY_SIGNED_IN = "signed_in";

    private final SharedPreferences store;

    GamesSignInClient(SharedPreferences store) {
        this.store = store;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(store.getBoolean(KEY_SIGNED_IN, false)));
    }

    public Task<AuthenticationResult> signIn() {
        store.edit().putBoolean(KEY_SIGNED_IN, true).apply();
        return isAuthenticated();
    }
}
