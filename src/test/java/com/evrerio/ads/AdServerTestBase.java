/*
 * Base for Robolectric tests that run the ad SDK against a local test ad server. Before each test
 * it clears the DeviceInfo singleton and starts the server at the URL the SDK reads from its
 * string resource, and after each test it stops the server. Subclasses register ads or files on
 * the server, load ads, use await to drive the main looper until a condition holds, and inspect
 * what the server received with requestsTo and param.
 */
package com.evrerio.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.StandInAdServer;
import pelvarix.DeviceInfo;

/** Starts the stand-in ad server on the configured URL for each test. */
public abstract class AdServerTestBase {
    /** Records the ad events as words: "loaded", "failed 3", "opened", "closed", "left". */
    public static class RecordingListener extends VponAdListener {
        /**
         * Kept in call order, so tests compare the whole list's toString, for example "[loaded,
         * left]".
         */
        public final List<String> events = new ArrayList<>();

        @Override
        public void onAdLoaded() {
            events.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            events.add("failed " + errorCode);
        }

        @Override
        public void onAdOpened() {
            events.add("opened");
        }

        @Override
        public void onAdClosed() {
            events.add("closed");
        }

        @Override
        public void onAdLeftApplication() {
            events.add("left");
        }
    }

    public static final String BASE = "http://localhost:18080";
    /**
     * Image bytes that the native tests serve as the cover file.
     */
    public static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    /** Native markup: a URI whose query holds the given key/value pairs. */
    public static String markup(String... pairs) {
        // Arguments are read as key then value, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key; markup("title", "T") gives the native
        // URI with the query title=T, encoded by the builder.
        Uri.Builder builder = Uri.parse("vpon://native").buildUpon();
        for (int i = 0; i < pairs.length; i += 2) {
            builder.appendQueryParameter(pairs[i], pairs[i + 1]);
        }
        return builder.build().toString();
    }

    /** Fields of a full ad, with a cover of the given name served by the stand-in server. */
    public static String[] fullAd(String cover) {
        // Includes values that the parser must cope with: a non-numeric cover width, an ftp
        // tracking URL next to two http ones, and a JSON object that lists one more tracking URL,
        // so that exactly three tracking paths on BASE are expected to be hit.
        return new String[]{"title", "Title", "body", "Body", "social_c", "Social", "action_name", "Install",
                "icon_url", BASE + "/icon.png", "icon_w", "64", "cover_url", BASE + "/" + cover, "cover_w", "abc",
                "r_s", "4.5", "r_v", "120", "lnk", "https://example.com/landing",
                "thr_track", BASE + "/t/a", "tr0", BASE + "/t/b", "tr1", "ftp://example.com/t",
                "thr_track_array", "{\"urls\":[\"" + BASE + "/t/c\"]}", "om", "[\"https://verify.example/omid.js\"]"};
    }

    protected Application app;
    protected StandInAdServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Without this reset, a test would reuse device info built from an earlier test's
        // application and preferences.
        DeviceInfo.instance = null;
        server = new StandInAdServer(app.getString(R.string.vpon_ad_server_url));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, for up to ten seconds. */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling before each check runs the callbacks posted to the main thread; the 10 ms
            // sleep gives work on other threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        // Checks once more after the deadline so that a condition met at the last moment still
        // passes; otherwise the test fails with "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The requests the server got on a path. */
    protected List<URI> requestsTo(String path) {
        List<URI> found = new ArrayList<>();
        for (URI uri : server.getRequests()) {
            // Only the path is compared, so requests with any query string count.
            if (uri.getPath().equals(path)) {
                found.add(uri);
            }
        }
        return found;
    }

    protected static String param(URI uri, String name) throws Exception {
        return StandInAdServer.queryParameter(uri, name);
    }
}
