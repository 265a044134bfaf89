/*
 * Single-method callback that hands a String result to its implementer.
 */
package dratetor;

public interface ScannerAppCallback {
    void scannerAppResult(String result);
}
