/*
 * Checks that the plugin's support test follows the Android system property ro.ysten.productline:
 * it accepts one value and rejects another.
 */
package com.iflytek.ising.ystenplugin;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class AppEventTest {

    @Test
    public void supportsOnlyTheMiguMusicBox() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSystemProperties.override("ro.ysten.productline", "migu_music");
        assertTrue(new AppEvent().isSupport(context));
        // A new AppEvent for each check keeps the two answers independent, so the second one must
        // come from the changed property.
        ShadowSystemProperties.override("ro.ysten.productline", "other_box");
        assertFalse(new AppEvent().isSupport(context));
    }
}
