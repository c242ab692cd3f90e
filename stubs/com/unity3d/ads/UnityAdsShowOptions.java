// Stand-in for the Unity Ads SDK (com.unity3d.ads): the options of a show, none of which is set.
package com.unity3d.ads;

public class UnityAdsShowOptions {
}
