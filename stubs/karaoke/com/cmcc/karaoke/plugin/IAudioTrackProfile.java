// Stand-in for the CMCC karaoke app's SDK (the host that loads this plugin): only the members the plugin uses.
package com.cmcc.karaoke.plugin;

public interface IAudioTrackProfile {
    float getMinVolume();

    float getMaxVolume();

    int getNativeOutputSampleRate(int streamType);

    int getMinBufferSize(int sampleRateInHz, int channelConfig, int audioFormat);
}
