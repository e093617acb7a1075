/*
 * Stand-in for AdMob's interstitial ad (com.google.ads), an ad service: the app only stores one.
 * Written for this project.
 */
package com.google.ads;

public class InterstitialAd {
}
