/*
 * Receives each hologram scoring reply for a HologramProcessor and drives its progress bar, retry
 * and commit. Each reply is merged into hologramInfo along with a HologramPass flag. A passing
 * label marks the processor finished and ready to commit and commits at once; otherwise capture is
 * set to retry. A failure also marks the processor ready to commit, but it reports a 4101 error on
 * the UI thread.
 */
package com.valvano.reader;

import android.app.Activity;

import com.valvano.reader.Model.HologramScore;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

final class HologramApiCallback extends EmptyValvanoCallback {

    final HologramProcessor processor;
    final Activity activity;


    HologramApiCallback(HologramProcessor processor, Activity activity) {
        this.processor = processor;
        this.activity = activity;
    }

    @Override
    public void onJsonScore(JSONObject result, HologramScore labelScore) {
        if (ValvanoSDK.LOG_DETAILS){
            ReaderHelper.writeLog("Hologram API Call Success Response");
        }
        // firstPass is cleared so that later uploads pass false, and attempts feeds the fallback
        // progress below.
        processor.firstPass = false;
        processor.attempts += 1;

        try {
            processor.hologramInfo = ReaderHelper.mergeJson(processor.hologramInfo, result);
            if (labelScore != null && labelScore.labelOverallPass){
                processor.hologramInfo.put("HologramPass","true");
            }else {
                processor.hologramInfo.put("HologramPass","false");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (labelScore != null){
            // The bar moves only when the label percent beats the best score so far, and the value
            // shown is capped at 1.0.
            if(labelScore.labelOverallPercent > processor.maxScore){
                processor.maxScore = labelScore.labelOverallPercent;
                processor.scanController.setProgress(labelScore.labelOverallPercent > 1.0 ? 1.0 : labelScore.labelOverallPercent);
            }

            if (labelScore.labelOverallPass){
                processor.scanController.setProgress(1.0);
                processor.finished = true;

                if (processor.config.isCheckHologram()){
                    processor.scanController.restartHologram();
                }

                processor.status = HologramProcessor.STATUS_READY_TO_COMMIT;
                processor.commitResult(activity);
                return;
            }
        }else {
            // With no label score, progress is estimated from the attempt count: 0.15 per attempt
            // plus 0 to 0.049 at random, shown at no more than 0.75. For example, attempt 3 with a
            // random 20 gives 0.45 + 0.02 = 0.47.
            Random rand = new Random();
            double randomizer = rand.nextInt(50) / 1000.0;
            double newSum = (0.15 * processor.attempts) + randomizer;
            if (newSum > processor.maxScore){
                processor.maxScore = newSum;
            }
            processor.scanController.setProgress(Math.min(processor.maxScore,0.75));
        }

        processor.scanController.setRetry(true);
    }

    @Override
    public void onFailure(String message) {
        if (ValvanoSDK.LOG_DETAILS) {
            ReaderHelper.writeLog("Hologram API Call Fail Response");
        }
        String[] errArr = message.split("\\|");
        if (errArr.length > 1){
            processor.log = String.format("%s\n%s", processor.log, errArr[1]);
        }

        // The failure path also sets ready-to-commit; the runnable then finishes the scan and
        // reports null results with the message.
        processor.status = HologramProcessor.STATUS_READY_TO_COMMIT;
        activity.runOnUiThread(new ProcessorErrorRunnable(processor, "4101-Error Processing Hologram Image.\n" + errArr[0]));
    }
}
