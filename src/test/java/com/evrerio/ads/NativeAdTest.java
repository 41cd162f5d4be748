/*
 * Exercises native ads from start to end: loading and parsing the markup, impression and click
 * handling once a layout is attached, how the media view renders a cover by its file type, the
 * video page's full-screen round trip through VponAdActivity, and one measurement session per
 * load. Each test loads through the shared load helper, which registers the markup on the server
 * and waits until the listener has recorded an event. Most tests then call bindLayout to put a
 * real view tree on screen before they attach it or set the media view. Two tests call the
 * NativeAdController parser and the exposure tracker directly.
 */
package com.evrerio.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iab.omid.library.vpon.adsession.media.PlayerState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import pelvarix.ExposureWebView;
import pelvarix.JavascriptBridge;
import pelvarix.NativeAdController;
import pelvarix.NativeVideoSession;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest extends AdServerTestBase {
    VponNativeAd ad;
    RecordingListener listener;
    VponNativeAd.NativeAdData data;
    Activity activity;
    LinearLayout layout;
    VponMediaView mediaView;

    @Before
    public void setUp() {
        // Registers these types so the shadow MIME map can resolve the cover extensions; webp is
        // left unregistered on purpose, and the type test relies on that.
        MimeTypeMap mimeTypes = MimeTypeMap.getSingleton();
        shadowOf(mimeTypes).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(mimeTypes).addExtensionMimeTypeMapping("gif", "image/gif");
        shadowOf(mimeTypes).addExtensionMimeTypeMapping("mp4", "video/mp4");
        // Serves the image bytes under the jpg name with a JPEG content type, so the image cover
        // path can load a drawable.
        server.putFile("/cover.jpg", "image/jpeg", PNG);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    void load(String adUnitId, VponAdRequest request, String... pairs) throws Exception {
        // Called with no pairs, the helper registers nothing, so the server has no ad for that
        // unit and the load fails.
        if (pairs.length > 0) {
            server.putAd(adUnitId, markup(pairs));
        }
        ad = new VponNativeAd(activity, adUnitId);
        listener = new RecordingListener();
        ad.setAdListener(listener);
        // The listener stores the parsed data in the field, so tests read it only after load has
        // returned.
        ad.setNativeAdListener(adData -> data = adData);
        ad.loadAd(request);
        await(() -> !listener.events.isEmpty());
    }

    /** The app's layout: a clickable text and a media view, on screen. */
    void bindLayout() {
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(activity);
        text.setClickable(true);
        mediaView = new VponMediaView(activity);
        layout.addView(text, 300, 100);
        layout.addView(mediaView, 300, 300);
        activity.setContentView(layout);
        // Idling lets layout run, so the views have real bounds for the exposure and visibility
        // checks.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void loadGivesTheAdDataAndLoaded() throws Exception {
        // Because the markup is given as a flattened pair list, fullAd's output is passed as the
        // varargs.
        load("native-1", new VponAdRequest.Builder().build(), fullAd("cover.jpg"));
        assertEquals("[loaded]", listener.events.toString());
        assertTrue(ad.isReady());
        assertEquals("na", param(requestsTo(server.adPath).get(0), "ad_type"));
        assertEquals("Title", data.getTitle());
        assertEquals("Body", data.getBody());
        assertEquals("Social", data.getSocialContent());
        assertEquals("Install", data.getCallToAction());
        assertEquals(BASE + "/icon.png", data.getIcon().getUrl());
        assertEquals(64, data.getIcon().getWidth());
        // Only icon_w is given, so the test expects a default height of 128.
        assertEquals(128, data.getIcon().getHeight());
        assertEquals(BASE + "/cover.jpg", ad.getCoverUrl(data));
        // cover_w is "abc", so the test expects the cover to keep a size of 1200 by 627.
        assertEquals(1200, data.getCoverImage().getWidth());
        assertEquals(627, data.getCoverImage().getHeight());
        // With both r_s 4.5 and r_v 120 given, the test expects a scale of 120 and a value of 4.5.
        assertEquals(120, data.getRating().getScale(), 0);
        assertEquals(4.5, data.getRating().getValue(), 0);

        // No pairs are given, so unit "none" has no ad on the server and the listener records
        // error code 3.
        load("none", new VponAdRequest.Builder().build());
        assertEquals("[failed 3]", listener.events.toString());
    }

    @Test
    public void impressionTracksOnceAndTapsOpenTheLink() throws Exception {
        load("native-1", new VponAdRequest.Builder().build(), fullAd("cover.jpg"));
        bindLayout();
        ad.attachView(layout);
        // Three requests are expected: thr_track, tr0, and the URL inside thr_track_array; the ftp
        // entry tr1 is not requested.
        await(() -> requestsTo("/t/a").size() + requestsTo("/t/b").size() + requestsTo("/t/c").size() == 3);
        // A second layout pass followed by a 200 ms wait is used to show that the impression is
        // not sent again.
        layout.getViewTreeObserver().dispatchOnGlobalLayout();
        Thread.sleep(200);
        assertEquals(3, requestsTo("/t/a").size() + requestsTo("/t/b").size() + requestsTo("/t/c").size());
        // Attaching is expected to turn off the app's own clickable child so that taps go to the
        // ad.
        assertFalse(layout.getChildAt(0).isClickable());

        // A tap on the layout opens the landing link, and a tap on the media view starts a view
        // intent; each is expected to add one "left" event.
        layout.performClick();
        assertEquals("https://example.com/landing", shadowOf(app).getNextStartedActivity().getDataString());
        mediaView.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("[loaded, left, left]", listener.events.toString());
    }

    @Test
    public void mediaViewShowsTheCoverByItsType() throws Exception {
        load("native-1", new VponAdRequest.Builder().build(), fullAd("cover.jpg"));
        bindLayout();
        mediaView.setNativeAd(ad, data);
        ImageView image = (ImageView) mediaView.getChildAt(0);
        // A JPEG cover is shown as an ImageView whose drawable is set once the image download
        // completes.
        await(() -> image.getDrawable() != null);

        data.setCoverUrl(BASE + "/cover.gif");
        mediaView.setNativeAd(ad, data);
        WebView gif = (WebView) mediaView.getChildAt(0);
        // A GIF cover is embedded in an HTML page in a WebView, with a second child tagged for
        // clicks laid over it.
        assertTrue(shadowOf(gif).getLastLoadDataWithBaseURL().data.contains("src='" + BASE + "/cover.gif'"));
        assertEquals("MEDIAVIEW_WEBVIEW_CLICK", mediaView.getChildAt(1).getTag());

        data.setCoverUrl(BASE + "/cover.webp");
        mediaView.setNativeAd(ad, data);
        // The webp type is not registered, so the test expects the WebView to load the cover URL
        // directly.
        assertEquals(BASE + "/cover.webp", shadowOf((WebView) mediaView.getChildAt(0)).getLastLoadedUrl());

        data.setCoverUrl(BASE + "/cover.mp4");
        mediaView.setNativeAd(ad, data);
        ExposureWebView video = (ExposureWebView) mediaView.getChildAt(0);
        String page = shadowOf(video).getLastLoadDataWithBaseURL().data;
        // An mp4 cover produces a page in which the macro has been replaced by the ad's JSON
        // parameters, plus the JavaScript bridge under _vpon_android.
        assertFalse(page.contains("REPLACE_MACRO_CONTENT"));
        assertTrue(page.contains(ad.getHtmlContent()));
        assertTrue(shadowOf(video).getJavascriptInterface("_vpon_android") instanceof JavascriptBridge);
    }

    @Test
    public void videoGoesFullScreenAndBackAndEndsInAClick() throws Exception {
        String[] pairs = fullAd("cover.mp4");
        load("native-v", new VponAdRequest.Builder().setContentUrl("https://example.com/article").build(), pairs);
        bindLayout();
        mediaView.setNativeAd(ad, data);
        ad.attachView(layout);
        shadowOf(activity.getMainLooper()).idle();
        ExposureWebView video = mediaView.getVideoWebView();
        // With the view fully on screen, the exposure call is expected to report 100.0 percent to
        // the page.
        assertTrue(shadowOf(video).getLastLoadedUrl().contains("_internal_video.onExposureChange(100.0,"));

        NativeVideoSession session = (NativeVideoSession) ad.controller.session;
        assertTrue(session.prepared && session.isStarted() && session.loaded && session.video);
        assertSame(layout, session.adView);
        // The session is expected to carry the omid script URL from the "om" field as its only
        // resource.
        assertEquals(Arrays.asList("https://verify.example/omid.js"), session.resources);

        JavascriptBridge bridge = (JavascriptBridge) shadowOf(video).getJavascriptInterface("_vpon_android");
        assertTrue(bridge.isReady());
        // The bridge's player-state call is posted to the main looper, which is why the test idles
        // before it reads the started intent.
        bridge.onPlayerStateChanged("fullscreen");
        shadowOf(activity.getMainLooper()).idle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION, intent.getFlags());
        // Creating the activity from that intent is expected to tell the page to enter full screen
        // and to move the same video WebView into the activity's content.
        ActivityController<VponAdActivity> full = Robolectric.buildActivity(VponAdActivity.class, intent).create();
        assertTrue(shadowOf(video).getLastLoadedUrl().contains("enterFullscreen"));
        full.start().resume().visible();
        assertSame(video, ((ViewGroup) full.get().findViewById(android.R.id.content)).getChildAt(0));
        assertEquals(PlayerState.FULLSCREEN, session.playerState);

        full.get().onBackPressed();
        assertTrue(shadowOf(video).getLastLoadedUrl().contains("backBtnClk"));
        // Returning to "normal" is expected to finish the full-screen activity; once the activity
        // is destroyed, the video goes back into the media view and "closed" is reported.
        bridge.onPlayerStateChanged("normal");
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(full.get().isFinishing());
        full.pause().stop().destroy();
        assertSame(video, mediaView.getChildAt(0));
        assertEquals("[loaded, closed]", listener.events.toString());

        // The end of playback is expected to mark the session completed and to open the landing
        // link.
        bridge.onPlaybackEnded();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(session.completed);
        assertEquals("https://example.com/landing", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void eachLoadGetsItsOwnSessionAlsoForAViewAttachedFirst() throws Exception {
        VponAdRequest request = new VponAdRequest.Builder().setContentUrl("https://example.com/article").build();
        server.putAd("native-v", markup(fullAd("cover.mp4")));
        bindLayout();
        ad = new VponNativeAd(activity, "native-v");
        ad.setNativeAdListener(adData -> data = adData);
        ad.loadAd(request);
        // The view is attached before the load completes, and the session created when the ad
        // arrives is still expected to record that view.
        ad.attachView(layout);
        await(() -> ad.isReady());
        NativeVideoSession first = (NativeVideoSession) ad.controller.session;
        assertTrue(first.prepared && first.isStarted() && first.loaded && first.video);
        assertSame(layout, first.adView);

        // The second markup has a JPEG cover and a different script, so a new session is expected
        // that holds only that script and has no video.
        server.putAd("native-v", markup("cover_url", BASE + "/cover.jpg", "om", "[\"https://verify.example/other.js\"]"));
        ad.loadAd(request);
        await(() -> ad.isReady());
        NativeVideoSession second = (NativeVideoSession) ad.controller.session;
        assertNotSame(first, second);
        assertEquals(Arrays.asList("https://verify.example/other.js"), second.resources);
        assertTrue(second.isStarted() && !second.video);
    }

    @Test
    public void parseAdDataRules() throws Exception {
        NativeAdController controller = new NativeAdController(app, "rules");
        // Existing data is given first so the test can check which fields an empty or bad value
        // leaves unchanged.
        controller.nativeAdData = new VponNativeAd.NativeAdData();
        controller.nativeAdData.setTitle("Earlier");
        VponNativeAd.NativeAdData parsed = controller.parseAdData(Uri.parse(markup("title", "", "r_s", "4.5",
                "icon_url", "i", "icon_h", "x", "tr0", "HTTP://a", "tr1", "ftp://b", "tr10", "http://c",
                "thr_track_array", "not json")));
        // An empty title is expected to keep the earlier title, and an r_s with no r_v is expected
        // to become the scale.
        assertEquals("Earlier", parsed.getTitle());
        assertEquals(4.5, parsed.getRating().getScale(), 0);
        assertEquals(128, parsed.getIcon().getHeight());
        assertNull(parsed.getCoverImage());
        // Only tr0 is expected to be kept: the ftp tr1 and tr10 are both left out, and
        // thr_track_array that is not JSON is ignored without an error.
        assertEquals(Arrays.asList("HTTP://a"), controller.thirdPartyTrackingUrls);
        controller.nativeAdData = new VponNativeAd.NativeAdData();
        // A non-numeric r_s is expected to give no rating at all.
        assertNull(controller.parseAdData(Uri.parse(markup("r_s", "high"))).getRating());

        controller.reset();
        assertTrue(controller.thirdPartyTrackingUrls.isEmpty());
    }

    @Test
    public void paramsJsonLeavesOutTheNativeKeys() throws Exception {
        load("native-1", new VponAdRequest.Builder().build(), fullAd("cover.mp4"));
        // getHtmlContent is expected to be a JSON object that holds isIOS plus the fields the
        // video page needs, without the fields used only for the native layout.
        JSONObject json = new JSONObject(ad.getHtmlContent());
        assertFalse(json.getBoolean("isIOS"));
        assertEquals(BASE + "/cover.mp4", json.getString("cover_url"));
        assertEquals("https://example.com/landing", json.getString("lnk"));
        assertFalse(json.has("title") || json.has("om") || json.has("icon_url"));
    }

    @Test
    public void exposureFormula() {
        bindLayout();
        NativeAdController.ExposureTracker tracker = new NativeAdController(app, "x").new ExposureTracker(mediaView);
        // The media view is 300 by 300, so a visible rect of 300 by 150 covers 45000 of 90000
        // pixels, which is 50 percent; a view that is not attached gives 0.
        assertEquals(50.0, tracker.computeVisiblePercent(mediaView, new Rect(0, 0, 300, 150)), 0);
        assertEquals(0.0, tracker.computeVisiblePercent(new View(app), new Rect(0, 0, 300, 150)), 0);
        Rect visible = new Rect();
        // For the on-screen view, the rect is expected to be filled with its full 300 by 300 area,
        // and an INVISIBLE view is expected to report none.
        assertTrue(tracker.hasVisibleRect(mediaView, visible, true));
        assertEquals(300 * 300, visible.width() * visible.height());
        mediaView.setVisibility(View.INVISIBLE);
        assertFalse(tracker.hasVisibleRect(mediaView, visible, true));
    }
}
