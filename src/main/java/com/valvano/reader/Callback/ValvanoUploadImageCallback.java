package com.valvano.reader.Callback;

/**
 * Receives the reference of an uploaded image.
 */
public interface ValvanoUploadImageCallback {
    void uploadImageResult(String imageRef, String errorMessage);
}
