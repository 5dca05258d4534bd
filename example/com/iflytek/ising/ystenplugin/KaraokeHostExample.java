/*
 * Drives the plugin the way a host app would, in one Robolectric test run. It checks that the box
 * is supported and loads the plugin. It reads the output profile, opens a track, sets the
 * microphones and starts karaoke, then streams a raw PCM song file through the track and tears
 * everything down in reverse. The microphone listener counts samples and tracks the peak while the
 * song plays, because the card shadow hands microphone bytes to the plugin from its write call.
 * Inputs come from system properties. Without a readable song file or a supported box the run
 * prints why and returns, so the test passes without playing.
 */
package com.iflytek.ising.ystenplugin;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.beltaVia.soundcard.ShadowCiSing99AudioDll;
import com.cmcc.karaoke.plugin.IAudioTrack;
import com.cmcc.karaoke.plugin.IAudioTrackProfile;
import com.cmcc.karaoke.plugin.IKaraoke;
import com.cmcc.karaoke.plugin.IMicrophone;
import com.cmcc.karaoke.plugin.IPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

// Does the karaoke app's part, and no more, on Robolectric with the sound card stand-in:
// mvn -q test -Dtest=KaraokeHostExample -Dro.ysten.productline=migu_music -Dsong=song.pcm
//     -Dsoundcard.mic=voice.pcm -Dsoundcard.speaker=target/speaker.pcm -Dmix=target/mix.wav
@RunWith(RobolectricTestRunner.class)
public class KaraokeHostExample {

    @Test
    public void run() throws Exception {
        String song = System.getProperty("song");
        // A property that is unset and a path that is not a regular file both end the run early as
        // a pass, not as a failure.
        if (song == null || !new File(song).isFile()) {
            System.out.println("No song: give -Dsong=<raw 16-bit little-endian stereo PCM at 44100 Hz>");
            return;
        }
        ShadowLog.stream = System.out;
        String productLine = System.getProperty("ro.ysten.productline", "");
        // Robolectric's system properties are separate from the JVM's, so the -D value is copied
        // in before the plugin is asked. An unset property becomes the empty string.
        ShadowSystemProperties.override("ro.ysten.productline", productLine);
        Context context = RuntimeEnvironment.getApplication();
        IPlugin plugin = new AppEvent();
        if (!plugin.isSupport(context)) {
            System.out.println("The plugin is not for this box (ro.ysten.productline=" + productLine + ")");
            return;
        }
        plugin.onPluginLoad(context);

        IAudioTrackProfile profile = new AudioTrackProfile();
        // The profile's minimum buffer is also the chunk size for every write below.
        // AudioTrackProfileTest expects 8820 bytes here, which is 50 ms of 44100 Hz 16-bit stereo
        // (44100 × 2 × 2 / 20).
        int bufferSize = profile.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        System.out.println("Volume " + profile.getMinVolume() + " to " + profile.getMaxVolume()
                + ", native output rate " + profile.getNativeOutputSampleRate(AudioManager.STREAM_MUSIC)
                + " Hz, min buffer " + bufferSize + " bytes");

        IAudioTrack track = new AudioTracker();
        track.init(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM, 0);
        track.setStereoVolume(1, 1);

        IMicrophone microphone = new MicrophoneController();
        System.out.println("Microphones: " + microphone.getMicCount());
        microphone.setMicVolume(0.8f);
        microphone.setReverbMode(7);
        // These shadow fields hold the last values the plugin passed to the card, so printing them
        // shows what setMicVolume(0.8f) and setReverbMode(7) became. MicrophoneControllerTest
        // expects 80 and 7.
        System.out.println("Card: volume " + ShadowCiSing99AudioDll.volume + ", mic volume "
                + ShadowCiSing99AudioDll.micVolume + ", room mode " + ShadowCiSing99AudioDll.roomMode);

        IKaraoke karaoke = new ISingEvent();
        String mix = System.getProperty("mix");
        if (mix != null) {
            karaoke.setMixOutputFile(mix);
        }
        AtomicLong samples = new AtomicLong();
        AtomicInteger peak = new AtomicInteger();
        // The listener may run off the test thread, so both counters are atomic. peak keeps the
        // largest absolute sample seen, and -32768 counts as 32768 because Math.abs works on the
        // int.
        karaoke.setMicrophoneDataListener((data, count) -> {
            samples.addAndGet(count);
            for (int i = 0; i < count; i++) {
                peak.accumulateAndGet(Math.abs(data[i]), Math::max);
            }
        });
        karaoke.prepare();
        track.play();
        karaoke.start();

        long played = 0;
        try (InputStream in = new FileInputStream(song)) {
            byte[] buffer = new byte[bufferSize];
            int read;
            // readNBytes fills the whole buffer unless the file ends, so only the last write can
            // be short. played sums what write reports it accepted, which can be less than the
            // file size.
            while ((read = in.readNBytes(buffer, 0, bufferSize)) > 0) {
                played += track.write(buffer, 0, read);
            }
        }

        // Teardown runs in the reverse order of setup: karaoke before the track, and the plugin
        // unload last.
        karaoke.stop();
        track.stop();
        karaoke.release();
        track.release();
        plugin.onPluginUnload();
        System.out.println("Played " + played + " bytes; microphone samples received: " + samples
                + ", peak " + peak);
        // File.length returns 0 for a file that does not exist, so a printed size of 0 means
        // nothing was written at that path.
        if (mix != null) {
            System.out.println("Mix: " + new File(mix).getAbsolutePath() + ", " + new File(mix).length() + " bytes");
        }
    }
}
