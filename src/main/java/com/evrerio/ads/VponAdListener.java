package com.evrerio.ads;

/**
 * Ad events; override the ones you need.
 */
public abstract class VponAdListener {
    public void onAdLoaded() {
    }

    /** errorCode: a VponAdRequest.VponErrorCode's getErrorCode(). */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
