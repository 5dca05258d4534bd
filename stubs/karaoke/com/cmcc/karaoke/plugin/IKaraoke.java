// Stand-in for the CMCC karaoke app's SDK (the host that loads this plugin): only the members the plugin uses.
package com.cmcc.karaoke.plugin;

import com.cmcc.karaoke.plugin.callback.MicrophoneDataListener;

public interface IKaraoke {
    void prepare();

    void start();

    void pause();

    void resume();

    void stop();

    void release();

    void setMixOutputFile(String destPath);

    int getMicrophoneSampleRate();

    int getMixSampleRate();

    void setMicrophoneDataListener(MicrophoneDataListener listener);
}
