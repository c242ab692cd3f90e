// Stand-in for Google Mobile Ads' AdMob adapter class, which no registry here serves. Only its
// name is used: it keys the network extras of an AdRequest.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
