package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.evrerio.ads.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.StandInAdServer;

/** Runs ExampleActivity against the stand-in ad server and prints what each ad reported. */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StandInAdServer server = new StandInAdServer(app.getString(R.string.vpon_ad_server_url));
        server.putAd("example-banner", "<html><body><a href='https://example.com'>Banner</a></body></html>");
        server.putAd("example-native", "vpon://native?title=Example%20title&body=Hello"
                + "&cover_url=http%3A%2F%2Flocalhost%3A18080%2Fcover.html&lnk=https%3A%2F%2Fexample.com");
        server.putAd("example-interstitial", "<html><body>Interstitial</body></html>");
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        for (int i = 0; i < 500 && activity.reports.size() < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        activity.reports.forEach((ad, report) -> System.out.println(ad + ": " + report));
        server.stop();
    }
}
