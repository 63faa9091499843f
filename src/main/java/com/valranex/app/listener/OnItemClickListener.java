/*
 * A generic interface with a type parameter and no methods.
 */
package com.valranex.app.listener;

public interface OnItemClickListener<T> {
}
