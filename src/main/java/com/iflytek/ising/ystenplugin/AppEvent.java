/*
 * Plugin entry that reports support for one product line only and does nothing on load or unload.
 */
package com.iflytek.ising.ystenplugin;

import android.content.Context;

import com.cmcc.karaoke.plugin.IPlugin;
import com.cmcc.karaoke.utils.SystemProperties;

public class AppEvent implements IPlugin {

    @Override
    public boolean isSupport(Context context) {
        // Reads a system property, using an empty string when it is unset, and compares it with a
        // fixed value.
        return "migu_music".equals(SystemProperties.getString("ro.ysten.productline", ""));
    }

    @Override
    public void onPluginLoad(Context context) {
    }

    @Override
    public void onPluginUnload() {
    }
}
