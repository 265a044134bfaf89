/*
 * Handles the multi-frame scan reply for a ScannerV2Processor. On success it stores the reference
 * id and checks the reported MyKad version status against the reject and warn settings. It then
 * restarts the scanner unless the version is rejected. On failure it treats a tampering report
 * differently, committing it as a result, while other errors are reported as 602.
 */
package com.valvano.reader;

import android.app.Activity;

import com.valvano.reader.Model.ScanConfig.MyKadConfig;

import org.json.JSONException;
import org.json.JSONObject;

final class MultiFrameCallback extends EmptyValvanoCallback {

    final ScannerV2Processor processor;
    final Activity activity;

    MultiFrameCallback(ScannerV2Processor processor, Activity activity) {
        this.processor = processor;
        this.activity = activity;
    }

    @Override
    public void onStatusProfile(int status, JSONObject profile) {
        LoadingDialog.dismiss();

        String refId = profile.optString("ref_id");
        PrefsStore.referenceId = refId;

        // The cast assumes that the processor's config is a MyKadConfig.
        MyKadConfig config = (MyKadConfig)processor.config;
        if (config.isRejectOldIC() || config.isWarnOldIC()) {
            String message = "";
            // Status 1, 3, 4 and 5 map to old MyKad, MyPOCA, MyPR and MyKas; any other status
            // leaves the message empty, and the scan goes on.
            switch (status) {
                case 1:
                    message = "4102-MyKad Version Checks show high probability of Old MyKad being detected.";
                    break;
                case 3:
                    message = "4107-MyKad Version Checks show high probability of MyPOCA being detected.";
                    break;
                case 4:
                    message = "4108-MyKad Version Checks show high probability of MyPR being detected.";
                    break;
                case 5:
                    message = "4109-MyKad Version Checks show high probability of MyKas being detected.";
                    break;
            }

            // Warn takes precedence: with warn on, the message is only stored and scanning
            // restarts, while reject alone fails the scan. For example, status 3 with reject on
            // and warn off stops the scan with 4107.
            if (!config.isWarnOldIC() && !message.isEmpty()){
                ScannerV2Processor.handleFailure(processor, activity, message);
                return;
            }else if (!message.isEmpty()){
                processor.errorMessage = message;
            }
        }
        processor.restartScanner();
    }

    @Override
    public void onFailure(String message) {
        LoadingDialog.dismiss();
        // A tamper failure has the form "message|tamper info|json"; the middle part becomes
        // tamperInfo, and ref_id is read from the JSON tail.
        if (message.contains("418-Scanner report high probability of tampered MyKad being detected.")) {
            String info = message.substring(message.indexOf("|") + 1);
            int i = info.indexOf("|");
            processor.tamperInfo = info.substring(0, i);
            info = info.substring(info.indexOf("|") + 1);
            try {
                JSONObject jsonObject = new JSONObject(info);
                String refId = jsonObject.optString("ref_id");
                PrefsStore.referenceId = refId;
            }catch(JSONException e){
            }

            // The tamper case is committed as a result rather than reported as an error, even when
            // its JSON could not be parsed.
            processor.errorMessage = "418-Scanner report high probability of tampered MyKad being detected.";
            processor.commitResult(activity);
        } else {
            String[] errArr = message.split("\\|");
            if (errArr.length > 1){
                // Unlike the other listeners, this one adds the last bar-separated part, not the
                // second, to the log.
                processor.log = String.format("%s\n%s", processor.log, errArr[errArr.length-1]);
            }
            String error = "602-Multi frames Scanner Fail\n" + errArr[0];
            processor.reportError(activity, error);
        }
    }
}
