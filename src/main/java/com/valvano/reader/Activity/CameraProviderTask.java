/*
 * Resolves the activity's camera provider future, blocking in get() until it completes, then
 * stores the provider on the activity and binds the camera use cases; either failure only prints a
 * stack trace.
 */
package com.valvano.reader.Activity;

import java.util.concurrent.ExecutionException;

final class CameraProviderTask implements Runnable {
    final XFaceRecordActivity activity;

    CameraProviderTask(XFaceRecordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.cameraProvider = activity.cameraProviderFuture.get();
            XFaceRecordActivity.bindCameraUseCases(activity);
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
        }
    }
}
