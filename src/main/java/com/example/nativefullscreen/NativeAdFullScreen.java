/*
 * Shows AdMob native ads in a full-screen Dialog for a Unity game, keeping separate state for each
 * string slot key; overloads without a key use "default". Callers first run preloadAd, which loads
 * and stores a NativeAd, and setupAdView, which builds the Dialog. Only then does isAdReady let
 * showAd inflate the layout, bind the ad through populateNativeAdView and start an optional
 * countdown before the close button appears. Pause and resume of the main activity, seen through
 * lifecycle callbacks or Unity's onPause/onResume, are combined with click flags to auto-dismiss
 * or reveal the close button when the player returns. Most dialog, view and timer work is posted
 * to one main-looper Handler, and each state change is reported to Unity as a JSON event.
 */
package com.example.nativefullscreen;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.unity3d.player.UnityPlayer;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * NativeAdFullScreen — Displays AdMob Native Ad full-screen from Unity.
 * Loads its own NativeAds per slot key and renders them via Dialog + inflated
 * fullscreen_native_ad.xml layout. Events are reported to Unity.
 */
public class NativeAdFullScreen {

    /**
     * Log tag; messages are written only while setLoggingEnabled(true) is in effect.
     */
    private static final String TAG = "NativeAdFullScreen";
    /**
     * Unity receives every event through this GameObject's "OnAdEvent" method, so the scene object
     * must carry exactly this name.
     */
    private static final String UNITY_GAME_OBJECT = "NativeInterController";
    /**
     * 55 * 60 * 1000 = 3,300,000 ms; scheduleAutoRefresh waits this long after each successful
     * load before reloading.
     */
    private static final long AD_REFRESH_MS = 55 * 60 * 1000L; // 55 minutes

    /** Internal class to store state for each individual ad slot (key) */
    private static class AdSlot {
        /**
         * Loader from the most recent preloadAd; destroy clears it.
         */
        AdLoader adLoader;
        /**
         * Ad that showAd binds; a new load replaces it and destroys the previous one only when it
         * is not on screen.
         */
        NativeAd currentNativeAd;
        /**
         * Full-screen dialog built by setupAdView and reused across shows until setupAdView
         * rebuilds it or destroy clears it.
         */
        Dialog adDialog;
        /**
         * NativeAdView inside the inflated layout; each show destroys it and creates a new one.
         */
        NativeAdView nativeAdView;
        /**
         * Root of the inflated layout, searched for the close button and countdown text by the
         * touch handler, the resume handler and the timers.
         */
        View adContentView;
        /**
         * Countdown that hides the close button; hideAd, destroy, a new show and a resume without
         * a click cancel it.
         */
        CountDownTimer countDownTimer;

        /**
         * Set when forNativeAd delivers an ad; cleared by hideAd, destroy and auto-refresh, which
         * makes the slot not ready again.
         */
        boolean isAdLoaded = false;
        /**
         * Set only after setupAdView's posted task builds the dialog without error; isAdReady
         * needs it in addition to a loaded ad.
         */
        boolean isViewReady = false;
        /**
         * True from a successful showAd until hideAd or destroy; it blocks preloadAd and
         * auto-refresh and limits pause/resume handling to slots on screen.
         */
        boolean isAdShow = false;
        /**
         * Guards against overlapping loads; preloadAd sets it, and the load callbacks, destroy and
         * auto-refresh clear it.
         */
        boolean isLoading = false;
        /**
         * Marks that the current tap or SDK click may have opened the store; the resume handler
         * uses it with hasLeftApp to choose auto-dismiss.
         */
        boolean wasAdClicked = false;
        /**
         * Set by handleActivityPaused and consumed (reset) by handleActivityResumed or a new show.
         */
        boolean hasLeftApp = false;  // main activity was paused while the ad was showing

        /**
         * Consecutive load failures; a successful load resets it to 0, and it sets the retry
         * backoff.
         */
        int retryAttempt = 0;
        /**
         * Delayed retry posted after a failed load.
         */
        Runnable pendingRetry;
        /**
         * Delayed reload posted after a successful load.
         */
        Runnable refreshRunnable;
        /**
         * Delayed task that clears wasAdClicked 800 ms after a tap unless the app was left.
         */
        Runnable clickResetRunnable;
        /**
         * Kept so auto-refresh can reload the same unit without the caller.
         */
        String adUnitId;
        /**
         * Weak link to the game activity; the lifecycle handlers ignore events from any other
         * activity, and the retry/refresh tasks skip work once it is gone or finishing.
         */
        WeakReference<Activity> activityRef;
    }

    /** Cancel all pending callbacks for a slot */
    private void cancelPendingCallbacks(AdSlot slot) {
        // Each runnable is removed from the handler and nulled, so later null checks see nothing
        // pending; the countdown timer is not touched here.
        if (slot.pendingRetry != null) {
            handler.removeCallbacks(slot.pendingRetry);
            slot.pendingRetry = null;
        }
        if (slot.refreshRunnable != null) {
            handler.removeCallbacks(slot.refreshRunnable);
            slot.refreshRunnable = null;
        }
        if (slot.clickResetRunnable != null) {
            handler.removeCallbacks(slot.clickResetRunnable);
            slot.clickResetRunnable = null;
        }
    }

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static NativeAdFullScreen instance;

    public static NativeAdFullScreen getInstance() {
        if (instance == null) {
            instance = new NativeAdFullScreen();
        }
        return instance;
    }

    /**
     * Main-looper handler: dialog, view and timer work runs on the UI thread, and the retry,
     * refresh and click-reset delays are posted here so cancelPendingCallbacks can remove them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One AdSlot per slot key; entries are added by getOrCreateSlot and never removed, and destroy
     * only resets a slot's state.
     */
    private final Map<String, AdSlot> slots = new ConcurrentHashMap<>();
    private boolean isLoggingEnabled = false;
    /**
     * Set once lifecycle callbacks are registered, so registerLifecycleCallbacks adds them at most
     * once per instance.
     */
    private boolean isLifecycleRegistered = false;

    /**
     * Returns the same AdSlot object for a repeated key and inserts a fresh, all-false slot for a
     * new one.
     */
    private synchronized AdSlot getOrCreateSlot(String slotKey) {
        AdSlot slot = slots.get(slotKey);
        if (slot == null) {
            slot = new AdSlot();
            slots.put(slotKey, slot);
        }
        return slot;
    }

    /**
     * Called when an activity is paused (lifecycle callback or onPause from Unity).
     * Only treats it as "left app" if the paused activity is the slot's main activity,
     * not a different one.
     */
    private void handleActivityPaused(Activity pausedActivity) {
        // Every slot is checked, but only those currently showing an ad are marked.
        for (Map.Entry<String, AdSlot> entry : slots.entrySet()) {
            AdSlot slot = entry.getValue();
            if (slot != null && slot.isAdShow) {
                // Check if this Paused event is from the MAIN activity, not a secondary one
                Activity mainActivity = (slot.activityRef != null) ? slot.activityRef.get() : null;
                // When either activity is unknown (null) the pause counts as the main activity's.
                // For example, a store activity opened on top of the game pauses the game activity
                // itself, which matches, while a pause of some other activity of the app is
                // skipped.
                if (pausedActivity != null && mainActivity != null && pausedActivity != mainActivity) {
                    // Another activity was paused, ignore it
                    continue;
                }

                // Stays true until a resume on the main activity consumes it or a new show resets
                // it.
                slot.hasLeftApp = true;
                // Cancel any pending click-timer so it doesn't fire while in background
                if (slot.clickResetRunnable != null) {
                    // Removed so the 800 ms reset cannot run while the game is in the background,
                    // which keeps wasAdClicked as it was at the moment of leaving.
                    handler.removeCallbacks(slot.clickResetRunnable);
                    slot.clickResetRunnable = null;
                }
                logDebug("handleActivityPaused: main activity paused, slot=" + entry.getKey()
                        + ", wasAdClicked=" + slot.wasAdClicked);
            }
        }
    }

    /**
     * Called when an activity is resumed (lifecycle callback or onResume from Unity).
     * Decides if the ad should be auto-dismissed or the close button shown, based on click + left-app flags.
     * Only acts if the resumed activity is the slot's main activity.
     */
    private void handleActivityResumed(Activity resumedActivity) {
        // Each showing slot is handled independently, with its own posted decision task.
        for (Map.Entry<String, AdSlot> entry : slots.entrySet()) {
            final String slotKey = entry.getKey();
            final AdSlot slot = entry.getValue();
            // Only slots whose dialog is actually visible can be dismissed or have their close
            // button revealed.
            if (slot == null || !slot.isAdShow || slot.adDialog == null || !slot.adDialog.isShowing()) {
                continue;
            }

            // Only process if the resumed activity is the MAIN game activity
            Activity mainActivity = (slot.activityRef != null) ? slot.activityRef.get() : null;
            // Same filter as the pause handler: a resume of another activity is ignored, and an
            // unknown activity on either side counts as the main one.
            if (resumedActivity != null && mainActivity != null && resumedActivity != mainActivity) {
                logDebug("handleActivityResumed: ignored non-main activity: " + resumedActivity.getClass().getName());
                continue;
            }

            // The decision runs as a later main-thread task and re-reads the flags there. If both
            // the lifecycle callback and Unity's onResume report one resume, the first task clears
            // hasLeftApp, so the second finds no branch to take.
            handler.post(() -> {
                // Re-check on main thread in case the state changed
                if (!slot.isAdShow || slot.adDialog == null || !slot.adDialog.isShowing()) {
                    return;
                }

                // Scenario 1: User clicked AND left the app -> auto dismiss
                if (slot.wasAdClicked && slot.hasLeftApp) {
                    logDebug("User returned to game after visiting store -> auto dismiss Native Full for slot: " + slotKey);
                    slot.wasAdClicked = false;
                    slot.hasLeftApp = false;
                    // Flags are cleared before hideAd so a repeated resume cannot dismiss twice;
                    // the dismissal itself is posted again by hideAd.
                    hideAd(slotKey, true);
                }
                // Scenario 2: User left the app without clicking -> stop countdown and show close button
                else if (!slot.wasAdClicked && slot.hasLeftApp) {
                    logDebug("User returned to game without click -> cancel countdown and show X immediately for slot: " + slotKey);
                    slot.hasLeftApp = false;
                    // The remaining countdown is dropped, so a player who merely switched apps can
                    // close the ad at once.
                    if (slot.countDownTimer != null) {
                        slot.countDownTimer.cancel();
                        slot.countDownTimer = null;
                    }
                    if (slot.adContentView != null) {
                        TextView tvCountdown = slot.adContentView.findViewById(R.id.tv_countdown);
                        if (tvCountdown != null) tvCountdown.setVisibility(View.GONE);
                        TextView btnClose = slot.adContentView.findViewById(R.id.btn_close);
                        if (btnClose != null) {
                            btnClose.setVisibility(View.VISIBLE);
                            btnClose.setClickable(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds NativeAd data into the inflated NativeAdView layout views.
     */
    private void populateNativeAdView(String slotKey, NativeAd nativeAd, NativeAdView adView) {
        // Nothing is bound unless both the ad and the view exist.
        if (nativeAd == null || adView == null) return;

        // 1. Register media view if present
        MediaView adMediaView = adView.findViewById(R.id.ad_media);
        // The media view is optional in the layout; when present it fits media inside its bounds
        // without cropping.
        if (adMediaView != null) {
            adMediaView.setImageScaleType(ImageView.ScaleType.FIT_CENTER);
            if (nativeAd.getMediaContent() != null) {
                adMediaView.setMediaContent(nativeAd.getMediaContent());
            }
        }
        
        // Registered even when null, so the SDK's media slot matches what the layout has.
        adView.setMediaView(adMediaView);

        // 2. Register and setup text/button views
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        // The headline view must be a TextView, the call-to-action a Button and the icon an
        // ImageView, because they are cast directly and any other type throws ClassCastException.
        if (adView.getHeadlineView() != null) {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }

        // Optional assets (body, call-to-action, icon) are hidden when the ad has none, so no
        // stale text or image remains.
        if (adView.getBodyView() != null) {
            if (nativeAd.getBody() != null) {
                ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
                adView.getBodyView().setVisibility(View.VISIBLE);
            } else {
                adView.getBodyView().setVisibility(View.GONE);
            }
        }

        if (adView.getCallToActionView() != null) {
            if (nativeAd.getCallToAction() != null) {
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
                adView.getCallToActionView().setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the call-to-action's space in the layout.
                adView.getCallToActionView().setVisibility(View.INVISIBLE);
            }
        }

        if (adView.getIconView() != null) {
            if (nativeAd.getIcon() != null) {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            } else {
                adView.getIconView().setVisibility(View.GONE);
            }
        }

        // 3. Setup custom close button
        TextView btnClose = adView.findViewById(R.id.btn_close);
        if (btnClose != null) {
            // Closing by button clears the click mark first, so hideAd reports
            // closedAfterRedirect=false.
            btnClose.setOnClickListener(v -> {
                AdSlot slot = slots.get(slotKey);
                if (slot != null) slot.wasAdClicked = false;
                hideAd(slotKey, false);
            });
        }

        // 4. Make CTA button, Text button, and UI container clickable redirecting to AdMob click
        View.OnClickListener openStoreClickListener = v -> {
            AdSlot slot = slots.get(slotKey);
            if (slot != null) {
                slot.wasAdClicked = true;
            }
            View callToActionView = adView.getCallToActionView();
            if (callToActionView != null && v != callToActionView) {
                callToActionView.performClick();
            } else {
                adView.performClick();
            }
        };

        TextView btnOpenStore = adView.findViewById(R.id.btn_open_store);
        if (btnOpenStore != null) {
            // Fixed label that replaces whatever text the layout gives this button.
            btnOpenStore.setText(">>  Open Store");
            btnOpenStore.setOnClickListener(openStoreClickListener);
        }

        // The whole UI container acts as a click target with the same routing as the store button.
        View adUiContainer = adView.findViewById(R.id.ad_ui_container);
        if (adUiContainer != null) {
            adUiContainer.setOnClickListener(openStoreClickListener);
        }

        // 5. Register the NativeAd object with the view to activate tracking
        adView.setNativeAd(nativeAd);
    }

    /**
     * Registers ActivityLifecycleCallbacks on the application (once) to forward
     * activity pause/resume events to the slot handling.
     */
    private void registerLifecycleCallbacks(Activity activity) {
        // Runs at most once; a null activity leaves the flag unset, so a later setupAdView can try
        // again.
        if (isLifecycleRegistered || activity == null) return;
        try {
            // Callbacks cover every activity in the application; filtering down to the game
            // activity happens in the two handlers.
            activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
                @Override public void onActivityStarted(Activity activity) {}
                @Override
                public void onActivityResumed(Activity activity) {
                    handleActivityResumed(activity);
                }
                @Override
                public void onActivityPaused(Activity activity) {
                    handleActivityPaused(activity);
                }
                @Override public void onActivityStopped(Activity activity) {}
                @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
                @Override public void onActivityDestroyed(Activity activity) {}
            });
            // Set only after registration succeeds, so a failure is retried on the next
            // setupAdView.
            isLifecycleRegistered = true;
            logDebug("Registered ActivityLifecycleCallbacks successfully");
        } catch (Exception e) {
            // A failed registration is only logged; Unity's onPause/onResume forwarding still
            // reaches the same handlers.
            logDebug("Failed to register ActivityLifecycleCallbacks: " + e.getMessage());
        }
    }

    /**
     * Schedules a re-load 55 minutes from now to keep ads fresh (skipped while the ad is showing)
     */
    private void scheduleAutoRefresh(AdSlot slot, String slotKey) {
        // Replaces any earlier refresh so each slot has at most one pending.
        if (slot.refreshRunnable != null) {
            handler.removeCallbacks(slot.refreshRunnable);
        }
        slot.refreshRunnable = () -> {
            // Skipped while showing; showAd also cancels the refresh, so an ad on screen is never
            // reloaded under the player.
            if (!slot.isAdShow) {
                Activity act = slot.activityRef != null ? slot.activityRef.get() : null;
                if (act != null && !act.isFinishing() && slot.adUnitId != null) {
                    logDebug("Auto-refreshing expired ad for slot: " + slotKey);
                    // Both flags are cleared because preloadAd returns early for a slot that is
                    // loading or already loaded.
                    slot.isAdLoaded = false;
                    slot.isLoading = false;
                    preloadAd(act, slotKey, slot.adUnitId);
                }
            }
        };
        // Example: a load completing at time T reloads at T + 3,300,000 ms unless cancelled by
        // showAd, destroy or a new preloadAd.
        handler.postDelayed(slot.refreshRunnable, AD_REFRESH_MS);
    }

    /**
     * Builds one JSON object with eventName and slotKey, then copies any extra keys; an extra key
     * with the same name overwrites these.
     */
    private void sendEventToUnity(String slotKey, String eventName, JSONObject extraParams) {
        try {
            JSONObject event = new JSONObject();
            event.put("eventName", eventName);
            event.put("slotKey", slotKey);
            if (extraParams != null) {
                Iterator<String> keys = extraParams.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    event.put(key, extraParams.get(key));
                }
            }
            // Example message for a close after redirect:
            // {"eventName":"HideAd","slotKey":"default","closedAfterRedirect":true}.
            UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "OnAdEvent", event.toString());
        } catch (Exception e) {
            // Any failure, JSON or Unity bridge, is only logged and never reaches the caller.
            logDebug("sendEventToUnity error: " + e);
        }
    }

    public void destroy(Activity activity) {
        destroy(activity, "default");
    }

    /**
     * An unknown key does nothing.
     */
    public void destroy(Activity activity, String slotKey) {
        AdSlot slot = slots.get(slotKey);
        if (slot == null) return;

        // Retry and refresh tasks are removed first so none reloads into the slot after teardown.
        cancelPendingCallbacks(slot);

        if (slot.countDownTimer != null) {
            slot.countDownTimer.cancel();
            slot.countDownTimer = null;
        }

        // Dialog and view teardown is posted to the main thread, so it runs after the flag resets
        // below; isViewReady turns false at once, so a setupAdView right after this builds a new
        // dialog, posted behind the teardown.
        handler.post(() -> {
            try {
                if (slot.adDialog != null) {
                    if (slot.adDialog.isShowing()) {
                        slot.adDialog.dismiss();
                    }
                    slot.adDialog = null;
                }
                if (slot.nativeAdView != null) {
                    slot.nativeAdView.destroy();
                    slot.nativeAdView = null;
                }
            } catch (Exception e) {
                logDebug("Destroy dialog error for slot " + slotKey + ": " + e);
            }
            slot.adContentView = null;
            slot.isViewReady = false;
        });

        // The ad object is destroyed at once on the calling thread.
        if (slot.currentNativeAd != null) {
            slot.currentNativeAd.destroy();
            slot.currentNativeAd = null;
        }
        // The slot stays in the map with reset flags; a new preloadAd and setupAdView make it
        // usable again.
        slot.adLoader = null;
        slot.isAdLoaded = false;
        slot.isAdShow = false;
        slot.isLoading = false;
        slot.wasAdClicked = false;
        slot.isViewReady = false;
    }

    public void hideAd() {
        hideAd("default", false);
    }

    public void hideAd(String slotKey) {
        hideAd(slotKey, false);
    }

    /**
     * closedAfterRedirect is passed unchanged into the HideAd event so Unity can tell a close by
     * button from a dismissal after visiting the store.
     */
    public void hideAd(String slotKey, boolean closedAfterRedirect) {
        AdSlot slot = slots.get(slotKey);
        if (slot == null) return;

        // All teardown runs on the main thread, where the dialog and timers live.
        handler.post(() -> {
            if (slot.countDownTimer != null) {
                slot.countDownTimer.cancel();
                slot.countDownTimer = null;
            }
            if (slot.clickResetRunnable != null) {
                handler.removeCallbacks(slot.clickResetRunnable);
                slot.clickResetRunnable = null;
            }
            // Only a visible dialog is closed; otherwise no HideAd event is sent and isAdShow is
            // left as it is.
            if (slot.adDialog != null && slot.adDialog.isShowing()) {
                slot.isAdShow = false;
                slot.wasAdClicked = false;
                try {
                    slot.adDialog.dismiss();
                } catch (Exception ignored) {}

                // Clearing isAdLoaded makes isAdReady false, so the next showAd needs a new load;
                // the old NativeAd is destroyed when that load replaces it.
                slot.isAdLoaded = false;
                if (slot.nativeAdView != null) {
                    try {
                        slot.nativeAdView.destroy();
                    } catch (Exception ignored) {}
                    slot.nativeAdView = null;
                }
                slot.adContentView = null;

                // Notify Unity that the ad was closed
                JSONObject extra = new JSONObject();
                try {
                    extra.put("closedAfterRedirect", closedAfterRedirect);
                } catch (Exception ignored){}
                sendEventToUnity(slotKey, "HideAd", extra);
                logDebug("Dialog dismissed for slot: " + slotKey + ", closedAfterRedirect=" + closedAfterRedirect);
            }
        });
    }

    public boolean isAdReady() {
        return isAdReady("default");
    }

    /**
     * Ready means a loaded ad object plus a dialog from setupAdView; either one missing returns
     * false, and so does an unknown key.
     */
    public boolean isAdReady(String slotKey) {
        AdSlot slot = slots.get(slotKey);
        return slot != null && slot.isAdLoaded && slot.currentNativeAd != null && slot.isViewReady;
    }

    public boolean isLoading() {
        return isLoading("default");
    }

    /**
     * False for an unknown key; true only between preloadAd and its load callback.
     */
    public boolean isLoading(String slotKey) {
        AdSlot slot = slots.get(slotKey);
        return slot != null && slot.isLoading;
    }

    public void logDebug(String msg) {
        if (isLoggingEnabled) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Entry point for Unity's pause forwarding; it reaches the same handler as the lifecycle
     * callback, and marking hasLeftApp twice is harmless.
     */
    public void onPause(Activity activity) {
        handleActivityPaused(activity);
    }

    /**
     * Entry point for Unity's resume forwarding; a duplicate of the lifecycle resume finds the
     * flags already cleared.
     */
    public void onResume(Activity activity) {
        handleActivityResumed(activity);
    }

    public void preloadAd(Activity activity, String adUnitId) {
        preloadAd(activity, "default", adUnitId);
    }

    public void preloadAd(Activity activity, String slotKey, String adUnitId) {
        // Needs a live activity and a non-empty ad unit id; otherwise it returns without creating
        // a slot.
        if (activity == null || activity.isFinishing() || adUnitId == null || adUnitId.isEmpty()) return;

        AdSlot slot = getOrCreateSlot(slotKey);
        // A slot on screen or already loading is left alone.
        if (slot.isAdShow || slot.isLoading) return;

        // If this slot already has a loaded ad, keep it instead of loading a new one over it
        if (slot.isAdLoaded && slot.currentNativeAd != null) {
            logDebug("Slot " + slotKey + " already has ready ad, ignore duplicate preload to prevent ad overwrite");
            return;
        }

        // Pending retry and refresh are dropped because this call starts the load they would have
        // started.
        cancelPendingCallbacks(slot);
        
        slot.adUnitId = adUnitId;
        slot.isLoading = true;
        // The activity is stored weakly for the retry, refresh and lifecycle filters.
        slot.activityRef = new WeakReference<>(activity);

        VideoOptions videoOpts = new VideoOptions.Builder()
                .setStartMuted(true) // Start muted by default
                .setCustomControlsRequested(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setMediaAspectRatio(NativeAdOptions.NATIVE_MEDIA_ASPECT_RATIO_ANY)
                .setVideoOptions(videoOpts)
                .setAdChoicesPlacement(NativeAdOptions.ADCHOICES_TOP_LEFT)
                .build();

        // LoadAd is reported before the request is built or sent.
        sendEventToUnity(slotKey, "LoadAd", null);

        AdLoader loader = slot.adLoader = new AdLoader.Builder(activity, adUnitId)
                .withNativeAdOptions(adOptions)
                .forNativeAd(nativeAd -> {
                    // A load that destroy ended (isLoading cleared) drops its late ad.
                    if (!slot.isLoading) {
                        nativeAd.destroy();
                        return;
                    }
                    // The previous ad is destroyed only when it is not on screen; an ad being
                    // shown stays alive until replaced again.
                    if (slot.currentNativeAd != null && !slot.isAdShow) {
                        slot.currentNativeAd.destroy();
                    }
                    slot.currentNativeAd = nativeAd;
                    slot.isAdLoaded = true;
                    slot.isLoading = false;
                    // A success resets the backoff, so the next failure waits 2 s again.
                    slot.retryAttempt = 0;

                    logDebug("Ad loaded successfully for slot: " + slotKey);
                    sendEventToUnity(slotKey, "AdLoaded", null);

                    // Schedule keep-alive refresh
                    scheduleAutoRefresh(slot, slotKey);

                    // Setup paid event tracking
                    nativeAd.setOnPaidEventListener(paidValue -> {
                        try {
                            // PaidEvent carries the SDK's value in micros, its currency code and
                            // its precision type.
                            JSONObject paidExtra = new JSONObject();
                            paidExtra.put("valueMicros", paidValue.getValueMicros());
                            paidExtra.put("currencyCode", paidValue.getCurrencyCode());
                            paidExtra.put("precisionType", paidValue.getPrecisionType());
                            sendEventToUnity(slotKey, "PaidEvent", paidExtra);
                        } catch (Exception e) {
                            logDebug("PaidEvent JSON error: " + e);
                        }
                    });
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdClicked() {
                        // SDK-reported clicks also set the click mark, so a store visit triggered
                        // inside the SDK views still auto-dismisses on return.
                        AdSlot clickSlot = slots.get(slotKey);
                        if (clickSlot != null) {
                            clickSlot.wasAdClicked = true;
                        }
                        sendEventToUnity(slotKey, "AdClicked", null);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        logDebug("Ad failed for slot " + slotKey + ": " + adError.getMessage());
                        // A load that destroy ended schedules no retry.
                        if (!slot.isLoading) return;
                        // isLoading is cleared so the scheduled retry's preloadAd is not blocked.
                        slot.isLoading = false;

                        // Exponential backoff, capped at 2^6 seconds
                        slot.retryAttempt++;
                        // 1000 ms * 2^min(6, attempt): attempt 1 waits 2,000 ms, attempt 3 waits
                        // 8,000 ms, and attempt 6 or later always waits 64,000 ms.
                        long delayMs = (long) (1000.0 * Math.pow(2.0, Math.min(6, slot.retryAttempt)));
                        // The retry uses the ad unit id of this call and only runs while the
                        // stored activity is alive and not finishing.
                        slot.pendingRetry = () -> {
                            Activity act = slot.activityRef != null ? slot.activityRef.get() : null;
                            if (act != null && !act.isFinishing()) {
                                preloadAd(act, slotKey, adUnitId);
                            }
                        };
                        // Stored in the slot so showAd, destroy or a new preloadAd can cancel it.
                        handler.postDelayed(slot.pendingRetry, delayMs);
                    }

                    @Override
                    public void onAdImpression() {
                        sendEventToUnity(slotKey, "AdImpression", null);
                    }
                })
                .build();

        handler.post(() -> {
            // The request is sent from the main thread.
            loader.loadAd(new AdRequest.Builder().build());
        });
    }

    public void setLoggingEnabled(boolean isEnable) {
        this.isLoggingEnabled = isEnable;
    }

    public void setupAdView(Activity activity) {
        setupAdView(activity, "default");
    }

    public void setupAdView(Activity activity, String slotKey) {
        // A missing or finishing activity leaves the slot untouched.
        if (activity == null || activity.isFinishing()) return;

        AdSlot slot = getOrCreateSlot(slotKey);

        // Skip if the dialog is already set up for this same activity
        Activity currentAct = (slot.activityRef != null) ? slot.activityRef.get() : null;
        // Nothing is rebuilt when a ready dialog already belongs to this same activity; a
        // different activity always gets a new dialog.
        if (slot.isViewReady && slot.adDialog != null && currentAct == activity) {
            return;
        }

        slot.activityRef = new WeakReference<>(activity);
        registerLifecycleCallbacks(activity);

        handler.post(() -> {
            // The activity may have finished between posting and running; no dialog is built on a
            // dead window.
            if (activity.isFinishing() || activity.isDestroyed()) return;
            try {
                if (slot.adDialog != null) {
                    // Any previous dialog is dismissed before it is replaced so it does not stay
                    // on screen.
                    try { if (slot.adDialog.isShowing()) slot.adDialog.dismiss(); } catch (Exception ignored) {}
                    slot.adDialog = null;
                }

                // Store the system 'touch slop' (the distance the finger moves before it's considered a swipe)
                // to reliably detect and ignore scrolling/swiping gestures
                final int touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();

                // Dialog subclass that sorts each touch into tap or swipe to drive the click
                // flags, without consuming any event.
                slot.adDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
                    private float downX, downY;
                    private long downTime;

                    @Override
                    public boolean dispatchTouchEvent(MotionEvent ev) {
                        switch (ev.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                // Raw screen coordinates are kept so they can be compared with
                                // getLocationOnScreen of the close button.
                                downX = ev.getRawX();
                                downY = ev.getRawY();
                                downTime = System.currentTimeMillis();
                                break;
                            case MotionEvent.ACTION_UP:
                                float dx = Math.abs(ev.getRawX() - downX);
                                float dy = Math.abs(ev.getRawY() - downY);
                                long duration = System.currentTimeMillis() - downTime;

                                // If finger barely moved (static/tap) and the touch was quick, it is a real click
                                if (dx <= touchSlop && dy <= touchSlop && duration < 800) {
                                    View closeBtn = (slot.adContentView != null) ? slot.adContentView.findViewById(R.id.btn_close) : null;
                                    boolean isOnCloseBtn = false;
                                    if (closeBtn != null && closeBtn.getVisibility() == View.VISIBLE) {
                                        int[] locs = new int[2];
                                        closeBtn.getLocationOnScreen(locs);
                                        float rx = ev.getRawX();
                                        float ry = ev.getRawY();
                                        // Bounds test on screen coordinates, edges included; a
                                        // hidden close button never matches.
                                        if (rx >= locs[0] && rx <= locs[0] + closeBtn.getWidth()
                                            && ry >= locs[1] && ry <= locs[1] + closeBtn.getHeight()) {
                                            isOnCloseBtn = true;
                                        }
                                    }

                                    if (isOnCloseBtn) {
                                        // Tapped on close button itself — do NOT set wasAdClicked
                                        slot.wasAdClicked = false;
                                        if (slot.clickResetRunnable != null) {
                                            handler.removeCallbacks(slot.clickResetRunnable);
                                            slot.clickResetRunnable = null;
                                        }
                                    } else {
                                        // Tap on the ad: mark as clicked, reset after 800 ms unless the app was left
                                        slot.wasAdClicked = true;
                                        logDebug("dispatchTouchEvent: Genuine TAP detected on ad (dx=" + dx + ", dy=" + dy + "), temporarily set wasAdClicked=true");
                                        if (slot.clickResetRunnable != null) {
                                            handler.removeCallbacks(slot.clickResetRunnable);
                                        }
                                        // The 800 ms window gives a store launch time to pause the
                                        // activity. If the pause comes first it removes this task;
                                        // if not, taps such as mute or pause are forgotten.
                                        slot.clickResetRunnable = () -> {
                                            if (!slot.hasLeftApp) {
                                                slot.wasAdClicked = false;
                                                logDebug("Tap was purely in-app (Mute/Pause/Idle). Reset wasAdClicked to false for slot: " + slotKey);
                                            }
                                        };
                                        handler.postDelayed(slot.clickResetRunnable, 800);
                                    }
                                } else {
                                    // This is a swipe gesture, ignore as click
                                    logDebug("dispatchTouchEvent: SWIPE gesture detected (dx=" + dx + ", dy=" + dy + "), ignored click");
                                }
                                break;
                        }
                        // The event always continues to the normal dispatch, so the sorting never
                        // blocks the ad's own click handling.
                        return super.dispatchTouchEvent(ev);
                    }
                };
                slot.adDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // Back and outside taps cannot close the ad; it closes only through the close
                // button, hideAd or destroy.
                slot.adDialog.setCancelable(false);
                slot.adDialog.setCanceledOnTouchOutside(false);

                Window window = slot.adDialog.getWindow();
                if (window != null) {
                    // Opaque black backdrop behind a full-screen, screen-on window.
                    window.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                    window.setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    );
                    window.addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                // Set only when every step above succeeds; any exception leaves the slot not
                // ready.
                slot.isViewReady = true;
                logDebug("Dialog setup complete for slot: " + slotKey);
            } catch (Exception e) {
                logDebug("Failed to setup dialog for slot " + slotKey + ": " + e);
            }
        });
    }

    /**
     * Shows the native advertisement on full screen.
     * @param activity Activity running the show.
     * @param delayTimeClose Wait time before showing the skip/close button (in seconds).
     *                       If <= 0.0f, the close button shows immediately.
     *                       If > 0.0f, close button hides and renders a seconds countdown.
     */
    public void showAd(Activity activity, float delayTimeClose) {
        showAd(activity, "default", delayTimeClose, false);
    }

    public void showAd(Activity activity, float delayTimeClose, boolean useInAppCountdownText) {
        showAd(activity, "default", delayTimeClose, useInAppCountdownText);
    }

    public void showAd(Activity activity, String slotKey, float delayTimeClose) {
        showAd(activity, slotKey, delayTimeClose, false);
    }

    public void showAd(Activity activity, String slotKey, float delayTimeClose, boolean useInAppCountdownText) {
        // A missing or finishing activity returns without sending any event.
        if (activity == null || activity.isFinishing()) return;

        final AdSlot slot = getOrCreateSlot(slotKey);
        // The activity used for this show becomes the slot's main activity for pause/resume
        // filtering.
        slot.activityRef = new WeakReference<>(activity);

        handler.post(() -> {
            // Readiness is checked on the main thread; a slot that is not ready answers Unity with
            // HideAd, so the game always gets a reply.
            if (isAdReady(slotKey) && slot.adDialog != null) {
                try {
                    slot.isAdShow = true;
                    slot.wasAdClicked = false;
                    slot.hasLeftApp = false; // reset every time a new ad is shown
                    // Pending refresh and retry tasks are removed so no reload replaces the ad
                    // while it is on screen.
                    cancelPendingCallbacks(slot); // stop auto-refresh and retries while showing

                    // Clean up previous inflated view
                    if (slot.nativeAdView != null) {
                        try { slot.nativeAdView.destroy(); } catch (Exception ignored) {}
                        slot.nativeAdView = null;
                    }

                    // 1. Inflate fresh layout
                    LayoutInflater inflater = LayoutInflater.from(activity);
                    // A fresh layout is inflated for every show, so views from an earlier show are
                    // never reused.
                    slot.adContentView = inflater.inflate(R.layout.fullscreen_native_ad, null);
                    slot.nativeAdView = slot.adContentView.findViewById(R.id.native_ad_view_fullscreen);

                    // 2. Show the dialog with the new content
                    slot.adDialog.setContentView(slot.adContentView);
                    // The dialog is shown before the ad is bound, and the window is set to full
                    // size again afterwards.
                    slot.adDialog.show();

                    Window window = slot.adDialog.getWindow();
                    if (window != null) {
                        window.setLayout(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        );
                    }

                    // 3. Bind native data views
                    populateNativeAdView(slotKey, slot.currentNativeAd, slot.nativeAdView);

                    // 4. Setup skip timer / close button behavior
                    if (slot.countDownTimer != null) {
                        slot.countDownTimer.cancel();
                        slot.countDownTimer = null;
                    }

                    final TextView tvCountdown = slot.adContentView.findViewById(R.id.tv_countdown);
                    final TextView btnClose = slot.adContentView.findViewById(R.id.btn_close);

                    // Zero or negative delay shows the close button at once with no countdown
                    // text.
                    if (delayTimeClose <= 0.0f) {
                        if (tvCountdown != null) {
                            tvCountdown.setVisibility(View.GONE);
                        }
                        if (btnClose != null) {
                            btnClose.setVisibility(View.VISIBLE);
                            btnClose.setClickable(true);
                        }
                    } else {
                        // The delay is rounded up to whole seconds: 2.3 becomes 3, and the timer
                        // runs 3,000 ms with ticks every 1,000 ms.
                        final int skipTimeSeconds = (int) Math.ceil(delayTimeClose);
                        if (btnClose != null) {
                            btnClose.setVisibility(View.GONE);
                            btnClose.setClickable(false);
                        }
                        if (tvCountdown != null) {
                            if (useInAppCountdownText) {
                                tvCountdown.setText(String.valueOf(skipTimeSeconds));
                                tvCountdown.setVisibility(View.VISIBLE);
                            } else {
                                tvCountdown.setVisibility(View.GONE);
                            }
                        }

                        // The timer runs even when no text is shown; only its finish reveals the
                        // close button.
                        slot.countDownTimer = new CountDownTimer(skipTimeSeconds * 1000L, 1000L) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Rounded up so the text counts 3, 2, 1; for example, 2,999 ms
                                // left shows 3.
                                int remainingSeconds = (int) Math.ceil(millisUntilFinished / 1000.0);
                                if (tvCountdown != null && useInAppCountdownText) {
                                    tvCountdown.setText(String.valueOf(remainingSeconds));
                                }
                            }

                            @Override
                            public void onFinish() {
                                if (tvCountdown != null) {
                                    tvCountdown.setVisibility(View.GONE);
                                }
                                if (btnClose != null) {
                                    btnClose.setVisibility(View.VISIBLE);
                                    btnClose.setClickable(true);
                                }
                            }
                        };
                        slot.countDownTimer.start();
                    }

                    sendEventToUnity(slotKey, "ShowAd", null);
                    logDebug("Dialog shown for slot: " + slotKey + ", showCountdown=" + useInAppCountdownText);
                } catch (Exception e) {
                    logDebug("Show dialog error for slot " + slotKey + ": " + e);
                    // On any error the slot is marked not showing and Unity receives HideAd.
                    slot.isAdShow = false;
                    sendEventToUnity(slotKey, "HideAd", null);
                }
            } else {
                logDebug("Show called but ad not ready for slot: " + slotKey);
                sendEventToUnity(slotKey, "HideAd", null);
            }
        });
    }
}
