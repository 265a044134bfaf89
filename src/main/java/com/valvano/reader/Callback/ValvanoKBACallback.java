package com.valvano.reader.Callback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the results of the reader's verification requests; each method also carries a message
 * from the request that produced it.
 */
public interface ValvanoKBACallback {

    /**
     * Delivers the result of a KBA request as a JSON array, with messageError holding the message
     * from that request.
     */
    void KBARequestStatus(JSONArray jsonArray, String messageError);
    /**
     * IDVerificationStatus is the status of personal data verification.
     * @param httpStatus is status of personal data verification
     * @param jsonObject is the JSON data type of personal data
     * @param messageError is the message from the request of personal data verification
     */
    void IDVerificationStatus(int httpStatus, JSONObject jsonObject, String messageError);

    /**
     * MultifaceVerificationStatus is the status of the face verification.
     * @param httpStatus is the status of the face verification
     * @param jsonObject is the JSON data type information that comprehensively responds to the
     *                   verification process
     * @param messageError is the message from the request of the face verification
     */
    void MultifaceVerificationStatus(int httpStatus, JSONObject jsonObject, String messageError);

    /**
     * KBAVerificationStatus is the status of the verification process KBA.
     * @param httpStatus is the status of KBA verification process
     * @param isVerify is a valid verification process
     * @param messageError is the message from the request of the verification process
     */
    void KBAVerificationStatus(int httpStatus, boolean isVerify, String messageError);

}
