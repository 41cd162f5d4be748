/*
 * A WebView for ad pages. setupWebView must be called explicitly, because the constructor leaves
 * the default settings. evaluateScript makes script calls from any thread land on the UI thread.
 */
package pelvarix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view that ad pages are shown in.
 */
public class BaseWebView extends WebView {
    public BaseWebView(Context context) {
        super(context);
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void setupWebView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Lets page media start without a tap, which the video player page relies on to autoplay.
        settings.setMediaPlaybackRequiresUserGesture(false);
        // A transparent background lets the container show through any part the page does not
        // paint.
        setBackgroundColor(Color.TRANSPARENT);
    }

    /** Runs a "javascript:" URL in the page, on the main thread. */
    public void evaluateScript(final String script) {
        // WebView must be used on its UI thread; from any other thread the call is queued through
        // the view's post.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(script);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    loadUrl(script);
                }
            });
        }
    }
}
