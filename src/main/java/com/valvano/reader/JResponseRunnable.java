package com.valvano.reader;

final class JResponseRunnable implements Runnable {

    private final ServerApiClient.PendingKbaResponse pendingResponse;

    /**
     * Replays a pending KBA request by passing its stored client, callback, body and URL to
     * access$37400.
     */
    JResponseRunnable(ServerApiClient.PendingKbaResponse pendingResponse) {
        this.pendingResponse = pendingResponse;
    }

    @Override
    public final void run() {
        ServerApiClient.PendingKbaResponse response = this.pendingResponse;
        ServerApiClient.access$37400(response.client, response.requestCallback, response.requestBody, response.requestUrl);

    }
}
