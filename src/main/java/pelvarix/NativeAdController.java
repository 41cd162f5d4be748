/*
 * Runs one native ad from load to display. onAdReceived parses the ad markup, which is a URL-style
 * query string, into the caller's NativeAdData, the click link and the third-party tracking list,
 * then passes the data to the loaded listener. attachView binds the developer's layout, finds its
 * VponMediaView, makes most children non-clickable and sends taps to onAdClicked, which reports
 * the click and opens linkUrl. attachView and onAdReceived can run in either order: each checks
 * adReady or adView, so whichever runs second starts the visibility monitor and the ad session.
 * ExposureTracker reports on-screen percentages for the ad and its media view, and
 * FullscreenPlayerListener moves the media web view into a separate activity and back. Both inner
 * classes share the fullscreen flag.
 */
package pelvarix;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.iab.omid.library.vpon.adsession.media.PlayerState;
import com.evrerio.ads.ViewManager;
import com.evrerio.ads.VponAdActivity;
import com.evrerio.ads.VponMediaView;
import com.evrerio.ads.VponNativeAd;
import com.evrerio.pojo.VponObstructView;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class NativeAdController extends AbsAdnController {
    /**
     * Click-through target, set by parseAdData from the "lnk" parameter; it stays null if no ad
     * markup has supplied one.
     */
    public String linkUrl;
    /**
     * Filled by parseAdData from "thr_track", "tr0" to "tr9" and "thr_track_array", then sent on
     * the first impression. Duplicates are kept and each one is sent; reset replaces the list with
     * an empty one.
     */
    public List<String> thirdPartyTrackingUrls;
    /**
     * thirdPartyTrackingSent makes onImpression send the tracking list at most once between
     * resets. fullscreen is true while the media plays in the fullscreen activity, and it makes
     * ExposureTracker report the media as 100% visible.
     */
    public boolean thirdPartyTrackingSent, fullscreen;
    public VponNativeAd.OnNativeAdLoadedListener nativeAdListener;
    /**
     * Assigned by attachView only when the layout is a ViewGroup; it is null when no VponMediaView
     * is found in that layout.
     */
    public VponMediaView mediaView;
    /**
     * Set by bindNativeAdData. parseAdData writes the parsed fields into this same object and does
     * not create a new one, so it must be set before markup is parsed.
     */
    public VponNativeAd.NativeAdData nativeAdData;
    public AdSession session;
    /**
     * Shared by the root layout and every VponMediaView inside it, so a tap on either goes through
     * onAdClicked.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            onAdClicked();
        }
    };

    /**
     * Starts with no session, data, link or listener, an empty tracking list and fullscreen off.
     */
    public NativeAdController(Context context, String adUnitId) {
        super(context, adUnitId);
        session = null;
        thirdPartyTrackingSent = false;
        nativeAdData = null;
        linkUrl = null;
        thirdPartyTrackingUrls = new ArrayList<String>();
        nativeAdListener = null;
        fullscreen = false;
    }

    @Override
    public String getAdType() {
        return "na";
    }

    /**
     * Static helpers that FullscreenPlayerListener and ExposureTracker use to write and read the
     * fullscreen flag; setFullscreen returns the value it stored.
     */
    public static boolean setFullscreen(NativeAdController controller, boolean value) {
        controller.fullscreen = value;
        return value;
    }

    public static boolean isFullscreen(NativeAdController controller) {
        return controller.fullscreen;
    }

    /**
     * Binds the ad layout: looks up its VponMediaView, starts visibility monitoring and click handling.
     *
     * @param view objects from custom / developer layout codes
     */
    @Override
    public void attachView(View view) {
        super.attachView(view);

        // Only a ViewGroup can contain a VponMediaView; for any other view, mediaView keeps its
        // earlier value.
        if (view instanceof ViewGroup) {
            mediaView = findMediaView((ViewGroup) view);
        }

        // Monitoring is switched off while a new ExposureTracker is built for this view. It is
        // turned back on below only if the ad has already arrived; otherwise onAdReceived turns it
        // on.
        enableVisibilityMonitor(false);
        exposureTracker = new ExposureTracker(view);

        if (adReady) {
            viewabilityEnabled = true;
            enableVisibilityMonitor(true);
        } else {
            Logger.warn("VponNativeAdController", "not match condition to check viewability check, isAdReady = false");
        }
        // Clickability is cleared on most children before the root gets clickListener, so taps
        // reach the root instead of being consumed by child widgets.
        configureClickableChildren(view);
        view.setOnClickListener(clickListener);

        // The isStarted check keeps the session from being started twice when onAdReceived has
        // already started it. Before the ad arrives there is no session yet: onAdReceived starts
        // it for this view then.
        if (hasContentUrl() && adReady) {
            AdSession s = getSession();
            if (!s.isStarted()) {
                s.registerAdView(view);
                s.start();
                s.notifyLoaded();
            }
        }
    }

    @Override
    public AdSession getSession() {
        // The session is created lazily and cached for the current load; reset() drops it, so each
        // load gets its own. Its type flag is true only when the cover URL contains ".mp4".
        if (null == session) {
            session = new NativeVideoSession(getContext(),
                    adData.getSessionConfig().getResources(), (nativeAdData != null && nativeAdData.getCoverUrl() != null && nativeAdData.getCoverUrl().contains(".mp4")));
        }
        return session;
    }

    /**
     * 發起第三方追擊
     */
    @Override
    public void onImpression() {
        super.onImpression();

        // The flag is set after the loop even when some sends threw, so a URL that failed is not
        // retried on later impressions.
        if (!thirdPartyTrackingSent) {
            for (String url : thirdPartyTrackingUrls) {
                try {
                    // Each URL is sent through the TrackingFactory instance built with the WebView
                    // user agent for the held context. A security-setup exception is logged and
                    // the loop goes on to the next URL.
                    TrackingFactory.getInstance(BaseWebView.getUserAgent(contextRef.get())).send(url, new TrackingConfig.Request("ThirdPartyTracking", true));
                } catch (NoSuchAlgorithmException |KeyStoreException|KeyManagementException e) {
                    Logger.error("VponNativeAdController", e.getMessage(), e);
                }
            }
            thirdPartyTrackingSent = true;
        }
    }

    @Override
    public void onAdClicked() {
        // The click is reported with "-1" coordinates because clickListener receives only the
        // view, not a tap position. This runs before the base click handling and before the link
        // is opened.
        onClickAt("-1", "-1");
        super.onAdClicked();

        Logger.debug("VponNativeAdController", "linkUrl : " + linkUrl);

        // openLink receives linkUrl as parsed from the markup; it is null if no "lnk" parameter
        // has been seen.
        openLink(linkUrl);
    }

    @Override
    public void onAdReceived(AdResponse result) {
        super.onAdReceived(result);

        // adReady must be true before a later attachView call, so that the late-attach path starts
        // monitoring and the session.
        adReady = true;
        onError(null);

        // Markup is parsed only when a listener is registered. Without one, nativeAdData, linkUrl
        // and the tracking list are not updated, and so no third-party tracking is added for this
        // ad.
        if (nativeAdListener != null && result.getAdMarkup() != null) {
            Uri qs = Uri.parse(result.getAdMarkup());
            nativeAdData = parseAdData(qs);
            nativeAdListener.onNativeAdLoaded(nativeAdData);
        }

        // If the layout is already attached, monitoring starts now; otherwise attachView starts it
        // when the view arrives.
        if (adView != null) {
            viewabilityEnabled = true;
            enableVisibilityMonitor(true);
        } else {
            Logger.warn("VponNativeAdController", "not match condition to check viewability check, adView null");
        }
        // prepare runs for every received ad for which hasContentUrl holds. Registering the view,
        // starting and notifying loaded happen here only if a view is already attached; otherwise
        // attachView does those steps.
        if (hasContentUrl()) {
            AdSession s = getSession();
            s.prepare();

            if (adView != null) {
                s.registerAdView(adView);
                s.start();
                s.notifyLoaded();
            }
        }
    }

    @Override
    public void enableVisibilityMonitor(boolean enabled) {
        Logger.debug("enableVisibilityMonitor", "enableVisibilityMonitor:" + enabled);
        super.enableVisibilityMonitor(enabled);
        // Dispatching a global layout pass when monitoring is enabled makes the ad view tree's
        // global-layout listeners run at once, rather than on the next real layout.
        if (enabled && adView != null && exposureTracker != null) {
            adView.getViewTreeObserver().dispatchOnGlobalLayout();
        }
    }

    /**
     * Stores the caller's NativeAdData before the request, because parseAdData fills that same
     * object when the response reaches onAdReceived.
     */
    public void bindNativeAdData(AdRequestParams requestParams, AdLoader.Callback callback, VponNativeAd.NativeAdData nativeAdData) {
        this.nativeAdData = nativeAdData;
        this.requestAd(requestParams, callback);
    }

    @Override
    public void reset() {
        super.reset();

        // Clears per-load state, so the next ad sends its own tracking once and getSession builds
        // a fresh session for it.
        thirdPartyTrackingSent = false;
        thirdPartyTrackingUrls = new ArrayList<String>();
        session = null;
    }

    public void setNativeAdListener(VponNativeAd.OnNativeAdLoadedListener listener) {
        nativeAdListener = listener;
    }

    /**
     * Registers a FullscreenPlayerListener as a bridge on the web view. The listener gets the
     * session as a MediaSession only when hasContentUrl holds (null otherwise), together with the
     * raw ad markup wrapped in a MediaUrlHolder.
     */
    public void attachPlayerListener(ExposureWebView webView) {
        webView.addBridge(this, new FullscreenPlayerListener(getContext(), (hasContentUrl() ? (AdSession.MediaSession) getSession() : null),
                new MediaUrlHolder(adData.getAdMarkup())));
    }

    /**
     * Collects every markup query parameter that is not in parsedKeys, plus "isIOS": false, into a
     * JSON string. For example, "?title=A&lnk=B&tr0=C" gives isIOS false, lnk "B" and tr0 "C".
     * With no adData or no markup the result is "{}", and keys added before a JSONException are
     * kept.
     */
    public String buildParamsJson() {
        JSONObject finalParams = new JSONObject();
        List<String> parsedKeys = Arrays.asList("icon_url", "title", "icon_w", "icon_h", "cover_w", "cover_h",
                "social_c", "body", "r_s", "r_v", "ad_label", "om");

        if (adData != null && adData.getAdMarkup() != null) {
            Uri adm = Uri.parse(adData.getAdMarkup());

            try {
                finalParams.put("isIOS", false);
                for (String key : adm.getQueryParameterNames()) {

                    if (parsedKeys.contains(key)) {
                        continue;
                    }

                    finalParams.put(key, adm.getQueryParameter(key));
                }
            } catch (JSONException e) {}
        }
        return finalParams.toString();
    }

    @Override
    public void onClosed() {
        super.onClosed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Undoes the move made on entering fullscreen: the web view stored in ViewManager goes back
     * into the layout's media view, but only if that media view has no children, so a second call
     * adds nothing. Monitoring is then re-enabled.
     */
    public void reattachStoredView() {
        if (adView != null && adView instanceof ViewGroup) {
            FrameLayout mediaView = findMediaView((ViewGroup)adView);

            if (mediaView != null) {
                View storedView = ViewManager.getStoredView();

                if (mediaView.getChildCount() == 0 && storedView != null) {
                    reparentView(storedView, mediaView);
                }
            }
            enableVisibilityMonitor(true);
        }
    }

    /**
     * resumeVideo and pauseVideo forward to the event listener and do nothing when none is set.
     */
    public void resumeVideo() {
        if (null != eventListener) eventListener.onResume();
    }

    public void pauseVideo() {
        if (null != eventListener) eventListener.onPause();
    }

    /**
     * Depth-first search that returns the first VponMediaView in child order, searching each
     * nested ViewGroup fully before the next sibling. It returns null if none is found, or if
     * adView is not a ViewGroup.
     */
    public VponMediaView findMediaView(ViewGroup v) {
        VponMediaView mediaView = null;
        if (adView instanceof ViewGroup) {
            for (int i = 0; i < v.getChildCount(); i++) {
                View child = v.getChildAt(i);
                if (child instanceof VponMediaView) {
                    mediaView = (VponMediaView)child;
                    break;
                } else if (child instanceof ViewGroup) {
                    mediaView = findMediaView((ViewGroup)child);
                    if (mediaView != null) break;
                }
            }
        }

        return mediaView;
    }

    /**
     * A view can have only one parent, so it is removed from its current ViewGroup first;
     * otherwise addView throws IllegalStateException.
     */
    public void reparentView(@NonNull View view, @NonNull ViewGroup dest) {
        if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup)view.getParent()).removeView(view);
        }
        dest.addView(view);
    }


    /**
     * Walks the whole subtree. A clickable child is made non-clickable unless its tag equals one
     * of the three listed strings. Each VponMediaView also gets clickListener, and nested groups
     * are handled recursively. A media view tagged "VponMediaView" therefore stays clickable and
     * sends taps to onAdClicked.
     */
    public final void configureClickableChildren(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                View child = vg.getChildAt(i);
                if (child.isClickable()) {
                    Logger.info("VponNativeAdController", "tag : " + child.getTag());
                    if (!"MEDIAVIEW_WEBVIEW_CLICK".equals(child.getTag())
                        && !"VponMediaView".equals(child.getTag())
                        && !"webview".equals(child.getTag())) {
                        child.setClickable(false);
                    }
                }
                if (child instanceof VponMediaView) {
                    child.setOnClickListener(clickListener);
                }
                if (child instanceof ViewGroup) {
                    configureClickableChildren(child);
                }
            }
        } else {
            Logger.error("VponNativeAdController", "view is not a viewGroup");
        }

    }

    /**
     * Copies display fields, the click link and tracking URLs from the markup's query parameters
     * into nativeAdData and this controller. A missing or empty parameter leaves the existing
     * value unchanged. Tracking URLs are appended, so parsing twice without a reset adds them
     * twice.
     */
    public final VponNativeAd.NativeAdData parseAdData(Uri qs) {

        String title = qs.getQueryParameter("title");
        if (title != null && !title.isEmpty()) {
            nativeAdData.setTitle(title);
        }

        String icon = qs.getQueryParameter("icon_url");
        String icon_w = qs.getQueryParameter("icon_w");
        String icon_h = qs.getQueryParameter("icon_h");

        if (icon != null && !icon.isEmpty()) {
            // The icon size defaults to 128 by 128, and a dimension that fails to parse keeps its
            // default. For example, "icon_w=abc&icon_h=64" gives 128 by 64.
            int width = 128;
            int height = 128;

            if (icon_w != null && !icon_w.isEmpty()) {
                try {
                    width = Integer.parseInt(icon_w);
                } catch (Exception e) {

                }
            }

            if (icon_h != null && !icon_h.isEmpty()) {
                try {
                    height = Integer.parseInt(icon_h);
                } catch (Exception e) {

                }
            }

            nativeAdData.setIcon(width, height, icon);
        }


        String cover = qs.getQueryParameter("cover_url");
        String cover_w = qs.getQueryParameter("cover_w");
        String cover_h = qs.getQueryParameter("cover_h");
        if (cover != null && !cover.isEmpty()) {
            // The cover size defaults to 1200 by 627 under the same fallback rule. The cover URL
            // stored here is what getSession checks for ".mp4".
            int width = 1200;
            int height = 627;

            if (cover_w != null && !cover_w.isEmpty()) {
                try {
                    width = Integer.parseInt(cover_w);
                } catch (Exception e) {

                }
            }

            if (cover_h != null && !cover_h.isEmpty()) {
                try {
                    height = Integer.parseInt(cover_h);
                } catch (Exception e) {

                }
            }
            nativeAdData.setCoverUrl(cover);
            nativeAdData.setCoverImage(width, height, cover);
        }

        String social_content = qs.getQueryParameter("social_c");
        if (social_content != null && !social_content.isEmpty()) {
            nativeAdData.setSocialContent(social_content);
        }

        String body = qs.getQueryParameter("body");
        if (body != null && !body.isEmpty()) {
            nativeAdData.setBody(body);
        }

        String callToAction = qs.getQueryParameter("action_name");
        if (callToAction != null && !callToAction.isEmpty()) {
            nativeAdData.setCallToAction(callToAction);
        }


        String r_score = qs.getQueryParameter("r_s");
        String r_volume = qs.getQueryParameter("r_v");
        // The rating is set only when "r_s" is present. A missing or empty "r_v" falls back to the
        // score string, so "r_s=4.5" alone gives volume 4.5. Neither value is range-checked, and a
        // non-numeric value leaves the rating unset.
        if(r_score != null && !r_score.isEmpty()) {
            if(r_volume == null || r_volume.isEmpty()) {
                r_volume = r_score;
            }
            try {
                double score = Double.parseDouble(r_score);        // 評分
                double volume = Double.parseDouble(r_volume);      // 評論數
                nativeAdData.setRating(volume, score);
            } catch (NumberFormatException ignored) {
            }
        }

        // A later markup without "lnk" keeps the previous link.
        String lnk = qs.getQueryParameter("lnk");
        if (lnk != null && !lnk.isEmpty()) {
            linkUrl = lnk;
        }

        String third_party_tracking_url = qs.getQueryParameter("thr_track"); //put all of the third party tracking url to queue, which means that when ad impression and the track would be send
        if (third_party_tracking_url != null && !third_party_tracking_url.isEmpty()) {
            thirdPartyTrackingUrls.add(third_party_tracking_url);
        }

        for(int i = 0; i < 10; i++) {
            String tracking_url = qs.getQueryParameter("tr"+i);
            if(tracking_url != null && !tracking_url.isEmpty() && tracking_url.toLowerCase().startsWith("http")) {
                thirdPartyTrackingUrls.add(tracking_url);
            }
        }

        String thr_track_array = qs.getQueryParameter("thr_track_array"); //put all of the third party tracking url to queue, which means that when ad impression and the track would be send
        if(thr_track_array != null && !thr_track_array.isEmpty()) {
            try {
                // The value must be a JSON object with a "urls" array; for example, a "urls" array
                // of two strings adds two entries. These items skip the http prefix check. A JSON
                // error stops the loop but keeps the items already added.
                JSONObject json = new JSONObject(thr_track_array);
                JSONArray array = json.getJSONArray("urls");

                for(int i = 0; i < array.length(); i++) {
                    thirdPartyTrackingUrls.add(array.getString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        Logger.debug("VponNativeAdController", "thirdPartyTrackingUrls.size : " + thirdPartyTrackingUrls.size());

        return nativeAdData;
    }

    /**
     * Supplies the base exposure logic with this controller's obstruction, friendly-obstruction
     * and tracked-view lists, its ad unit ID and its type code, and passes results back. Its Rect
     * and location fields are reused on every callback rather than allocated each time.
     */
    public class ExposureTracker extends ExposureTrackerBase {
        public Rect visibleRect = new Rect();
        public Rect mediaRect = new Rect();
        public int[] location = new int[2];

        public ExposureTracker(View view) {
            super(view);
        }

        @Override
        public void onRefresh() {
            // Each refresh from the base tracker becomes a visibility event on the controller.
            NativeAdController.this.onVisible();
        }

        @Override
        public List<VponObstructView> getObstructViews() {
            return NativeAdController.this.obstructViews;
        }

        @Override
        public List<VponObstructView> getFriendlyObstructions() {
            return NativeAdController.this.friendlyObstructions;
        }

        @Override
        public List<View> getTrackedViews() {
            return NativeAdController.this.trackedViews;
        }

        @Override
        public String getAdUnitId() {
            return NativeAdController.this.adUnitId;
        }

        @Override
        public String getAdTypeCode() {
            return NativeAdController.this.getAdType();
        }

        @Override
        public void onExposureChanged(double percent, Rect visibleRect, Rect visibleRegionRect, Rect spatialRect) {
            Logger.debug("VponNativeAdController", "onExposureChanged(" + percent + "/" + (visibleRect == null ? "N/A" : visibleRect.toShortString()) + ")");

            // The whole-ad percent is stored on every callback, even when no media-view report
            // follows.
            NativeAdController.this.exposurePercent = percent;

            // A separate media-view percent is reported only when an event listener exists and the
            // media view is shown and has a visible area on screen.
            if (null != NativeAdController.this.eventListener && getMediaView(NativeAdController.this) != null  ) {
                if (getMediaView(NativeAdController.this).getGlobalVisibleRect(this.visibleRect) && getMediaView(NativeAdController.this).isShown()){
                    int visibleWidth = this.visibleRect.width(), visibleHeight = this.visibleRect.height();
                    getMediaView(NativeAdController.this).getLocationOnScreen(this.location);
                    // mediaRect is the media view's full bounds in screen coordinates, built from
                    // its on-screen position and its size.
                    mediaRect.set(this.location[0], this.location[1], this.location[0] + getMediaView(NativeAdController.this).getWidth(), this.location[1] + getMediaView(NativeAdController.this).getHeight());
                    // When the base tracker finds no visible rect, the fallback divides visible
                    // area by full area. For example, a 400 by 300 media view showing 400 by 150
                    // gives 60000 / 120000 * 100 = 50.
                    Rect intersect = new Rect();
                    // fullscreen counts as fully visible; otherwise prefer the base tracker's own measurement
                    double mediaPercent = (NativeAdController.isFullscreen(NativeAdController.this) ? 100.0D :
                            (this.hasVisibleRect(getMediaView(NativeAdController.this), intersect, false) ?
                                    this.computeVisiblePercent(getMediaView(NativeAdController.this), intersect) :
                                    (double) (visibleWidth * visibleHeight) / (mediaRect.width() * mediaRect.height()) * 100.0D));
                    Logger.debug("VponNativeAdController", "Media onExposureChanged(" + mediaPercent + "/" + this.visibleRect.toShortString() + "/" + mediaRect.toShortString() + ")");
                    // The listener receives null for the visible-region rect.
                    NativeAdController.this.eventListener.onExposureChanged(mediaPercent, this.visibleRect, null, mediaRect);
                }
            }
        }
    }

    /**
     * Handles player states. FULLSCREEN stores the media view's web view and opens VponAdActivity
     * with this controller registered under the ad's controller key. NORMAL clears the flag and
     * finishes the held activity. The end of playback is treated as a click.
     */
    public class FullscreenPlayerListener extends BasePlayerListener {
        private final NativeAdController controller;
        public FullscreenPlayerListener(Context context, AdSession.MediaSession session, MediaUrlHolder mediaUrlHolder) {
            super(context, session, mediaUrlHolder);

            controller = NativeAdController.this;
        }

        @Override
        public void onPlayerStateChanged(PlayerState e) {
            if (PlayerState.FULLSCREEN.equals(e)) {
                // Each guard logs and returns before the flag or the stored view changes.
                // Returning also skips the base onPlayerStateChanged.
                if (controller.adData == null) {
                    Logger.error("VponNativeAdController", "onClick called, but vponAdData null");
                    return;
                }
                if (!(controller.adView instanceof ViewGroup)) {
                    Logger.error("VponNativeAdController", "onClick called, but adview not view group");
                    return;
                }
                FrameLayout mediaView = controller.findMediaView((ViewGroup) controller.adView);
                if (mediaView == null || !(mediaView.getChildAt(0) instanceof ExposureWebView)) {
                    Logger.error("VponNativeAdController", "onClick called, but VponNativeWebView not found");
                    return;
                }
                // The flag is set before the activity starts, so exposure reports already count
                // the media as fully visible. The web view is handed over through ViewManager, and
                // reattachStoredView puts it back.
                NativeAdController.setFullscreen(controller, true);
                ViewManager.setStoredView(mediaView.getChildAt(0));
                Intent intent = new Intent(controller.getContext(), VponAdActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                // addFlags keeps NO_ANIMATION. FLAG_ACTIVITY_NEW_TASK is needed when starting an
                // activity from a non-activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("k3y_vp0n_controller_", controller.adData.getControllerKey());
                // The controller is registered under the same key that was put in the intent
                // extra.
                controller.registerController(controller.adData.getControllerKey(), controller);
                controller.getContext().startActivity(intent);
            } else if (PlayerState.NORMAL.equals(e)) {
                // Leaving fullscreen clears the flag and finishes the activity if one is held; the
                // web view is not moved back here.
                NativeAdController.setFullscreen(controller, false);

                if (controller.activity != null) {
                    controller.activity.finish();
                }
            }
            super.onPlayerStateChanged(e);
        }

        @Override
        public void onPlaybackEnded() {
            // The base end-of-playback handling runs first; the ad is then treated as clicked, so
            // the click is reported and linkUrl is opened.
            super.onPlaybackEnded();
            controller.onAdClicked();
        }
    }

    /**
     * Static accessor ExposureTracker uses to read the media view; it returns null until
     * attachView finds one.
     */
    public static VponMediaView getMediaView(NativeAdController controller) {
        return controller.mediaView;
    }
}
