package com.valvano.reader;

/**
 * Replays a pending access-token request by passing its stored client, callback, body and URL to
 * access$37400.
 */
final class GResponseRunnable implements Runnable {


    private final ServerApiClient.PendingAccessTokenResponse pendingResponse;

    GResponseRunnable(ServerApiClient.PendingAccessTokenResponse pendingResponse) {
        this.pendingResponse = pendingResponse;
    }

    @Override
    public final void run() {
        ServerApiClient.PendingAccessTokenResponse response = this.pendingResponse;
        ServerApiClient.access$37400(response.client, response.requestCallback, response.requestBody, response.requestUrl);

    }
}
