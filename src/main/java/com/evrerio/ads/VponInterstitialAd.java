/*
 * Interstitial ad that is not a view. It registers VponAdActivity for the context, then gets an
 * InterstitialAdDelegate from AdFactory under the _vpon_ctrl_interstitial key. Loading and
 * listener calls go to that delegate, and show() asks AdFactory to present it.
 */
package com.evrerio.ads;

import android.content.Context;

import pelvarix.AdEventCallback;
import pelvarix.AdFactory;
import pelvarix.InterstitialAdDelegate;
import pelvarix.Logger;
import pelvarix.VponUtils;

public class VponInterstitialAd implements VponAd {
    public InterstitialAdDelegate adDelegate;

    public VponInterstitialAd(Context context, String adUnitId) {
        // Registration happens before the delegate is created, so the activity is already
        // registered once the delegate exists.
        VponUtils.registerActivity(context, VponAdActivity.class);
        adDelegate = AdFactory.create("_vpon_ctrl_interstitial", context, adUnitId);
    }

    public void show() {
        // Presentation goes through AdFactory rather than through the delegate directly.
        AdFactory.showInterstitial(adDelegate);
    }

    @Override
    public boolean isReady() {
        return adDelegate.isReady();
    }

    @Override
    public void loadAd(final VponAdRequest adRequest) {
        Logger.info("VponInterstitialAd", "loadAd invoked!!");
        // Passes the request's params object together with a new callback bound to the delegate.
        adDelegate.loadAd(adRequest.delegate, new AdEventCallback(adDelegate));
    }

    @Override
    public void setAdListener(VponAdListener listener) {
        Logger.info("VponInterstitialAd", "setAdListener invoked!!");
        adDelegate.setAdListener(listener);
    }

    @Override
    public void resume() {
        Logger.info("VponInterstitialAd", "resume invoked!!");
    }

    @Override
    public void pause() {
        Logger.info("VponInterstitialAd", "pause invoked!!");

    }

    @Override
    public void destroy() {
        Logger.info("VponInterstitialAd", "destroy invoked!!");
    }
}
