package com.valvano.reader;

/**
 * Reruns saveGhostInternal with the arguments held by the retry task.
 */
final class SaveRetryRunnable implements Runnable {
    final ServerApiClient.SaveRetryTask task;

    SaveRetryRunnable(ServerApiClient.SaveRetryTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.this$0.saveGhostInternal(task.val$b, task.val$c, task.val$a);
    }
}
