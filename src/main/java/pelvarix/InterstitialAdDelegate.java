/*
 * Prepares an interstitial when its ad arrives and hands it to VponAdActivity on show.
 * onAdReceived loads the markup into a new web view and marks it ready. show runs only once per
 * received ad: it stores the view, registers this controller under the response's key, passes that
 * key to the activity and notifies the listener.
 */
package pelvarix;

import android.content.Context;
import android.content.Intent;

import com.evrerio.ads.ViewManager;
import com.evrerio.ads.VponAdActivity;

/**
 * Controller of an interstitial: prepares the ad page on receipt and shows it once in
 * VponAdActivity.
 */
public class InterstitialAdDelegate extends AbsAdnController {
    public BaseWebView webView;

    public InterstitialAdDelegate(Context context, String adUnitId) {
        super(context, adUnitId);
    }

    @Override
    public String getAdType() {
        return "mi";
    }

    @Override
    public void onAdReceived(AdResponse response) {
        super.onAdReceived(response);
        // Each received ad gets a new web view, replacing any earlier one that was never shown.
        webView = createAdWebView(getContext());
        webView.loadDataWithBaseURL(null, response.getAdMarkup(), "text/html", "utf-8", null);
        adReady = true;
        // Passes through the shared answer path of the superclass with no error code.
        onError(null);
    }

    public void show() {
        if (!adReady) {
            Logger.warn("InterstitialAdDelegate", "show called, but the ad is not ready");
            return;
        }
        // Cleared before showing, so a second show call only warns until another ad is received.
        adReady = false;
        ViewManager.setStoredView(webView);
        // The key sent in the intent below is the one registered here, which lets the activity
        // reach this controller and its stored view.
        registerController(adData.getControllerKey(), this);
        Intent intent = new Intent(getContext(), VponAdActivity.class);
        // NEW_TASK is needed because the context need not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("k3y_vp0n_controller_", adData.getControllerKey());
        getContext().startActivity(intent);
        if (adListener != null) {
            adListener.onAdOpened();
        }
    }
}
