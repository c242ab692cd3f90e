/*
 * Declares banner ad operations: creation from a unit id with preload and show flags, show and
 * hide, and FrameLayout placement.
 */
package jp.lannero.lib.model.interfaces;

import android.widget.FrameLayout;

public interface BannerAdInterface {
    void createBannerAd(String unitId, boolean preload, boolean show);
    void showBannerAd();
    void hideBannerAd();
    FrameLayout.LayoutParams getBannerLayout();
    void setBannerLayout(FrameLayout.LayoutParams layout);
}
