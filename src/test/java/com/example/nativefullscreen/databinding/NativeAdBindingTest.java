/*
 * Inflates NativeAdBinding and checks that its root is the nativeAdRoot view and that its typed
 * fields hold the views with the expected ids. It then removes the ad_badge view from its parent
 * and binds the same tree again. Binding fails with a NullPointerException whose message names the
 * missing view by its full resource name.
 */
package com.example.nativefullscreen.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.example.nativefullscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NativeAdBindingTest {

    @Test
    public void inflateBindsTheTypedViewsAndBindNamesAMissingOne() {
        LayoutInflater inflater = LayoutInflater.from(Robolectric.setupActivity(Activity.class));
        NativeAdBinding binding = NativeAdBinding.inflate(inflater);
        assertSame(binding.getRoot(), binding.nativeAdRoot);
        assertEquals(R.id.native_ad_root, binding.getRoot().getId());
        assertEquals(R.id.ad_media, binding.adMedia.getId());
        assertEquals(R.id.ad_call_to_action, binding.adCallToAction.getId());
        assertEquals(R.id.tv_countdown, binding.tvCountdown.getId());

        ((ViewGroup) binding.adBadge.getParent()).removeView(binding.adBadge);
        // With ad_badge gone, bind cannot find a required view, so it throws and does not return a
        // partly filled binding.
        NullPointerException missing = assertThrows(NullPointerException.class, () -> NativeAdBinding.bind(binding.getRoot()));
        assertEquals("Missing required view with ID: com.example.nativefullscreen:id/ad_badge", missing.getMessage());
    }
}
