package pelvarix;

import android.content.Context;

import com.evrerio.ads.VponBanner;
import com.evrerio.ads.VponInReadAd;

/**
 * Creates the controller behind each public ad class.
 */
public final class AdFactory {
    private AdFactory() {
    }

    public static BannerAdDelegate create(VponBanner banner) {
        return new BannerAdDelegate(banner);
    }

    public static InReadAdDelegate create(VponInReadAd inReadAd) {
        return new InReadAdDelegate(inReadAd);
    }

    public static InterstitialAdDelegate create(String controllerName, Context context, String adUnitId) {
        if (!"_vpon_ctrl_interstitial".equals(controllerName)) {
            throw new IllegalArgumentException("unknown controller " + controllerName);
        }
        return new InterstitialAdDelegate(context, adUnitId);
    }

    public static void showInterstitial(InterstitialAdDelegate delegate) {
        delegate.show();
    }
}
