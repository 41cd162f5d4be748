/*
 * Sends tracking pings through one shared instance. getInstance builds the TLS socket factory only
 * once, but stores the given user agent on every call. send captures the current agent and queues
 * a GET on a single worker thread, so pings run one at a time in submission order. Only the
 * response code is read and logged. Failures are logged and dropped, with no retry.
 */
package pelvarix;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Sends tracking pings: one GET each, off the main thread, over TLS that trusts the system's
 * certificates.
 */
public final class TrackingFactory {
    private static TrackingFactory instance;
    /**
     * A single thread, so a slow ping delays every ping queued after it.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final SSLSocketFactory socketFactory;
    /**
     * volatile, because getInstance writes it from any caller thread while send reads it.
     */
    public volatile String userAgent;

    private TrackingFactory(SSLSocketFactory socketFactory) {
        this.socketFactory = socketFactory;
    }

    public static synchronized TrackingFactory getInstance(String userAgent)
            throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        if (instance == null) {
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the trust manager use the platform's default certificate
            // store.
            trust.init((KeyStore) null);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(null, trust.getTrustManagers(), null);
            instance = new TrackingFactory(tls.getSocketFactory());
        }
        // Overwritten on every call, even when the instance already exists, so the latest caller's
        // agent wins.
        instance.userAgent = userAgent;
        return instance;
    }

    public void send(final String url, final TrackingConfig.Request request) {
        // Read once at send time, so a later agent change does not affect pings already queued.
        final String agent = userAgent;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    if (connection instanceof HttpsURLConnection) {
                        ((HttpsURLConnection) connection).setSSLSocketFactory(socketFactory);
                    }
                    connection.setInstanceFollowRedirects(request.followRedirects);
                    connection.setConnectTimeout(AdLoader.TIMEOUT_MS);
                    connection.setReadTimeout(AdLoader.TIMEOUT_MS);
                    connection.setRequestProperty("User-Agent", agent);
                    // getResponseCode opens the connection and sends the GET; the body is never
                    // read.
                    Logger.debug("TrackingFactory", request.label + " " + connection.getResponseCode() + " " + url);
                    connection.disconnect();
                } catch (IOException e) {
                    // A malformed URL also ends up here, since MalformedURLException is an
                    // IOException.
                    Logger.warn("TrackingFactory", request.label + " failed: " + url + " " + e);
                }
            }
        });
    }
}
