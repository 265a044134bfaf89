package com.valvano.reader;

/**
 * Replays a pending access-token request: its stored body goes again to its URL, with its
 * callback.
 */
final class AccessTokenReplayRunnable implements Runnable {


    private final ServerApiClient.PendingAccessTokenResponse pendingResponse;

    AccessTokenReplayRunnable(ServerApiClient.PendingAccessTokenResponse pendingResponse) {
        this.pendingResponse = pendingResponse;
    }

    @Override
    public final void run() {
        ServerApiClient.PendingAccessTokenResponse response = this.pendingResponse;
        response.client.postImageCreate(response.requestBody, response.requestUrl, response.requestCallback);

    }
}
