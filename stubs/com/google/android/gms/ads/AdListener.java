package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's listener: no ad ever loads or shows, so it is never called.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
