/*
 * A plain holder for one cheat: its display name plus the index and value read from the game JSON.
 */
package com.valranex.app.config;

public class CheatItem {
    public String name;
    public int index;
    public int value;
}
