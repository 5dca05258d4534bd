// Stand-in for the CMCC karaoke app's SDK (the host that loads this plugin): only the members the plugin uses.
package com.cmcc.karaoke.utils;

public interface ISoundWriter {
    void addLeftData(byte[] data);

    void addRightData(byte[] data);
}
