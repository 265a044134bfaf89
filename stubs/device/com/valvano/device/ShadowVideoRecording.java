package com.valvano.device;

import static org.robolectric.util.reflector.Reflector.reflector;

import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.PendingRecording;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Device stand-in for the examples and tests: the video that a CameraX recording to a file holds, which Robolectric
 * cannot record. Its caller hands in the video that is recorded, as the bytes of an MP4 file:
 * <pre>
 *     ShadowVideoRecording.show(mp4);
 * </pre>
 * A recording to a file started then writes them to the file; CameraX runs the recording itself (its events, stop and
 * Finalize). With no video handed in, the file is left as it is. What is handed in stays until another is.
 */
@Implements(PendingRecording.class)
public class ShadowVideoRecording {

    private static byte[] video;

    @RealObject
    private PendingRecording pending;

    public static void show(byte[] mp4) {
        video = mp4;
    }

    @Implementation
    protected Recording start(Executor executor, Consumer<VideoRecordEvent> listener) {
        if (video != null && pending.getOutputOptions() instanceof FileOutputOptions) {
            try {
                Files.write(((FileOutputOptions) pending.getOutputOptions()).getFile().toPath(), video);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return reflector(PendingRecordingReflector.class, pending).start(executor, listener);
    }

    @ForType(PendingRecording.class)
    interface PendingRecordingReflector {
        @Direct
        Recording start(Executor executor, Consumer<VideoRecordEvent> listener);
    }
}
