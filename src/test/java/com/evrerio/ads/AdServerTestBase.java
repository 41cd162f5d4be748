package com.evrerio.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import adserver.StandInAdServer;
import pelvarix.DeviceInfo;

/** Starts the stand-in ad server on the configured URL for each test. */
public abstract class AdServerTestBase {
    /** Records the ad events as words: "loaded", "failed 3", "opened", "closed", "left". */
    public static class RecordingListener extends VponAdListener {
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

    protected Application app;
    protected StandInAdServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        DeviceInfo._instance = null;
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
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The requests the server got on a path. */
    protected List<URI> requestsTo(String path) {
        List<URI> found = new ArrayList<>();
        for (URI uri : server.getRequests()) {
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
