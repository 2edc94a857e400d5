/*
 * Stand-in for the AdMob SDK's com.google.ads.AdRequest, which no registry serves.
 */
package com.google.ads;

public class AdRequest {
}
