/*
 * Stand-in for the Hyphenate chat SDK's PathUtil (com.hyphenate.util), which can't be had here: the
 * folder for chat pictures on external storage (made when asked for).
 */
package com.hyphenate.util;

import android.os.Environment;

import java.io.File;

public class PathUtil {
    private static final PathUtil instance = new PathUtil();

    public static PathUtil getInstance() {
        return instance;
    }

    public File getImagePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "chat/image");
        dir.mkdirs();
        return dir;
    }
}
