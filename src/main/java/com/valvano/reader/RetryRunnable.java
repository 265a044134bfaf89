package com.valvano.reader;

/**
 * Runs ServerApiClient.retry later with one RetryTask's client, payload and callback.
 */
final class RetryRunnable implements Runnable {

    final ServerApiClient.RetryTask task;


    RetryRunnable(ServerApiClient.RetryTask task){
        this.task = task;
    }

    @Override
    public void run() {
        ServerApiClient.retry(task.client, task.payload, task.callback);
    }
}
