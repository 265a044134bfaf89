/*
 * Resolves the passport activity's camera provider future, blocking in get(), stores the provider
 * on the activity and binds the camera use cases with it; failures only print a stack trace.
 */
package com.valvano.reader.Activity;

import java.util.concurrent.ExecutionException;

final class PassportCameraTask implements Runnable {
    final XPassportCoverActivity activity;

    PassportCameraTask(XPassportCoverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.cameraProvider = activity.cameraProviderFuture.get();
            XPassportCoverActivity.bindCameraUseCases(activity, activity.cameraProvider);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
