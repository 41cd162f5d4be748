/*
 * Covers the view-based ads and the request plumbing they share: advertising ID caching in
 * DeviceInfo, the query the SDK sends to the ad server, banners built from code, XML and legacy
 * sizes, failure codes, link handling, auto refresh across pause, resume and destroy, in-read
 * sizing, and the interstitial's one-time show through VponAdActivity. Each load goes through the
 * local load helper, which waits until the listener has recorded an event. Later tests call the
 * status mapping, the DeviceInfo helpers and the VponAdSize pixel rules directly, under fixed
 * screen qualifiers so that the pixel values are exact.
 */
package com.evrerio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelvarix.ads.PelvarixAdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.URI;
import java.time.Duration;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.Locale;

import pelvarix.AdLoader;
import pelvarix.BannerAdDelegate;
import pelvarix.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class ViewAdsTest extends AdServerTestBase {
    private static final String PAGE = "<html><body><a href='https://example.com/landing'>ad</a></body></html>";

    private RecordingListener load(VponAd ad, VponAdRequest request) throws Exception {
        RecordingListener listener = new RecordingListener();
        ad.setAdListener(listener);
        ad.loadAd(request);
        // A wait on any first event covers both success and failure, so callers check which event
        // it was.
        await(() -> !listener.events.isEmpty());
        return listener;
    }

    private static WebView pageOf(ViewGroup view) {
        return (WebView) view.getChildAt(0);
    }

    private static void idleFor(long millis) {
        // The main looper's clock is advanced so that delayed posts such as the refresh timer run
        // without the test waiting in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void initializeFetchesAndKeepsTheAdvertisingId() throws Exception {
        // The preference is written before DeviceInfo is first created, so the new instance starts
        // with limited tracking and an empty advertising ID.
        app.getSharedPreferences("device_ad_settings", 0).edit().putBoolean("limit_ad_tracking", true).commit();
        DeviceInfo device = DeviceInfo.getInstance(app);
        assertTrue(device.isAdTrackingLimited());
        assertEquals("", device.getAdvertisingId());

        VponMobileAds.initialize(app);
        // initialize is expected to fetch the advertising information in the background and store
        // the ID under "id" in the same preferences.
        await(() -> device.adIdProvider.hasAdInfo());
        String id = app.getSharedPreferences("device_ad_settings", 0).getString("id", null);
        assertEquals(id, device.getAdvertisingId());
        assertTrue(device.isAdTrackingLimited());

        DeviceInfo.instance = null;
        // A fresh instance is expected to read the stored ID back without fetching again.
        assertEquals(id, DeviceInfo.getInstance(app).getAdvertisingId());

        DeviceInfo.instance = null;
        DeviceInfo fromActivity = DeviceInfo.getInstance(Robolectric.buildActivity(Activity.class).get());
        // Even when built from an Activity, the system services are expected to be the
        // application's, so the singleton does not hold on to the activity.
        assertSame(app.getSystemService(Context.WINDOW_SERVICE), fromActivity.windowManager);
        assertSame(app.getSystemService(Context.TELEPHONY_SERVICE), fromActivity.telephonyManager);
        assertSame(app.getSystemService(Context.ACCOUNT_SERVICE), fromActivity.mAccountManager);
    }

    @Test
    public void requestCarriesTargetingDeviceAndAdValues() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(25.5);
        location.setLongitude(121.25);
        // The birthday month is 0, which GregorianCalendar treats as January, so the request is
        // expected to carry 1990-01-02.
        VponAdRequest request = new VponAdRequest.Builder()
                .setGender(VponAdRequest.Gender.FEMALE)
                .setBirthday(new GregorianCalendar(1990, 0, 2).getTime())
                .setLocation(location)
                .addKeyword("news")
                .addKeyword("sport")
                .addTestDevice("device-1")
                .setContentUrl("https://example.com/article")
                .addContentData("section", "tech")
                .setMaxAdContentRating("G")
                .tagForChildDirectedTreatment(1)
                .setTagForUnderAgeOfConsent(0)
                .setAutoRefresh(true)
                .build();
        load(new VponBanner(app, "banner-q", VponAdSize.IAB_MRECT), request);

        URI uri = requestsTo(server.adPath).get(0);
        DeviceInfo device = DeviceInfo.getInstance(app);
        // The expected values include gender FEMALE sent as "1", keywords joined by commas,
        // content data as a JSON object, and IAB_MRECT sent as size "300x250_mb" with ad_type
        // "mb".
        String[][] expected = {
                {"ad_unit_id", "banner-q"}, {"ad_type", "mb"}, {"size", "300x250_mb"},
                {"sdk_version", VponAdRequest.VERSION}, {"gender", "1"}, {"birthday", "1990-01-02"},
                {"lat", "25.5"}, {"lng", "121.25"}, {"keywords", "news,sport"}, {"test_devices", "device-1"},
                {"content_url", "https://example.com/article"}, {"content_data", "{\"section\":\"tech\"}"},
                {"max_ad_content_rating", "G"}, {"tag_for_child_directed_treatment", "1"},
                {"tag_for_under_age_of_consent", "0"}, {"auto_refresh", "true"},
                {"locale", Locale.getDefault().toString()}, {"os_version", "35"},
                {"package", app.getPackageName()}, {"app_key", device.getAppKey()},
                {"screen_w", String.valueOf(device.getScreenSize().x)}, {"rotation", "v"},
                {"limit_ad_tracking", "true"}, {"android_id_md5", device.getAndroidIdMd5()},
                {"network_type", device.getNetworkType()}, {"camera", String.valueOf(device.hasCamera())},
        };
        for (String[] pair : expected) {
            // The key is passed as the assertion message, so a failure names the parameter that
            // differs.
            assertEquals(pair[0], pair[1], param(uri, pair[0]));
        }
    }

    @Test
    public void bannerShowsTheMarkupAtItsPixelSize() throws Exception {
        server.putAd("banner-1", PAGE);
        VponBanner banner = new VponBanner(app, "banner-1", VponAdSize.BANNER);
        assertEquals("[loaded]", load(banner, new VponAdRequest.Builder().build()).events.toString());
        assertTrue(banner.isReady());
        WebView page = pageOf(banner);
        assertEquals(PAGE, shadowOf(page).getLastLoadDataWithBaseURL().data);
        float density = app.getResources().getDisplayMetrics().density;
        // The size in dp is multiplied by the screen density and cut to an int; at density 3, 320
        // by 50 becomes 960 by 150.
        assertEquals((int) (320 * density), page.getLayoutParams().width);
        assertEquals((int) (50 * density), page.getLayoutParams().height);
    }

    @Test
    public void bannerFromXmlAndFromTheLegacySize() throws Exception {
        server.putAd("banner-x", PAGE);
        VponBanner fromXml = new VponBanner(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adUnitId, "banner-x").addAttribute(R.attr.adSize, "IAB_MRECT").build());
        // The adSize attribute is parsed by its constant name.
        assertEquals(VponAdSize.IAB_MRECT, fromXml.adSize);
        assertEquals("[loaded]", load(fromXml, new VponAdRequest.Builder().build()).events.toString());

        // Building from XML is expected to throw when adSize is missing and also when it is
        // AUTO_HEIGHT.
        assertThrows(IllegalArgumentException.class, () -> new VponBanner(app,
                Robolectric.buildAttributeSet().addAttribute(R.attr.adUnitId, "banner-x").build()));
        assertThrows(IllegalArgumentException.class, () -> new VponBanner(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.adUnitId, "banner-x").addAttribute(R.attr.adSize, "AUTO_HEIGHT").build()));

        // An ad size given in the legacy size class is expected to become the matching VponAdSize.
        VponBanner legacy = new VponBanner(app, "banner-x", PelvarixAdSize.IAB_LEADERBOARD);
        assertEquals(VponAdSize.IAB_LEADERBOARD, legacy.adSize);
        assertEquals("[loaded]", load(legacy, new VponAdRequest.Builder().build()).events.toString());
    }

    @Test
    public void bannerReportsNoFillAndNetworkError() throws Exception {
        VponBanner banner = new VponBanner(app, "unknown", VponAdSize.BANNER);
        // A unit the server does not know is expected to give error code 3, and the banner is not
        // ready afterwards.
        assertEquals("[failed 3]", load(banner, new VponAdRequest.Builder().build()).events.toString());
        assertFalse(banner.isReady());
        server.stop();
        // Once the server is stopped, the same load is expected to give error code 2.
        assertEquals("[failed 2]", load(banner, new VponAdRequest.Builder().build()).events.toString());
    }

    @Test
    public void bannerLinkOpensTheBrowserAndLeavesTheApp() throws Exception {
        server.putAd("banner-1", PAGE);
        VponBanner banner = new VponBanner(app, "banner-1", VponAdSize.BANNER);
        RecordingListener listener = load(banner, new VponAdRequest.Builder().build());
        WebView page = pageOf(banner);
        // Returning true shows that the WebView does not load the link itself; instead the SDK
        // starts a view intent and reports "left".
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/landing"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://example.com/landing", intent.getDataString());
        assertEquals("[loaded, left]", listener.events.toString());
    }

    @Test
    public void autoRefreshFollowsPauseResumeAndDestroy() throws Exception {
        server.putAd("banner-1", PAGE);
        VponBanner banner = new VponBanner(app, "banner-1", VponAdSize.BANNER);
        RecordingListener listener = load(banner, new VponAdRequest.Builder().setAutoRefresh(true).build());
        // One refresh interval on the looper clock is expected to trigger a second load, seen as a
        // second event.
        idleFor(BannerAdDelegate.REFRESH_INTERVAL_MS);
        await(() -> listener.events.size() == 2);

        banner.pause();
        assertTrue(shadowOf(pageOf(banner)).wasOnPauseCalled());
        // While paused, three intervals pass with no refresh; after resume, one interval brings
        // exactly the third event.
        idleFor(3 * BannerAdDelegate.REFRESH_INTERVAL_MS);
        banner.resume();
        idleFor(BannerAdDelegate.REFRESH_INTERVAL_MS);
        await(() -> listener.events.size() == 3);

        banner.destroy();
        idleFor(3 * BannerAdDelegate.REFRESH_INTERVAL_MS);
        // The 200 ms sleep gives any stray request time to reach the server before the test
        // asserts that only 3 arrived.
        Thread.sleep(200);
        assertEquals(3, requestsTo(server.adPath).size());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void inReadAdShowsAtInReadSizeAndStopsWhenDetached() throws Exception {
        server.putAd("inread-1", PAGE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VponInReadAd inRead = new VponInReadAd(activity, "inread-1");
        activity.setContentView(inRead);
        RecordingListener listener = load(inRead, new VponAdRequest.Builder().setAutoRefresh(true).build());
        assertEquals("[loaded]", listener.events.toString());
        assertEquals("ir", param(requestsTo(server.adPath).get(0), "ad_type"));
        int width = app.getResources().getDisplayMetrics().widthPixels;
        View page = pageOf(inRead);
        assertEquals(width, page.getLayoutParams().width);
        // The in-read height is the full width times 0.609375 and is rounded; a 1080 px width
        // gives 658.125, which rounds to 658.
        assertEquals(Math.round(width * 0.609375), page.getLayoutParams().height);

        ((ViewGroup) inRead.getParent()).removeView(inRead);
        // Removing the ad from its parent is expected to pause the page and stop auto refresh, so
        // that only the first request is made.
        assertTrue(shadowOf((WebView) page).wasOnPauseCalled());
        idleFor(3 * BannerAdDelegate.REFRESH_INTERVAL_MS);
        Thread.sleep(200);
        assertEquals(1, requestsTo(server.adPath).size());
    }

    @Test
    public void interstitialShowsOnceInTheAdActivity() throws Exception {
        server.putAd("inter-1", PAGE);
        VponInterstitialAd interstitial = new VponInterstitialAd(app, "inter-1");
        interstitial.show();
        // show before any load is expected to start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        RecordingListener listener = load(interstitial, new VponAdRequest.Builder().build());
        assertTrue(interstitial.isReady());
        interstitial.show();
        // show is expected to use up the loaded ad, so isReady becomes false and "opened" is
        // reported.
        assertFalse(interstitial.isReady());
        assertEquals("[loaded, opened]", listener.events.toString());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(VponAdActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<VponAdActivity> controller = Robolectric.buildActivity(VponAdActivity.class, intent).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        assertEquals(PAGE, shadowOf(pageOf(content)).getLastLoadDataWithBaseURL().data);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // "closed" is expected once the ad activity has been finished with back and destroyed.
        assertEquals("[loaded, opened, closed]", listener.events.toString());

        interstitial.show();
        // A second show is expected to do nothing until another load.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void replyStatusMapsToErrorCodes() {
        // Status 200 maps to null, which onError treats as ready; 400 and 404 both mean an invalid
        // request, and statuses outside the listed ones, such as 302, count as internal errors.
        assertNull(AdLoader.toErrorCode(200));
        assertEquals(VponAdRequest.VponErrorCode.NO_FILL, AdLoader.toErrorCode(204));
        assertEquals(VponAdRequest.VponErrorCode.EXCEED_ENDURANCE, AdLoader.toErrorCode(429));
        assertEquals(VponAdRequest.VponErrorCode.INVALID_REQUEST, AdLoader.toErrorCode(400));
        assertEquals(VponAdRequest.VponErrorCode.INVALID_REQUEST, AdLoader.toErrorCode(404));
        assertEquals(VponAdRequest.VponErrorCode.INTERNAL_ERROR, AdLoader.toErrorCode(500));
        assertEquals(VponAdRequest.VponErrorCode.INTERNAL_ERROR, AdLoader.toErrorCode(302));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void deviceInfoConversions() {
        DeviceInfo device = DeviceInfo.getInstance(app);
        // With the qualifier of 360 by 640 dp, the screen size is expected in dp rather than in
        // pixels.
        assertEquals(360, device.getScreenSize().x);
        assertEquals(640, device.getScreenSize().y);
        // Each byte becomes two lowercase hex digits: 0xAB, 0x01 and 0xFF give "ab01ff".
        assertEquals("ab01ff", DeviceInfo.toHex(new byte[]{(byte) 0xAB, 0x01, (byte) 0xFF}));
        // Each group of the MAC address is padded to two digits, so "a" becomes "0a" and "3"
        // becomes "03".
        assertEquals("0a:bb:03:dd:ee:ff", device.formatMac("a:bb:3:dd:ee:ff"));
        assertTrue(device.matchesAnyPrefix("com.android.chrome", Arrays.asList("org.", "com.android")));
        // A null prefix list is expected to match nothing instead of throwing.
        assertFalse(device.matchesAnyPrefix("com.android.chrome", null));
        assertEquals(device.getAppVersionCode() + ".android." + app.getPackageName(), device.getAppKey());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
        // The Android ID is hashed as MD5 and SHA-1 hex, and an empty ID is expected to give empty
        // strings.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", device.getAndroidIdMd5());
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", device.getAndroidIdSha1());
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals("", device.getAndroidIdMd5());
        assertEquals("", device.getMacAddress());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void adSizePixelRules() {
        // At xxhdpi the density is 3, so BANNER's 320 by 50 dp becomes 960 by 150 px; SMART_BANNER
        // takes the full width of 360 dp, which is 1080 px.
        assertEquals(960, VponAdSize.BANNER.getWidthInPixels(app));
        assertEquals(150, VponAdSize.BANNER.getHeightInPixels(app));
        assertEquals(1080, VponAdSize.SMART_BANNER.getWidthInPixels(app));
        assertEquals(150, VponAdSize.SMART_BANNER.getHeightInPixels(app));
        assertEquals(Math.round(1080 * 0.609375), VponAdSize.IN_READ.getHeightInPixels(app));
        assertEquals("320x50_mb", VponAdSize.SMART_BANNER.toString());
        // A width of -1 is written as FULL and a height of -2 as AUTO; these are the only negative
        // sizes that are accepted.
        assertEquals("FULLxAUTO_as", new VponAdSize(-1, -2).toString());
        // A fixed height of 100 is expected to give 0 px when the width is -1.
        assertEquals(0, new VponAdSize(-1, 100).getHeightInPixels(app));
        // Negative sizes other than -1 and -2 are rejected in the constructor.
        assertThrows(IllegalArgumentException.class, () -> new VponAdSize(-5, 50));
        assertThrows(IllegalArgumentException.class, () -> new VponAdSize(50, -4));
    }

    @Test
    @Config(qualifiers = "w360dp-h400dp-xxhdpi")
    public void smartBannerHeightFollowsTheScreenHeight() {
        // On a screen 400 dp high, the smart banner height is expected to be 32 dp, which is 96
        // px, instead of the 50 dp (150 px) it has on the 640 dp screen.
        assertEquals(96, VponAdSize.SMART_BANNER.getHeightInPixels(app));
    }
}
