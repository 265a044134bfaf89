/*
 * Receives a start signal, integer percentage updates and a stop signal.
 */
package com.valvano.reader;

public interface ScanProgressListener {
    void onStart();

    void onProgress(int percent);

    void onStop();
}
