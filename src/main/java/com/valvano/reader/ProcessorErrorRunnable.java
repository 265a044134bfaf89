/*
 * Ends a hologram scan with an error on whichever thread runs it. It finishes the controller if
 * one is set, passes the image and log to the debug callback, and then reports null results with
 * the message.
 */
package com.valvano.reader;

final class ProcessorErrorRunnable implements Runnable {

    final HologramProcessor processor;
    final String message;

    ProcessorErrorRunnable(HologramProcessor processor, String message){
        this.processor = processor;
        this.message = message;
    }

    @Override
    public void run() {
        if (processor.scanController != null){
            processor.scanController.finish();
        }

        if (processor.debugCallback != null){
            processor.debugCallback.debugInformation(processor.image, processor.log);
        }
        processor.callback.hologramScanResults(null, message);
    }
}
