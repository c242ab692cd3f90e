// Stand-in for Play In-App Review (com.google.android.play.core.review). The real library is served
// but binds only to the Play Store app, which no machine here has.
package com.google.android.play.core.review;

import android.content.Context;

public class ReviewManagerFactory {
    public static ReviewManager create(Context context) {
        return new ReviewManager();
    }
}
