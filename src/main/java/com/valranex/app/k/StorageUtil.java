/*
 * Makes sure the directory that will hold a file exists before the file is written.
 */
package com.valranex.app.k;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class StorageUtil {

    /**
     * 保证 path 所在的目录存在
     */
    public static void ensureDirectory(Context context, String path) throws IOException {
        // Making the path absolute first gives a bare name like "a.sta" a parent, namely the
        // working directory, instead of null.
        File dir = new File(path).getAbsoluteFile().getParentFile();
        // An existing directory skips mkdirs; a failed create throws instead of returning quietly.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
    }
}
