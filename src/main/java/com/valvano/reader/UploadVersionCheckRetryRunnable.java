package com.valvano.reader;

/**
 * Re-sends the version check with the same body, token and callback.
 */
final class UploadVersionCheckRetryRunnable implements Runnable {
    final UploadVersionCheckErrorListener owner;

    UploadVersionCheckRetryRunnable(UploadVersionCheckErrorListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        ServerApiClient.uploadVersionCheck(owner.client, owner.body, owner.accessToken, owner.callback);
    }
}
