// Stand-in for the CMCC karaoke app's SDK (the host that loads this plugin): only the members the plugin uses.
package com.cmcc.karaoke.plugin;

import android.content.Context;

public interface IPlugin {
    boolean isSupport(Context context);

    void onPluginLoad(Context context);

    void onPluginUnload();
}
