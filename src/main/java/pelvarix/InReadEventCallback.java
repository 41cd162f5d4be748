package pelvarix;

/**
 * The load callback of an in-read ad.
 */
public class InReadEventCallback extends AdEventCallback {
    /**
     * Adds nothing to AdEventCallback except narrowing the delegate to InReadAdDelegate.
     */
    public InReadEventCallback(InReadAdDelegate delegate) {
        super(delegate);
    }
}
