// Stand-in for the CMCC karaoke app's SDK (the host that loads this plugin): only the members the plugin uses.
package com.cmcc.karaoke.plugin;

import com.cmcc.karaoke.plugin.callback.MicrophoneChangeListener;

public interface IMicrophone {
    int getMicCount();

    void setMicVolume(float vol);

    void setMicrophoneChangeListener(MicrophoneChangeListener listener);

    void setReverbMode(int mode);
}
