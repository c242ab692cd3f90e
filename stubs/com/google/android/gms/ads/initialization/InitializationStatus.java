// Stand-in for Google Mobile Ads (com.google.android.gms.ads.initialization): the SDK's state
// after initialize.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
