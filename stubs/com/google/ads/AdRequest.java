/*
 * Stand-in for the old AdMob SDK's com.google.ads.AdRequest, which no registry here serves: a
 * request carries nothing, as no ad server is asked.
 */
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }
}
