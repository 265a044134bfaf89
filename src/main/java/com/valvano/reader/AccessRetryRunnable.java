package com.valvano.reader;

/**
 * Reruns getApiAccessInternal with the arguments held by the retry task.
 */
final class AccessRetryRunnable implements Runnable {
    final ServerApiClient.AccessRetryTask task;

    AccessRetryRunnable(ServerApiClient.AccessRetryTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.this$0.getApiAccessInternal(task.val$b, task.val$c, task.val$a);
    }
}
