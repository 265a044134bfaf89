package com.valvano.reader.Callback;

/**
 * Receives the white-label events: the attempt limit reached, and the licence's service order.
 */
public interface ValvanoWhitelabelCallback {
    void maxRetryReached();

    void ServiceOrderSequences(String token, String[] serviceOrders);
}
