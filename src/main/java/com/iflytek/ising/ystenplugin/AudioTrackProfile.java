/*
 * Reports playback limits for the plugin: volumes come from Android's AudioTrack, while the output
 * rate is always the plugin's default.
 */
package com.iflytek.ising.ystenplugin;

import android.media.AudioFormat;
import android.media.AudioTrack;

import com.cmcc.karaoke.plugin.IAudioTrackProfile;
import com.cmcc.karaoke.utils.AudioTrackChannel;

public class AudioTrackProfile implements IAudioTrackProfile {

    @Override
    public float getMinVolume() {
        return AudioTrack.getMinVolume();
    }

    @Override
    public float getMaxVolume() {
        return AudioTrack.getMaxVolume();
    }

    @Override
    public int getNativeOutputSampleRate(int streamType) {
        // streamType is ignored.
        return SoundCardManager.DEFAULT_SAMPLE_RATE;
    }

    @Override
    public int getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat) {
        int channelCount = AudioTrackChannel.getChannelCount(channelConfig);
        // Sizes the buffer to one twentieth of a second: 44100 Hz stereo 16-bit gives 44100 * 2 *
        // 2 / 20 = 8820 bytes; any other encoding counts one byte per sample.
        return sampleRateInHz * channelCount * ((audioFormat == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1))
                / 20;
    }
}
