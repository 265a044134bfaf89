/*
 * Handles each hologram frame's scoring result for ScannerV3Processor. Every frame merges the
 * returned indicators into the owner's JSON, records HologramPass and moves the progress bar. A
 * passing score commits the result, and anything else asks the scan controller for another frame.
 * Failures append log detail and finish with error 4101.
 */
package com.valvano.reader;

import android.app.Activity;

import com.valvano.reader.Model.HologramScore;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

final class HologramListener
extends EmptyValvanoCallback {
    final Activity activity;
    final ScannerV3Processor owner;

    HologramListener(ScannerV3Processor processor, Activity activity) {
        this.owner = processor;
        this.activity = activity;
    }

    @Override
    public final void onJsonScore(JSONObject object, HologramScore score) {
        // Counts the frame; frameCount drives the fallback progress below.
        this.owner.firstFrameCapture = false;
        ++this.owner.frameCount;

        try {
            this.owner.indicators = ReaderHelper.mergeJson(this.owner.indicators, object);


            // HologramPass is overwritten on every frame, so it reflects only the latest score.
            if (score != null && score.labelOverallPass) {
                owner.indicators.put("HologramPass", "true");
            } else {
                owner.indicators.put("HologramPass", "false");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (score == null) {
            // Without a score, advance progress by frame count plus a small random step, capped at 75%
            double tempProgress = this.owner.frameCount * 0.15;
            tempProgress += (double)new Random().nextInt(50) / 1000;
            if (tempProgress > this.owner.progress) {
                this.owner.progress = tempProgress;
            }

            this.owner.scanController.setProgress(Math.min(this.owner.progress, 0.75));
        } else {
            // With a score, the bar shows labelOverallPercent clamped to 1.0, but only when it
            // exceeds owner.progress, which this branch does not update.
            if (score.labelOverallPercent > this.owner.progress) {
                double overallPercent = score.labelOverallPercent;

                if (overallPercent > 1.0) {
                    overallPercent = 1.0;
                }

                this.owner.scanController.setProgress(overallPercent);
            }

            // A pass sets the bar to full and commits, and returning here skips the retry request
            // below.
            if (score.labelOverallPass) {
               this.owner.scanController.setProgress(1.0);
                ScannerV3Processor.commitHologramResult(this.owner, this.activity);
                return;
            }
        }

        // Reached when there is no score or the score did not pass.
        this.owner.scanController.setRetry(true);
    }

    @Override
    public final void onFailure(String string) {
        String[] errorSplit = string.split("\\|");
        if(errorSplit.length > 1) {
            this.owner.log = String.format("%s\n%s", this.owner.log, errorSplit[1]);
        }

        this.owner.showErrorAndFinish(this.activity, "4101-Error Processing Hologram Image.\n" + errorSplit[0]);
    }
}
