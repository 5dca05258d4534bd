/*
 * Plays a short song through AudioTracker with the card's speaker sent to a temp file, then
 * compares that file with the bytes written.
 */
package com.iflytek.ising.ystenplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.beltaVia.soundcard.ShadowCiSing99AudioDll;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class AudioTrackerTest extends CardTestBase {

    @Test
    public void playsTheSongThroughTheCard() throws Exception {
        File speaker = cardFile("soundcard.speaker", new byte[0]);
        byte[] song = stereo(new short[] {1, -2, 300}, new short[] {-4, 5, -32768});
        AudioTracker track = openTrack();
        // Three frames make 12 bytes, and write is expected to return the byte count it accepted.
        assertEquals(song.length, track.write(song, 0, song.length));
        // the host may hand a part of its buffer: the second frame
        assertEquals(4, track.write(song, 4, 4));
        track.setStereoVolume(0.5f, 1f);
        // Gains of 0.5 and 1 are expected to become card volume 75, which matches their mean as a
        // percentage: (0.5 + 1) / 2 × 100.
        assertEquals(75, ShadowCiSing99AudioDll.volume);
        track.stop();
        track.release();
        // The expected file is the song followed by its second frame again, 16 bytes in all.
        byte[] played = Arrays.copyOf(song, song.length + 4);
        System.arraycopy(song, 4, played, song.length, 4);
        assertArrayEquals(played, Files.readAllBytes(speaker.toPath()));
        // After release, write returns 0 and plays nothing more.
        assertEquals(0, track.write(song, 0, song.length));
    }
}
