/*
 * Holds the user-facing error messages as string constants, each beginning with a numeric code and
 * a hyphen before the readable text, so one string carries both the code and the message. Each
 * numeric prefix appears only once across the class, though the constants are not listed in
 * numeric order. A few messages contain a %s placeholder and must be filled through String.format
 * before display; the rest are used as they stand.
 */
package com.valvano.reader.Model.Enum;

public class ErrorCode {

    /**
     * The 300 to 324 block covers failures in setting up the SDK, capturing images and reaching
     * the server for each step; the number sits before the first hyphen, so splitting there yields
     * code and text.
     */
    public static final String SDK_RESPONSE_TOKEN_ERROR = "300-Unable to Require Access Token. Please try again later.";
    public static final String SDK_RESPONSE_LICENSE_ERROR = "301-Unable to initialise SDK License based on the inputted License.";
    public static final String SDK_RESPONSE_NO_AUTO_FOCUS = "302-Camera Hardware has not Auto Focus Supported.";
    public static final String SDK_RESPONSE_NO_CAMERA_SUPPORT = "303-No Access to Camera is detected.";
    public static final String SDK_RESPONSE_UNKNOWN_ERROR = "304-Unknown Error in initialising SDK.";
    public static final String SDK_RESPONSE_PRE_DEPLOY_ERROR = "305-Unable to submit initial data for text similarity.";
    /**
     * Needs one string argument: String.format(SDK_RESPONSE_IMAGE_CREATION, "Front") gives
     * "306-Unable to upload Front Image to server for processing."; shown without formatting, the
     * literal %s stays in the text.
     */
    public static final String SDK_RESPONSE_IMAGE_CREATION = "306-Unable to upload %s Image to server for processing.";
    /**
     * Also takes one argument, here placed right after the code, e.g. "Back" gives "307-Back Image
     * was not captured correctly. Please try again."
     */
    public static final String SDK_RESPONSE_IMAGE_MISSING = "307-%s Image was not captured correctly. Please try again.";
    public static final String SDK_RESPONSE_LANDMARK_ERROR = "308-Unable to process Landmark Details from ID Card.";
    public static final String SDK_RESPONSE_IC_NUMBER_MISSING = "309-Unable to capture IC Number. Please scan again.";
    public static final String SDK_RESPONSE_SCANNER_RESULTS_ERROR = "310-Unable to process Scanning Results from SDKs.";
    public static final String SDK_RESPONSE_SAVE_DATA_ERROR = "311-Unable to commit Scanner Result to Server.";
    public static final String SDK_RESPONSE_FACE_REFERENCE_MISSING = "312-Missing Reference Image to be compared against Selfie.";
    public static final String SDK_RESPONSE_FACE_MATCH_ERROR = "313-Unable to process Selfie Image for Face Match.";
    public static final String SDK_RESPONSE_FACE_LIVENESS_ERROR = "314-Unable to process Face Liveness.";
    public static final String SDK_RESPONSE_SAVE_FACE_ERROR = "315-Unable to commit Face Match Result to Server.";
    public static final String SDK_RESPONSE_BARCODE_ERROR = "316-Unable to process Barcode Image.";
    public static final String SDK_RESPONSE_SIGNATURE_ERROR = "317-Unable to process Signature Image.";
    public static final String SDK_RESPONSE_VERIFY_ID_ERROR = "318-Unable to Verify ID in the Server. Please try again later.";
    public static final String SDK_RESPONSE_KBA_REQUEST_ERROR = "319-Unable to Request KBA from the Server. Please try again later.";
    public static final String SDK_RESPONSE_KBA_VERIFY_ERROR = "320-Unable to Verify KBA in the Server. Please try again later.";
    public static final String SDK_RESPONSE_CAMERA_NOT_READY = "321-Camera not Ready for Image Capture. Please try again.";
    public static final String SDK_RESPONSE_POST_DEPLOY_ERROR = "322-Unable to submit post data for text similarity.";
    public static final String SDK_RESPONSE_SCORECARD_ERROR = "323-Unable pull score card results from server.";
    public static final String SDK_RESPONSE_VERIFY_MULTIFACE_ERROR = "324-Unable to Verify MultifaceID in the Server. Please try again later.";
    /**
     * The 400 range starts here; this message takes the expected type's name for its %s.
     */
    public static final String SDK_RESPONSE_CLASS_ERROR = "400-Inputted Class is not Instance of %s.";
    /**
     * The %s receives whatever the text reports access was not granted to.
     */
    public static final String SDK_RESPONSE_NO_ACCESS = "401-No Access Granted to %s. Please check the network and retry again. If issues still occur, please contact person in charge";
    public static final String SDK_RESPONSE_LICENSE_EXPIRY = "402-API Key License Expired. Please contact Vendor Admin.";
    public static final String SDK_RESPONSE_RETRY_REACHED = "404-Maximum Number of Retry for this feature has been reached.";
    /**
     * The %s names the transaction kind, e.g. "Face Match" would give "407-Unable to record Face
     * Match Transaction. Please try again later."
     */
    public static final String SDK_RESPONSE_BILLING_ERROR = "407-Unable to record %s Transaction. Please try again later.";
    /**
     * Four-digit codes from 4101 to 4109 are interleaved with three-digit ones below, so code
     * order cannot be inferred from position in the class.
     */
    public static final String SDK_RESPONSE_HOLOGRAM_ERROR = "4101-Error Processing Hologram Image.";
    public static final String SDK_RESPONSE_MATERIAL_ERROR = "4105-Error Processing Material Image.";
    public static final String SDK_RESPONSE_POSSIBLE_ROOT = "525-Possible Root Device.";
    public static final String SDK_RESPONSE_FACE_NOT_COMPARABLE = "4103-ID Card's Photo image is not clear.";
    public static final String SDK_RESPONSE_FACE_UNABLE_COMPARE = "4106-Unable to compare ID Card's Photo Image.";
    public static final String SDK_RESPONSE_POSSIBLE_OLD = "4102-MyKad Version Checks show high probability of Old MyKad being detected.";
    public static final String SDK_RESPONSE_POSSIBLE_MYPOCA = "4107-MyKad Version Checks show high probability of MyPOCA being detected.";
    public static final String SDK_RESPONSE_POSSIBLE_MYPR = "4108-MyKad Version Checks show high probability of MyPR being detected.";
    public static final String SDK_RESPONSE_POSSIBLE_MYKAS = "4109-MyKad Version Checks show high probability of MyKas being detected.";
    /**
     * 4104 reports a close decided by the app rather than a processing error, yet shares the same
     * code-hyphen-text format.
     */
    public static final String SDK_RESPONSE_HOLOGRAM_CLOSE = "4104-App side decided to close the scanner for fail reason.";
    public static final String SDK_RESPONSE_MYKAD_VERSION_UNKNOWN = "411-MyKad Type shown as unknown. Refer to Logs for further details.";
    public static final String SDK_RESPONSE_MYKAD_VERSION_ERROR = "412-Error Processing MyKad Version Check.";
    public static final String SDK_RESPONSE_ID_CARD_NOT_CAPTURED = "413-Scanner unable to OCR ID Card for processing.";
    public static final String SDK_RESPONSE_ID_CARD_STRUCTURE_NOT_CAPTURED = "414-Scanner unable to detect the correct structure in the ID Card.";
    public static final String SDK_RESPONSE_ID_CARD_BACK_NOT_CAPTURED = "415-Scanner unable to detect the correct structure in the back ID Card.";
    public static final String SDK_RESPONSE_ID_CARD_NOT_MATCHED = "416-Scanner has detected front & back IC Number not matched.";
    public static final String SERVER_RESPONSE_ID_CARD_HOLO_MISMATCHED = "417-Scanner has detected different MyKad used in Hologram & OCR Scanning.";
    /**
     * 501 to 504 cover a failed server reply, a decrypted reply that is not JSON, a request that
     * could not be built or encrypted, and an expired access token.
     */
    public static final String SERVER_RESPONSE_FAIL_MESSAGE = "501-Fail Response by Server. Refer to Debug Logs.";
    public static final String SERVER_RESPONSE_FAIL_JSON = "502-Decrypted Response from Server is not JSON format.";
    public static final String SERVER_REQUEST_FAIL_JSON = "503-Unable to create JSON Request. Unable to encrypt request body.";
    public static final String SERVER_ACCESS_TOKEN_EXPIRED = "504-Server Access Token has expired. Kindly refresh the Access Token.";
    /**
     * Numbered 406 though it carries the SERVER_ prefix; the prefix and the number range are not
     * tied to each other.
     */
    public static final String SERVER_RESPONSE_HOLOGRAM_MISMATCHED = "406-Hologram Server have detected possible different MyKad submitted for this Session.";
    /**
     * The 600 block reports scanner results: a null OCR output and failed multi-frame or
     * single-frame scanning.
     */
    public static final String SERVER_RESPONSE_NULL_OCR = "601-Scanner produces null OCR Results";
    public static final String SERVER_RESPONSE_MULTIFRAME_FAIL = "602-Multi frames Scanner Fail";
    public static final String SERVER_RESPONSE_SINGLEFRAME_FAIL = "603-Single frame Scanner Fail";
    /**
     * 101 and 109 are the only codes in the 100 range; 500 is the generic internal server error.
     */
    public static final String SERVER_RESPONSE_INVALID_RECORD = "101-Invalid Record.";
    public static final String SERVER_RESPONSE_NETWORK_FAIL = "500-Server Response is Fatal. Internal Server Error.";
    public static final String SERVER_CCRIS_TIMEOUT  = "109-CCRIS Server Timeout.";
    public static final String SERVER_RESPONSE_HOLOGRAM_EXPIRED = "408-Hologram Server Session Expired.";
    public static final String SERVER_RESPONSE_HOLOGRAM_UNKNOWN_ERROR = "409-Hologram Server Produce Unknown Error. ";
    public static final String SERVER_RESPONSE_ID_CARD_TAMPERED = "418-Scanner report high probability of tampered MyKad being detected.";
    /**
     * Holds only the code and a placeholder, so the whole readable text after "419-" comes from
     * the String.format argument.
     */
    public static final String SDK_RESPONSE_MYKAD_INVALID = "419-%s";
    public static final String SERVER_RESPONSE_ID_CARD_LABELLED = "420-Scanner report high probability of labelled MyKad being detected.";
}
