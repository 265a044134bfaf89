package com.valvano.reader;

/**
 * Replays the liveness upload later with one RetryTask's client, payload and callback.
 */
final class RetryRunnable implements Runnable {

    final ServerApiClient.RetryTask task;


    RetryRunnable(ServerApiClient.RetryTask task){
        this.task = task;
    }

    @Override
    public void run() {
        task.client.uploadLiveness(task.payload, task.callback);
    }
}

/**
 * Reruns the hologram result upload with the arguments held by the retry task.
 */
final class ResponseRetryRunnable implements Runnable {
    final ServerApiClient.ResponseTask task;

    ResponseRetryRunnable(ServerApiClient.ResponseTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.client.uploadHologramResult(task.payload, task.config, task.url, task.callback);
    }
}
