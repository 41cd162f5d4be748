/*
 * Runs a banner's request, display and refresh cycle on the main thread. requestAd cancels any
 * pending refresh before passing to the superclass. onAdReceived builds the web view on the first
 * ad only, loads the markup, marks the ad ready and calls onError(null), so ads and failures share
 * one path that schedules the next refresh. scheduleRefresh posts the refresh only while the
 * controller is not destroyed and the stored params ask for auto refresh; pause and onDestroy
 * cancel it, and resume reschedules it.
 */
package pelvarix;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.evrerio.ads.BaseAdView;
import com.evrerio.ads.VponAdRequest;

/**
 * Controller of a banner: shows the ad page in a web view of the ad size inside the ad view, opens
 * the links the page follows, and with auto refresh loads a new ad every REFRESH_INTERVAL_MS.
 */
public class BannerAdDelegate extends AbsAdnController {
    public static final long REFRESH_INTERVAL_MS = 30000;
    public final BaseAdView container;
    /**
     * Bound to the main looper, so the refresh runs on the UI thread, where the web view is
     * touched.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public BaseWebView webView;
    public boolean destroyed;
    public final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            // Repeats the request with the params and callback kept from the last requestAd call.
            requestAd(requestParams, loadCallback);
        }
    };

    public BannerAdDelegate(BaseAdView view) {
        super(view.getContext(), view.adUnitId);
        container = view;
        adSize = view.adSize;
    }

    @Override
    public String getAdType() {
        return "mb";
    }

    @Override
    public void requestAd(AdRequestParams params, AdLoader.Callback callback) {
        // Cancels any pending refresh, so a manual request does not leave an older timer that
        // would fire a second request.
        handler.removeCallbacks(refresh);
        super.requestAd(params, callback);
    }

    @Override
    public void onAdReceived(AdResponse response) {
        super.onAdReceived(response);
        // Only the first ad creates the web view and clears the container; later ads load into the
        // same view.
        if (webView == null) {
            webView = createAdWebView(container.getContext());
            container.removeAllViews();
            container.addView(webView, new FrameLayout.LayoutParams(adSize.getWidthInPixels(container.getContext()),
                    adSize.getHeightInPixels(container.getContext())));
        }
        webView.loadDataWithBaseURL(null, response.getAdMarkup(), "text/html", "utf-8", null);
        adReady = true;
        // Passes through the shared answer path with no error code, which also schedules the next
        // refresh.
        onError(null);
    }

    /** Every answer, ad or error, starts the wait for the next refresh. */
    @Override
    public void onError(VponAdRequest.VponErrorCode errorCode) {
        super.onError(errorCode);
        scheduleRefresh();
    }

    public void scheduleRefresh() {
        // Removing before posting keeps at most one refresh pending, so the 30000 ms always count
        // from the latest answer or resume.
        handler.removeCallbacks(refresh);
        if (!destroyed && requestParams != null && requestParams.isAutoRefresh()) {
            handler.postDelayed(refresh, REFRESH_INTERVAL_MS);
        }
    }

    @Override
    public void resume() {
        super.resume();
        if (webView != null) {
            webView.onResume();
        }
        scheduleRefresh();
    }

    @Override
    public void pause() {
        super.pause();
        handler.removeCallbacks(refresh);
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // Set first, so any scheduleRefresh reached during or after teardown posts nothing.
        destroyed = true;
        handler.removeCallbacks(refresh);
        if (webView != null) {
            container.removeView(webView);
            webView.destroy();
            webView = null;
        }
        // The superclass is torn down last, after the web view has been removed and destroyed.
        super.onDestroy();
    }
}
