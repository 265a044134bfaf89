// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the outcome of a multi-side scan in BlinkIdActivity.
package com.microblink.blinkid.activity.result;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdMultiSideRecognizer;

public final class TwoSideScanResult {
    private final ResultStatus resultStatus;
    private final BlinkIdMultiSideRecognizer.Result result;
    private final Throwable exception;

    public TwoSideScanResult(ResultStatus resultStatus, BlinkIdMultiSideRecognizer.Result result, Throwable exception) {
        this.resultStatus = resultStatus;
        this.result = result;
        this.exception = exception;
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public BlinkIdMultiSideRecognizer.Result getResult() {
        return result;
    }

    public Throwable getException() {
        return exception;
    }
}
