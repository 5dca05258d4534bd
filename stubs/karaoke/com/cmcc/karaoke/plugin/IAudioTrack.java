// Stand-in for the CMCC karaoke app's SDK (the host that loads this plugin): only the members the plugin uses.
package com.cmcc.karaoke.plugin;

public interface IAudioTrack {
    void init(int streamType, int sampleRateInHz, int channelConfig, int audioFormat,
              int bufferSizeInBytes, int mode, int sessionId);

    void play();

    void pause();

    void flush();

    void stop();

    void release();

    int write(byte[] audioData, int offsetInBytes, int sizeInBytes);

    int setStereoVolume(float leftGain, float rightGain);
}
