package com.valvano.reader;

/**
 * Reruns saveGhost with the arguments held by the retry task.
 */
final class SaveRetryRunnable implements Runnable {
    final ServerApiClient.SaveRetryTask task;

    SaveRetryRunnable(ServerApiClient.SaveRetryTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        task.client.saveGhost(task.isIdentical, task.confidence, task.callback);
    }
}
