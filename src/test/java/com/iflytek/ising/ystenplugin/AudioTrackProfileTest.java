/*
 * Pins the output profile the plugin reports for the card: its minimum buffer sizes, its volume
 * range and its native sample rate.
 */
package com.iflytek.ising.ystenplugin;

import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioTrackProfileTest {

    @Test
    public void profileOfTheCard() {
        AudioTrackProfile profile = new AudioTrackProfile();
        // 8820 is 44100 frames × 4 bytes (two 16-bit channels) / 20, that is 50 ms. Mono 8-bit
        // gives 44100 × 1 / 20 = 2205, so the size scales with the frame size.
        assertEquals(8820, profile.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT));
        assertEquals(2205, profile.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_8BIT));
        assertEquals(0f, profile.getMinVolume(), 0f);
        assertEquals(1f, profile.getMaxVolume(), 0f);
        // The native rate matches the card's 44100 Hz PCM.
        assertEquals(44100, profile.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC));
    }
}
