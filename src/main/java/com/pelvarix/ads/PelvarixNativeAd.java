package com.pelvarix.ads;

import android.content.Context;

import com.evrerio.ads.VponNativeAd;

/**
 * @deprecated use com.evrerio.ads.VponNativeAd, which this one loads through. Its fields are those
 * of VponNativeAd.NativeAdData; Image is NativeAdData's.
 */
@Deprecated
public class PelvarixNativeAd extends VponNativeAd.NativeAdData implements PelvarixAd {
    public final Context context;
    public final String adUnitId;
    public PelvarixAdListener listener;
    public VponNativeAd nativeAd;

    public PelvarixNativeAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    /** A copy of the other ad's data. */
    public PelvarixNativeAd(PelvarixNativeAd other) {
        this(other.context, other.adUnitId);
        listener = other.listener;
        nativeAd = other.nativeAd;
        title = other.title;
        body = other.body;
        socialContent = other.socialContent;
        callToAction = other.callToAction;
        coverUrl = other.coverUrl;
        coverImage = other.coverImage;
        icon = other.icon;
        rating = other.rating;
    }

    @Override
    public void setAdListener(PelvarixAdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd(PelvarixAdRequest request) {
        nativeAd = new VponNativeAd(context, adUnitId);
        nativeAd.setAdListener(WrapperUtil.toAdListener(this, listener));
        nativeAd.setNativeAdListener(WrapperUtil.toNativeAdListener(this, listener));
        nativeAd.loadAd(WrapperUtil.toVponAdRequest(request));
    }

    public Image getAdCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String url, int width, int height) {
        setCoverImage(width, height, url);
    }

    public Image getAdIcon() {
        return icon;
    }

    public void setIcon(String url, int width, int height) {
        setIcon(width, height, url);
    }
}
