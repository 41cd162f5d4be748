package pelvarix;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.evrerio.pojo.VponObstructView;

import java.util.List;

/**
 * Measures how much of a view is on screen on each layout or scroll while it is started, and
 * reports it through onExposureChanged, then onRefresh.
 */
public abstract class ExposureTrackerBase implements ViewTreeObserver.OnGlobalLayoutListener,
        ViewTreeObserver.OnScrollChangedListener {
    public final View view;
    public boolean started;

    public ExposureTrackerBase(View view) {
        this.view = view;
    }

    public abstract void onRefresh();

    public abstract List<VponObstructView> getObstructViews();

    public abstract List<VponObstructView> getFriendlyObstructions();

    public abstract List<View> getTrackedViews();

    public abstract String getAdUnitId();

    public abstract String getAdTypeCode();

    public abstract void onExposureChanged(double percent, Rect visibleRect, Rect visibleRegionRect, Rect spatialRect);

    public void start() {
        // The guard makes sure the listeners are added only once. Adding them twice would measure
        // twice per event.
        if (!started) {
            started = true;
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
            view.getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    public void stop() {
        if (started) {
            started = false;
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            view.getViewTreeObserver().removeOnScrollChangedListener(this);
        }
    }

    @Override
    public void onGlobalLayout() {
        measure();
    }

    @Override
    public void onScrollChanged() {
        measure();
    }

    public void measure() {
        // Events already queued can still arrive after stop. They are ignored.
        if (!started) {
            return;
        }
        Rect visibleRect = new Rect();
        // A view that is not shown, or lies wholly off screen, reports 0.
        double percent = hasVisibleRect(view, visibleRect, true) ? computeVisiblePercent(view, visibleRect) : 0;
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // In screen coordinates, covering the whole view however much of it is visible.
        Rect spatialRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
        Logger.debug("ExposureTracker", getAdTypeCode() + " ad " + getAdUnitId() + " exposure " + percent);
        // visibleRegionRect is always null from here.
        onExposureChanged(percent, visibleRect, null, spatialRect);
        // onRefresh always follows onExposureChanged.
        onRefresh();
    }

    /**
     * Fills rect with the part of the view that is on screen; false when no part is. With
     * checkShown the view and all its ancestors must also be visible.
     */
    public boolean hasVisibleRect(View view, Rect rect, boolean checkShown) {
        // Short-circuits, so with checkShown a hidden view leaves rect untouched.
        return (!checkShown || view.isShown()) && view.getGlobalVisibleRect(rect);
    }

    /** The visible area as a percentage of the view's area: 300x150 of 300x300 gives 50.0. */
    public double computeVisiblePercent(View view, Rect visibleRect) {
        // The double keeps width times height from overflowing int. For example, 50000x50000 is
        // 2.5e9, which is above Integer.MAX_VALUE.
        double area = (double) view.getWidth() * view.getHeight();
        // A zero-size view gives 0 instead of NaN.
        return area <= 0 ? 0 : visibleRect.width() * (double) visibleRect.height() / area * 100.0D;
    }
}
