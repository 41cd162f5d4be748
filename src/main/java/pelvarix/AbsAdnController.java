package pelvarix;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponAdSize;
import com.evrerio.pojo.VponObstructView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Common part of the ad controllers: loading, the listener, visibility, impression, clicks and
 * the registry through which VponAdActivity finds the controller it shows.
 */
public abstract class AbsAdnController extends ContextHolder implements VideoEventBridge {
    public static final Map<String, AbsAdnController> controllers = new HashMap<>();

    public final String adUnitId;
    /** Size of the view ads; null for the others. */
    public VponAdSize adSize;
    public View adView;
    public AdResponse adData;
    public AdRequestParams requestParams;
    public AdLoader.Callback loadCallback;
    public ExposureTrackerBase exposureTracker;
    public boolean adReady, viewabilityEnabled, impressionSent;
    public double exposurePercent;
    public VponAdListener adListener;
    public VideoEventBridge.ExposureListener eventListener;
    public Activity activity;
    public List<VponObstructView> obstructViews = new ArrayList<>();
    public List<VponObstructView> friendlyObstructions = new ArrayList<>();
    public List<View> trackedViews = new ArrayList<>();

    public AbsAdnController(Context context, String adUnitId) {
        this.contextRef = new WeakReference<>(context);
        this.adUnitId = adUnitId;
    }

    /** The ad type code sent with the request. */
    public abstract String getAdType();

    public Context getContext() {
        return contextRef.get();
    }

    public void attachView(View view) {
        adView = view;
        trackedViews.clear();
        trackedViews.add(view);
    }

    public void enableVisibilityMonitor(boolean enabled) {
        if (exposureTracker == null) {
            return;
        }
        if (enabled) {
            exposureTracker.start();
        } else {
            exposureTracker.stop();
        }
    }

    public boolean hasContentUrl() {
        return requestParams != null && requestParams.getContentUrl() != null
                && !requestParams.getContentUrl().isEmpty();
    }

    /** The measurement session; only native ads have one. */
    public AdSession getSession() {
        return null;
    }

    public void requestAd(AdRequestParams params, AdLoader.Callback callback) {
        reset();
        requestParams = params;
        loadCallback = callback;
        friendlyObstructions = new ArrayList<>(params.getFriendlyObstructions());
        AdLoader.load(this, params, callback);
    }

    public void reset() {
        adReady = false;
        impressionSent = false;
        exposurePercent = 0;
    }

    /** Called on every exposure measurement; half of the ad on screen counts as seen. */
    public void onVisible() {
        if (exposurePercent >= 50 && !impressionSent) {
            onImpression();
        }
    }

    public void onImpression() {
        impressionSent = true;
        Logger.info("AbsAdnController", "impression of " + getAdType() + " ad " + adUnitId);
    }

    public void onClickAt(String x, String y) {
        Logger.debug("AbsAdnController", "click at (" + x + "," + y + ")");
    }

    public void onAdClicked() {
        Logger.info("AbsAdnController", "click on " + getAdType() + " ad " + adUnitId);
    }

    public void openLink(String url) {
        Context context = getContext();
        if (url == null || url.isEmpty() || context == null) {
            Logger.warn("AbsAdnController", "no link to open");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("AbsAdnController", "no app opens " + url, e);
            return;
        }
        if (adListener != null) {
            adListener.onAdLeftApplication();
        }
    }

    /** A web view for the ad page; the links the page follows open through openLink. */
    public BaseWebView createAdWebView(Context context) {
        BaseWebView webView = new BaseWebView(context);
        webView.setupWebView();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openLink(url);
                return true;
            }
        });
        return webView;
    }

    public static void registerController(String key, AbsAdnController controller) {
        synchronized (controllers) {
            controllers.put(key, controller);
        }
    }

    public static AbsAdnController getController(String key) {
        synchronized (controllers) {
            return key == null ? null : controllers.get(key);
        }
    }

    public void onClosed() {
        activity = null;
        if (adData != null) {
            synchronized (controllers) {
                controllers.remove(adData.getControllerKey());
            }
        }
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    public void onDestroy() {
        enableVisibilityMonitor(false);
        adListener = null;
    }

    @Override
    public boolean isReady() {
        return adReady;
    }

    @Override
    public void loadAd(AdRequestParams params, AdLoader.Callback callback) {
        requestAd(params, callback);
    }

    @Override
    public void setAdListener(VponAdListener listener) {
        adListener = listener;
    }

    @Override
    public void resume() {
        if (viewabilityEnabled) {
            enableVisibilityMonitor(true);
        }
    }

    @Override
    public void pause() {
        enableVisibilityMonitor(false);
    }

    @Override
    public void destroy() {
        onDestroy();
    }

    @Override
    public void onAdReceived(AdResponse response) {
        adData = response;
    }

    @Override
    public void onError(VponAdRequest.VponErrorCode errorCode) {
        if (adListener == null) {
            return;
        }
        if (errorCode == null) {
            adListener.onAdLoaded();
        } else {
            adListener.onAdFailedToLoad(errorCode.getErrorCode());
        }
    }
}
