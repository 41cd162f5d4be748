/*
 * Hosts ad content in a full-size WebView and pushes video events into the page by evaluating
 * script against an _internal_video object. Exposure updates are converted from pixels to
 * density-independent units using the shared DeviceInfo metrics. Back-button and fullscreen events
 * become plain script calls. Each call is wrapped in a JavaScript try/catch that logs errors to
 * the console, and addBridge exposes a JavascriptBridge to the page as _vpon_android.
 */
package pelvarix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public final class ExposureWebView extends BaseWebView implements VideoEventBridge.ExposureListener {

    @SuppressLint("JavascriptInterface")
    public ExposureWebView(Context context) {
        super(context);
        setupWebView();

        setContentDescription("VponWebView");
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A scale of 0 leaves the initial zoom to the WebView's default.
        setInitialScale(0);
        setVerticalScrollBarEnabled(false);

        // Remote debugging is switched on only for debuggable builds on KitKat or later, and the
        // static call applies to every WebView in the process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            setWebContentsDebuggingEnabled(true);
        }
    }

    public void addBridge(VideoEventBridge videoEventBridge, BridgeConfig config) {
        addJavascriptInterface(new JavascriptBridge(videoEventBridge, config), "_vpon_android");
    }

    /**
     * Only visibleRect and videoViewBounds are sent. The third argument is always passed as
     * JavaScript null.
     */
    @Override
    public void onExposureChanged(double percentage, Rect visibleRect, Rect visibleRegionRect,
                                  Rect videoViewBounds) {
        Logger.info("VponWebView", "fireExposureChangeEvent(" + percentage
                + "/" + visibleRect.toShortString() + ") invoked!!");

        JSONObject visibleRectJson = new JSONObject(),
                videoViewBoundsJson = new JSONObject();
        try {
            // Density comes from the shared DeviceInfo; at density 3, a rect with left 300 and
            // width 900 pixels is sent as x 100 and width 300.
            DisplayMetrics displayMetrics = DeviceInfo.getInstance(getContext()).getDisplayMetrics();
            float density = displayMetrics.density;
            visibleRectJson.put("x", Math.round(visibleRect.left / density));
            visibleRectJson.put("y", Math.round(visibleRect.top / density));
            visibleRectJson.put("width", Math.round(visibleRect.width() / density));
            visibleRectJson.put("height", Math.round(visibleRect.height() / density));
            videoViewBoundsJson.put("x", Math.round(videoViewBounds.left / density));
            videoViewBoundsJson.put("y", Math.round(videoViewBounds.top / density));
            videoViewBoundsJson.put("width", Math.round(videoViewBounds.width() / density));
            videoViewBoundsJson.put("height", Math.round(videoViewBounds.height() / density));

            // Locale.US fixes the formatting locale, and the null argument prints as the literal
            // null, so half exposure produces onExposureChange(0.5,{...},null,{...}).
            String javaScriptString = String.format(Locale.US,
                    "javascript:try{_internal_video.onExposureChange(%1$s,%2$s,%3$s,%4$s);}catch(e){console.log(e);}",
                    String.valueOf(percentage), visibleRectJson.toString(), null,
                    videoViewBoundsJson.toString());

            Logger.info("VponWebView", "fireExposureChangeEvent javaScriptString : " + javaScriptString);
            Logger.debug("VponWebView", javaScriptString);
            this.evaluateScript(javaScriptString);

        } catch (JSONException ignored) {

        }
    }

    @Override
    public void onBackButtonClicked() {
        Logger.info("VponWebView", "fireBackButtonClicked");
        final String javaScriptString = "javascript:try{_internal_video.backBtnClk();}catch(e){console.log(e);}";
        evaluateScript(javaScriptString);
    }

    @Override
    public void onEnterFullScreen() {
        Logger.info("VponWebView", "fireEnterFullScreen");
        final String javaScriptString = "javascript:try{_internal_video.enterFullscreen();}catch(e){console.log(e);}";
        evaluateScript(javaScriptString);
    }
}
