package pelvarix;

import com.evrerio.ads.VponInReadAd;

/**
 * Controller of an in-read ad: a banner of VponAdSize.IN_READ that stops when its view leaves the
 * window.
 */
public class InReadAdDelegate extends BannerAdDelegate {
    public InReadAdDelegate(VponInReadAd view) {
        super(view);
    }

    @Override
    public String getAdType() {
        return "ir";
    }

    /** Stops monitoring, the refresh timer and the page. */
    public void onDetached() {
        // Same as pause: the refresh timer is cancelled and the web view paused. resume restarts
        // both.
        pause();
    }
}
