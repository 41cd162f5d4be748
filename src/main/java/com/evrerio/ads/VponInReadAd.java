/*
 * In-read ad view that always uses the IN_READ size and forwards loading, listener and lifecycle
 * calls to an InReadAdDelegate from AdFactory.
 */
package com.evrerio.ads;

import android.content.Context;

import pelvarix.AdFactory;
import pelvarix.InReadAdDelegate;
import pelvarix.InReadEventCallback;
import pelvarix.Logger;

public class VponInReadAd extends BaseAdView implements VponAd {
    public InReadAdDelegate adDelegate;

    public VponInReadAd(Context context, String adUnitId) {
        super(context);
        super.adUnitId = adUnitId;
        // Fixed size, whose pixel height getHeightInPixels derives from the screen width.
        super.adSize = VponAdSize.IN_READ;
        adDelegate = AdFactory.create(this);
        setContentDescription("VponInReadAd");
    }


    @Override
    public boolean isReady() {
        return adDelegate.isReady();
    }


    @Override
    public void loadAd(VponAdRequest adRequest) {
        // Each load gets a fresh InReadEventCallback tied to the delegate.
        adDelegate.loadAd(adRequest.delegate, new InReadEventCallback(adDelegate));
    }



    @Override
    public void setAdListener(VponAdListener listener) {
        Logger.info("VponInReadAd", "setAdListener invoked!!");
        adDelegate.setAdListener(listener);
    }



    @Override
    public void resume() {
        Logger.info("VponInReadAd", "resume invoked!!");
        adDelegate.resume();
    }

    @Override
    public void pause() {
        Logger.info("VponInReadAd", "pause invoked!!");
        adDelegate.pause();
    }

    @Override
    public void destroy() {
        Logger.info("VponInReadAd", "destroy invoked!!");
        adDelegate.destroy();
    }

    @Override
    public void onDetachedFromWindow() {
        // The superclass detach runs first. The delegate is then told the view has left the
        // window, separately from pause or destroy.
        super.onDetachedFromWindow();
        Logger.info("VponInReadAd", "onDetachedFromWindow(" + hashCode() + ") invoked!!");
        this.adDelegate.onDetached();
    }


}
