/*
 * Runnable that sends a queued hologram result by passing the ResponseTask's payload, config, url
 * and callback to its client's uploadHologramResult.
 */
package com.valvano.reader;

final class ResponseRunnable
implements Runnable {
    final ServerApiClient.ResponseTask wrapper;

    ResponseRunnable(ServerApiClient.ResponseTask responseTask) {
        this.wrapper = responseTask;
    }

    @Override
    final public void run() {
        ServerApiClient.ResponseTask responseTask = this.wrapper;
        responseTask.client.uploadHologramResult(responseTask.payload, responseTask.config, responseTask.url, responseTask.callback);
    }
}
