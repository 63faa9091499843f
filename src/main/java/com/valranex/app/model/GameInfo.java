/*
 * A plain holder for a game's name, ROM file and data directory path.
 */
package com.valranex.app.model;

import java.io.File;

public class GameInfo {
    public String name;
    public File romFile;
    public String dataDir;
}
