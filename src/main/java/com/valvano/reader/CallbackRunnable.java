package com.valvano.reader;

// Delivers a listener's captured response back to the client.
final class CallbackRunnable implements Runnable {
    final ServerApiClient.ResultListener holder;

    CallbackRunnable(ServerApiClient.ResultListener listener) {
        this.holder = listener;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The listener's fields are read when run() executes, so values set after construction are
        // delivered.
        ServerApiClient.ResultListener listener = this.holder;
        listener.owner.scannerUploadListener(listener.payload, listener.config, listener.callback);
    }
}
