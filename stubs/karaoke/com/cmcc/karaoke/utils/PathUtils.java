// Stand-in for the CMCC karaoke app's SDK (the host that loads this plugin): only the members the plugin uses.
package com.cmcc.karaoke.utils;

import java.io.File;

public class PathUtils {
    // The folder beside destPath, ending with a separator, that holds a recording's temp files.
    public static String getTempPath(String destPath) {
        File parent = new File(destPath).getAbsoluteFile().getParentFile();
        return parent.getPath() + File.separator;
    }
}
