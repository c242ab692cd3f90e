// Stand-in for the Unity Ads SDK (com.unity3d.services.banners), which no registry here serves: a
// banner view that shows no ad; each load reports loaded to its listener on the main thread.
package com.unity3d.services.banners;

import android.app.Activity;
import android.widget.FrameLayout;

import com.unity3d.ads.UnityAds;

public class BannerView extends FrameLayout {
    private IListener listener;

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /** A destroyed banner tells its listener nothing more. */
    public void destroy() {
        listener = null;
    }

    public void load() {
        UnityAds.runOnMainThread(() -> {
            if (listener != null)
                listener.onBannerLoaded(this);
        });
    }

    public interface IListener {
        void onBannerLoaded(BannerView bannerAdView);

        void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo);

        void onBannerShown(BannerView bannerAdView);

        void onBannerClick(BannerView bannerAdView);

        void onBannerLeftApplication(BannerView bannerAdView);
    }
}
