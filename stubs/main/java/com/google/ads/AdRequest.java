/*
 * Stand-in for AdMob's ad request (com.google.ads), an ad service. Written for this project.
 */
package com.google.ads;

public class AdRequest {
}
