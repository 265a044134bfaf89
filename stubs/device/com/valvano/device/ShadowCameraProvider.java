package com.valvano.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.lifecycle.LifecycleCameraProviderImpl;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Device stand-in for the examples and tests: CameraX's camera provider, whose device cameras Robolectric lacks.
 * getInstance answers 100 ms (main looper time) after it is asked, as a device's camera service does; binding use
 * cases to a lifecycle always succeeds and unbinding does nothing. What the cameras capture comes from
 * ShadowImageCapture and ShadowVideoRecording. Nothing is handed in here.
 */
@Implements(ProcessCameraProvider.class)
public class ShadowCameraProvider {

    @Implementation
    protected static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ProcessCameraProvider provider = ReflectionHelpers.callConstructor(ProcessCameraProvider.class,
                ReflectionHelpers.ClassParameter.from(LifecycleCameraProviderImpl.class, new LifecycleCameraProviderImpl()));
        return CallbackToFutureAdapter.getFuture(completer ->
                new Handler(Looper.getMainLooper()).postDelayed(() -> completer.set(provider), 100));
    }

    @Implementation
    protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCaseGroup group) {
        return null;
    }

    @Implementation
    protected void unbindAll() {
    }
}
