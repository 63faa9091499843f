/*
 * The four actions a save slot supports: load, save, delete and create.
 */
package com.valranex.app.config;

public enum ArchiveAction {
    LOAD, SAVE, DEL, CREATE
}
