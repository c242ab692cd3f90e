// Stand-in for Google Mobile Ads (com.google.android.gms.ads), which no registry here serves: the
// error that a failed load or show reports.
package com.google.android.gms.ads;

public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }
}
