// Stand-in for the Unity Ads SDK (com.unity3d.services.banners): why a banner failed to load. The
// stand-in's banners always load, so it makes none.
package com.unity3d.services.banners;

public class BannerErrorInfo {
}
