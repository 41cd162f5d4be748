/*
 * Frame layout that shows a native ad's media, choosing a renderer from the MIME type of the cover
 * URL. JPEG and PNG covers go to an ImageView filled by a background download, and GIF covers to a
 * WebView page wrapping the image. MP4 covers go to an ExposureWebView running an HTML template
 * with the ad's content, and anything else to a WebView loading the URL. setNativeAd fills the
 * fields, then loadMedia picks the renderer. Each loader clears the children first, so one
 * renderer shows at a time.
 */
package com.evrerio.ads;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvarix.ads.PelvarixNativeAd;

import java.util.Formatter;
import java.util.HashMap;

import pelvarix.ExposureWebView;
import pelvarix.HtmlTemplateProvider;
import pelvarix.Logger;
import pelvarix.VponUtils;

public class VponMediaView extends FrameLayout {
    /**
     * Shared by every child added here, so each child fills the frame.
     */
    public static final ViewGroup.LayoutParams MATCH_PARENT_LAYOUT_PARAMS =
            new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Set by loadVideoPlayer and read by loadMedia(VponNativeAd) to attach the ad's bridges.
     */
    public ExposureWebView videoWebView;
    public String coverUrl = null;
    public String callToAction = null;
    /**
     * Content substituted into the video template; it must be set before loadVideoPlayer runs.
     */
    public String htmlContent = null;

    public VponMediaView(Context context) {
        super(context);
        // Every constructor makes the view clickable and tags it VponMediaView, so clicks and tag
        // lookups work however it was created.
        setClickable(true);
        setTag("VponMediaView");

    }

    public VponMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setTag("VponMediaView");

    }

    public VponMediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setTag("VponMediaView");

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public VponMediaView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setClickable(true);
        setTag("VponMediaView");

    }

    public ExposureWebView getVideoWebView() {
        return this.videoWebView;
    }

    @Deprecated
    public void setNativeAd(PelvarixNativeAd nativeAd) {
        // The deprecated path takes the cover from the wrapper's cover image, then loads through
        // the wrapped VponNativeAd.
        this.coverUrl = nativeAd.getAdCoverImage().getUrl();
        loadMedia(nativeAd.nativeAd);
    }

    public void setNativeAd(VponNativeAd ad, VponNativeAd.NativeAdData data) {
        // The cover URL is resolved by the ad for this particular data item.
        this.coverUrl = ad.getCoverUrl(data);
        this.callToAction = data.getCallToAction();
        Logger.info("VponMediaView","coverUrl : "+this.coverUrl);
        Logger.info("VponMediaView","callToAction : "+this.callToAction);
        loadMedia(ad);
    }

    /** Loads the cover; a video player gets the ad's parameters and its bridges. */
    private void loadMedia(VponNativeAd ad) {
        // htmlContent is stored before loadMedia() because the video renderer reads it. The
        // bridges are attached only afterwards, since they go onto the player's web view.
        this.htmlContent = ad.getHtmlContent();
        loadMedia();
        if (this.videoWebView != null){
            ad.addJavascriptInterface(this.videoWebView);
            ad.setVideoJsBridge(this.videoWebView);
        }
    }

    public final void loadMedia() {
        // With no cover URL, nothing is rendered and the existing children stay in place.
        if ((this.coverUrl == null) || (this.coverUrl.isEmpty())) {
            Logger.warn("VponMediaView","throws exception???");
            return;
        }
        String mimeType = VponUtils.getMimeType(this.coverUrl);
        Logger.info("VponMediaView", "mimeType : "+mimeType);
        // Any type not listed here is loaded as a web page.
        switch(mimeType) {
            case "image/jpeg":
            case "image/png":
                loadImage();
                break;
            case "image/gif":
                loadGifWebView();
                break;
            case "video/mp4":
                loadVideoPlayer();
                break;
            default:
                loadWebPage();
        }

    }

    public final void loadImage() {
        removeAllViews();
        final ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setLayoutParams(MATCH_PARENT_LAYOUT_PARAMS);
        // The cover URL goes under _Key_cover, the same key the success callback reads back from
        // the downloaded drawables.
        final HashMap imagesURL = new HashMap();
        imagesURL.put("_Key_cover", this.coverUrl);
        addView(imageView);
        // The ImageView is added before the download starts, so the slot is laid out at once. On
        // failure it stays empty and only a warning is logged.
        AsyncTask task = new VponNativeAd.DownloadImagesTask(new VponNativeAd.ImageDownloadListener() {
            @Override
            public void onDownloadFailed() {
                Logger.warn("VponMediaView","downloadImage failed");
            }

            @Override
            public void onDownloadSuccess(HashMap<String, Drawable> imagesDrawable) {
                Logger.info("VponMediaView", "onDownloadSuccess invoked!!");
                imageView.setImageDrawable(imagesDrawable.get("_Key_cover"));
            }
        });
        // Starts the download with a one-element array holding the URL map.
        task.execute(new HashMap[] { imagesURL });
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public final void loadGifWebView() {
        removeAllViews();
        WebView webView = new WebView(getContext());
        // The WebView does not take taps, so the click layer added after it handles them.
        webView.setClickable(false);
        webView.setLongClickable(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setLayoutParams(MATCH_PARENT_LAYOUT_PARAMS);
        Uri uri = Uri.parse(this.coverUrl);
        // The URL is HTML-escaped before it goes into the src attribute. The style stretches the
        // image over the full viewport with no margins or scrolling.
        String html = new Formatter().format("<!DOCTYPE html> <html><head><meta charset='UTF-8'><meta name='viewport' content='width=device-width, initial-scale=1.0'><meta http-equiv='X-UA-Compatible' content='ie=edge'><style>body {margin: 0;padding: 0;position: relative;overflow: hidden;}img{width: 100vw;height: 100vh;}</style></head><body><image src='%1$s'/></body></html>", new Object[] { TextUtils.htmlEncode(this.coverUrl) }).toString();
        // The base URL is the cover's scheme and authority, so the inline page loads with the
        // image's origin.
        String baseUrl = uri.getScheme() + "://" +uri.getAuthority();
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8",null);
        addView(webView);
        // transparent layer on top that forwards clicks to this view
        FrameLayout clickLayer = new FrameLayout(getContext());
        clickLayer.setLayoutParams(MATCH_PARENT_LAYOUT_PARAMS);
        clickLayer.setTag("MEDIAVIEW_WEBVIEW_CLICK");
        clickLayer.setClickable(true);
        clickLayer.setOnClickListener(new OnClickListener() {
           public void onClick(View view) {
               Logger.debug("VponMediaView", "onclick(" + view.getTag() + ") invoked!!");
               VponMediaView.this.performClick();
           }
        });
        // Added last, so it is drawn above the WebView and receives touches first; taps become
        // clicks on this media view.
        addView(clickLayer);
    }

    public final void loadWebPage() {
        removeAllViews();
        WebView webView = new WebView(getContext());
        webView.setClickable(false);
        webView.setLongClickable(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setLayoutParams(MATCH_PARENT_LAYOUT_PARAMS);
        webView.setWebViewClient(new WebViewClient());
        // Clears this view's background so only the page shows.
        setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = webView.getSettings();
        if (settings != null)
            settings.setJavaScriptEnabled(true);
        // Loads the cover URL as the page itself. JavaScript is on, and the default client keeps
        // navigation inside this WebView.
        webView.loadUrl(this.coverUrl);
        webView.setTag("webview");
        addView(webView);
        // Same transparent click layer as the GIF renderer, turning taps on the page into clicks
        // on this view.
        FrameLayout clickLayer = new FrameLayout(getContext());
        clickLayer.setLayoutParams(MATCH_PARENT_LAYOUT_PARAMS);
        clickLayer.setTag("MEDIAVIEW_WEBVIEW_CLICK");
        clickLayer.setClickable(true);
        clickLayer.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                Logger.debug("VponMediaView", "onclick(" + view.getTag() + ") invoked!!");
                VponMediaView.this.performClick();
            }
        });
        addView(clickLayer);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    public final void loadVideoPlayer() {
        removeAllViews();
        // Kept in a field so loadMedia(VponNativeAd) can attach the ad's JavaScript bridges
        // afterwards.
        this.videoWebView = new ExposureWebView(getContext());
        videoWebView.setVerticalScrollBarEnabled(false);
        videoWebView.setLayoutParams(MATCH_PARENT_LAYOUT_PARAMS);
        setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = videoWebView.getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportZoom(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            // Lets playback start without a user tap.
            settings.setMediaPlaybackRequiresUserGesture(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccessFromFileURLs(false);
            settings.setAllowUniversalAccessFromFileURLs(false);
            settings.setAllowFileAccess(false);
            settings.setAllowContentAccess(false);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            settings.setGeolocationEnabled(true);
            settings.setAppCacheEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setBlockNetworkImage(true);
        }

        String finalHtml = new HtmlTemplateProvider(getContext()).getTemplate();
        // The template's REPLACE_MACRO_CONTENT placeholder is replaced by the ad's htmlContent.
        // With a null base URL the page loads as about:blank.
        finalHtml = finalHtml.replace("REPLACE_MACRO_CONTENT",htmlContent);
        videoWebView.loadDataWithBaseURL(null, finalHtml,"text/html", "utf-8",null);
        videoWebView.setTag("webview");
        addView(videoWebView);
    }
}
