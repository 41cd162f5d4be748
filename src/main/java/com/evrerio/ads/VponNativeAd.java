package com.evrerio.ads;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import pelvarix.AdEventCallback;
import pelvarix.ExposureWebView;
import pelvarix.Logger;
import pelvarix.NativeAdController;

/**
 * A native ad: its data comes to the OnNativeAdLoadedListener, and the app binds its own layout
 * with attachView.
 */
public class VponNativeAd implements VponAd {
    public final NativeAdController controller;

    public VponNativeAd(Context context, String adUnitId) {
        controller = new NativeAdController(context, adUnitId);
    }

    @Override
    public boolean isReady() {
        return controller.isReady();
    }

    @Override
    public void loadAd(VponAdRequest adRequest) {
        controller.bindNativeAdData(adRequest.delegate, new AdEventCallback(controller), new NativeAdData());
    }

    @Override
    public void setAdListener(VponAdListener listener) {
        controller.setAdListener(listener);
    }

    public void setNativeAdListener(OnNativeAdLoadedListener listener) {
        controller.setNativeAdListener(listener);
    }

    /** Binds the app's ad layout: impressions are measured on it, and taps on it open the ad. */
    public void attachView(View view) {
        controller.attachView(view);
    }

    @Override
    public void resume() {
        controller.resumeVideo();
    }

    @Override
    public void pause() {
        controller.pauseVideo();
    }

    @Override
    public void destroy() {
        controller.onDestroy();
    }

    public String getCoverUrl(NativeAdData data) {
        return data.getCoverUrl();
    }

    public String getHtmlContent() {
        return controller.buildParamsJson();
    }

    public void addJavascriptInterface(ExposureWebView webView) {
        controller.attachPlayerListener(webView);
    }

    public void setVideoJsBridge(ExposureWebView webView) {
        controller.eventListener = webView;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAdData adData);
    }

    public interface ImageDownloadListener {
        void onDownloadFailed();

        void onDownloadSuccess(HashMap<String, Drawable> imagesDrawable);
    }

    /** Downloads the images of a key-to-URL map; all of them, or it fails. */
    public static class DownloadImagesTask extends AsyncTask<HashMap<String, String>, Void, HashMap<String, Drawable>> {
        public final ImageDownloadListener listener;

        public DownloadImagesTask(ImageDownloadListener listener) {
            this.listener = listener;
        }

        @SafeVarargs
        @Override
        protected final HashMap<String, Drawable> doInBackground(HashMap<String, String>... maps) {
            HashMap<String, Drawable> drawables = new HashMap<>();
            for (Map.Entry<String, String> entry : maps[0].entrySet()) {
                try (InputStream in = new URL(entry.getValue()).openStream()) {
                    Drawable drawable = Drawable.createFromStream(in, entry.getKey());
                    if (drawable == null) {
                        return null;
                    }
                    drawables.put(entry.getKey(), drawable);
                } catch (IOException e) {
                    Logger.warn("DownloadImagesTask", "download failed: " + entry.getValue());
                    return null;
                }
            }
            return drawables;
        }

        @Override
        protected void onPostExecute(HashMap<String, Drawable> drawables) {
            if (drawables == null) {
                listener.onDownloadFailed();
            } else {
                listener.onDownloadSuccess(drawables);
            }
        }
    }

    public static class NativeAdData {
        public String title, body, socialContent, callToAction, coverUrl;
        public Image icon, coverImage;
        public Rating rating;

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

        public String getCoverUrl() {
            return coverUrl;
        }

        public void setCoverUrl(String coverUrl) {
            this.coverUrl = coverUrl;
        }

        public Image getIcon() {
            return icon;
        }

        public void setIcon(int width, int height, String url) {
            icon = new Image(url, width, height);
        }

        public Image getCoverImage() {
            return coverImage;
        }

        public void setCoverImage(int width, int height, String url) {
            coverImage = new Image(url, width, height);
        }

        public Rating getRating() {
            return rating;
        }

        public void setRating(double scale, double value) {
            rating = new Rating(scale, value);
        }

        public static class Image {
            public final String url;
            public final int width, height;

            public Image(String url, int width, int height) {
                this.url = url;
                this.width = width;
                this.height = height;
            }

            public String getUrl() {
                return url;
            }

            public int getWidth() {
                return width;
            }

            public int getHeight() {
                return height;
            }
        }

        public static class Rating {
            public final double scale, value;

            public Rating(double scale, double value) {
                this.scale = scale;
                this.value = value;
            }

            public double getScale() {
                return scale;
            }

            public double getValue() {
                return value;
            }
        }
    }
}
