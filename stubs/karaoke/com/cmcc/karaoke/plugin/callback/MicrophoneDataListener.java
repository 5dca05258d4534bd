// Stand-in for the CMCC karaoke app's SDK (the host that loads this plugin): only the members the plugin uses.
package com.cmcc.karaoke.plugin.callback;

public interface MicrophoneDataListener {
    void onRecordData(short[] data, int count);
}
