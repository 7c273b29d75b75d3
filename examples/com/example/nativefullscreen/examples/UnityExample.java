/*
 * Drives NativeAdFullScreen through each slot named in the "ads" property the way a game would.
 * For each slot it preloads, sets up the view, waits until the slot is ready, and shows it with
 * the chosen delay and countdown setting. It then sends the activity through pause and resume,
 * hides the ad and destroys the slot. Robolectric's main looper is paused, so posted callbacks run
 * only at the idle calls. Log output is sent to stdout so it appears alongside what Unity
 * receives.
 */
package com.example.nativefullscreen.examples;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.example.nativefullscreen.NativeAdFullScreen;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Does the game's part for NativeAdFullScreen: -Dads="slot=unitId ...", -Ddelay=seconds,
 * -DcountdownText=true|false. What Unity receives is printed by the UnityPlayer stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void run() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = game.get();
        NativeAdFullScreen ads = NativeAdFullScreen.getInstance();
        ads.setLoggingEnabled(true);
        ShadowLog.stream = System.out;
        float delay = Float.parseFloat(System.getProperty("delay", "3"));
        boolean countdownText = Boolean.parseBoolean(System.getProperty("countdownText", "true"));
        // Each whitespace-separated token is one slot=unitId pair, and trim keeps a leading blank
        // from producing an empty first token.
        for (String pair : System.getProperty("ads", "default=ca-app-pub-1234567890/1111").trim().split("\\s+")) {
            // The token is split at its first '=', so "a=x=y" gives slot "a" and unit "x=y".
            String slot = pair.substring(0, pair.indexOf('=')), unitId = pair.substring(pair.indexOf('=') + 1);
            ads.preloadAd(activity, slot, unitId);
            ads.setupAdView(activity, slot);
            // Polls for up to 30 simulated seconds and stops as soon as the slot is ready; the
            // clock is simulated, so no real time passes.
            for (int second = 0; second < 30 && !ads.isAdReady(slot); second++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            System.out.println("# " + slot + " ready: " + ads.isAdReady(slot));
            ads.showAd(activity, slot, delay, countdownText);
            // Moves the clock one millisecond past the show delay, so for a delay of 3 it moves
            // 3001 ms and any task due when the delay ends has already run.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis((long) (delay * 1000) + 1));
            // The game's own pause and resume are each followed by forwarding them to the plug-in,
            // in that order.
            game.pause();
            ads.onPause(activity);
            game.resume();
            ads.onResume(activity);
            shadowOf(getMainLooper()).idle();
            ads.hideAd(slot);
            ads.destroy(activity, slot);
            // Runs whatever hide and destroy posted before the next slot starts.
            shadowOf(getMainLooper()).idle();
        }
    }
}
