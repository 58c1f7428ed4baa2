/*
 * Stand-in for the old AdMob SDK's com.google.ads.Ad, which no registry here serves: the ad a
 * listener is told about.
 */
package com.google.ads;

public interface Ad {
}
