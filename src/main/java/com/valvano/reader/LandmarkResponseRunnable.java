package com.valvano.reader;

final class LandmarkResponseRunnable
implements Runnable {
    final ResultTask wrapper;

    LandmarkResponseRunnable(ResultTask resultTask) {
        this.wrapper = resultTask;
    }

    @Override
    final public void run() {
        // The argument order captured2, captured3, captured1 must match
        // processLandmarkResultSuccessListener's parameters.
        ResultTask resultTask = this.wrapper;
        resultTask.owner.processLandmarkResultSuccessListener(resultTask.captured2, resultTask.captured3, resultTask.captured1);
    }
}
