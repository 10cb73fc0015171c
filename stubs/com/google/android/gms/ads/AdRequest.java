package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's request (no registry serves it): an ad service is not rebuilt, so a
 * request carries nothing and no ad ever loads.
 */
public class AdRequest {
}
