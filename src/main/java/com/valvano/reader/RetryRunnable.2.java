package com.valvano.reader;

/**
 * Reruns requestJSONInternal with the arguments held by the retry task.
 */
final class RetryRunnable implements Runnable {
    final ServerApiClient.ResponseTask task;

    RetryRunnable(ServerApiClient.ResponseTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.this$0.requestJSONInternal(task.val$c, task.val$b, task.val$d, task.val$a);
    }
}
