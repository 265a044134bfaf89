/*
 * Posted by UploadVersionCheckErrorListener; after the delay it calls uploadVersionCheck with the
 * saved body, access token and callback.
 */
package com.valvano.reader;

final class UploadVersionCheckRetryRunnable implements Runnable {
    final UploadVersionCheckErrorListener owner;

    UploadVersionCheckRetryRunnable(UploadVersionCheckErrorListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        owner.client.uploadVersionCheck(owner.body, owner.accessToken, owner.callback);
    }
}
