/*
 * Posted by CreateImageErrorListener after the retry delay; it calls postImageCreate again with
 * that listener's stored body, access token and callback.
 */
package com.valvano.reader;

final class CreateImageRetryRunnable implements Runnable {
    final CreateImageErrorListener owner;

    CreateImageRetryRunnable(CreateImageErrorListener listener) {
        this.owner = listener;
    }

    @Override
    public final void run() {
        owner.client.postImageCreate(owner.body, owner.accessToken, owner.callback);
    }
}
