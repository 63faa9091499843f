/*
 * Reports the start of loading, progress as a value out of a maximum, completion, or an error.
 */
package com.valranex.app.listener;

public interface LoadListener {
    void onProgress(int progress, int max);

    void onStart();

    void onComplete();

    void onError();
}
