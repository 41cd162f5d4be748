package com.pelvarix.ads;

import android.content.Context;

import com.evrerio.ads.VponNativeAd;

/** @deprecated use com.evrerio.ads.VponNativeAd, which this one loads through. */
@Deprecated
public class PelvarixNativeAd implements PelvarixAd {
    public final Context context;
    public final String adUnitId;
    public PelvarixAdListener listener;
    public VponNativeAd nativeAd;
    public String title, body, socialContent, callToAction;
    public Image coverImage, icon;
    public double ratingScale, ratingValue;

    public PelvarixNativeAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
    }

    /** A copy of the other ad's data. */
    public PelvarixNativeAd(PelvarixNativeAd other) {
        this(other.context, other.adUnitId);
        listener = other.listener;
        title = other.title;
        body = other.body;
        socialContent = other.socialContent;
        callToAction = other.callToAction;
        coverImage = other.coverImage;
        icon = other.icon;
        ratingScale = other.ratingScale;
        ratingValue = other.ratingValue;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getSocialContent() {
        return socialContent;
    }

    public void setSocialContent(String socialContent) {
        this.socialContent = socialContent;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public Image getAdCoverImage() {
        return coverImage;
    }

    public void setCoverImage(String url, int width, int height) {
        coverImage = new Image(url, width, height);
    }

    public Image getAdIcon() {
        return icon;
    }

    public void setIcon(String url, int width, int height) {
        icon = new Image(url, width, height);
    }

    public double getRatingScale() {
        return ratingScale;
    }

    public double getRatingValue() {
        return ratingValue;
    }

    public void setRating(double scale, double value) {
        ratingScale = scale;
        ratingValue = value;
    }

    public static class Image extends VponNativeAd.NativeAdData.Image {
        public Image(String url, int width, int height) {
            super(url, width, height);
        }
    }
}
