package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponAdSize;
import com.evrerio.ads.VponBanner;
import com.evrerio.ads.VponInterstitialAd;
import com.evrerio.ads.VponMediaView;
import com.evrerio.ads.VponMobileAds;
import com.evrerio.ads.VponNativeAd;

import java.util.LinkedHashMap;
import java.util.Map;

/** An app screen with a banner, a native ad in a layout built in code, and an interstitial. */
public class ExampleActivity extends Activity {
    /** What each ad reported, by ad. */
    public final Map<String, String> reports = new LinkedHashMap<>();
    VponBanner banner;
    VponNativeAd nativeAd;
    VponInterstitialAd interstitial;

    class Reporter extends VponAdListener {
        final String ad;

        Reporter(String ad) {
            this.ad = ad;
        }

        @Override
        public void onAdLoaded() {
            reports.put(ad, "loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            reports.put(ad, "error " + errorCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VponMobileAds.initialize(this);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        setContentView(root);

        banner = new VponBanner(this, "example-banner", VponAdSize.BANNER);
        root.addView(banner);
        banner.setAdListener(new Reporter("banner"));
        banner.loadAd(new VponAdRequest.Builder().build());

        final LinearLayout nativeLayout = new LinearLayout(this);
        nativeLayout.setOrientation(LinearLayout.VERTICAL);
        final TextView title = new TextView(this);
        final VponMediaView mediaView = new VponMediaView(this);
        nativeLayout.addView(title);
        nativeLayout.addView(mediaView, LinearLayout.LayoutParams.MATCH_PARENT, 400);
        root.addView(nativeLayout);
        nativeAd = new VponNativeAd(this, "example-native");
        nativeAd.setAdListener(new Reporter("native"));
        nativeAd.setNativeAdListener(new VponNativeAd.OnNativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(VponNativeAd.NativeAdData data) {
                title.setText(data.getTitle());
                mediaView.setNativeAd(nativeAd, data);
                nativeAd.attachView(nativeLayout);
                reports.put("native title", data.getTitle());
            }
        });
        nativeAd.loadAd(new VponAdRequest.Builder().build());

        interstitial = new VponInterstitialAd(this, "example-interstitial");
        interstitial.setAdListener(new Reporter("interstitial") {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                interstitial.show();
            }

            @Override
            public void onAdOpened() {
                reports.put(ad, reports.get(ad) + ", shown");
            }
        });
        interstitial.loadAd(new VponAdRequest.Builder().build());
    }

    @Override
    protected void onDestroy() {
        banner.destroy();
        nativeAd.destroy();
        interstitial.destroy();
        super.onDestroy();
    }
}
