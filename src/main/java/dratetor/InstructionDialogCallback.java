/*
 * Notified after the instruction dialog's proceed button closes it.
 */
package dratetor;

public interface InstructionDialogCallback {
    void instructionDismissed();
}
