/*
 * Checks the card's shared open state: it stays open while any user holds it and closes after the
 * last release. With no card, nothing opens, records or plays.
 */
package com.iflytek.ising.ystenplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.beltaVia.dll.CiSing99AudioDll;

import org.junit.Test;

public class SoundCardManagerTest extends CardTestBase {

    @Test
    public void keepsTheCardOpenUntilTheLastUserReleasesIt() {
        ISingEvent karaoke = new ISingEvent();
        karaoke.prepare();
        AudioTracker track = openTrack();
        // The track releases first while karaoke still holds the card, so the card is expected to
        // stay open.
        track.release();
        assertTrue(SoundCardManager.getInstance().isOpened());
        karaoke.release();
        assertFalse(SoundCardManager.getInstance().isOpened());
    }

    @Test
    public void withoutACardNothingOpensOrRecords() {
        // This is set before any user is created, so prepare and openTrack already see no card.
        System.setProperty("soundcard.index", "-1");
        ISingEvent karaoke = new ISingEvent();
        karaoke.prepare();
        AudioTracker track = openTrack();
        karaoke.start();
        assertFalse(SoundCardManager.getInstance().isOpened());
        assertFalse(CiSing99AudioDll.getInstance().isRecording());
        // Without a card the track is expected to accept none of the bytes.
        assertEquals(0, track.write(new byte[CHUNK], 0, CHUNK));
        // Stopping and releasing still run without a card, and they are expected not to throw.
        karaoke.stop();
        karaoke.release();
        track.release();
    }
}
