package com.evrerio.ads;

import android.view.View;

/**
 * Holds the view that VponAdActivity shows full screen.
 */
public final class ViewManager {
    private static View storedView;

    private ViewManager() {
    }

    public static synchronized View getStoredView() {
        return storedView;
    }

    public static synchronized void setStoredView(View view) {
        storedView = view;
    }
}
