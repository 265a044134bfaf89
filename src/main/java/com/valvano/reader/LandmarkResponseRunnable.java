/*
 * Runnable that sends a queued landmark request by passing the ResultTask's body, url and callback
 * to its owner's postLandmark.
 */
package com.valvano.reader;

final class LandmarkResponseRunnable
implements Runnable {
    final ServerApiClient.ResultTask wrapper;

    LandmarkResponseRunnable(ServerApiClient.ResultTask resultTask) {
        this.wrapper = resultTask;
    }

    @Override
    final public void run() {
        ServerApiClient.ResultTask resultTask = this.wrapper;
        resultTask.owner.postLandmark(resultTask.body, resultTask.url, resultTask.callback);
    }
}
