/*
 * Holds Request, which pairs the label used in log lines with whether the ping follows HTTP
 * redirects.
 */
package pelvarix;

/**
 * How a tracking ping is sent.
 */
public final class TrackingConfig {
    /**
     * The private constructor keeps the outer class from being instantiated; it only namespaces
     * Request.
     */
    private TrackingConfig() {
    }

    public static final class Request {
        public final String label;
        public final boolean followRedirects;

        public Request(String label, boolean followRedirects) {
            this.label = label;
            this.followRedirects = followRedirects;
        }
    }
}
