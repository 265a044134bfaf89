package com.valvano.reader;

final class KbaReplayRunnable implements Runnable {

    private final ServerApiClient.PendingKbaResponse pendingResponse;

    /**
     * Replays a pending KBA request: its stored body goes again to its URL, with its callback.
     */
    KbaReplayRunnable(ServerApiClient.PendingKbaResponse pendingResponse) {
        this.pendingResponse = pendingResponse;
    }

    @Override
    public final void run() {
        ServerApiClient.PendingKbaResponse response = this.pendingResponse;
        response.client.postImageCreate(response.requestBody, response.requestUrl, response.requestCallback);

    }
}
