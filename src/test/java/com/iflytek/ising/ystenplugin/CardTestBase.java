package com.iflytek.ising.ystenplugin;

import static org.junit.Assert.assertTrue;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

// What the tests of the audio jobs share: the sound card stand-in's files and the host's calls.
@RunWith(RobolectricTestRunner.class)
public abstract class CardTestBase {
    // 50 ms of 44100 Hz 16-bit stereo, the host's buffer size
    static final int CHUNK = 8820;
    // ISingEvent skips the microphone's first samples
    static final int SKIPPED = 13230;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void clearCard() {
        // System properties are JVM-wide, so a test's card files or missing card (-1) would
        // otherwise leak into the next test.
        System.clearProperty("soundcard.index");
        System.clearProperty("soundcard.mic");
        System.clearProperty("soundcard.speaker");
    }

    // 16-bit little-endian stereo PCM of the frames (left[i], right[i]).
    static byte[] stereo(short[] left, short[] right) {
        // Each frame is four bytes. right must be at least as long as left or right[i] throws, and
        // extra right samples are dropped.
        ByteBuffer pcm = ByteBuffer.allocate(left.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < left.length; i++) {
            pcm.putShort(left[i]).putShort(right[i]);
        }
        return pcm.array();
    }

    /**
     * The shadow reads these properties when the card opens, so call this before prepare() or
     * openTrack().
     */
    File cardFile(String property, byte[] pcm) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), pcm);
        System.setProperty(property, file.getPath());
        return file;
    }

    /**
     * The track is opened and playing, with CHUNK as its buffer size, as the host does.
     */
    static AudioTracker openTrack() {
        AudioTracker track = new AudioTracker();
        track.init(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, CHUNK, AudioTrack.MODE_STREAM, 0);
        track.play();
        return track;
    }

    // Writes the song in the host's buffers, as it does: each from the buffer's start.
    static void play(AudioTracker track, byte[] song) {
        // Only the last buffer can be shorter than CHUNK.
        for (int offset = 0; offset < song.length; offset += CHUNK) {
            byte[] buffer = Arrays.copyOfRange(song, offset, Math.min(song.length, offset + CHUNK));
            track.write(buffer, 0, buffer.length);
        }
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms and fails after 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }
}
