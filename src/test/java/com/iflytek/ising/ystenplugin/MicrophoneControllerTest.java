/*
 * Checks that MicrophoneController reports two microphones for a plugged-in card and none when
 * soundcard.index is -1, and that its volume and reverb calls reach the card.
 */
package com.iflytek.ising.ystenplugin;

import static org.junit.Assert.assertEquals;

import com.beltaVia.soundcard.ShadowCiSing99AudioDll;

import org.junit.Test;

public class MicrophoneControllerTest extends CardTestBase {

    @Test
    public void controlsTheCardsMicrophones() {
        MicrophoneController microphone = new MicrophoneController();
        assertEquals(2, microphone.getMicCount());
        AudioTracker track = openTrack();
        // These calls are made while a track holds the card open, and 0.8 is expected to reach the
        // card as 80.
        microphone.setMicVolume(0.8f);
        microphone.setReverbMode(7);
        track.release();
        assertEquals(80, ShadowCiSing99AudioDll.micVolume);
        assertEquals(7, ShadowCiSing99AudioDll.roomMode);
        // With -1 the device shadow reports no card, and the same controller's count is expected
        // to drop to 0.
        System.setProperty("soundcard.index", "-1");
        assertEquals(0, microphone.getMicCount());
    }
}
