// Stand-in for the CMCC karaoke app's SDK (the host that loads this plugin): only the members the plugin uses.
package com.cmcc.karaoke.utils;

public class SystemProperties {
    public static String getString(String key, String def) {
        return android.os.SystemProperties.get(key, def);
    }
}
