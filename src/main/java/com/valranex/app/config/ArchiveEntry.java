/*
 * One save slot, holding an index, a save time, screenshot and state files, and a saved flag. Both
 * file names come from the time, so a time of 1700 gives "1700.jpg" and "1700.sta".
 */
package com.valranex.app.config;

import java.io.File;

/**
 * 一个存档位：截图和模拟器状态文件
 */
public class ArchiveEntry {

    public int index;
    public long time;
    public File imageFile;
    public File stateFile;
    public boolean saved;

    // 文件名只用存档时间：保存时先起名后才知道存档位
    public String imageFileName() {
        return time + ".jpg";
    }

    public String stateFileName() {
        return time + ".sta";
    }

    /**
     * 模拟器读写状态文件前，保证它的目录存在
     */
    public void prepare() {
        stateFile.getParentFile().mkdirs();
    }

    /**
     * Both files must be set before this is called; the image directory is made first, then the
     * state directory through prepare.
     */
    public void ensureParentDirs() {
        imageFile.getParentFile().mkdirs();
        prepare();
    }
}
