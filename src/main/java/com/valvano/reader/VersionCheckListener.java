/*
 * Handles the MyKad version check result. When the card config rejects or warns on old ICs, the
 * status code is saved as attemptCount and mapped to a message. With rejection only, a message
 * reports an error and stops. With warning on, the message is kept and scanning continues.
 * Failures add their detail to the log and deliver a 412 error.
 */
package com.valvano.reader;

import android.app.Activity;

import com.valvano.reader.Model.ScanConfig.MyKadConfig;

final class VersionCheckListener extends EmptyValvanoCallback {
    final Activity activity;
    final ScannerProcessor scanSession;
    VersionCheckListener(ScannerProcessor processor, Activity activity) {
        super();
        this.scanSession = processor;
        this.activity = activity;
    }
    @Override
    public final void onStatus(int i) {
        UploadingDialog.dismiss();
        // The cast assumes the session's cardConfig is a MyKadConfig; any other type throws
        // ClassCastException.
        MyKadConfig myKadConfig = (MyKadConfig) this.scanSession.cardConfig;
        if (myKadConfig.isRejectOldIC() || myKadConfig.isWarnOldIC()) {
            this.scanSession.attemptCount = i;
            String str = "";
            // Codes 1, 3, 4 and 5 map to messages. Any other code leaves str empty, so nothing is
            // reported or stored.
            switch (i) {
                case 1:
                    str = "4102-MyKad Version Checks show high probability of Old MyKad being detected.";
                    break;
                default:
                    break;
                case 3:
                    str = "4107-MyKad Version Checks show high probability of MyPOCA being detected.";
                    break;
                case 4:
                    str = "4108-MyKad Version Checks show high probability of MyPR being detected.";
                    break;
                case 5:
                    str = "4109-MyKad Version Checks show high probability of MyKas being detected.";
                    break;
            }
            // With warning off and rejection on, reportError ends the flow without marking the
            // hologram check. With warning on, the message goes into errorMessage and processing
            // goes on.
            if (!myKadConfig.isWarnOldIC() && !str.isEmpty()) {
                ScannerProcessor.reportError(this.scanSession, this.activity, str);
                return;
            } else if (!str.isEmpty()) {
                this.scanSession.errorMessage = str;
            }
        }
        // This is reached when no message applies, when a warning was stored, or when neither flag
        // is set. The check is marked before the scan result is processed.
        ScannerProcessor.markHologramChecked(this.scanSession);
        this.scanSession.processScanResult(this.activity);
    }
    @Override
    public final void onFailure(String str) {
        UploadingDialog.dismiss();
        // As with the upload callbacks, text after the first bar is debug detail for the log, and
        // the part before it goes into the user-facing error.
        String[] split = str.split("\\|");
        if (split.length > 1) {
            this.scanSession.log = String.format("%s\n%s", this.scanSession.log, split[1]);
        }
        ScannerProcessor.deliverFailure(this.scanSession, this.activity, "412-Error Processing MyKad Version Check.\n" + split[0]);
    }
}
