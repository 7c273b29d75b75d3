/*
 * Tests NativeAdFullScreen under Robolectric by reading what it sends Unity from captured stdout.
 * Each event line is parsed as JSON and reduced to "eventName:slotKey" for in-order comparison.
 * The main looper is paused, so idle and advance decide when posted loads, timers and dismissals
 * run. setUp resets the singleton by reflection and installs the capture before the activity and
 * the plug-in exist. Touches are dispatched to the dialog as a down, move and up sequence, and
 * only the pointer's movement separates a tap from a swipe.
 */
package com.example.nativefullscreen;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeAdFullScreenTest {
    private static final String UNIT = "ca-app-pub-1234567890/1111";
    /**
     * Everything printed during a test collects here.
     */
    private final ByteArrayOutputStream unityOut = new ByteArrayOutputStream();
    private PrintStream stdout;
    private ActivityController<Activity> controller;
    private Activity activity;
    private NativeAdFullScreen ads;

    @Before
    public void setUp() throws Exception {
        // Each test gets a fresh plug-in, as each gets a fresh Application.
        Field instance = NativeAdFullScreen.class.getDeclaredField("instance");
        // Clearing the static field makes getInstance build a fresh plug-in; otherwise slots and
        // loading state from an earlier test would carry over.
        instance.setAccessible(true);
        instance.set(null, null);
        stdout = System.out;
        // Installed before the activity and the plug-in are created, so events they print during
        // setup are captured too; autoflush is on.
        System.setOut(new PrintStream(unityOut, true));
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        ads = NativeAdFullScreen.getInstance();
    }

    @After
    public void tearDown() {
        // Restores the console so that output after the test is not captured.
        System.setOut(stdout);
    }

    /** The events Unity received, in order. */
    private List<JSONObject> events() throws Exception {
        List<JSONObject> events = new ArrayList<>();
        // For example, the line NativeInterController OnAdEvent
        // {"eventName":"LoadAd","slotKey":"default"} yields that JSON, and names() turns it into
        // "LoadAd:default". Lines without the prefix are skipped.
        for (String line : unityOut.toString().split("\n")) {
            if (line.startsWith("NativeInterController OnAdEvent ")) {
                events.add(new JSONObject(line.substring("NativeInterController OnAdEvent ".length())));
            }
        }
        return events;
    }

    private List<String> names() throws Exception {
        List<String> names = new ArrayList<>();
        for (JSONObject event : events()) names.add(event.getString("eventName") + ":" + event.getString("slotKey"));
        return names;
    }

    private JSONObject last() throws Exception {
        List<JSONObject> events = events();
        // Throws when no event has arrived, so call it only after an event is expected.
        return events.get(events.size() - 1);
    }

    private static void idle() {
        // Runs every task due now without moving the clock.
        shadowOf(getMainLooper()).idle();
    }

    private static void advance(long ms) {
        // Moves the simulated clock forward by ms and runs each task that falls due on the way.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The first idle lets the load finish before showAd; the second lets the show take effect. The
     * caller is then handed the most recently created dialog.
     */
    private Dialog show(String slot, float delay, boolean countdownText) {
        ads.preloadAd(activity, slot, UNIT);
        ads.setupAdView(activity, slot);
        idle();
        ads.showAd(activity, slot, delay, countdownText);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static void touch(Dialog dialog, float x1, float y1, float x2, float y2) {
        // The move comes 30 ms after the down and the up 60 ms after it; equal start and end
        // points make a tap, and different ones a swipe.
        long t = SystemClock.uptimeMillis();
        dialog.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        dialog.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x2, y2, 0));
        dialog.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x2, y2, 0));
        idle();
    }

    private static void tap(Dialog dialog, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // The centre of the view in screen coordinates.
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        touch(dialog, x, y, x, y);
    }

    private static View view(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    @Test
    public void preloadSendsLoadAdThenAdLoaded() throws Exception {
        // The overloads without a slot work on the "default" slot, as the expected names show.
        ads.preloadAd(activity, UNIT);
        // LoadAd is sent at once, while AdLoaded waits for the looper.
        assertTrue(ads.isLoading());
        assertEquals(List.of("LoadAd:default"), names());
        idle();
        assertFalse(ads.isLoading());
        assertEquals(List.of("LoadAd:default", "AdLoaded:default"), names());
    }

    @Test
    public void repeatedOrInvalidPreloadIsIgnored() throws Exception {
        ads.preloadAd(activity, "a", UNIT);
        // A second preload while loading and a third after loading send nothing more.
        ads.preloadAd(activity, "a", UNIT);
        idle();
        ads.preloadAd(activity, "a", UNIT);
        idle();
        // A null activity, an empty unit and a finished activity are each ignored for slot "b".
        ads.preloadAd(null, "b", UNIT);
        ads.preloadAd(activity, "b", "");
        activity.finish();
        ads.preloadAd(activity, "b", UNIT);
        idle();
        assertEquals(List.of("LoadAd:a", "AdLoaded:a"), names());
        assertFalse(ads.isLoading("b"));
    }

    @Test
    public void failedLoadRetriesWithBackoffCappedAt64Seconds() throws Exception {
        ads.preloadAd(activity, "ca-app-pub-oops");
        idle();
        // The wait between attempts doubles from 2 s and stops growing at 64 s. A failed load
        // sends no event, while each retry sends LoadAd.
        long[] delays = {2000, 4000, 8000, 16000, 32000, 64000, 64000};
        for (int i = 0; i < delays.length; i++) {
            // One millisecond before each due time the count is unchanged. For example, at i = 2
            // the fourth LoadAd comes at 2000 + 4000 + 8000 = 14000 ms.
            advance(delays[i] - 1);
            assertEquals(i + 1, names().size());
            advance(1);
            assertEquals(i + 2, names().size());
        }
        assertFalse(names().contains("AdLoaded:default"));
    }

    @Test
    public void loadedAdIsRefreshedAfter55MinutesUnlessOnScreen() throws Exception {
        ads.preloadAd(activity, "idle", UNIT);
        idle();
        show("shown", 0, false);
        // After 55 minutes only the idle slot is loaded again; the slot on screen is left alone.
        advance(55 * 60 * 1000L);
        // A show sends AdImpression, then PaidEvent, then ShowAd.
        assertEquals(List.of("LoadAd:idle", "AdLoaded:idle", "LoadAd:shown", "AdLoaded:shown", "AdImpression:shown",
                "PaidEvent:shown", "ShowAd:shown", "LoadAd:idle", "AdLoaded:idle"), names());
    }

    @Test
    public void setupAdViewMakesALoadedSlotReady() {
        ads.preloadAd(activity, UNIT);
        idle();
        // A slot that is only loaded is not ready until setupAdView has run and the looper has
        // idled.
        assertFalse(ads.isAdReady());
        ads.setupAdView(activity);
        idle();
        assertTrue(ads.isAdReady());
    }

    @Test
    public void showAdBindsTheAdFullScreen() throws Exception {
        Dialog dialog = show("default", 0, false);
        assertTrue(dialog.isShowing());
        assertEquals("ShowAd", last().getString("eventName"));
        // The expected texts are the ones the served ad carries for UNIT.
        assertEquals("Ad for " + UNIT, ((TextView) view(dialog, R.id.ad_headline)).getText().toString());
        assertEquals("A native ad served for unit " + UNIT, ((TextView) view(dialog, R.id.ad_body)).getText().toString());
        assertEquals("Install", ((TextView) view(dialog, R.id.ad_call_to_action)).getText().toString());
        assertEquals(">>  Open Store", ((TextView) view(dialog, R.id.btn_open_store)).getText().toString());
        assertNotNull(((ImageView) view(dialog, R.id.ad_app_icon)).getDrawable());
    }

    @Test
    public void showingASlotThatIsNotReadyAnswersHideAd() throws Exception {
        ads.preloadAd(activity, "unset", UNIT);
        idle();
        // This slot never had setupAdView, so the show is answered with HideAd and no dialog stays
        // showing.
        ads.showAd(activity, "unset", 0);
        idle();
        assertEquals("HideAd:unset", names().get(names().size() - 1));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(Dialog::isShowing));
    }

    @Test
    public void closeButtonAppearsAfterTheCountdown() {
        // A delay of 2.3 s shows "3", so the countdown is rounded up to whole seconds; it reads
        // "2" after 1 s and is replaced by the close button by 3 s.
        Dialog dialog = show("default", 2.3f, true);
        TextView countdown = (TextView) view(dialog, R.id.tv_countdown);
        View close = view(dialog, R.id.btn_close);
        assertEquals(View.GONE, close.getVisibility());
        assertEquals("3", countdown.getText().toString());
        advance(1000);
        assertEquals("2", countdown.getText().toString());
        advance(2000);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.GONE, countdown.getVisibility());
    }

    @Test
    public void noDelayOrNoTextHidesTheCountdown() {
        // A negative delay shows the close button at once. With countdownText false no countdown
        // text appears, even while the close button is still hidden.
        Dialog now = show("now", -1, true);
        assertEquals(View.VISIBLE, view(now, R.id.btn_close).getVisibility());
        assertEquals(View.GONE, view(now, R.id.tv_countdown).getVisibility());
        Dialog silent = show("silent", 1, false);
        assertEquals(View.GONE, view(silent, R.id.btn_close).getVisibility());
        assertEquals(View.GONE, view(silent, R.id.tv_countdown).getVisibility());
    }

    @Test
    public void closeButtonOrHideAdClosesTheAd() throws Exception {
        Dialog dialog = show("tapped", 0, false);
        // Closing from the button dismisses the ad, leaves the slot not ready and sends HideAd
        // with closedAfterRedirect false and no click.
        tap(dialog, view(dialog, R.id.btn_close));
        assertFalse(dialog.isShowing());
        assertFalse(ads.isAdReady("tapped"));
        assertEquals("HideAd:tapped", names().get(names().size() - 1));
        assertFalse(last().getBoolean("closedAfterRedirect"));
        assertFalse(names().contains("AdClicked:tapped"));

        Dialog hidden = show("hidden", 5, false);
        // hideAd from the game closes the ad the same way, and the slot accepts a new preload
        // right after, sending LoadAd at once.
        ads.hideAd("hidden");
        idle();
        assertFalse(hidden.isShowing());
        assertFalse(last().getBoolean("closedAfterRedirect"));
        ads.preloadAd(activity, "hidden", UNIT);
        assertEquals("LoadAd:hidden", names().get(names().size() - 1));
    }

    @Test
    public void tapOnTheAdThenReturningToTheGameDismissesIt() throws Exception {
        Dialog dialog = show("default", 5, false);
        // A tap on the ad counts as a click and starts an ACTION_VIEW activity; the game's pause
        // and resume that follow dismiss the ad with closedAfterRedirect true.
        touch(dialog, 20, 100, 20, 100);
        assertTrue(names().contains("AdClicked:default"));
        Intent store = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        controller.pause();
        controller.resume();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("HideAd:default", names().get(names().size() - 1));
        assertTrue(last().getBoolean("closedAfterRedirect"));
    }

    @Test
    public void storeButtonCallToActionAndUiContainerAreClicks() throws Exception {
        Dialog dialog = show("default", 5, false);
        // Each of the three views sends its own AdClicked.
        view(dialog, R.id.btn_open_store).performClick();
        view(dialog, R.id.ad_call_to_action).performClick();
        view(dialog, R.id.ad_ui_container).performClick();
        assertEquals(3, names().stream().filter("AdClicked:default"::equals).count());
    }

    @Test
    public void swipeIsNoClickAndReturningShowsTheCloseButton() throws Exception {
        Dialog dialog = show("default", 5, true);
        // A 200 px vertical move is not a click. Pausing and resuming without a pending click
        // keeps the ad and reveals the close button early.
        touch(dialog, 20, 100, 20, 300);
        assertFalse(names().contains("AdClicked:default"));
        ads.onPause(activity);
        ads.onResume(activity);
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, view(dialog, R.id.btn_close).getVisibility());
        assertEquals(View.GONE, view(dialog, R.id.tv_countdown).getVisibility());
    }

    @Test
    public void tapNotFollowedByLeavingIsForgottenAfter800Ms() throws Exception {
        Dialog dialog = show("default", 5, false);
        touch(dialog, 20, 100, 20, 100);
        // 800 ms after a tap with no leave, the pending redirect is dropped, so pause and resume
        // only reveal the close button.
        advance(800);
        controller.pause();
        controller.resume();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, view(dialog, R.id.btn_close).getVisibility());
    }

    @Test
    public void anotherActivitysPauseAndResumeAreIgnored() {
        Dialog dialog = show("default", 5, false);
        touch(dialog, 20, 100, 20, 100);
        // Lifecycle calls for a different activity leave the ad and its hidden close button
        // untouched, even right after a tap.
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        other.pause();
        other.resume();
        ads.onPause(other.get());
        ads.onResume(other.get());
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(View.GONE, view(dialog, R.id.btn_close).getVisibility());
    }

    @Test
    public void impressionAndPaidValueReachUnity() throws Exception {
        show("default", 0, false);
        List<JSONObject> events = events();
        // Indexes 0 and 1 are LoadAd and AdLoaded, so the impression comes third and the paid
        // value fourth.
        assertEquals("AdImpression", events.get(2).getString("eventName"));
        JSONObject paid = events.get(3);
        assertEquals("PaidEvent", paid.getString("eventName"));
        assertEquals(1000L, paid.getLong("valueMicros"));
        assertEquals("USD", paid.getString("currencyCode"));
        assertEquals(1, paid.getInt("precisionType"));
    }

    @Test
    public void destroyDropsTheSlot() {
        Dialog dialog = show("default", 0, false);
        ads.destroy(activity);
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(ads.isAdReady());
        assertFalse(ads.isLoading());

        // Set up again before the main thread runs the posted teardown: the slot gets a new dialog.
        ads.setupAdView(activity);
        // The slot is set up again, destroyed and set up once more without idling in between;
        // after a preload it must still end up ready.
        idle();
        ads.destroy(activity);
        ads.setupAdView(activity);
        ads.preloadAd(activity, "default", UNIT);
        idle();
        assertTrue(ads.isAdReady());
    }

    @Test
    public void unknownSlotKeyDoesNothing() throws Exception {
        // Calls on a slot that was never created send nothing to Unity.
        ads.destroy(activity, "nope");
        ads.hideAd("nope");
        idle();
        assertFalse(ads.isAdReady("nope"));
        assertFalse(ads.isLoading("nope"));
        assertTrue(events().isEmpty());
    }

    @Test
    public void logDebugWritesOnlyWhenEnabled() {
        // Only the message written after logging is enabled appears, at debug level under the
        // plug-in's tag.
        ads.logDebug("off");
        ads.setLoggingEnabled(true);
        ads.logDebug("on");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("NativeAdFullScreen");
        assertEquals(1, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("on", logs.get(0).msg);
    }
}
