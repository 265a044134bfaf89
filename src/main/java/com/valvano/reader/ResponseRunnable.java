package com.valvano.reader;

final class ResponseRunnable
implements Runnable {
    final ResponseTask wrapper;

    ResponseRunnable(ResponseTask responseTask) {
        this.wrapper = responseTask;
    }

    @Override
    final public void run() {
        // The arguments go in the order captured3, captured2, captured4, captured1, which must
        // match the listener's parameters.
        ResponseTask responseTask = this.wrapper;
        responseTask.owner.uploadScanImageSuccessListener(responseTask.captured3, responseTask.captured2, responseTask.captured4, responseTask.captured1);
    }
}
