/*
 * Checks the Pelvarix wrapper classes against the ad server provided by the test base, which
 * serves markup stored per ad unit ID and records each request. The ad tests register markup, load
 * ads through the wrappers and wait for callbacks. They then compare the callback words gathered
 * by a shared Recorder as a single string, so both the order and the count of callbacks matter.
 * The last two tests call WrapperUtil directly to check how requests, sizes, error codes and
 * listeners are converted.
 */
package com.pelvarix.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;

import com.evrerio.ads.AdServerTestBase;
import com.evrerio.ads.VponAdListener;
import com.evrerio.ads.VponAdRequest;
import com.evrerio.ads.VponAdSize;
import com.evrerio.ads.VponMediaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import pelvarix.AdRequestParams;

/**
 * Robolectric provides the Android classes used here, such as Location, MimeTypeMap, ImageView and
 * the shadows of the media view's web view.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyWrapperTest extends AdServerTestBase {
    /** Records the legacy events as words. */
    static class Recorder implements PelvarixAdListener, PelvarixNativeAdsManager.Listener {
        /**
         * Each test reads this list through toString, so every callback appends exactly one word
         * in arrival order, and an extra or missing callback breaks the comparison.
         */
        final List<String> events = new ArrayList<>();

        public void onPelvarixReceiveAd(PelvarixAd ad) {
            events.add("received");
        }

        public void onPelvarixFailedToReceiveAd(PelvarixAd ad, PelvarixAdRequest.PelvarixErrorCode code) {
            // The error code is appended by its enum name, which gives strings like "failed
            // NO_FILL".
            events.add("failed " + code);
        }

        public void onPelvarixPresentScreen(PelvarixAd ad) {
            events.add("present");
        }

        public void onPelvarixDismissScreen(PelvarixAd ad) {
            events.add("dismiss");
        }

        public void onPelvarixLeaveApplication(PelvarixAd ad) {
            events.add("leave");
        }

        public void onPelvarixReceiveAds() {
            events.add("received ads");
        }

        public void onPelvarixFailedToReceiveAds(PelvarixAdRequest.PelvarixErrorCode code) {
            events.add("failed ads " + code);
        }
    }

    @Test
    public void managerLoadsAndCyclesTheAds() throws Exception {
        server.putAd("native-1", markup(fullAd("cover.jpg")));
        PelvarixNativeAdsManager manager = new PelvarixNativeAdsManager(app, "native-1", 5);
        Recorder recorder = new Recorder();
        manager.setListener(recorder);
        manager.loadAds(new PelvarixAdRequest());
        // The second load is made before the first answer arrives. The request count checked below
        // is one, so a repeated load must not send another ad request.
        manager.loadAds(new PelvarixAdRequest());
        await(() -> !recorder.events.isEmpty());
        assertEquals("[received ads]", recorder.events.toString());
        assertEquals(1, requestsTo(server.adPath).size());
        assertTrue(manager.isReady());
        PelvarixNativeAd first = manager.nextNativeAd();
        assertEquals("Title", first.getTitle());
        assertEquals("Install", first.getCallToAction());
        assertEquals(BASE + "/cover.jpg", first.getAdCoverImage().getUrl());
        assertEquals(64, first.getAdIcon().getWidth());
        assertEquals(4.5, first.getRating().getValue(), 0);
        // With a single ad in the pool, the next call returns a new object with the same content
        // rather than the same instance.
        PelvarixNativeAd copy = manager.nextNativeAd();
        assertNotSame(first, copy);
        assertEquals("Title", copy.getTitle());
        assertEquals(first.getAdCoverImage(), copy.getAdCoverImage());
        VponMediaView copyView = new VponMediaView(app);
        copyView.setNativeAd(copy);
        // The media view of the copy must show the same HTML content as the first ad, so copying
        // keeps the markup.
        assertEquals(first.nativeAd.getHtmlContent(), copyView.htmlContent);
        // This manager has no listener, so readiness is found by polling isReady.
        PelvarixNativeAdsManager polled = new PelvarixNativeAdsManager(app, "native-1", 1);
        polled.loadAds(new PelvarixAdRequest());
        await(polled::isReady);
        assertEquals("Title", polled.nextNativeAd().getTitle());

        // No markup is stored for "none", so the server answers 204, which reaches the listener as
        // NO_FILL. The manager then has no ad to return and nextNativeAd gives null.
        PelvarixNativeAdsManager empty = new PelvarixNativeAdsManager(app, "none", 1);
        Recorder noFill = new Recorder();
        empty.setListener(noFill);
        empty.loadAds(new PelvarixAdRequest());
        await(() -> !noFill.events.isEmpty());
        assertEquals("[failed ads NO_FILL]", noFill.events.toString());
        assertNull(empty.nextNativeAd());
    }

    @Test
    public void nativeAdReportsOnceAndShowsItsCover() throws Exception {
        server.putAd("native-1", markup(fullAd("cover.jpg")));
        // The cover is served as a JPEG file whose body is the test base's PNG bytes.
        server.putFile("/cover.jpg", "image/jpeg", PNG);
        PelvarixNativeAd ad = new PelvarixNativeAd(app, "native-1");
        Recorder recorder = new Recorder();
        ad.setAdListener(recorder);
        ad.loadAd(new PelvarixAdRequest());
        await(() -> !recorder.events.isEmpty());
        // The pause and the extra await leave time for a duplicate report to arrive before the
        // check that exactly one "received" was recorded.
        Thread.sleep(100);
        await(() -> true);
        assertEquals("[received]", recorder.events.toString());
        assertEquals("Body", ad.getBody());

        // Mapping "jpg" to an image type makes the media view show the cover in an ImageView, its
        // first child, which gets a drawable once the download finishes.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        VponMediaView mediaView = new VponMediaView(app);
        mediaView.setNativeAd(ad);
        ImageView image = (ImageView) mediaView.getChildAt(0);
        await(() -> image.getDrawable() != null);

        // With "mp4" mapped to a video type, the same media view loads the ad's HTML into its
        // video web view.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        // This markup has no rating field, so getRating returns null.
        server.putAd("no-rating", markup("title", "T", "icon_url", BASE + "/i.png", "cover_url", BASE + "/v.mp4"));
        PelvarixNativeAd video = new PelvarixNativeAd(app, "no-rating");
        video.setAdListener(recorder);
        video.loadAd(new PelvarixAdRequest());
        await(() -> recorder.events.size() == 2);
        assertNull(video.getRating());
        mediaView.setNativeAd(video);
        String page = shadowOf(mediaView.getVideoWebView()).getLastLoadDataWithBaseURL().data;
        // The page must contain the ad's HTML content and no unfilled "REPLACE_MACRO_CONTENT"
        // placeholder.
        assertTrue(page.contains(video.nativeAd.getHtmlContent()) && !page.contains("REPLACE_MACRO_CONTENT"));
        assertTrue(shadowOf(mediaView.getVideoWebView()).getJavascriptInterface("_vpon_android") != null);

        PelvarixNativeAd none = new PelvarixNativeAd(app, "none");
        none.setAdListener(recorder);
        none.loadAd(new PelvarixAdRequest());
        await(() -> recorder.events.size() == 3);
        // The recorder is shared by all three ads, so its events add up to two, three and then
        // four. Once the server stops, the same load fails with NETWORK_ERROR instead of NO_FILL.
        server.stop();
        none.loadAd(new PelvarixAdRequest());
        await(() -> recorder.events.size() == 4);
        assertEquals("[received, received, failed NO_FILL, failed NETWORK_ERROR]", recorder.events.toString());
    }

    @Test
    public void requestConversionsFollowTheGenderRules() {
        PelvarixAdRequest request = new PelvarixAdRequest();
        Date birthday = new Date(0);
        Location location = new Location("gps");
        request.setBirthday(birthday);
        request.setLocation(location);
        request.setAutoRefresh(true);
        request.setKeywords(Collections.singleton("news"));
        request.setTestDevices(Collections.singleton("device-1"));

        // When no gender is set, the Vpon request maps it to UNKNOWN while the legacy params map
        // it to UNSPECIFIED. The two conversions differ only in that case.
        VponAdRequest vpon = WrapperUtil.toVponAdRequest(request);
        assertEquals(VponAdRequest.Gender.UNKNOWN, vpon.getGender());
        assertEquals(birthday, vpon.getBirthday());
        assertEquals(location, vpon.getLocation());
        assertTrue(vpon.isAutoRefresh() && vpon.isTestDevice("device-1"));
        assertEquals(Collections.singleton("news"), vpon.getKeywords());
        AdRequestParams params = WrapperUtil.toLegacyRequest(request);
        assertEquals(VponAdRequest.Gender.UNSPECIFIED, params.getGender());
        assertEquals(Collections.singleton("device-1"), params.getTestDevices());

        request.setGender(PelvarixAdRequest.Gender.FEMALE);
        assertEquals(VponAdRequest.Gender.FEMALE, WrapperUtil.toVponAdRequest(request).getGender());
        assertEquals(VponAdRequest.Gender.FEMALE, WrapperUtil.toLegacyRequest(request).getGender());
        request.setGender(PelvarixAdRequest.Gender.MALE);
        assertEquals(VponAdRequest.Gender.MALE, WrapperUtil.toVponAdRequest(request).getGender());
        assertEquals(VponAdRequest.Gender.MALE, WrapperUtil.toLegacyRequest(request).getGender());
        // A null request converts to null.
        assertNull(WrapperUtil.toVponAdRequest(null));
    }

    @Test
    public void sizesAndErrorCodesMap() {
        assertEquals(VponAdSize.BANNER, WrapperUtil.convertAdSize(PelvarixAdSize.BANNER));
        assertEquals(VponAdSize.SMART_BANNER, WrapperUtil.convertAdSize(PelvarixAdSize.SMART_BANNER));
        assertEquals(VponAdSize.IAB_BANNER, WrapperUtil.convertAdSize(PelvarixAdSize.IAB_BANNER));
        assertEquals(VponAdSize.IAB_MRECT, WrapperUtil.convertAdSize(PelvarixAdSize.IAB_MRECT));
        assertEquals(VponAdSize.IAB_LEADERBOARD, WrapperUtil.convertAdSize(PelvarixAdSize.IAB_LEADERBOARD));

        Recorder recorder = new Recorder();
        // The anonymous ad has empty methods and only acts as the ad passed to the listener
        // callbacks.
        PelvarixAd plain = new PelvarixAd() {
            public void setAdListener(PelvarixAdListener listener) {
            }

            public void loadAd(PelvarixAdRequest request) {
            }
        };
        VponAdListener listener = WrapperUtil.toAdListener(plain, recorder);
        // The expected string maps codes 0 to 3 to INTERNAL_ERROR, INVALID_REQUEST, NETWORK_ERROR
        // and NO_FILL, and code 99 to EXCEED_ENDURANCE. The unlisted code 42 falls back to
        // NO_FILL.
        for (int code : new int[]{0, 1, 2, 3, 99, 42}) {
            listener.onAdFailedToLoad(code);
        }
        listener.onAdLoaded();
        listener.onAdOpened();
        listener.onAdClosed();
        listener.onAdLeftApplication();
        // The expected list holds only one "received", so this loaded callback, built for a native
        // ad, must add no event.
        WrapperUtil.toAdListener(new PelvarixNativeAd(app, "x"), recorder).onAdLoaded();
        assertEquals("[failed INTERNAL_ERROR, failed INVALID_REQUEST, failed NETWORK_ERROR, failed NO_FILL, "
                + "failed EXCEED_ENDURANCE, failed NO_FILL, received, present, dismiss, leave]", recorder.events.toString());
        // A null listener, or a null native ad, makes the converters return null instead of a
        // wrapper.
        assertNull(WrapperUtil.toAdListener(plain, null));
        assertNull(WrapperUtil.toNativeAdListener(null, recorder));
    }
}
