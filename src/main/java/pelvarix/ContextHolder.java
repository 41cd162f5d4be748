package pelvarix;

import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Base of the objects that work with a Context: the Context is kept only through a weak reference.
 */
public abstract class ContextHolder {
    /**
     * The Context can be garbage collected, so get() may return null.
     */
    public WeakReference<Context> contextRef;
    public PermissionChecker permissionChecker;
}
