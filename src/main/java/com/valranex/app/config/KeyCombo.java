/*
 * An empty class with no fields or methods.
 */
package com.valranex.app.config;

public class KeyCombo {
}
