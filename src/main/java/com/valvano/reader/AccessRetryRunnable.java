package com.valvano.reader;

/**
 * Reruns the access token request with the arguments held by the retry task.
 */
final class AccessRetryRunnable implements Runnable {
    final ServerApiClient.AccessRetryTask task;

    AccessRetryRunnable(ServerApiClient.AccessRetryTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.client.requestAccessToken(task.apiKey, task.baseUrl, task.callback);
    }
}
