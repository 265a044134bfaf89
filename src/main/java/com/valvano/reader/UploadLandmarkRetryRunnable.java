/*
 * Run by UploadLandmarkErrorListener after retryDelay; it sends the stored body, access token and
 * callback to postLandmark again.
 */
package com.valvano.reader;

final class UploadLandmarkRetryRunnable implements Runnable {
    final UploadLandmarkErrorListener owner;

    UploadLandmarkRetryRunnable(UploadLandmarkErrorListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        owner.client.postLandmark(owner.body, owner.accessToken, owner.callback);
    }
}
