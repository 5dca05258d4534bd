// Stand-in for the CMCC karaoke app's SDK (the host that loads this plugin): only the members the plugin uses.
package com.cmcc.karaoke.utils;

public class AudioTrackChannel {
    // An AudioFormat channel config holds one bit a channel (CHANNEL_OUT_MONO 1, CHANNEL_OUT_STEREO 2).
    public static int getChannelCount(int channelConfig) {
        return Integer.bitCount(channelConfig);
    }
}
