/*
 * Tests the microphone path through ISingEvent and the card. The card shadow reads the voice file
 * in step with the bytes the track writes, so each test plays silence or a song to drive capture.
 * Samples reach the listeners as left plus right, after the first SKIPPED frames are dropped. The
 * tests cover a pause/resume gap, a second listener, resampling to 16000 Hz, limiting of a loud
 * start, and the WAV mix of song and voice.
 */
package com.iflytek.ising.ystenplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beltaVia.dll.CiSing99AudioDll;
import com.cmcc.karaoke.plugin.callback.MicrophoneDataListener;

import org.junit.Test;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ISingEventTest extends CardTestBase {
    /**
     * 2205 frames: one CHUNK of 8820 bytes at 4 bytes per stereo frame.
     */
    private static final int FRAMES_A_CHUNK = CHUNK / 4;
    /**
     * Listeners may be called off the test thread, so the list is synchronized for the await
     * checks.
     */
    private final List<Short> received = Collections.synchronizedList(new ArrayList<>());

    /**
     * Builds a sawtooth from -offset up to period - 1 - offset; for example, period 2000 with
     * offset 1000 gives -1000 to 999. Giving left and right different periods makes a wrong
     * channel pairing or sample order show up in the sums.
     */
    private static short[] ramp(int length, int period, int offset) {
        short[] samples = new short[length];
        for (int i = 0; i < length; i++) {
            samples[i] = (short) (i % period - offset);
        }
        return samples;
    }

    private static MicrophoneDataListener collectInto(List<Short> samples) {
        return (data, count) -> {
            for (int i = 0; i < count; i++) {
                samples.add(data[i]);
            }
        };
    }

    private ISingEvent prepareWithListener() {
        ISingEvent karaoke = new ISingEvent();
        karaoke.setMicrophoneDataListener(collectInto(received));
        karaoke.prepare();
        return karaoke;
    }

    @Test
    public void capturesTheMicrophonesForTheHost() throws Exception {
        int frames = SKIPPED + 3 * FRAMES_A_CHUNK;
        short[] left = ramp(frames, 2000, 1000), right = ramp(frames, 300, 0);
        cardFile("soundcard.mic", stereo(left, right));
        ISingEvent karaoke = prepareWithListener();
        // a second listener, as the mix recorder is one, gets the same samples
        List<Short> alsoReceived = Collections.synchronizedList(new ArrayList<>());
        karaoke.setMicrophoneDataListener(collectInto(alsoReceived));
        AudioTracker track = openTrack();
        karaoke.start();
        // Plays silence for the skipped frames plus one chunk. The shadow reads as many microphone
        // bytes as are written, so exactly FRAMES_A_CHUNK frames are kept.
        play(track, new byte[(SKIPPED + FRAMES_A_CHUNK) * 4]);
        await(() -> received.size() == FRAMES_A_CHUNK);
        karaoke.pause();
        // The chunk played while paused is read from the file but is expected not to reach the
        // listeners, which leaves a one-chunk gap.
        play(track, new byte[CHUNK]);
        karaoke.resume();
        play(track, new byte[CHUNK]);
        // The test waits on alsoReceived, and both lists are then expected to hold the same
        // samples.
        await(() -> alsoReceived.size() >= 2 * FRAMES_A_CHUNK);
        karaoke.stop();
        karaoke.release();
        track.release();

        List<Short> expected = new ArrayList<>();
        for (int i = SKIPPED; i < frames; i++) {
            // Keeps the first and third chunks after the skipped frames. For example, at i = 13230
            // left is 13230 % 2000 - 1000 = 230 and right is 13230 % 300 = 30, giving 260.
            if (i < SKIPPED + FRAMES_A_CHUNK || i >= SKIPPED + 2 * FRAMES_A_CHUNK) {
                expected.add((short) (left[i] + right[i]));
            }
        }
        assertEquals(expected, received);
        assertEquals(expected, alsoReceived);
    }

    @Test
    public void resamplesTheMicrophonesTo16000Hz() throws Exception {
        short[] left = ramp(44100, 2000, 1000), right = ramp(44100, 300, 0);
        cardFile("soundcard.mic", stereo(left, right));
        AudioTracker track = openTrack();
        CiSing99AudioDll card = CiSing99AudioDll.getInstance();
        // The card is driven directly here, without ISingEvent, so no frames are skipped and one
        // second of 44100 Hz input should give 16000 samples.
        card.initDllForRecord(16000);
        card.setAudioRecordLis(collectInto(received));
        card.startRecording();
        play(track, new byte[44100 * 4]);
        await(() -> received.size() >= 16000);
        card.DestroyDllForRecord();
        track.release();

        assertEquals(16000, received.size());
        for (int k = 0; k < 16000; k++) {
            // Each output sample is expected to take the frame at or before its position; for
            // example, k = 3 maps to frame 3 × 44100 / 16000 = 8 (8.27 truncated).
            int frame = (int) (k * 44100L / 16000);
            assertEquals("sample " + k, left[frame] + right[frame], (short) received.get(k));
        }
    }

    @Test
    public void limitsTheGainOfLoudMicrophoneInput() throws Exception {
        int frames = SKIPPED + FRAMES_A_CHUNK;
        short[] loud = new short[frames];
        Arrays.fill(loud, SKIPPED, frames, (short) 1000);
        // A 20000 sample in each channel sums to 40000, above the 16-bit limit. It is followed by
        // frames of 1000 + 1000 = 2000.
        loud[SKIPPED] = 20000;
        cardFile("soundcard.mic", stereo(loud, loud));
        ISingEvent karaoke = prepareWithListener();
        AudioTracker track = openTrack();
        karaoke.start();
        play(track, new byte[frames * 4]);
        await(() -> received.size() == FRAMES_A_CHUNK);
        karaoke.stop();
        karaoke.release();
        track.release();

        // The first kept sample is expected to be clamped to 32767, and the next to come out below
        // its raw 2000, so the gain stays lowered after the peak.
        assertEquals(32767, (short) received.get(0));
        assertTrue(received.get(1) > 0 && received.get(1) < 2000);
    }

    @Test
    public void recordsTheMixOfSongAndVoice() throws Exception {
        int frames = SKIPPED + 4 * FRAMES_A_CHUNK;
        // The song's right channel is expected to be left out of the mix; its short ramp would
        // change every sum if it were added.
        short[] songLeft = ramp(frames, 1000, 500), songRight = ramp(frames, 7, 9000);
        short[] voiceLeft = ramp(frames, 2000, 1000), voiceRight = ramp(frames, 300, 0);
        cardFile("soundcard.mic", stereo(voiceLeft, voiceRight));
        File mix = new File(folder.getRoot(), "mix.wav");
        ISingEvent karaoke = new ISingEvent();
        karaoke.setMixOutputFile(mix.getPath());
        karaoke.prepare();
        AudioTracker track = openTrack();
        karaoke.start();
        play(track, stereo(songLeft, songRight));
        karaoke.stop();
        track.stop();
        karaoke.release();
        track.release();

        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(mix.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // The header fields at offsets 22 and 24 hold the channel count and the sample rate, and
        // the test expects a mono 44100 Hz mix.
        assertEquals(1, wav.getShort(22));
        assertEquals(44100, wav.getInt(24));
        // The voice starts after the skipped samples; the last buffer of either may be cut by stop().
        int checked = frames - SKIPPED - FRAMES_A_CHUNK;
        // Offset 40 holds the data chunk's size in bytes, at 2 bytes per mono sample.
        assertTrue(wav.getInt(40) >= checked * 2);
        for (int k = 0; k < checked; k++) {
            int voice = voiceLeft[k + SKIPPED] + voiceRight[k + SKIPPED];
            // Song frame k lines up with voice frame k + SKIPPED, and each mix sample sits at 44 +
            // 2k, after the 44-byte header.
            assertEquals("sample " + k, songLeft[k] + voice, wav.getShort(44 + 2 * k));
        }
    }
}
