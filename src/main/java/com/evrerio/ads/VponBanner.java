/*
 * Banner ad view that hands loading, listener and lifecycle calls to a VideoEventBridge made by
 * AdFactory for this view. Banners created in code take their unit id and size as arguments; the
 * deprecated constructor first converts a PelvarixAdSize. The layout constructor relies on
 * BaseAdView having set adSize from the attributes. In layout-editor preview no bridge is made,
 * and a text placeholder sized to adSize is shown instead.
 */
package com.evrerio.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.pelvarix.ads.PelvarixAdSize;
import com.pelvarix.ads.WrapperUtil;

import pelvarix.AdEventCallback;
import pelvarix.AdFactory;
import pelvarix.Logger;
import pelvarix.VideoEventBridge;

public class VponBanner extends BaseAdView implements VponAd {
    public VideoEventBridge adDelegate;

    /** @deprecated */
    @Deprecated
    public VponBanner(Context context, String adUnitId, PelvarixAdSize size) {
        super(context);
        super.adUnitId = adUnitId;
        // The size is in place before AdFactory.create is given this view.
        super.adSize = WrapperUtil.convertAdSize(size);
        this.adDelegate = AdFactory.create(this);
        this.setContentDescription("VponBanner");
    }

    public VponBanner(Context context, String adUnitId, VponAdSize adSize) {
        super(context);
        super.adSize = adSize;
        super.adUnitId = adUnitId;
        this.adDelegate = AdFactory.create(this);
        this.setContentDescription("VponBanner");
    }

    public VponBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (this.isInEditMode()) {
            this.addBrandingView(context);
        } else {
            // Outside preview a size is required; throwing here stops a banner with no size from
            // getting an ad delegate.
            if (super.adSize == null) {
                throw new IllegalArgumentException("not a valid VponAdSize argument...");
            }
            this.adDelegate = AdFactory.create(this);

        }
        this.setContentDescription("VponBanner");
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Logger.debug("VponBanner", "onLayout(" + changed + "/" + left + "/" + top + "/" + right + "/" + bottom + ")");
        super.onLayout(changed, left, top, right, bottom);
        // Every child is stretched to this view's full bounds in local coordinates, whatever size
        // it asked for.
        for (int i = 0; i < this.getChildCount(); ++i) {
            this.getChildAt(i).layout(0, 0, right - left, bottom - top);
        }

    }

    @Override
    public boolean isReady() {
        return adDelegate.isReady();
    }

    @Override
    public void loadAd(VponAdRequest adRequest) {
        Logger.info("VponBanner", "###loadAd invoked!!");
        // Each load gets a new callback bound to the bridge, and the request's params object is
        // passed rather than the request itself.
        adDelegate.loadAd(adRequest.delegate, new AdEventCallback(adDelegate));
    }

    @Override
    public void setAdListener(VponAdListener listener) {
        Logger.info("VponBanner", "setAdListener invoked!!");
        adDelegate.setAdListener(listener);
    }

    @Override
    public void resume() {
        Logger.info("VponBanner", "resume invoked!!");
        adDelegate.resume();
    }

    @Override
    public void pause() {
        Logger.info("VponBanner", "pause invoked!!");
        adDelegate.pause();
    }

    @Override
    public void destroy() {
        Logger.info("VponBanner", "destroy invoked!!");
        adDelegate.destroy();
    }


    public final void addBrandingView(Context context) {
        TextView brandingView = new TextView(context);
        brandingView.setText(this.getResources().getString(R.string.vpon_branding_template));
        brandingView.setTextColor(Color.DKGRAY);
        brandingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        brandingView.setGravity(Gravity.CENTER);
        // Placeholder size is adSize converted for the current display, so preview shows the slot
        // at its pixel size.
        this.addView(brandingView, super.adSize.getWidthInPixels(context), super.adSize.getHeightInPixels(context));
    }
}
