package jp.lannero.lib.model.interfaces;

import android.widget.FrameLayout;

/**
 * Implementations receive layout as FrameLayout parameters, readable and replaceable through this
 * pair.
 */
public interface BannerAdInterface {
    void createBannerAd(String bannerId, boolean productionMode, boolean bottom);
    void showBannerAd();
    void hideBannerAd();
    FrameLayout.LayoutParams getBannerLayout();
    void setBannerLayout(FrameLayout.LayoutParams projection);
}
