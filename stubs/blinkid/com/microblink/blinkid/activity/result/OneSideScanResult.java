// Stand-in for BlinkID, the document recognition SDK that an app replaces with the vendor's:
// the outcome of a single-side scan in BlinkIdActivity.
package com.microblink.blinkid.activity.result;

import com.microblink.blinkid.entities.recognizers.blinkid.generic.BlinkIdSingleSideRecognizer;

public final class OneSideScanResult {
    private final ResultStatus resultStatus;
    private final BlinkIdSingleSideRecognizer.Result result;
    private final Throwable exception;

    public OneSideScanResult(ResultStatus resultStatus, BlinkIdSingleSideRecognizer.Result result, Throwable exception) {
        this.resultStatus = resultStatus;
        this.result = result;
        this.exception = exception;
    }

    public ResultStatus getResultStatus() {
        return resultStatus;
    }

    public BlinkIdSingleSideRecognizer.Result getResult() {
        return result;
    }

    public Throwable getException() {
        return exception;
    }
}
