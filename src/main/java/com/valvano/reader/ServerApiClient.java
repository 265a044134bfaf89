/*
 * Builds the SDK's HTTP calls for card scanning, hologram and landmark checks, face matching,
 * liveness, KBA questions, saving scan data and billing, and turns each reply into a call on a
 * ScanResultCallback. Most public methods follow one path: gather fields from their arguments,
 * PrefsStore and Build, add an MD5 digest of joined identifiers under "extra", optionally
 * AES-encrypt the body into a {data, api_key} wrapper, and queue a Volley POST. In many methods
 * AppConfig.maxRetries == 2 selects the v2 endpoint and body shape, and AppConfig.debugEnabled
 * switches request encryption and reply decryption, so both sides of a call must follow the same
 * rule. Several reply handlers replay a failed-looking reply after retryDelay on the main thread,
 * drawing on one retryCount shared by the instance. The constructor can restrict TLS trust to one
 * bundled certificate before any request is queued.
 */
package com.valvano.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.valvano.reader.Model.AnswerKBA;
import com.valvano.reader.Model.Enum.MyKadType;
import com.valvano.reader.Model.Enum.OCRType;
import com.valvano.reader.Model.HologramScore;
import com.valvano.reader.Model.ScanConfig.CardConfig;
import com.valvano.reader.Model.ScanConfig.MyKadConfig;
import com.valvano.reader.Model.XCardResult;
import com.valvano.reader.Model.ValvanoImage;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from getInstance. Each one owns a request queue and a retry budget, and the
 * retrying reply handlers call back into the instance that sent the request, so a replay spends
 * the same budget as the first attempt.
 */
public final class ServerApiClient {
    /**
     * One Gson instance is reused by every body builder. It turns the HashMap parameter bundles
     * and model objects into JSON text, which is then either parsed into a JSONObject or encrypted
     * as it stands.
     */
    private final Gson gson = new Gson();

    /**
     * Holds the application context, because getInstance passes getApplicationContext. It is used
     * for PrefsStore lookups, device identifiers and the package name, and queued requests
     * therefore keep no Activity alive.
     */
    final Context context;
    /**
     * Set exactly once in the constructor. It uses either the pinned TLS stack or Volley's default
     * stack, and every request of this client is added to it.
     */
    private RequestQueue requestQueue;
    /**
     * Remaining replay budget, shared by all reply handlers of this instance. Each replay
     * decrements it and nothing here refills it. For example, a budget of 2 spent by two scanner
     * replays leaves a later landmark failure with none, so that failure goes straight to
     * onFailure.
     */
    int retryCount;
    /**
     * Delay in milliseconds that is passed to Handler.postDelayed before a replay is sent again.
     */
    long retryDelay;

    /**
     * Creates the request queue. With a bundled certificate, the queue trusts only that
     * certificate and checks host names with ValvanoHostnameVerifier. Without one, or when any
     * step of that setup throws, it falls back to Volley's default stack with platform trust.
     */
    private ServerApiClient(Context context) {
        // CERT_DETAILS holds a raw resource id. A value of -1 means there is no bundled
        // certificate, so the whole pinning block is skipped and the default queue below is used.
        if (ValvanoSDK.CERT_DETAILS != -1) {
            try {
                // X.509 is the standard certificate format. generateCertificate reads one
                // certificate, PEM or DER, from the stream.
                CertificateFactory cf = CertificateFactory.getInstance("X.509");

                // Reads the certificate from res/raw through a buffered stream. The finally block
                // below closes the stream even when parsing throws, and that exception then
                // reaches the outer catch, which falls back to the default queue.
                InputStream inputStream = new BufferedInputStream(context.getResources().openRawResource(ValvanoSDK.CERT_DETAILS));
                Certificate ca;
                try {
                    ca = cf.generateCertificate(inputStream);
                } finally {
                    inputStream.close();
                }

                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                // The platform's default key store type is used only as an in-memory holder for
                // the one certificate. Nothing is read from or written to disk.
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                // load(null, null) initialises an empty key store. Without this call,
                // setCertificateEntry throws KeyStoreException because the store is not yet
                // loaded.
                keyStore.load(null, null);
                // The entry under alias "ca" is the only trust anchor in the store. The trust
                // manager built from it therefore accepts only server chains that end at this one
                // certificate.
                keyStore.setCertificateEntry("ca", ca);

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                // Initialising with the key store replaces the system trust anchors with the
                // single bundled one for connections that use these trust managers.
                tmf.init(keyStore);

                // Create an SSLContext that uses our TrustManager
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // The null key managers mean no client certificate is offered, and the null random
                // source means the default SecureRandom is used. Only the trust side of TLS
                // changes.
                sslContext.init(null, tmf.getTrustManagers(), null);

                // HurlStack applies this socket factory to each HTTPS connection it opens for the
                // queue created below.
                SSLSocketFactory sf = sslContext.getSocketFactory();

                // The pinned trust and host check apply to the SDK's own connections only, not to
                // the app's other HTTPS calls.
                this.requestQueue = Volley.newRequestQueue(context, new HurlStack(null, sf) {
                    @Override
                    protected HttpURLConnection createConnection(URL url) throws IOException {
                        // super.createConnection opens the URL connection. HurlStack applies the
                        // pinned socket factory to it after this method returns, so the only extra
                        // step needed here is the host name check.
                        HttpURLConnection connection = super.createConnection(url);
                        // Plain HTTP connections are returned unchanged. The custom verifier is
                        // attached only to HTTPS connections.
                        if (connection instanceof HttpsURLConnection)
                            ((HttpsURLConnection) connection).setHostnameVerifier(new ValvanoHostnameVerifier());
                        return connection;
                    }
                });
            } catch (Exception e) {
                // Any failure in the setup above is printed, for example a missing raw resource, a
                // malformed certificate or an unavailable TLS algorithm. The queue is then reset
                // to null so the fallback below builds a default one.
                e.printStackTrace();
                // Resetting to null matters if the failure happens after a partial assignment. The
                // check below then never leaves a half-configured queue in place.
                this.requestQueue = null;
            }
        }

        // Null here means pinning was skipped or failed. The default queue uses the platform trust
        // store and the standard host name check.
        if (this.requestQueue == null)
            this.requestQueue = Volley.newRequestQueue(context);

        this.context = context;
    }

    /**
     * Each call builds a new client, so callers share no queue or retry budget. The retry count
     * and delay are copied from PrefsStore at this moment, so later changes to
     * PrefsStore.retryCount or retryDelayMs do not reach an existing client.
     */
    public static ServerApiClient getInstance(Context context) {
        // Passing the application context means a client created from an Activity does not keep
        // that Activity alive while its requests wait in the queue.
        ServerApiClient serverApiClient = new ServerApiClient(context.getApplicationContext());
        serverApiClient.retryCount = PrefsStore.retryCount;
        serverApiClient.retryDelay = PrefsStore.retryDelayMs;
        return serverApiClient;
    }

    /**
     * Uploads several card images in one OCR call. The keys, crop and uncrop lists are read in
     * parallel by index, so both bitmap lists need at least keys.size() entries. Otherwise get
     * throws IndexOutOfBoundsException, which the JSONException handler does not catch.
     */
    public void uploadScannerImages(final ArrayList<Integer> keys, ArrayList<Bitmap> crop, ArrayList<Bitmap> uncrop, final CardConfig cardConfig, final ScanResultCallback scanResultCallback) {
        try {
            // The count goes into shared PrefsStore state because scannerUploadListener later
            // reads it to collect one uncrop_N flag per image. It must be set before the reply
            // arrives, so it is set here before anything is sent.
            PrefsStore.scanImageCount = keys.size();
            JSONObject jsonData = new JSONObject();
            // security 2 marks this multi-image form. The single-image methods below send 1.
            jsonData.put("security", 2);

            JSONObject cropImages = new JSONObject();
            for (int idx = 0; idx < PrefsStore.scanImageCount; idx++) {
                // Each crop is keyed by its key as text, so key 3 becomes "3". A duplicate key
                // replaces the earlier image in this object, while counter still counts both
                // entries.
                cropImages.put("" + keys.get(idx), ReaderHelper.bitmapToBase64Scaled(crop.get(idx), false));
            }

            jsonData.put("crop", cropImages);

            JSONObject uncropImages = new JSONObject();
            for (int idx = 0; idx < PrefsStore.scanImageCount; idx++) {
                // Uncropped frames go through bitmapToBase64 with argument 70, while the crops use
                // the scaled encoder with false. The two image sets therefore come out differently
                // encoded.
                uncropImages.put("" + keys.get(idx), ReaderHelper.bitmapToBase64(uncrop.get(idx), 70));

            }

            jsonData.put("uncrop", uncropImages);

            // counter repeats the number of keys, for example 2 for a front and back pair, and can
            // be larger than the number of distinct image entries when keys repeat.
            jsonData.put("counter", PrefsStore.scanImageCount);

            // uploadScanner then adds the session, card-type and device fields, wraps the body
            // under "ocr" and may encrypt it before posting.
            this.uploadScanner(jsonData, cardConfig, scanResultCallback);
        } catch (JSONException e) {
            // Any JSON error while building the body ends with a single 503 report through
            // onFailure. No request is queued.
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Single-image variant: the one crop and uncrop pair goes under key "1" with counter 1.
     * PrefsStore.scanImageCount is not changed here, so scannerUploadListener's per-image loop
     * uses whatever count was stored last.
     */
    public void uploadScannerBitmaps(Bitmap crop, Bitmap uncrop, final CardConfig cardConfig, final ScanResultCallback scanResultCallback) {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("security", 1);

            JSONObject cropImages = new JSONObject();
            // The key "1" matches the uncrop_1 flag that the reply handler reads for the first
            // image.
            cropImages.put("1", ReaderHelper.bitmapToBase64Scaled(crop, false));

            jsonData.put("crop", cropImages);

            JSONObject uncropImages = new JSONObject();
            uncropImages.put("1", ReaderHelper.bitmapToBase64(uncrop, 70));
            jsonData.put("uncrop", uncropImages);

            jsonData.put("counter", 1);

            // Shares the completion, encryption and reply handling of the multi-image upload.
            this.uploadScanner(jsonData, cardConfig, scanResultCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Builds the same body as uploadScannerBitmaps but routes it through uploadScannerDetail to
     * the id-scanner-detail endpoint. That reply carries check statuses instead of OCR fields.
     */
    public void uploadScannerDetailBitmaps(Bitmap crop, Bitmap uncrop, final CardConfig cardConfig, final ScanResultCallback scanResultCallback) {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("security", 1);

            JSONObject cropImages = new JSONObject();
            cropImages.put("1", ReaderHelper.bitmapToBase64Scaled(crop, false));

            jsonData.put("crop", cropImages);

            JSONObject uncropImages = new JSONObject();
            uncropImages.put("1", ReaderHelper.bitmapToBase64(uncrop, 70));
            jsonData.put("uncrop", uncropImages);

            jsonData.put("counter", 1);

            // The detail path uses its own reply handler, which builds an indicators object
            // instead of returning OCR fields.
            this.uploadScannerDetail(jsonData, cardConfig, scanResultCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Sends a liveness video string. The onboarding id comes from PrefsStore.faceMatchToken, not
     * onBoardingId, so the face-match token must be set before this call.
     */
    public void uploadVideo(final String video, final ScanResultCallback scanResultCallback) {
        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
            jsonData.put("onboarding_id", PrefsStore.faceMatchToken);
            jsonData.put("device_imei", ReaderHelper.getAndroidId(this.context));
            jsonData.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            jsonData.put("device_brand", Build.BRAND);
            jsonData.put("device_model", Build.MODEL);
            jsonData.put("platform", "Android");
            // request_time is taken once here. Replays in uploadLiveness resend this same body, so
            // every attempt carries the original time.
            jsonData.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            jsonData.put("video", video);

            JSONObject uncropImages = new JSONObject();
            // The fields are nested under "ocr", the same wrapper key the scanner upload uses.
            uncropImages.put("ocr", jsonData);

            JSONObject result;

            // Encryption needs both the v2 switch, maxRetries == 2, and debugEnabled.
            // uploadLiveness checks the same pair before decrypting the reply, so the two
            // conditions must change together.
            if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled == true) {
                // The stored API key serves as the encryption key argument and is also sent in
                // plain text beside the ciphertext under "api_key".
                String encryptedData = ReaderHelper.encryptAes(uncropImages.toString(), PrefsStore.getInstance(context).getString("valvano_local_api_key"), this.context);
                JSONObject jsonData2 = new JSONObject();
                jsonData2.put("data", encryptedData);
                jsonData2.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
                result = jsonData2;
            } else {
                // The plain branch parses the text again into a fresh JSONObject, so the request
                // gets its own copy of the tree.
                result = new JSONObject(uncropImages.toString());
            }

            // uploadLiveness picks the v1 or v2 liveness URL by the same maxRetries switch used
            // here.
            this.uploadLiveness(result, scanResultCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Posts landmark data that the caller has already put into jsonData. Request fields are added
     * to the caller's own map, so after the call that map also holds the API key, device fields
     * and digest.
     */
    public void uploadLandmark(HashMap<String, Object> jsonData, final ScanResultCallback scanResultCallback) {
        try {
            JSONObject uncropImages = new JSONObject();
            JSONObject uploadImages;

            // maxRetries == 2 selects the v2 perform-landmark endpoint. Any other value uses the
            // v1 landmatch endpoint with the older body shape further down.
            String apiCallURL = AppConfig.baseUrl + (AppConfig.maxRetries == 2 ? "/v2/landmark/perform-landmark" : "/v1/images/landmatch");

            if (AppConfig.maxRetries == 2) {
                jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
                jsonData.put("onboarding_id", PrefsStore.onBoardingId);
                jsonData.put("package_name", this.context.getApplicationContext().getPackageName());
                jsonData.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
                jsonData.put("device_imei", ReaderHelper.getAndroidId(this.context));
                // The Android id is sent twice, under device_imei and under imei.
                jsonData.put("imei", ReaderHelper.getAndroidId(this.context));
                jsonData.put("device_model", Build.MODEL);
                jsonData.put("device_brand", Build.BRAND);
                // date uses the same formatDateGmt8 output as the digest below, so the body and
                // the digest share one calendar day unless the call runs across midnight.
                jsonData.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                jsonData.put("platform", "Android");
                jsonData.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
                jsonData.put("billing_version", "1");
                jsonData.put("os_ver", "Android " + Build.VERSION.RELEASE);
                // extra is a digest of seven parts joined in fixed order: API key, Wi-Fi MAC,
                // onboarding id, a fixed literal, the date as yyyy-MM-dd from formatDateGmt8, the
                // Android id and the package name. Any change in order or content gives a
                // different value, and because the date is one of the parts the value changes from
                // day to day.
                String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
                extraOption += ReaderHelper.getWifiMacAddress(this.context);
                extraOption += PrefsStore.onBoardingId;
                extraOption += "SIGNING_SALT_PLACEHOLDER";
                extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
                extraOption += ReaderHelper.getAndroidId(this.context);
                extraOption += this.context.getApplicationContext().getPackageName();
                // md5Base64 turns the joined string into one fixed-length Base64 text, whatever
                // the length of the input parts.
                jsonData.put("extra", ReaderHelper.md5Base64(extraOption));

                JSONObject result;

                if (AppConfig.debugEnabled == true) {
                    // Gson serialises the whole map, including the caller's own entries, and the
                    // resulting text is what gets encrypted.
                    String encryptedData = ReaderHelper.encryptAes(gson.toJson(jsonData), PrefsStore.getInstance(context).getString("valvano_local_api_key"), this.context);
                    JSONObject jsonData2 = new JSONObject();
                    jsonData2.put("data", encryptedData);
                    jsonData2.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
                    result = jsonData2;
                } else {
                    // Without debugEnabled, the v2 body is sent unencrypted, and postLandmark
                    // reads the reply's data as a plain object.
                    result = new JSONObject(gson.toJson(jsonData));
                }

                uploadImages = result;
            } else {
                // v1 body: only the API key, type "5" and the version label are added, and the map
                // is nested under "Image". No device fields or digest are sent.
                jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
                jsonData.put("type", "5");
                jsonData.put("version", "l-v0.0.4");
                uncropImages.put("Image", new JSONObject(gson.toJson(jsonData)));
                uploadImages = uncropImages;
            }

            // The log shows the final body, which is ciphertext on the encrypted path.
            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("uploadLandmark: " + uploadImages.toString());
            }

            // postLandmark handles the reply and replays for both the v1 and the v2 URL.
            postLandmark(uploadImages, apiCallURL, scanResultCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Second landmark call, carrying gender and religion. It always uses the v2 perform-landmark2
     * URL whatever maxRetries says, and encrypts only when debugEnabled is true.
     */
    public void performLandmark2(String gender, String religion, final ScanResultCallback scanResultCallback) {
        try {
            String apiCallURL = AppConfig.baseUrl + "/v2/landmark/perform-landmark2";

            HashMap<String, Object> jsonData = new HashMap<>();
            JSONObject uploadImages;

            jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            jsonData.put("onboarding_id", PrefsStore.onBoardingId);
            jsonData.put("package_name", this.context.getApplicationContext().getPackageName());
            jsonData.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            jsonData.put("device_imei", ReaderHelper.getAndroidId(this.context));
            jsonData.put("imei", ReaderHelper.getAndroidId(this.context));
            jsonData.put("device_model", Build.MODEL);
            jsonData.put("device_brand", Build.BRAND);
            jsonData.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            jsonData.put("platform", "Android");
            jsonData.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            jsonData.put("billing_version", "1");
            jsonData.put("os_ver", "Android " + Build.VERSION.RELEASE);
            jsonData.put("gender", gender);
            jsonData.put("religion", religion);
            String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
            extraOption += ReaderHelper.getWifiMacAddress(this.context);
            extraOption += PrefsStore.onBoardingId;
            extraOption += "SIGNING_SALT_PLACEHOLDER";
            extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
            extraOption += ReaderHelper.getAndroidId(this.context);
            extraOption += this.context.getApplicationContext().getPackageName();
            // Same seven-part digest as uploadLandmark, built from PrefsStore.onBoardingId.
            jsonData.put("extra", ReaderHelper.md5Base64(extraOption));

            if (AppConfig.debugEnabled == true) {
                String encryptedData = ReaderHelper.encryptAes(gson.toJson(jsonData), PrefsStore.getInstance(context).getString("valvano_local_api_key"), this.context);
                JSONObject jsonData2 = new JSONObject();
                jsonData2.put("data", encryptedData);
                jsonData2.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
                uploadImages = jsonData2;
            } else {
                uploadImages = new JSONObject(gson.toJson(jsonData));
            }

            // The reply goes through postLandmark, so it yields total_landmark or overall_Score,
            // like the first landmark call.
            postLandmark(uploadImages, apiCallURL, scanResultCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Saves a ValvanoImage. v2 sends the object's own fields flat, together with device fields and
     * a digest. v1 nests the serialised object under "Image".
     */
    public void createImage(ValvanoImage valvanoImage, final ScanResultCallback scanResultCallback) {
        try {
            JSONObject data;
            String apiCallURL;

            if (AppConfig.maxRetries == 2) {
                apiCallURL = AppConfig.baseUrl + "/v2/image/save";

                // Gson turns the model into JSON text, and that text is parsed back so the device
                // keys can sit beside the model's fields at the top level.
                data = new JSONObject(gson.toJson(valvanoImage));
                data.put("package_name", this.context.getApplicationContext().getPackageName());
                data.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
                data.put("device_imei", ReaderHelper.getAndroidId(this.context));
                data.put("imei", ReaderHelper.getAndroidId(this.context));
                data.put("device_model", Build.MODEL);
                data.put("device_brand", Build.BRAND);
                data.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                data.put("os_ver", "Android " + Build.VERSION.RELEASE);
                String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
                extraOption += ReaderHelper.getWifiMacAddress(this.context);
                // This digest uses valvanoImage.onBoardingID instead of PrefsStore.onBoardingId.
                // When the two ids differ, its value differs from the digests of the other calls
                // made in the same session.
                extraOption += valvanoImage.onBoardingID;
                extraOption += "SIGNING_SALT_PLACEHOLDER";
                extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
                extraOption += ReaderHelper.getAndroidId(this.context);
                extraOption += this.context.getApplicationContext().getPackageName();
                data.put("extra", ReaderHelper.md5Base64(extraOption));
            } else {
                apiCallURL = AppConfig.baseUrl + "/v1/images/create";
                data = new JSONObject();
                data.put("Image", new JSONObject(gson.toJson(valvanoImage)));
            }

            JSONObject result;
            // Encrypts only when both flags are set. The v1 body is never encrypted here.
            if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled == true) {
                String encryptedData = ReaderHelper.encryptAes(data.toString(), PrefsStore.getInstance(context).getString("valvano_local_api_key"), this.context);
                JSONObject jsonData2 = new JSONObject();
                jsonData2.put("data", encryptedData);
                jsonData2.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
                result = jsonData2;
            } else {
                // The body is copied by parsing its text again, so the request owns a separate
                // tree.
                result = new JSONObject(data.toString());
            }

            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("createImage: " + result.toString());
            }

            // postImageCreate picks the reply field by the same maxRetries switch:
            // image_reference_id for v2, ref_id for v1.
            this.postImageCreate(result, apiCallURL, scanResultCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Completes a scanner body built by uploadScannerImages or uploadScannerBitmaps. It adds card
     * type and check flags from the CardConfig plus session and device fields, and nests
     * everything under "ocr". It encrypts whenever maxRetries == 2, whatever debugEnabled says.
     */
    private void uploadScanner(JSONObject jsonData, final CardConfig cardConfig, final ScanResultCallback scanResultCallback) {
        try {
            jsonData.put("type", 1);
            // getOCRTypeForAPI converts the config's scan type into the value sent as card_type.
            jsonData.put("card_type", OCRType.getOCRTypeForAPI(cardConfig.getScanType()));
            // rescan is always false on this path.
            jsonData.put("rescan", false);
            jsonData.put("is_check_material", cardConfig.isCheckOCRMaterial());
            jsonData.put("is_check_label", cardConfig.isLabelCheckOCRDetection());
            jsonData.put("is_check_hologram", cardConfig.isCheckHologram());
            // The onboarding id comes from shared PrefsStore state, so it must be set before the
            // upload starts.
            jsonData.put("onboarding_id", PrefsStore.onBoardingId);
            jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            jsonData.put("package_name", this.context.getApplicationContext().getPackageName());
            jsonData.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            jsonData.put("device_brand", Build.BRAND);
            jsonData.put("device_model", Build.MODEL);
            jsonData.put("platform", "Android");
            jsonData.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));

            JSONObject keyPairRootNode = new JSONObject();
            keyPairRootNode.put("ocr", jsonData);

            // The log is written before encryption, so it holds the plain body, images included.
            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("ScannerUpload: " + keyPairRootNode.toString());
            }

            // Encryption depends on maxRetries alone, without debugEnabled. scannerUploadListener
            // always passes the reply's data through decryptAes.
            if (AppConfig.maxRetries == 2) {
                String encryptedData = ReaderHelper.encryptAes(keyPairRootNode.toString(), PrefsStore.getInstance(context).getString("valvano_local_api_key"), this.context);
                JSONObject jsonData2 = new JSONObject();
                jsonData2.put("data", encryptedData);
                jsonData2.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
                keyPairRootNode = jsonData2;
            }

            scannerUploadListener(keyPairRootNode, cardConfig, scanResultCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Builds the same body as uploadScanner but hands it to scannerUploadDetailListener, which
     * posts to the detail endpoint.
     */
    private void uploadScannerDetail(JSONObject jsonData, final CardConfig cardConfig, final ScanResultCallback scanResultCallback) {
        try {
            jsonData.put("type", 1);
            jsonData.put("card_type", OCRType.getOCRTypeForAPI(cardConfig.getScanType()));
            jsonData.put("rescan", false);
            jsonData.put("is_check_material", cardConfig.isCheckOCRMaterial());
            jsonData.put("is_check_label", cardConfig.isLabelCheckOCRDetection());
            jsonData.put("is_check_hologram", cardConfig.isCheckHologram());
            jsonData.put("onboarding_id", PrefsStore.onBoardingId);
            jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            jsonData.put("package_name", this.context.getApplicationContext().getPackageName());
            jsonData.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            jsonData.put("device_brand", Build.BRAND);
            jsonData.put("device_model", Build.MODEL);
            jsonData.put("platform", "Android");
            jsonData.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));

            JSONObject keyPairRootNode = new JSONObject();
            keyPairRootNode.put("ocr", jsonData);

            if (ValvanoSDK.LOG_DETAILS) {
                // Logs the inner fields without the "ocr" wrapper.
                ReaderHelper.writeLog("ScannerUpload: " + jsonData.toString());
            }

            if (AppConfig.maxRetries == 2) {
                String encryptedData = ReaderHelper.encryptAes(keyPairRootNode.toString(), PrefsStore.getInstance(context).getString("valvano_local_api_key"), this.context);
                JSONObject jsonData2 = new JSONObject();
                jsonData2.put("data", encryptedData);
                jsonData2.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
                keyPairRootNode = jsonData2;
            }

            scannerUploadDetailListener(keyPairRootNode, cardConfig, scanResultCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Posts a scanner body to the v2 id-scanner endpoint and turns the reply into onStatusProfile
     * or onFailure. Replays call this method again with the same body, config and callback.
     * Transport errors, meaning timeouts and HTTP error statuses, skip onResponse and go to
     * ScannerUploadErrorListener, which receives the same arguments.
     */
    void scannerUploadListener(final JSONObject jsonData, final CardConfig cardConfig, final ScanResultCallback scanResultCallback) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, AppConfig.baseUrl + "/v2/webservices/id-scanner", jsonData, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject data) {
                // Default code, which also serves as a sentinel. If it still holds this exact text
                // after the label and material checks, no tampering was flagged.
                String errorCode = "501-Fail Response by Server. Refer to Debug Logs.";
                String errorString = "";
                try {
                    // An expired-token reply, status 114 inside a data object, fails with 504 at
                    // once and is never replayed. An encrypted reply has text under data, so
                    // isTokenExpired reads it as not expired.
                    if (data.has("data") && isTokenExpired(data)) {
                        scanResultCallback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }
                    // Only success:true together with a data key counts as a reply. Anything else
                    // falls through to logging and the replay code below.
                    if (data.optBoolean("success", false) && data.has("data")) {
                        // The data field is always passed to decryptAes with the stored API key.
                        // If the decrypted text is not JSON, the JSONObject constructor throws and
                        // the 502 path below runs.
                        JSONObject responseData = new JSONObject(ReaderHelper.decryptAes(data.optString("data"), PrefsStore.getInstance(context).getString("valvano_local_api_key"), context));

                        if (ValvanoSDK.LOG_DETAILS) {
                            ReaderHelper.writeLog("scannerUploadSuccessListener: " + responseData.toString());
                        }

                        // document_version defaults to 0 when it is missing and is handed to
                        // onStatusProfile as the card type.
                        int cardType = responseData.optInt("document_version", 0);
                        Log.d("RequestData", "Document type: " + cardType);
                        JSONObject ocrResults = responseData.optJSONObject("ocr_result");
                        // A reply without ocr_result fails with 601. The return after this branch
                        // skips the replay code, so this failure is final.
                        if (ocrResults == null) {
                            // The first format argument is empty, so the text starts with a line
                            // break followed by the raw reply.
                            errorString = String.format("%s\nscannerUploadListener: %s", "", data.toString());
                            Log.w("RequestData", errorString);
                            scanResultCallback.onFailure(String.format("%s|%s", "601-Scanner produces null OCR Results", errorString));
                        } else {
                            boolean isMyKadIC = false;

                            // Runs only when label checking is on and labelCheck is a boolean or a
                            // number; a string value is skipped. true and 1 both count as a pass:
                            // for 1, optBoolean gives false but optInt gives 1. So labelCheck 0 or
                            // false sets code 418.
                            if (cardConfig.isLabelCheckOCRDetection() && ocrResults.has("labelCheck") && !(ocrResults.opt("labelCheck") instanceof String)) {
                                isMyKadIC = ocrResults.optBoolean("labelCheck", false) == true || ocrResults.optInt("labelCheck") == 1;
                                if (!isMyKadIC) {
                                    errorCode = "418-Scanner report high probability of tampered MyKad being detected.";
                                }
                            }

                            // optString gives "" when warn is missing and "null" when it is JSON
                            // null, so both count as no warning. Any other text, for example
                            // "glare", sets 418 when the material check is on.
                            String warnType = ocrResults.optString("warn");
                            if (cardConfig.isCheckOCRMaterial() && !warnType.isEmpty() && !warnType.equalsIgnoreCase("null")) {
                                errorCode = "418-Scanner report high probability of tampered MyKad being detected.";
                            }
                            // warn is removed so that a clean OCR result carries no warning key.
                            // On failure the warning travels separately, as the middle part of
                            // "code|warn|ocr".
                            ocrResults.remove("warn");

                            // Comparing with the sentinel detects a flagged result. A 418 then
                            // becomes "418-...|glare|{ocr fields}" and the method returns without
                            // a replay.
                            if (errorCode.equalsIgnoreCase("501-Fail Response by Server. Refer to Debug Logs.") == false) {
                                scanResultCallback.onFailure(String.format("%s|%s|%s", errorCode, warnType, ocrResults.toString()));
                                return;
                            }

                            HashMap<Integer, Boolean> croppedWarning = new HashMap<>();
                            for (int idx = 0; idx < PrefsStore.scanImageCount; idx++) {
                                // Builds a map from image number to its uncrop_N flag, numbering 1
                                // to scanImageCount. A missing flag reads as false.
                                croppedWarning.put((idx + 1), responseData.optBoolean("uncrop_" + (idx + 1)));
                            }

                            JSONObject hologramData = responseData.optJSONObject("hologram_result");

                            HologramScore hologramScore = new HologramScore();
                            if (cardConfig.isCheckHologram() && hologramData != null) {
                                hologramScore.labelOverallPercent = hologramData.optDouble("overall_label_score_percentage");
                                hologramScore.labelOverallScore = hologramData.has("overall_label_score") ? hologramData.optInt("overall_label_score") : hologramScore.labelOverallScore;
                                if (!hologramScore.labelOverallPass) {
                                    hologramScore.labelOverallPass = hologramData.optBoolean("overall_label_status");
                                }
                                if (!hologramScore.labelLongICPass) {
                                    hologramScore.labelLongICPass = hologramData.optBoolean("label_full_ic_number_pass");
                                }
                                if (!hologramScore.labelNamePass) {
                                    hologramScore.labelNamePass = hologramData.optBoolean("label_name_pass");
                                }
                                if (!hologramScore.labelGhostPass) {
                                    hologramScore.labelGhostPass = hologramData.optBoolean("label_ghost_pass");
                                }
                            }

                            // A clean result reaches the caller as the document version plus the
                            // OCR object with warn already removed.
                            scanResultCallback.onStatusProfile(cardType, ocrResults);

                        }
                        // Returning here means any parsed reply, whether good or with null OCR
                        // results, ends the exchange. Only unsuccessful or unparsable replies
                        // reach the replay code.
                        return;
                    }
                } catch (JSONException e) {
                    // A JSON error in the decrypted text or the reply switches the code to 502 and
                    // keeps the stack trace for the failure text.
                    errorString = String.format("%s\n%s", errorString, ReaderHelper.getStackTrace(e));
                    errorCode = "502-Decrypted Response from Server is not JSON format.";
                }
                // The raw reply goes to the log file only when detailed logging is on. Log.w below
                // always writes it to logcat.
                if (ValvanoSDK.LOG_DETAILS) {
                    StringBuilder stringBuilder = new StringBuilder("scannerUploadSuccessListener: ");
                    ReaderHelper.writeLog(JsonLogFormatter.appendJson(data, stringBuilder));
                }

                // errorString now holds the stack trace, if any, plus the raw reply. The final
                // failure therefore reads "code|\n<trace>\nscannerUploadSuccessListener: <reply>".
                errorString = String.format("%s\nscannerUploadSuccessListener: %s", errorString, data.toString());

                Log.w("RequestData", errorString);

                // While the shared budget is above zero, one unit is spent and the same body is
                // sent again after retryDelay ms. With a budget of 2, a reply that keeps failing
                // is sent three times in all before onFailure runs.
                if (retryCount > 0) {
                    retryCount--;
                    // The Handler is bound to the main looper, so the replay is scheduled on the
                    // main thread and re-enters this method from there.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scannerUploadListener(jsonData, cardConfig, scanResultCallback);
                        }
                    }, retryDelay);
                    return;
                }

                scanResultCallback.onFailure(String.format("%s|%s", errorCode, errorString));
            }
        }, new ScannerUploadErrorListener(this, jsonData, cardConfig, scanResultCallback)
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The token is read from PrefsStore each time Volley asks for headers, so a token
                // refreshed before a delayed replay is used by that replay. This endpoint uses the
                // "access_token " scheme.
                params.put("authorization", "access_token " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        // Caching is off, so every post reaches the server and no stored reply is replayed by
        // Volley.
        jsonObjectRequest.setShouldCache(false);
        // Volley's own policy: 5 minutes, 300000 ms, per attempt, with the library's default retry
        // count and backoff. These retries cover timeouts inside Volley and are separate from the
        // retryCount replays in onResponse.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.MINUTES.toMillis(5),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The shared tag groups every request of this client, so a cancelAll("RequestData") on the
        // queue drops them together.
        jsonObjectRequest.setTag("RequestData");
        // Volley sends the request on its own threads and delivers the reply to the listener on
        // the main thread.
        this.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts a scanner body to the id-scanner-detail endpoint and reports the check statuses as an
     * indicators object through onResultJson. Token, decryption and replay handling match
     * scannerUploadListener, and transport errors go to ScannerUploadDetailErrorListener.
     */
    void scannerUploadDetailListener(final JSONObject jsonData, final CardConfig cardConfig, final ScanResultCallback scanResultCallback) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, AppConfig.baseUrl + "/v2/webservices/id-scanner-detail", jsonData, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject data) {
                String errorCode = "501-Fail Response by Server. Refer to Debug Logs.";
                String errorString = "";
                try {
                    if (data.has("data") && isTokenExpired(data)) {
                        scanResultCallback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }
                    if (data.optBoolean("success", false) && data.has("data")) {
                        JSONObject responseData = new JSONObject(ReaderHelper.decryptAes(data.optString("data"), PrefsStore.getInstance(context).getString("valvano_local_api_key"), context));

                        if (ValvanoSDK.LOG_DETAILS) {
                            ReaderHelper.writeLog("scannerUploadDetailListener: " + responseData.toString());
                        }

                        int cardType = responseData.optInt("document_version", 0);
                        JSONObject indicators = new JSONObject();

                        // For scan type 1, OCRDocumentCheck gets
                        // MyKadType.getMyKadType(document_version). Every other scan type gets
                        // "NA".
                        int documentType = cardConfig.getScanType();
                        if (documentType == 1) {
                            indicators.put("OCRDocumentCheck", MyKadType.getMyKadType(cardType));
                        } else {
                            indicators.put("OCRDocumentCheck", "NA");
                        }

                        // Each status is copied only when the reply has it, so an absent check
                        // leaves no key rather than an empty one. Server keys map to indicator
                        // names, for example ocr_swap_status to HologramOCRSwap.
                        if (responseData.has("id_number_format")) {
                            indicators.put("OCRIDNumberFormat", responseData.optString("id_number_format"));
                        }

                        if (responseData.has("ocr_swap_status")) {
                            indicators.put("HologramOCRSwap", responseData.optString("ocr_swap_status"));
                        }

                        if (responseData.has("fr_swap_status")) {
                            indicators.put("HologramOCRFacialSwap", responseData.optString("fr_swap_status"));
                        }

                        if (responseData.has("material_check_status")) {
                            indicators.put("OCRMaterial", responseData.optString("material_check_status"));
                        }

                        if (responseData.has("label_check_status")) {
                            indicators.put("OCRLabelCheck", responseData.optString("label_check_status"));
                        }

                        // ref_id is read from inside ocr_result. Without ocr_result the callback
                        // gets an empty string.
                        JSONObject ocrResult = responseData.optJSONObject("ocr_result");
                        String refId = ocrResult != null ? ocrResult.optString("ref_id") : "";

                        scanResultCallback.onResultJson(refId, indicators);

                        // A parsed reply always ends here. Only the failures below can be
                        // replayed.
                        return;
                    }
                } catch (JSONException e) {
                    errorString = String.format("%s\n%s", errorString, ReaderHelper.getStackTrace(e));
                    errorCode = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS) {
                    StringBuilder stringBuilder = new StringBuilder("scannerUploadDetailListener: ");
                    ReaderHelper.writeLog(JsonLogFormatter.appendJson(data, stringBuilder));
                }

                errorString = String.format("%s\nscannerUploadDetailListener: %s", errorString, data.toString());

                Log.w("RequestData", errorString);

                // Spends the same shared budget as every other replaying handler of this instance.
                if (retryCount > 0) {
                    retryCount--;
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scannerUploadDetailListener(jsonData, cardConfig, scanResultCallback);
                        }
                    }, retryDelay);
                    return;
                }

                scanResultCallback.onFailure(String.format("%s|%s", errorCode, errorString));
            }
        }, new ScannerUploadDetailErrorListener(this, jsonData, cardConfig, scanResultCallback)
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("authorization", "access_token " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.MINUTES.toMillis(5),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setTag("RequestData");
        this.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts a liveness body to the v1 or v2 liveness endpoint. It reports whether the face
     * matched, the match percentage and the best frame through onProgressMessage, and sends
     * transport errors to UploadLivenessErrorListener.
     */
    void uploadLiveness(final JSONObject jsonData, final ScanResultCallback scanResultCallback) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, AppConfig.baseUrl + (AppConfig.maxRetries == 2 ? "/v2/webservices/liveness" : "/v1/webservices/liveness"), jsonData, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject data) {
                String errorCode = "501-Fail Response by Server. Refer to Debug Logs.";
                String errorString = "";
                try {
                    if (data.has("data") && isTokenExpired(data)) {
                        scanResultCallback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }
                    if (data.optBoolean("success", false) && data.has("data")) {
                        JSONObject responseData;
                        // Decrypts only when both flags are set, matching uploadVideo's rule.
                        // Otherwise data must be a JSON object; getJSONObject throws into the 502
                        // path when it is text.
                        if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled == true) {
                            responseData = new JSONObject(ReaderHelper.decryptAes(data.optString("data"), PrefsStore.getInstance(context).getString("valvano_local_api_key"), context));
                        } else {
                            responseData = data.getJSONObject("data");
                        }
                        // is_identical may arrive as 1, "1", true or "true". optInt reads the
                        // numeric forms, since org.json also parses numeric strings, and the
                        // optString check covers the boolean forms. For true, optInt gives 0 and
                        // then "true" matches.
                        int _isIdentical = responseData.optInt("is_identical", 0);
                        boolean isIdentical = _isIdentical == 1 ? true : responseData.optString("is_identical").equalsIgnoreCase("true");
                        // percentage defaults to 0 when missing or not numeric, and best_frame
                        // defaults to an empty string.
                        double confidenceValue = responseData.optDouble("percentage", 0);
                        String imageLiveness = responseData.optString("best_frame");
                        scanResultCallback.onProgressMessage(isIdentical, confidenceValue, imageLiveness);
                        return;
                    }
                } catch (JSONException e) {
                    errorString = String.format("%s\n%s", errorString, ReaderHelper.getStackTrace(e));
                    errorCode = "502-Decrypted Response from Server is not JSON format.";
                }
                if (ValvanoSDK.LOG_DETAILS) {
                    StringBuilder stringBuilder = new StringBuilder("uploadLivenessSuccessListener: ");
                    ReaderHelper.writeLog(JsonLogFormatter.appendJson(data, stringBuilder));
                }

                errorString = String.format("%s\nuploadLivenessSuccessListener: %s", errorString, data.toString());

                Log.w("RequestData", errorString);

                // No early return here; the if/else still yields exactly one outcome, either a
                // single delayed replay or a single failure.
                if (retryCount > 0) {
                    retryCount--;
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadLiveness(jsonData, scanResultCallback);
                        }
                    }, retryDelay);
                } else {
                    scanResultCallback.onFailure(String.format("%s|%s", errorCode, errorString));
                }
            }
        }, new UploadLivenessErrorListener(this, jsonData, scanResultCallback)
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("authorization", "access_token " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.MINUTES.toMillis(5),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setTag("RequestData");
        this.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Compares two reference images. On v2 it posts to face-match2 when isOnlineSelfieCheck is
     * true and to face-match otherwise, with a flat, digest-signed body that is encrypted only
     * when debugEnabled. On v1 the fields are nested under WebserviceForm with the images under
     * references.
     */
    public void uploadFaceMatch(String referenceImage1, String referenceImage2, boolean isOnlineSelfieCheck, int counter, final ScanResultCallback scanResultCallback) {
        JSONObject jsonData;
        try {
            HashMap<String, Object> params = new HashMap<>();
            jsonData = new JSONObject();

            String apiCallURL;

            if (AppConfig.maxRetries == 2) {
                apiCallURL = AppConfig.baseUrl + (isOnlineSelfieCheck ? "/v2/webservices/face-match2" : "/v2/webservices/face-match");

                Log.d("RequestData", String.format("%s: %s", "uploadFaceMatch", "apiCallURL->" + apiCallURL));

                params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
                // faceMatchToken, not onBoardingId, serves as the onboarding id for face calls,
                // and the digest below uses it too.
                params.put("onboarding_id", PrefsStore.faceMatchToken);
                params.put("package_name", this.context.getApplicationContext().getPackageName());
                params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
                params.put("device_imei", ReaderHelper.getAndroidId(this.context));
                params.put("device_model", Build.MODEL);
                params.put("device_brand", Build.BRAND);
                params.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                params.put("platform", "Android");
                params.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
                // counter is passed through from the caller unchanged.
                params.put("counter", counter);
                params.put("image_ref_1", referenceImage1);
                params.put("image_ref_2", referenceImage2);
                params.put("os_ver", "Android " + Build.VERSION.RELEASE);
                String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
                extraOption += ReaderHelper.getWifiMacAddress(this.context);
                extraOption += PrefsStore.faceMatchToken;
                extraOption += "SIGNING_SALT_PLACEHOLDER";
                extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
                extraOption += ReaderHelper.getAndroidId(this.context);
                extraOption += this.context.getApplicationContext().getPackageName();
                params.put("extra", ReaderHelper.md5Base64(extraOption));

                if (AppConfig.debugEnabled == true) {
                    String encryptedData = ReaderHelper.encryptAes(gson.toJson(params), PrefsStore.getInstance(context).getString("valvano_local_api_key"), this.context);
                    JSONObject jsonData2 = new JSONObject();
                    jsonData2.put("data", encryptedData);
                    jsonData2.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
                    jsonData = jsonData2;
                } else {
                    jsonData = new JSONObject(gson.toJson(params));
                }
            } else {
                apiCallURL = AppConfig.baseUrl + "/v1/webservices/face-match";

                // v1 puts the two images in a nested references map under ref1 and ref2, not in
                // image_ref keys.
                HashMap<String, Object> form = new HashMap<>();
                HashMap<String, Object> references = new HashMap<>();
                references.put("ref1", referenceImage1);
                references.put("ref2", referenceImage2);

                form.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
                form.put("onboarding_id", PrefsStore.faceMatchToken);
                form.put("device_imei", ReaderHelper.getAndroidId(this.context));
                form.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
                form.put("device_brand", Build.BRAND);
                form.put("device_model", Build.MODEL);
                form.put("platform", "Android");
                form.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
                form.put("counter", counter);
                form.put("references", references);
                // The Gson text is parsed again so the form becomes a nested JSON object under
                // WebserviceForm.
                jsonData.put("WebserviceForm", new JSONObject(gson.toJson(form)));
            }
            // No retryCount replay is set up in this method. Replies go to FaceMatchUploadListener
            // and transport errors to AccessTokenErrorListener.
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, jsonData,
                    new FaceMatchUploadListener(this, scanResultCallback), new AccessTokenErrorListener(this, scanResultCallback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("authorization", "access_token " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                    return params;
                }
            };

            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Stores the face-match outcome. v2 sends face_result as JSON text inside the body, v1 sends
     * it as a nested object. Both use the "Bearer " header scheme and post to the save-face path
     * under /v1 or /v2.
     */
    public void saveFace(final String imageOfficial, final String imageFrontName, boolean isIdentical, double confidence, final ScanResultCallback scanResultCallback) {
        JSONObject jsonData;
        try {
            String rootUrl;

            JSONObject resultData = new JSONObject();
            resultData.put("face_identical", isIdentical);
            resultData.put("face_confidence", confidence);

            if (AppConfig.maxRetries == 2) {
                rootUrl = "/v2";
                HashMap<String, Object> params = new HashMap<>();
                jsonData = new JSONObject();
                params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
                params.put("onboarding_id", PrefsStore.faceMatchToken);
                params.put("package_name", this.context.getApplicationContext().getPackageName());
                params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
                params.put("device_imei", ReaderHelper.getAndroidId(this.context));
                params.put("imei", ReaderHelper.getAndroidId(this.context));
                params.put("device_model", Build.MODEL);
                params.put("device_brand", Build.BRAND);
                params.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                params.put("platform", "Android");
                params.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
                params.put("billing_version", "1");
                // resultData.toString() makes face_result a string such as
                // "{\"face_identical\":true,\"face_confidence\":0.93}" rather than a nested
                // object.
                params.put("face_result", resultData.toString());
                // ref_id uses the stored reference id and falls back to the face-match token when
                // that is empty. PrefsStore.referenceId must not be null.
                params.put("ref_id", !PrefsStore.referenceId.isEmpty() ? PrefsStore.referenceId : PrefsStore.faceMatchToken);
                params.put("os_ver", "Android " + Build.VERSION.RELEASE);
                // Both image arguments must be non-null. An empty string just leaves that image
                // key out.
                if (!imageOfficial.isEmpty()) {
                    params.put("image_ref_1", imageOfficial);
                }
                if (!imageFrontName.isEmpty()) {
                    params.put("image_ref_2", imageFrontName);
                }
                String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
                extraOption += ReaderHelper.getWifiMacAddress(this.context);
                extraOption += PrefsStore.faceMatchToken;
                extraOption += "SIGNING_SALT_PLACEHOLDER";
                extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
                extraOption += ReaderHelper.getAndroidId(this.context);
                extraOption += this.context.getApplicationContext().getPackageName();
                params.put("extra", ReaderHelper.md5Base64(extraOption));

                if (AppConfig.debugEnabled == true) {
                    String encryptedData = ReaderHelper.encryptAes(gson.toJson(params), PrefsStore.getInstance(context).getString("valvano_local_api_key"), this.context);
                    JSONObject jsonData2 = new JSONObject();
                    jsonData2.put("data", encryptedData);
                    jsonData2.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
                    jsonData = jsonData2;
                } else {
                    jsonData = new JSONObject(gson.toJson(params));
                }
            } else {
                rootUrl = "/v1";
                jsonData = new JSONObject();
                jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
                jsonData.put("onboarding_id", PrefsStore.faceMatchToken);
                // v1 sends a new random 24-character reference id on each call, so two calls never
                // share one.
                jsonData.put("ref_id", ReaderHelper.randomAlphanumeric(24));
                jsonData.put("device_type", 1);
                // v1 sends resultData itself, so face_result arrives as an object here.
                jsonData.put("face_result", resultData);
            }

            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("saveFace: " + jsonData.toString());
            }

            // rootUrl is "/v1" or "/v2", so the URL ends in /v1/webservices/save-face or
            // /v2/webservices/save-face.
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, AppConfig.baseUrl + rootUrl + "/webservices/save-face", jsonData,
                    new SaveFaceListener(this, scanResultCallback), new AccessTokenErrorListener(this, scanResultCallback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("authorization", "Bearer " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                    return params;
                }
            };

            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Stores a ghost-image face result. The body matches saveFace's v2 body without images, it
     * always goes to the v2 save-ghost URL, and it is encrypted only when debugEnabled.
     */
    public void saveGhost(boolean isIdentical, double confidence, final ScanResultCallback scanResultCallback) {
        JSONObject jsonData;
        try {
            JSONObject resultData = new JSONObject();
            resultData.put("face_identical", isIdentical);
            resultData.put("face_confidence", confidence);

            HashMap<String, Object> params = new HashMap<>();
            jsonData = new JSONObject();
            String apiCallURL = AppConfig.baseUrl + "/v2/webservices/save-ghost";
            params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            params.put("onboarding_id", PrefsStore.faceMatchToken);
            params.put("package_name", this.context.getApplicationContext().getPackageName());
            params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            params.put("device_imei", ReaderHelper.getAndroidId(this.context));
            params.put("imei", ReaderHelper.getAndroidId(this.context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("billing_version", "1");
            // As in saveFace v2, the face result is sent as JSON text, not as an object.
            params.put("face_result", resultData.toString());
            params.put("ref_id", !PrefsStore.referenceId.isEmpty() ? PrefsStore.referenceId : PrefsStore.faceMatchToken);
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);

            String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
            extraOption += ReaderHelper.getWifiMacAddress(this.context);
            extraOption += PrefsStore.faceMatchToken;
            extraOption += "SIGNING_SALT_PLACEHOLDER";
            extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
            extraOption += ReaderHelper.getAndroidId(this.context);
            extraOption += this.context.getApplicationContext().getPackageName();
            params.put("extra", ReaderHelper.md5Base64(extraOption));

            if (AppConfig.debugEnabled == true) {
                String encryptedData = ReaderHelper.encryptAes(gson.toJson(params), PrefsStore.getInstance(context).getString("valvano_local_api_key"), this.context);
                JSONObject jsonData2 = new JSONObject();
                jsonData2.put("data", encryptedData);
                jsonData2.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
                jsonData = jsonData2;
            } else {
                jsonData = new JSONObject(gson.toJson(params));
            }

            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("saveGhost: " + jsonData.toString());
            }

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, jsonData,
                    new SaveGhostResponseListener(this, scanResultCallback), new AccessTokenErrorListener(this, scanResultCallback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("authorization", "Bearer " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                    return params;
                }
            };

            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Starts ID verification for the given onboarding id. A non-empty phoneNumber adds
     * phone_number with option 1. VerifyJsonRequest builds the request, and errors go to
     * KbaErrorListener.
     */
    public void verifyIdentity(String onboardingId, String phoneNumber, final ScanResultCallback scanResultCallback) {
        JSONObject jsonData = null;
        try {
            HashMap<String, Object> params = new HashMap<>();
            String apiCallURL = AppConfig.baseUrl + "/v2/document/id-verification";
            params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            params.put("onboarding_id", onboardingId);
            // user_id falls back to "0" when PrefsStore.apiKeyCache is empty. The value must not
            // be null.
            params.put("user_id", PrefsStore.apiKeyCache.isEmpty() ? "0" : PrefsStore.apiKeyCache);
            params.put("package_name", this.context.getApplicationContext().getPackageName());
            params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            params.put("device_imei", ReaderHelper.getAndroidId(this.context));
            params.put("imei", ReaderHelper.getAndroidId(this.context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);

            // phoneNumber must be non-null. An empty value means neither phone key is sent.
            if (!phoneNumber.isEmpty()) {
                params.put("phone_number", phoneNumber);
                params.put("option", 1);
            }
            String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
            extraOption += ReaderHelper.getWifiMacAddress(this.context);
            // The digest uses the onboardingId argument, which may differ from
            // PrefsStore.onBoardingId.
            extraOption += onboardingId;
            extraOption += "SIGNING_SALT_PLACEHOLDER";
            extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
            extraOption += ReaderHelper.getAndroidId(this.context);
            extraOption += this.context.getApplicationContext().getPackageName();
            params.put("extra", ReaderHelper.md5Base64(extraOption));

            jsonData = new JSONObject();
            // Both flags are needed for encryption. Otherwise the plain map replaces the empty
            // object created above.
            if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled == true) {
                jsonData.put("data", ReaderHelper.encryptAes(gson.toJson(params), PrefsStore.getInstance(this.context).getString("valvano_local_api_key"), this.context));
                jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));

            } else {
                jsonData = new JSONObject(gson.toJson(params));
            }
            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("verifyID: " + jsonData.toString());
            }

            final JsonObjectRequest jsonObjectRequest = new VerifyJsonRequest(this, apiCallURL, jsonData, new VerifyIDResponseListener(this, scanResultCallback), new KbaErrorListener(this, scanResultCallback));
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Requests face verification for an onboarding id. The body is encrypted whenever maxRetries
     * == 2, with no debugEnabled check, and the reply goes to MultifaceVerifyListener.
     */
    public void verifyFace(String onboardingId, final ScanResultCallback scanResultCallback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            String apiCallURL = AppConfig.baseUrl + "/v2/document/face-verification";
            params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            params.put("onboarding_id", onboardingId);
            params.put("package_name", this.context.getApplicationContext().getPackageName());
            params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            params.put("device_imei", ReaderHelper.getAndroidId(this.context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
            extraOption += ReaderHelper.getWifiMacAddress(this.context);
            extraOption += onboardingId;
            extraOption += "SIGNING_SALT_PLACEHOLDER";
            extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
            extraOption += ReaderHelper.getAndroidId(this.context);
            extraOption += this.context.getApplicationContext().getPackageName();
            params.put("extra", ReaderHelper.md5Base64(extraOption));

            JSONObject jsonData = new JSONObject();
            // When maxRetries is not 2, the same v2 URL is used but the parameters go out flat and
            // unencrypted.
            if (AppConfig.maxRetries == 2) {
                jsonData.put("data", ReaderHelper.encryptAes(gson.toJson(params), PrefsStore.getInstance(this.context).getString("valvano_local_api_key"), this.context));
                jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            } else {
                jsonData = new JSONObject(gson.toJson(params));
            }

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, jsonData,
                    new MultifaceVerifyListener(this, scanResultCallback), new AccessTokenErrorListener(this, scanResultCallback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("authorization", "access_token " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                    return params;
                }
            };
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Asks for knowledge-based questions tied to referenceId, which is sent as ref_no. The reply
     * goes to KbaQuestionsListener and errors to KbaErrorListener.
     */
    public void requestKba(String onboardingId, String referenceId, final ScanResultCallback scanResultCallback) {
        JSONObject jsonData = null;
        try {
            HashMap<String, Object> params = new HashMap<>();
            String apiCallURL = AppConfig.baseUrl + "/v2/document/request-kba";
            params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            params.put("onboarding_id", onboardingId);
            params.put("user_id", PrefsStore.apiKeyCache.isEmpty() ? "0" : PrefsStore.apiKeyCache);
            params.put("package_name", this.context.getApplicationContext().getPackageName());
            params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            params.put("imei", ReaderHelper.getAndroidId(this.context));
            params.put("device_imei", ReaderHelper.getAndroidId(this.context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("ref_no", referenceId);
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);

            String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
            extraOption += ReaderHelper.getWifiMacAddress(this.context);
            extraOption += onboardingId;
            extraOption += "SIGNING_SALT_PLACEHOLDER";
            extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
            extraOption += ReaderHelper.getAndroidId(this.context);
            extraOption += this.context.getApplicationContext().getPackageName();
            params.put("extra", ReaderHelper.md5Base64(extraOption));

            jsonData = new JSONObject();
            // Encrypts only when both flags are set, as in verifyIdentity.
            if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled == true) {
                jsonData.put("data", ReaderHelper.encryptAes(gson.toJson(params), PrefsStore.getInstance(this.context).getString("valvano_local_api_key"), this.context));
                jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));

            } else {
                jsonData = new JSONObject(gson.toJson(params));
            }

            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("requestKBA: " + jsonData.toString());
            }

            final JsonObjectRequest jsonObjectRequest = new AuthorizedJsonRequest(this, apiCallURL, jsonData, new KbaQuestionsListener(this, scanResultCallback), new KbaErrorListener(this, scanResultCallback));
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Sends the user's KBA answers for an onboarding id and ref_no, in the same field layout
     * requestKba uses. The reply goes to KbaResponseListener.
     */
    public void verifyKba(String onboardingId, String referenceId, AnswerKBA[] answers, final ScanResultCallback scanResultCallback) {
        JSONObject jsonData = null;
        try {
            HashMap<String, Object> params = new HashMap<>();
            String apiCallURL = AppConfig.baseUrl + "/v2/document/verify-kba";
            params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            params.put("onboarding_id", onboardingId);
            params.put("user_id", PrefsStore.apiKeyCache.isEmpty() ? "0" : PrefsStore.apiKeyCache);
            params.put("package_name", this.context.getApplicationContext().getPackageName());
            params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            params.put("imei", ReaderHelper.getAndroidId(this.context));
            params.put("device_imei", ReaderHelper.getAndroidId(this.context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("ref_no", referenceId);
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);

            // Answers are keyed by array position. Gson writes integer map keys as strings, so two
            // answers become {"0":{...},"1":{...}} and an empty array gives {}.
            HashMap<Integer, AnswerKBA> answerBundle = new HashMap<>();
            for (int i = 0; i < answers.length; i++) {
                answerBundle.put(i, answers[i]);
            }
            params.put("answers", answerBundle);

            String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
            extraOption += ReaderHelper.getWifiMacAddress(this.context);
            extraOption += onboardingId;
            extraOption += "SIGNING_SALT_PLACEHOLDER";
            extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
            extraOption += ReaderHelper.getAndroidId(this.context);
            extraOption += this.context.getApplicationContext().getPackageName();
            params.put("extra", ReaderHelper.md5Base64(extraOption));

            jsonData = new JSONObject();
            if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled == true) {
                jsonData.put("data", ReaderHelper.encryptAes(gson.toJson(params), PrefsStore.getInstance(this.context).getString("valvano_local_api_key"), this.context));
                jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));

            } else {
                jsonData = new JSONObject(gson.toJson(params));
            }

            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("verifyKBA: " + jsonData.toString());
            }

            final JsonObjectRequest jsonObjectRequest = new VerifyKbaJsonRequest(this, apiCallURL, jsonData, new KbaResponseListener(this, scanResultCallback), new VerifyKbaErrorListener(this, scanResultCallback));
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Sends a hologram image, five OCR values and the hologram check flags to
     * perform-material-detail through requestMaterialDetail. This path always uses v2.
     */
    public void uploadHologram(Bitmap hologram, final XCardResult xCardResult, CardConfig cardConfig, boolean isRescan, final ScanResultCallback scanResultCallback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            JSONObject jsonData = new JSONObject();

            // ocr_value carries the document number, name, address, religion and gender from the
            // scan result as a nested object. Null fields are left out by Gson's default settings.
            HashMap<String, String> ocrData = new HashMap<>();
            ocrData.put("documentNumber", xCardResult.mDocumentNumber);
            ocrData.put("fullName", xCardResult.mFrontName);
            ocrData.put("address", xCardResult.mAddress);
            ocrData.put("religion", xCardResult.mReligion);
            ocrData.put("gender", xCardResult.mGender);

            params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            params.put("onboarding_id", PrefsStore.onBoardingId);
            params.put("package_name", this.context.getApplicationContext().getPackageName());
            params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            params.put("device_imei", ReaderHelper.getAndroidId(this.context));
            params.put("imei", ReaderHelper.getAndroidId(this.context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            // isHighRes selects the scaling mode of bitmapToBase64Scaled for the hologram image.
            params.put("hologram_image", ReaderHelper.bitmapToBase64Scaled(hologram, cardConfig.isHighRes()));
            params.put("ocr_value", ocrData);
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);
            params.put("rescan", isRescan);
            params.put("is_check_ocr_swap", cardConfig.isCheckHoloSwap());
            params.put("is_check_fr_swap", cardConfig.isCheckHoloFRSwap());
            params.put("is_check_material_swap", cardConfig.isCheckHoloMaterial());
            params.put("is_check_label_swap", cardConfig.isLabelCheckHoloDetection());
            String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
            extraOption += ReaderHelper.getWifiMacAddress(this.context);
            extraOption += PrefsStore.onBoardingId;
            extraOption += "SIGNING_SALT_PLACEHOLDER";
            extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
            extraOption += ReaderHelper.getAndroidId(this.context);
            extraOption += this.context.getApplicationContext().getPackageName();
            params.put("extra", ReaderHelper.md5Base64(extraOption));


            JSONObject hologramData;

            // Only the encrypted path writes the plain parameters to the log. The plain path logs
            // nothing here.
            if (AppConfig.debugEnabled == true) {
                String paramsJson = gson.toJson(params);
                if (ValvanoSDK.LOG_DETAILS) {
                    ReaderHelper.writeLog("uploadHologram: " + paramsJson);
                }
                jsonData.put("data", ReaderHelper.encryptAes(paramsJson, PrefsStore.getInstance(context).getString("valvano_local_api_key"), this.context));
                jsonData.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
                hologramData = jsonData;
            } else {
                hologramData = new JSONObject(gson.toJson(params));
            }

            requestMaterialDetail(hologramData, cardConfig, scanResultCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Posts a hologram detail body and reports check indicators, with an optional HologramScore,
     * through onJsonScore. Replays reuse the same body and config, and transport errors go to
     * UploadHologramDetailErrorListener.
     */
    void requestMaterialDetail(final JSONObject jsonData, final CardConfig cardConfig, final ScanResultCallback scanResultCallback) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, AppConfig.baseUrl + "/v2/landmark/perform-material-detail", jsonData, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject data) {
                String errorCode = "501-Fail Response by Server. Refer to Debug Logs.";
                String errorString = "";
                try {
                    if (data.has("data") && isTokenExpired(data)) {
                        scanResultCallback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }
                    if (data.optBoolean("success", false) && data.has("data")) {
                        // optString yields text either way: a text value as it is, or the JSON
                        // text of an object value.
                        String hologramString = data.optString("data");

                        // Decryption depends on debugEnabled alone, matching uploadHologram's
                        // encryption rule.
                        if (AppConfig.debugEnabled) {
                            hologramString = ReaderHelper.decryptAes(hologramString, PrefsStore.getInstance(context).getString("valvano_local_api_key"), context);
                            if (ValvanoSDK.LOG_DETAILS) {
                                ReaderHelper.writeLog("uploadHologramDetailListener: " + hologramString);
                            }
                        }

                        // Quotes are stripped so that a quoted skip still matches; "\"skip\""
                        // becomes "skip".
                        String checkStatus = hologramString.replaceAll("\"", "");
                        // The session counts as expired only when the raw data text equals false,
                        // ignoring case.
                        boolean hologramCheckStatus = !hologramString.equalsIgnoreCase("false");
                        JSONObject indicators = new JSONObject();

                        // A skip reply reports HologramDocumentVersion "false", every other
                        // hologram indicator as "NA", and no score.
                        if (checkStatus.equalsIgnoreCase("skip")) {
                            indicators.put("HologramDocumentVersion", "false");
                            indicators.put("HologramSwap", "NA");
                            indicators.put("HologramFacialSwap", "NA");
                            indicators.put("HologramMaterial", "NA");
                            indicators.put("HologramLabelCheck", "NA");

                            scanResultCallback.onJsonScore(indicators, null);

                            return;
                        } else {
                            // false ends with 408 and no replay.
                            if (!hologramCheckStatus) {
                                scanResultCallback.onFailure("408-Hologram Server Session Expired.");
                                return;
                            }

                            // Any other text must be a JSON object. Otherwise the handler below
                            // catches the exception and the 502 replay path runs.
                            JSONObject hologramData = new JSONObject(hologramString);
                            HologramScore hologramScore = null;

                            indicators.put("HologramDocumentVersion", "true");

                            if (hologramData.has("ocr_swap_status")) {
                                indicators.put("HologramSwap", hologramData.optString("ocr_swap_status"));
                            }

                            if (hologramData.has("fr_swap_status")) {
                                indicators.put("HologramFacialSwap", hologramData.optString("fr_swap_status"));
                            }

                            if (hologramData.has("material_check_status")) {
                                indicators.put("HologramMaterial", hologramData.optString("material_check_status"));
                            }

                            if (hologramData.has("label_check_status")) {
                                indicators.put("HologramLabelCheck", hologramData.optString("label_check_status"));
                            }

                            // label_result counts only when present and when optInt gives 1. An
                            // object value makes optInt fall back to 1, so it passes; a numeric 0
                            // skips scoring.
                            if (hologramData.has("label_result") && hologramData.optInt("label_result", 1) == 1) {
                                JSONObject hologram_result = hologramData.optJSONObject("label_result");

                                Gson gson = new Gson();
                                // Gson fills the matching fields first. The lines below set the
                                // percentage, keep Gson's overall score unless overall_label_score
                                // exists, and set each pass flag from its server key only while
                                // Gson left it false, so a true is never turned back to false.
                                hologramScore = gson.fromJson(hologram_result.toString(), HologramScore.class);
                                if (hologramScore != null) {
                                    hologramScore.labelOverallPercent = hologram_result.optDouble("overall_label_score_percentage");
                                    hologramScore.labelOverallScore = hologram_result.has("overall_label_score") ? hologram_result.optInt("overall_label_score") : hologramScore.labelOverallScore;
                                    if (!hologramScore.labelOverallPass) {
                                        hologramScore.labelOverallPass = hologram_result.optBoolean("overall_label_status");
                                    }
                                    if (!hologramScore.labelLongICPass) {
                                        hologramScore.labelLongICPass = hologram_result.optBoolean("label_full_ic_number_pass");
                                    }
                                    if (!hologramScore.labelNamePass) {
                                        hologramScore.labelNamePass = hologram_result.optBoolean("label_name_pass");
                                    }
                                    if (!hologramScore.labelGhostPass) {
                                        hologramScore.labelGhostPass = hologram_result.optBoolean("label_ghost_pass");
                                    }
                                }
                            }

                            // hologramScore stays null when label_result is absent or 0.
                            scanResultCallback.onJsonScore(indicators, hologramScore);

                            return;
                        }
                    }
                } catch (Exception e) {
                    // The handler catches Exception, not just JSONException, so runtime errors
                    // during decryption or scoring also end as 502 with a replay.
                    errorString = String.format("%s\n%s", errorString, ReaderHelper.getStackTrace(e));
                    errorCode = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS) {
                    StringBuilder stringBuilderLog = new StringBuilder("uploadHologramDetailListener: ");
                    ReaderHelper.writeLog(JsonLogFormatter.appendJson(data, stringBuilderLog));
                }

                errorString = String.format("%s\nuploadHologramDetailListener: %s", errorString, data.toString());

                Log.w("RequestData", errorString);

                if (retryCount > 0) {
                    retryCount--;
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            requestMaterialDetail(jsonData, cardConfig, scanResultCallback);
                        }
                    }, retryDelay);
                } else {
                    scanResultCallback.onFailure(String.format("%s|%s", errorCode, errorString));
                }
            }
        }, new UploadHologramDetailErrorListener(this, jsonData, cardConfig, scanResultCallback)
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // Uses the Bearer scheme, unlike the access_token scheme of the scanner endpoints.
                params.put("authorization", "Bearer " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.MINUTES.toMillis(5),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setTag("RequestData");
        this.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sends a hologram image for the swap, material or plain hologram check. On v2 the endpoint
     * follows the config flags; on v1 it posts to /v1/images/hologram with the hologram onboarding
     * id. Replies go through uploadHologramResult.
     */
    public void uploadHologramMaterial(Bitmap hologram, final XCardResult xCardResult, CardConfig cardConfig, boolean isRescan, final ScanResultCallback scanResultCallback) {

        try {

            JSONObject jsonData;
            String apiCallURL;
            if (AppConfig.maxRetries == 2) {
                String actionType = "/v2";
                // With the material or label check on, the endpoint is perform-material. Otherwise
                // it is hologram-swap if any of the four swap flags is on, else perform-hologram.
                // For example, material off, label off and FR swap on gives
                // /v2/landmark/hologram-swap.
                if (!cardConfig.isCheckHoloMaterial() && !cardConfig.isLabelCheckHoloDetection()) {
                    actionType += !cardConfig.isCheckHoloSwap() && !cardConfig.isCheckHoloFRSwap() && !cardConfig.isCheckHoloOCRFRSwap() && !cardConfig.isCheckHoloOCRSwap() ? "/landmark/perform-hologram" : "/landmark/hologram-swap";
                } else {
                    actionType += "/landmark/perform-material";
                }
                apiCallURL = AppConfig.baseUrl + actionType;

                HashMap<String, Object> params = new HashMap<>();
                jsonData = new JSONObject();
                HashMap<String, String> ocrData = new HashMap<>();
                ocrData.put("documentNumber", xCardResult.mDocumentNumber);
                ocrData.put("fullName", xCardResult.mFrontName);
                ocrData.put("address", xCardResult.mAddress);
                ocrData.put("religion", xCardResult.mReligion);
                ocrData.put("gender", xCardResult.mGender);

                params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
                params.put("onboarding_id", PrefsStore.onBoardingId);
                params.put("package_name", this.context.getApplicationContext().getPackageName());
                params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
                params.put("device_imei", ReaderHelper.getAndroidId(this.context));
                params.put("imei", ReaderHelper.getAndroidId(this.context));
                params.put("device_model", Build.MODEL);
                params.put("device_brand", Build.BRAND);
                params.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                params.put("platform", "Android");
                params.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
                params.put("hologram_image", ReaderHelper.bitmapToBase64Scaled(hologram, cardConfig.isHighRes()));
                params.put("ocr_value", ocrData);
                params.put("os_ver", "Android " + Build.VERSION.RELEASE);
                params.put("rescan", isRescan);
                // is_check_holo_swap is on when either hologram swap flag is on.
                params.put("is_check_holo_swap", cardConfig.isCheckHoloSwap() || cardConfig.isCheckHoloOCRSwap());
                params.put("is_check_fr_swap", cardConfig.isCheckHoloFRSwap());
                String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
                extraOption += ReaderHelper.getWifiMacAddress(this.context);
                extraOption += PrefsStore.onBoardingId;
                extraOption += "SIGNING_SALT_PLACEHOLDER";
                extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
                extraOption += ReaderHelper.getAndroidId(this.context);
                extraOption += this.context.getApplicationContext().getPackageName();
                params.put("extra", ReaderHelper.md5Base64(extraOption));

                if (AppConfig.debugEnabled == true) {
                    String paramsJson = gson.toJson(params);
                    if (ValvanoSDK.LOG_DETAILS) {
                        ReaderHelper.writeLog("uploadHologram: " + paramsJson);
                    }
                    jsonData.put("data", ReaderHelper.encryptAes(paramsJson, PrefsStore.getInstance(context).getString("valvano_local_api_key"), this.context));
                    jsonData.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
                } else {
                    jsonData = new JSONObject(gson.toJson(params));
                }
            } else {
                apiCallURL = AppConfig.baseUrl + "/v1/images/hologram";
                HashMap<String, Object> params = new HashMap<>();
                // v1 uses PrefsStore.hologramOnBoardingId, not onBoardingId, and sends no device
                // fields and no digest.
                params.put("onboarding_id", PrefsStore.hologramOnBoardingId);
                params.put("hologram", ReaderHelper.bitmapToBase64Scaled(hologram, cardConfig.isHighRes()));
                params.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
                jsonData = new JSONObject();
                jsonData.put("Image", new JSONObject(gson.toJson(params)));
            }

            uploadHologramResult(jsonData, cardConfig, apiCallURL, scanResultCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Posts a hologram body to apiCallUrl and turns the reply into onHologramResult or a coded
     * failure. Replays reuse the body, config and URL, and transport errors go to
     * UploadHologramErrorListener.
     */
    void uploadHologramResult(final JSONObject jsonData, final CardConfig cardConfig, final String apiCallUrl, final ScanResultCallback scanResultCallback) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, apiCallUrl, jsonData, new com.android.volley.Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject data) {
                String errorCode = "501-Fail Response by Server. Refer to Debug Logs.";
                String errorString = "";
                try {
                    if (data.has("data") && isTokenExpired(data)) {
                        scanResultCallback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }
                    if (data.optBoolean("success", false) && data.has("data")) {

                        String hologramData = data.optString("data");

                        // Decrypts only when both flags are set, matching uploadHologramMaterial's
                        // encryption rule.
                        if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled == true) {
                            hologramData = ReaderHelper.decryptAes(hologramData, PrefsStore.getInstance(context).getString("valvano_local_api_key"), context);
                            if (ValvanoSDK.LOG_DETAILS) {
                                ReaderHelper.writeLog("uploadHologramSuccessListener: " + hologramData);
                            }
                        }

                        String checkStatus = hologramData.replaceAll("\"", "");
                        boolean hologramCheckStatus = !hologramData.equalsIgnoreCase("false");

                        if (checkStatus.equalsIgnoreCase("skip")) {
                            // A skip reply calls onHologramResult with an empty reference, no
                            // score and true as the last argument.
                            scanResultCallback.onHologramResult("", null, true);
                            return;
                        } else if (!hologramCheckStatus) {
                            scanResultCallback.onFailure("408-Hologram Server Session Expired.");
                            return;
                        }

                        if (data.has("data")) {
                            JSONObject hologramJsonData = new JSONObject(hologramData);

                            int responseStatus = hologramJsonData.optInt("status", -1);

                            // A status becomes a failure only when the matching check is on: 108
                            // or 110 with a swap check gives 406, 111 with the material check
                            // gives 418, and 112 with the label check gives 420. For example,
                            // status 111 with the material check off falls through to scoring.
                            if ((cardConfig.isCheckHoloSwap() || cardConfig.isCheckHoloFRSwap()) && (responseStatus == 108 || responseStatus == 110)) {
                                scanResultCallback.onFailure("406-Hologram Server have detected possible different MyKad submitted for this Session.");
                                return;
                            } else if (cardConfig.isCheckHoloMaterial() && responseStatus == 111) {
                                scanResultCallback.onFailure("418-Scanner report high probability of tampered MyKad being detected.");
                                return;
                            } else if (cardConfig.isLabelCheckHoloDetection() && responseStatus == 112) {
                                scanResultCallback.onFailure("420-Scanner report high probability of labelled MyKad being detected.");
                                return;
                            }

                            HologramScore hologramScore = null;
                            // Same label_result rule and score merge as requestMaterialDetail.
                            // This branch passes an empty reference id.
                            if (hologramJsonData.has("label_result") && hologramJsonData.optInt("label_result", 1) == 1) {
                                JSONObject hologram_result = hologramJsonData.optJSONObject("label_result");

                                Gson gson = new Gson();
                                hologramScore = gson.fromJson(hologram_result.toString(), HologramScore.class);
                                if (hologramScore != null) {
                                    hologramScore.labelOverallPercent = hologram_result.optDouble("overall_label_score_percentage");
                                    hologramScore.labelOverallScore = hologram_result.has("overall_label_score") ? hologram_result.optInt("overall_label_score") : hologramScore.labelOverallScore;
                                    if (!hologramScore.labelOverallPass) {
                                        hologramScore.labelOverallPass = hologram_result.optBoolean("overall_label_status");
                                    }
                                    if (!hologramScore.labelLongICPass) {
                                        hologramScore.labelLongICPass = hologram_result.optBoolean("label_full_ic_number_pass");
                                    }
                                    if (!hologramScore.labelNamePass) {
                                        hologramScore.labelNamePass = hologram_result.optBoolean("label_name_pass");
                                    }
                                    if (!hologramScore.labelGhostPass) {
                                        hologramScore.labelGhostPass = hologram_result.optBoolean("label_ghost_pass");
                                    }
                                }
                                scanResultCallback.onHologramResult("", hologramScore, false);
                            } else {
                                // Without label scoring, the reply's ref_id is passed on. A score
                                // is built from the whole reply only if distance_score_normalised
                                // is present; otherwise it is null.
                                String refId = hologramJsonData.optString("ref_id");
                                if (hologramJsonData.has("distance_score_normalised")) {
                                    hologramScore = new Gson().fromJson(hologramJsonData.toString(), HologramScore.class);
                                }

                                scanResultCallback.onHologramResult(refId, hologramScore, false);
                            }
                        } else {
                            errorString = String.format("%s\nuploadHologramSuccessListener: %s", "", data.toString());
                            Log.w("RequestData", errorString);

                            if (retryCount > 0) {
                                retryCount--;
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadHologramResult(jsonData, cardConfig, apiCallUrl, scanResultCallback);
                                    }
                                }, retryDelay);
                            } else {
                                scanResultCallback.onFailure(String.format("%s|%s", "409-Hologram Server Produce Unknown Error. ", errorString));
                            }
                            return;
                        }

                        return;
                    }
                } catch (Exception e) {
                    // Exception is caught, not just JSONException, so runtime failures also map to
                    // 502 and a replay.
                    errorString = String.format("%s\n%s", errorString, ReaderHelper.getStackTrace(e));
                    errorCode = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS) {
                    StringBuilder stringBuilderLog = new StringBuilder("uploadHologramSuccessListener: ");
                    ReaderHelper.writeLog(JsonLogFormatter.appendJson(data, stringBuilderLog));
                }

                errorString = String.format("%s\nuploadHologramSuccessListener: %s", errorString, data.toString());

                Log.w("RequestData", errorString);

                if (retryCount > 0) {
                    retryCount--;
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadHologramResult(jsonData, cardConfig, apiCallUrl, scanResultCallback);
                        }
                    }, retryDelay);
                } else {
                    scanResultCallback.onFailure(String.format("%s|%s", errorCode, errorString));
                }
            }
        }, new UploadHologramErrorListener(this, jsonData, cardConfig, apiCallUrl, scanResultCallback)
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("authorization", "Bearer " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.MINUTES.toMillis(5),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setTag("RequestData");
        this.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Saves the OCR fields of a scan. Both paths build the same id_info map from the scan result.
     * v2 wraps it with device, check and session fields and a digest; v1 adds image references
     * from the hologram object. Replies go to SaveDataListener.
     */
    public void saveScanData(final XCardResult xCardResult, JSONObject hologram, CardConfig cardConfig, final String id, boolean rescan, int documentType, final ScanResultCallback scanResultCallback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            params.put("user_id", PrefsStore.apiKeyCache.isEmpty() ? "0" : PrefsStore.apiKeyCache);
            // extra inside id_info stays empty. On v2 the signed digest is added at the top level
            // instead.
            params.put("extra", "");
            params.put("onboarding_id", id);
            params.put("documentNumber", xCardResult.mDocumentNumber);
            params.put("army_id", xCardResult.mArmyNumber);
            params.put("cardNumber", xCardResult.mCardNumber);
            params.put("backDocumentNumber", xCardResult.mBackDocumentNumber);
            params.put("backDocumentNumberOld", xCardResult.mBackDocumentNumberOld);
            // Line breaks in the name and address become spaces. Both fields must be non-null, as
            // must mFrontDateIssued and mFrontExpiry below.
            params.put("fullName", xCardResult.mFrontName.replaceAll("\\n", " "));
            params.put("bloodType", xCardResult.mBloodType);
            params.put("address", xCardResult.mAddress.replaceAll("\\n", " "));
            params.put("village", xCardResult.mVillage);
            params.put("rTRW", xCardResult.mRTRW);
            params.put("district", xCardResult.mDistrict);
            params.put("city", xCardResult.mCity);
            params.put("province", xCardResult.mProvince);
            params.put("state", xCardResult.mState);
            params.put("postcode", xCardResult.mPostCode);
            params.put("religion", xCardResult.mReligion);
            params.put("status", xCardResult.mStatus);
            params.put("job", xCardResult.mJob);
            params.put("gender", xCardResult.mGender);
            params.put("citizenship", xCardResult.mCitizenship);
            params.put("nationality", xCardResult.mNationality);
            params.put("issuing_country", xCardResult.mIssuingCountry);
            params.put("race", xCardResult.mRace);
            params.put("drivingLicenseClass", xCardResult.mDrivingLicenseClass);
            params.put("placeOfBirth", xCardResult.mPlaceOfBirth);
            params.put("dateOfBirth", xCardResult.mDateOfBirth);
            params.put("countryOfBirth", xCardResult.mCountryOfBirth);
            // The front date is used when it is non-empty, otherwise the back date; front "" with
            // back "X" gives "X". The expiry below follows the same rule.
            params.put("dateOfIssue", !xCardResult.mFrontDateIssued.isEmpty() ? xCardResult.mFrontDateIssued : xCardResult.mBackDateIssued);
            params.put("dateUpdated", xCardResult.mDateUpdated);
            params.put("expiredDate", !xCardResult.mFrontExpiry.isEmpty() ? xCardResult.mFrontExpiry : xCardResult.mBackExpiry);
            params.put("employerInfo", xCardResult.mEmployerInfo);
            params.put("sector", xCardResult.mSector);
            params.put("employmentOccupation", xCardResult.mEmploymentOccupation);
            params.put("dateOfApplication", xCardResult.mDateOfApplication);
            params.put("foreignIdentificationNo", xCardResult.mForeignIdentificationNo);
            params.put("facultyInfo", xCardResult.mFacultyInfo);
            params.put("facultyCityZipcodeState", xCardResult.mFacultyCityZipcodeState);
            params.put("facultyAddress", xCardResult.mFacultyAddress);

            String apiCallURL;
            JSONObject jsonData;
            if (AppConfig.maxRetries == 2) {
                // The suffix "2" is added when any of the six check flags is on. For example, only
                // isCheckOCRMaterial on gives /v2/webservices/save-data2, and all off gives
                // save-data.
                String actionType = "/webservices/save-data" + (!cardConfig.isCheckHoloSwap() && !cardConfig.isCheckHoloFRSwap() && !cardConfig.isCheckHoloOCRSwap() && !cardConfig.isCheckHoloOCRFRSwap() && !cardConfig.isCheckOCRMaterial() && !cardConfig.isLabelCheckOCRDetection() ? "" : "2");
                actionType = "/v2".concat(actionType);
                apiCallURL = AppConfig.baseUrl + actionType;
                Log.d("RequestData", String.format("%s: %s", "saveData", apiCallURL));

                // The flat field map becomes id_info. It keeps its own api_key, user_id and empty
                // extra alongside the new top-level keys.
                HashMap<String, Object> idData = params;
                params = new HashMap<>();
                params.put("id_info", idData);
                params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
                params.put("onboarding_id", id);
                params.put("package_name", this.context.getApplicationContext().getPackageName());
                params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
                params.put("device_imei", ReaderHelper.getAndroidId(this.context));
                params.put("imei", ReaderHelper.getAndroidId(this.context));
                params.put("device_model", Build.MODEL);
                params.put("device_brand", Build.BRAND);
                params.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
                params.put("platform", "Android");
                params.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
                params.put("billing_version", "1");
                params.put("os_ver", "Android " + Build.VERSION.RELEASE);
                // rescan is true only when face matching is on and a reference id is stored. The
                // method's rescan argument goes into hologram_save instead.
                params.put("rescan", PrefsStore.faceMatchEnabled && !PrefsStore.referenceId.isEmpty());
                params.put("hologram_save", rescan);

                params.put("is_check_holo_swap", cardConfig.isCheckHoloOCRSwap());
                params.put("is_check_fr_swap", cardConfig.isCheckHoloOCRFRSwap());
                params.put("is_check_material", cardConfig.isCheckOCRMaterial());
                params.put("is_check_label", cardConfig.isLabelCheckOCRDetection());
                // A scan type of 1 requires the config to be a MyKadConfig for this cast.
                // card_type, taken from documentType, is sent only when old-IC rejection or
                // warning is on.
                if (cardConfig.getScanType() == 1) {
                    MyKadConfig myKadConfig = (MyKadConfig) cardConfig;
                    if (myKadConfig.isRejectOldIC() || myKadConfig.isWarnOldIC()) {
                        params.put("card_type", documentType);
                    }
                }

                // A scan type of -1 leaves id_type out.
                if (cardConfig.getScanType() != -1) {
                    params.put("id_type", OCRType.getDocumentTypeForAPI(cardConfig.getScanType()));
                }

                if (!PrefsStore.referenceId.isEmpty()) {
                    params.put("ref_id", PrefsStore.referenceId);
                }

                String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
                extraOption += ReaderHelper.getWifiMacAddress(this.context);
                extraOption += id;
                extraOption += "SIGNING_SALT_PLACEHOLDER";
                extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
                extraOption += ReaderHelper.getAndroidId(this.context);
                extraOption += this.context.getApplicationContext().getPackageName();
                params.put("extra", ReaderHelper.md5Base64(extraOption));

                if (AppConfig.debugEnabled == true) {
                    JSONObject jsonData2 = new JSONObject();
                    jsonData2.put("data", ReaderHelper.encryptAes(gson.toJson(params), PrefsStore.getInstance(this.context).getString("valvano_local_api_key"), this.context));
                    jsonData2.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
                    jsonData = jsonData2;
                } else {
                    jsonData = new JSONObject(gson.toJson(params));
                }
            } else {
                // v1 sends id_info as a nested object, with the id as both onboarding_id and
                // ref_id. The hologram argument is read only on this path and may be null.
                apiCallURL = AppConfig.baseUrl + "/v1/webservices/save-data";
                jsonData = new JSONObject();
                jsonData.put("id_info", new JSONObject(gson.toJson(params)));
                jsonData.put("onboarding_id", id);
                jsonData.put("ref_id", id);
                jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
                if (hologram != null) {
                    // Each image reference is copied only when present: refFrontID to id_image,
                    // refFace to crop_image, refBackID to id_back_image.
                    if (hologram.has("refFrontID")) {
                        jsonData.put("id_image", hologram.optString("refFrontID"));
                    }
                    if (hologram.has("refFace")) {
                        jsonData.put("crop_image", hologram.optString("refFace"));
                    }
                    if (hologram.has("refBackID")) {
                        jsonData.put("id_back_image", hologram.optString("refBackID"));
                    }
                }
                jsonData.put("device_type", 1);
                if (cardConfig.getScanType() != -1) {
                    jsonData.put("id_type", OCRType.getDocumentTypeForAPI(cardConfig.getScanType()));
                }
            }

            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("saveData: " + jsonData.toString());
            }

            // AuthJsonRequest builds this request; SaveDataListener handles replies and
            // SaveDataErrorListener handles errors.
            final JsonObjectRequest jsonObjectRequest = new AuthJsonRequest(this, apiCallURL, jsonData, new SaveDataListener(this, scanResultCallback), new SaveDataErrorListener(this, scanResultCallback));
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Saves scan data with an indicator summary to save-data2-detail. isHologram selects which
     * indicator keys are read, and the body is encrypted only when debugEnabled.
     */
    public void saveScanDataV2(JSONObject indicatorData, final XCardResult xCardResult, CardConfig cardConfig, final String id, boolean isHologram, final ScanResultCallback scanResultCallback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            params.put("user_id", PrefsStore.apiKeyCache.isEmpty() ? "0" : PrefsStore.apiKeyCache);
            params.put("extra", "");
            params.put("onboarding_id", id);
            params.put("documentNumber", xCardResult.mDocumentNumber);
            params.put("army_id", xCardResult.mArmyNumber);
            params.put("cardNumber", xCardResult.mCardNumber);
            params.put("backDocumentNumber", xCardResult.mBackDocumentNumber);
            params.put("backDocumentNumberOld", xCardResult.mBackDocumentNumberOld);
            params.put("fullName", xCardResult.mFrontName.replaceAll("\\n", " "));
            params.put("bloodType", xCardResult.mBloodType);
            params.put("address", xCardResult.mAddress.replaceAll("\\n", " "));
            params.put("village", xCardResult.mVillage);
            params.put("rTRW", xCardResult.mRTRW);
            params.put("district", xCardResult.mDistrict);
            params.put("city", xCardResult.mCity);
            params.put("province", xCardResult.mProvince);
            params.put("state", xCardResult.mState);
            params.put("postcode", xCardResult.mPostCode);
            params.put("religion", xCardResult.mReligion);
            params.put("status", xCardResult.mStatus);
            params.put("job", xCardResult.mJob);
            params.put("gender", xCardResult.mGender);
            params.put("citizenship", xCardResult.mCitizenship);
            params.put("nationality", xCardResult.mNationality);
            params.put("issuing_country", xCardResult.mIssuingCountry);
            params.put("race", xCardResult.mRace);
            params.put("drivingLicenseClass", xCardResult.mDrivingLicenseClass);
            params.put("placeOfBirth", xCardResult.mPlaceOfBirth);
            params.put("dateOfBirth", xCardResult.mDateOfBirth);
            params.put("countryOfBirth", xCardResult.mCountryOfBirth);
            params.put("dateOfIssue", !xCardResult.mFrontDateIssued.isEmpty() ? xCardResult.mFrontDateIssued : xCardResult.mBackDateIssued);
            params.put("dateUpdated", xCardResult.mDateUpdated);
            params.put("expiredDate", !xCardResult.mFrontExpiry.isEmpty() ? xCardResult.mFrontExpiry : xCardResult.mBackExpiry);
            params.put("employerInfo", xCardResult.mEmployerInfo);
            params.put("sector", xCardResult.mSector);
            params.put("employmentOccupation", xCardResult.mEmploymentOccupation);
            params.put("dateOfApplication", xCardResult.mDateOfApplication);
            params.put("foreignIdentificationNo", xCardResult.mForeignIdentificationNo);
            params.put("facultyInfo", xCardResult.mFacultyInfo);
            params.put("facultyCityZipcodeState", xCardResult.mFacultyCityZipcodeState);
            params.put("facultyAddress", xCardResult.mFacultyAddress);

            // Indicator keys differ between the hologram and the OCR flow
            HashMap<String, Object> indicatorResult = new HashMap<>();
            // HologramPass and the front and back scan flags are read the same way in both flows.
            // optString gives "" for any missing key, so every indicator key is always sent.
            indicatorResult.put("hologram_pass", indicatorData.optString("HologramPass"));
            // isHologram true reads HologramTimeout, false reads OCRTimeout. The same switch picks
            // the source key for each line down to label_check_status.
            indicatorResult.put("timeout", indicatorData.optString(isHologram ? "HologramTimeout" : "OCRTimeout"));
            indicatorResult.put("close_by_user", indicatorData.optString(isHologram ? "HologramCloseByUser" : "OCRCloseByUser"));
            indicatorResult.put("scanned_front_id", indicatorData.optString("OCRIDCardFront"));
            indicatorResult.put("scanned_back_id", indicatorData.optString("OCRIDCardBack"));
            indicatorResult.put("ocr_swap_status", indicatorData.optString(isHologram ? "HologramSwap" : "HologramOCRSwap"));
            indicatorResult.put("fr_swap_status", indicatorData.optString(isHologram ? "HologramFacialSwap" : "HologramOCRFacialSwap"));
            indicatorResult.put("material_check_status", indicatorData.optString(isHologram ? "HologramMaterial" : "OCRMaterial"));
            indicatorResult.put("label_check_status", indicatorData.optString(isHologram ? "HologramLabelCheck" : "OCRLabelCheck"));

            HashMap<String, Object> requestParams = new HashMap<>();
            requestParams.put("id_info", params);
            requestParams.put("indicator_result", indicatorResult);
            requestParams.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            requestParams.put("onboarding_id", id);
            requestParams.put("package_name", this.context.getApplicationContext().getPackageName());
            requestParams.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            requestParams.put("device_imei", ReaderHelper.getAndroidId(this.context));
            requestParams.put("imei", ReaderHelper.getAndroidId(this.context));
            requestParams.put("device_model", Build.MODEL);
            requestParams.put("device_brand", Build.BRAND);
            requestParams.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            requestParams.put("platform", "Android");
            requestParams.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            requestParams.put("billing_version", "1");
            requestParams.put("os_ver", "Android " + Build.VERSION.RELEASE);
            requestParams.put("rescan", PrefsStore.faceMatchEnabled && !PrefsStore.referenceId.isEmpty());
            // hologram_save mirrors isHologram here.
            requestParams.put("hologram_save", isHologram);
            requestParams.put("is_check_holo_swap", cardConfig.isCheckHoloOCRSwap());
            requestParams.put("is_check_fr_swap", cardConfig.isCheckHoloOCRFRSwap());
            requestParams.put("is_check_material", cardConfig.isCheckOCRMaterial());
            requestParams.put("is_check_label", cardConfig.isLabelCheckOCRDetection());
            if (cardConfig.getScanType() != -1) {
                requestParams.put("id_type", OCRType.getDocumentTypeForAPI(cardConfig.getScanType()));
            }
            if (!PrefsStore.referenceId.isEmpty()) {
                requestParams.put("ref_id", PrefsStore.referenceId);
            }

            String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
            extraOption += ReaderHelper.getWifiMacAddress(this.context);
            extraOption += id;
            extraOption += "SIGNING_SALT_PLACEHOLDER";
            extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
            extraOption += ReaderHelper.getAndroidId(this.context);
            extraOption += this.context.getApplicationContext().getPackageName();
            requestParams.put("extra", ReaderHelper.md5Base64(extraOption));

            JSONObject jsonData = new JSONObject();
            if (AppConfig.debugEnabled == true) {
                jsonData.put("data", ReaderHelper.encryptAes(gson.toJson(requestParams), PrefsStore.getInstance(this.context).getString("valvano_local_api_key"), this.context));
                jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            } else {
                jsonData = new JSONObject(gson.toJson(requestParams));
            }

            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("saveData: " + jsonData.toString());
            }

            // postSaveDataDetail sends the body once. This path has no retryCount replay.
            postSaveDataDetail(jsonData, scanResultCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Posts to save-data2-detail and reports the ref id, the indicator statuses and the text
     * similarity result through onResultJsonPair. It never replays; transport errors close the
     * dialogs and fail with 500.
     */
    private void postSaveDataDetail(JSONObject jsonData, final ScanResultCallback scanResultCallback) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, AppConfig.baseUrl + "/v2/webservices/save-data2-detail", jsonData, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject data) {
                String errorCode = "501-Fail Response by Server. Refer to Debug Logs.";
                String errorString = "";
                try {
                    if (data.has("data") && isTokenExpired(data)) {
                        scanResultCallback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }
                    if (data.optBoolean("success", false) && data.has("data")) {
                        JSONObject responseData;
                        // Decryption depends on debugEnabled alone, matching saveScanDataV2.
                        if (AppConfig.debugEnabled == true) {
                            String decryptedData = ReaderHelper.decryptAes(data.optString("data"), PrefsStore.getInstance(context).getString("valvano_local_api_key"), context);
                            responseData = new JSONObject(decryptedData);
                            if (ValvanoSDK.LOG_DETAILS) {
                                ReaderHelper.writeLog("saveDataSuccessListener: " + decryptedData);
                            }
                        } else {
                            responseData = data.getJSONObject("data");
                        }

                        // Same server-to-indicator key mapping as scannerUploadDetailListener,
                        // without OCRDocumentCheck.
                        JSONObject indicators = new JSONObject();
                        if (responseData.has("id_number_format")) {
                            indicators.put("OCRIDNumberFormat", responseData.optString("id_number_format"));
                        }

                        if (responseData.has("ocr_swap_status")) {
                            indicators.put("HologramOCRSwap", responseData.optString("ocr_swap_status"));
                        }

                        if (responseData.has("fr_swap_status")) {
                            indicators.put("HologramOCRFacialSwap", responseData.optString("fr_swap_status"));
                        }

                        if (responseData.has("material_check_status")) {
                            indicators.put("OCRMaterial", responseData.optString("material_check_status"));
                        }

                        if (responseData.has("label_check_status")) {
                            indicators.put("OCRLabelCheck", responseData.optString("label_check_status"));
                        }

                        // text_similarity_result may be absent, in which case the callback
                        // receives null.
                        JSONObject textSimilarity = responseData.optJSONObject("text_similarity_result");
                        scanResultCallback.onResultJsonPair(responseData.optString("ref_id"), indicators, textSimilarity);
                        return;
                    }
                } catch (JSONException e) {
                    errorString = String.format("%s\n%s", errorString, ReaderHelper.getStackTrace(e));
                    errorCode = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS) {
                    StringBuilder stringBuilderLog = new StringBuilder("saveDataSuccessListener: ");
                    ReaderHelper.writeLog(JsonLogFormatter.appendJson(data, stringBuilderLog));
                }

                errorString = String.format("%s\nsaveDataSuccessListener: %s", errorString, data.toString());

                Log.w("RequestData", errorString);

                // No replay: a failed or unparsable reply ends in a single onFailure.
                scanResultCallback.onFailure(String.format("%s|%s", errorCode, errorString));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (ValvanoSDK.LOG_DETAILS) {
                    ReaderHelper.writeErrorLog(error);
                }
                // getErrorTrace turns the Volley error into text that becomes the detail part of
                // the 500 failure.
                String errorMessage = ReaderHelper.getErrorTrace(error);
                Log.d("RequestData", "SaveData Error Response: " + errorMessage);
                // All three dialogs are closed before the failure is reported, so none stays on
                // screen while the callback runs.
                LoadingDialog.dismiss();
                UploadingDialog.dismiss();
                SearchingDialog.dismiss();
                scanResultCallback.onFailure(String.format("%s|%s", "500-Server Response is Fatal. Internal Server Error.", errorMessage));
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("authorization", "access_token " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.MINUTES.toMillis(5),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setTag("RequestData");
        this.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Registers a new applicant, with a few identity fields under id_info. Its digest uses five
     * parts, without MAC or Android id: API key, id, fixed literal, date and package name.
     */
    public void newApplicant(XCardResult xCardResult, String id, final ScanResultCallback scanResultCallback) {
        try {
            JSONObject jsonData = null;
            String apiCallURL = AppConfig.baseUrl + "/v2/bank/new-applicant";
            String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
            extraOption += id;
            extraOption += "SIGNING_SALT_PLACEHOLDER";
            extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
            extraOption += this.context.getApplicationContext().getPackageName();

            HashMap<String, String> params = new HashMap<>();
            // The same digest is sent twice, inside id_info and at the top level.
            params.put("extra", ReaderHelper.md5Base64(extraOption));

            /* Personal Field */
            params.put("user_id", PrefsStore.apiKeyCache.isEmpty() ? "0" : PrefsStore.apiKeyCache);
            params.put("documentNumber", xCardResult.mDocumentNumber);
            params.put("fullName", xCardResult.mFrontName.replaceAll("\\n", " "));
            params.put("address", xCardResult.mAddress.replaceAll("\\n", " "));
            params.put("religion", xCardResult.mReligion);
            params.put("gender", xCardResult.mGender);
            params.put("citizenship", xCardResult.mCitizenship);
            params.put("nationality", xCardResult.mNationality);
            params.put("placeOfBirth", xCardResult.mPlaceOfBirth);
            params.put("dateOfBirth", xCardResult.mDateOfBirth);

            HashMap<String, Object> requestParams = new HashMap<>();
            requestParams.put("id_info", params);
            requestParams.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            // The id argument is sent as ref_id and is also handed to
            // NewApplicantResponseListener.
            requestParams.put("ref_id", id);
            requestParams.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            requestParams.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            requestParams.put("package_name", this.context.getApplicationContext().getPackageName());
            requestParams.put("extra", ReaderHelper.md5Base64(extraOption));

            jsonData = new JSONObject();
            if (AppConfig.debugEnabled == true) {
                jsonData.put("data", ReaderHelper.encryptAes(gson.toJson(requestParams), PrefsStore.getInstance(this.context).getString("valvano_local_api_key"), this.context));
                jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            } else {
                jsonData = new JSONObject(gson.toJson(requestParams));
            }

            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("newApplicant: " + jsonData.toString());
            }

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, jsonData,
                    new NewApplicantResponseListener(this, scanResultCallback, id), new AccessTokenErrorListener(this, scanResultCallback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("authorization", "access_token " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                    return params;
                }
            };
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Confirms scanned OCR fields on the v2 confirmation endpoint. The body matches saveScanData's
     * v2 shape plus an optional warn inside id_info, and replies share SaveDataListener with
     * saveScanData.
     */
    public void scannerConfirmation(final XCardResult xCardResult, String warn, CardConfig cardConfig, final String id, boolean rescan, int documentType, final ScanResultCallback scanResultCallback) {
        try {
            HashMap<String, Object> params = new HashMap<>();
            params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            params.put("user_id", PrefsStore.apiKeyCache.isEmpty() ? "0" : PrefsStore.apiKeyCache);
            params.put("extra", "");
            params.put("onboarding_id", id);
            params.put("documentNumber", xCardResult.mDocumentNumber);
            params.put("army_id", xCardResult.mArmyNumber);
            params.put("cardNumber", xCardResult.mCardNumber);
            params.put("backDocumentNumber", xCardResult.mBackDocumentNumber);
            params.put("backDocumentNumberOld", xCardResult.mBackDocumentNumberOld);
            params.put("fullName", xCardResult.mFrontName.replaceAll("\\n", " "));
            params.put("bloodType", xCardResult.mBloodType);
            params.put("address", xCardResult.mAddress.replaceAll("\\n", " "));
            params.put("village", xCardResult.mVillage);
            params.put("rTRW", xCardResult.mRTRW);
            params.put("district", xCardResult.mDistrict);
            params.put("city", xCardResult.mCity);
            params.put("province", xCardResult.mProvince);
            params.put("state", xCardResult.mState);
            params.put("postcode", xCardResult.mPostCode);
            params.put("religion", xCardResult.mReligion);
            params.put("status", xCardResult.mStatus);
            params.put("job", xCardResult.mJob);
            params.put("gender", xCardResult.mGender);
            params.put("citizenship", xCardResult.mCitizenship);
            params.put("nationality", xCardResult.mNationality);
            params.put("issuing_country", xCardResult.mIssuingCountry);
            params.put("race", xCardResult.mRace);
            params.put("drivingLicenseClass", xCardResult.mDrivingLicenseClass);
            params.put("placeOfBirth", xCardResult.mPlaceOfBirth);
            params.put("dateOfBirth", xCardResult.mDateOfBirth);
            params.put("countryOfBirth", xCardResult.mCountryOfBirth);
            params.put("dateOfIssue", !xCardResult.mFrontDateIssued.isEmpty() ? xCardResult.mFrontDateIssued : xCardResult.mBackDateIssued);
            params.put("dateUpdated", xCardResult.mDateUpdated);
            params.put("expiredDate", !xCardResult.mFrontExpiry.isEmpty() ? xCardResult.mFrontExpiry : xCardResult.mBackExpiry);
            params.put("employerInfo", xCardResult.mEmployerInfo);
            params.put("sector", xCardResult.mSector);
            params.put("employmentOccupation", xCardResult.mEmploymentOccupation);
            params.put("dateOfApplication", xCardResult.mDateOfApplication);
            params.put("foreignIdentificationNo", xCardResult.mForeignIdentificationNo);
            params.put("facultyInfo", xCardResult.mFacultyInfo);
            params.put("facultyCityZipcodeState", xCardResult.mFacultyCityZipcodeState);
            params.put("facultyAddress", xCardResult.mFacultyAddress);
            // warn must be non-null. An empty value leaves it out.
            if (!warn.isEmpty()) {
                params.put("warn", warn);
            }

            JSONObject jsonData;
            String apiCallURL;
            String actionType = "/webservices/confirmation";
            actionType = "/v2".concat(actionType);
            apiCallURL = AppConfig.baseUrl + actionType;

            HashMap<String, Object> idData = params;
            params = new HashMap<>();
            params.put("id_info", idData);
            params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            params.put("onboarding_id", id);
            params.put("package_name", this.context.getApplicationContext().getPackageName());
            params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            params.put("device_imei", ReaderHelper.getAndroidId(this.context));
            params.put("imei", ReaderHelper.getAndroidId(this.context));
            params.put("device_model", Build.MODEL);
            params.put("device_brand", Build.BRAND);
            params.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            params.put("platform", "Android");
            params.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            params.put("billing_version", "1");
            params.put("os_ver", "Android " + Build.VERSION.RELEASE);
            params.put("rescan", PrefsStore.faceMatchEnabled && !PrefsStore.referenceId.isEmpty());
            // hologram_save takes the rescan argument, while the rescan key is computed from
            // PrefsStore.
            params.put("hologram_save", rescan);

            params.put("is_check_holo_swap", cardConfig.isCheckHoloOCRSwap());
            params.put("is_check_fr_swap", cardConfig.isCheckHoloOCRFRSwap());
            params.put("is_check_material", cardConfig.isCheckOCRMaterial());
            params.put("is_check_label", cardConfig.isLabelCheckOCRDetection());
            if (cardConfig.getScanType() == 1) {
                MyKadConfig myKadConfig = (MyKadConfig) cardConfig;
                if (myKadConfig.isRejectOldIC() || myKadConfig.isWarnOldIC()) {
                    params.put("card_type", documentType);
                }
            }

            if (cardConfig.getScanType() != -1) {
                params.put("id_type", OCRType.getDocumentTypeForAPI(cardConfig.getScanType()));
            }

            if (!PrefsStore.referenceId.isEmpty()) {
                params.put("ref_id", PrefsStore.referenceId);
            }

            String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
            extraOption += ReaderHelper.getWifiMacAddress(this.context);
            extraOption += id;
            extraOption += "SIGNING_SALT_PLACEHOLDER";
            extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
            extraOption += ReaderHelper.getAndroidId(this.context);
            extraOption += this.context.getApplicationContext().getPackageName();
            params.put("extra", ReaderHelper.md5Base64(extraOption));

            jsonData = new JSONObject();
            if (AppConfig.debugEnabled == true) {
                jsonData.put("data", ReaderHelper.encryptAes(gson.toJson(params), PrefsStore.getInstance(this.context).getString("valvano_local_api_key"), this.context));
                jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));

            } else {
                jsonData = new JSONObject(gson.toJson(params));
            }
            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("scannerConfirmation: " + jsonData.toString());
            }

            // AccessTokenJsonRequest builds this request, and errors go to
            // ScannerConfirmationErrorListener.
            final JsonObjectRequest jsonObjectRequest = new AccessTokenJsonRequest(this, apiCallURL, jsonData, new SaveDataListener(this, scanResultCallback), new ScannerConfirmationErrorListener(this, scanResultCallback));
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Opens a billing transaction on the service at urlBurse, not AppConfig.baseUrl. The form goes
     * under "ocrtran" with no digest and no encryption, and ocrTransactionType is handed to
     * AccessTokenPostRequest.
     */
    public void initialBilling(String urlBurse, String ocrTransactionType, final ScanResultCallback scanResultCallback) {
        try {
            HashMap<String, Object> jsonData = new HashMap<>();

            String apiCallURL = urlBurse + "/v1/billing/initial";
            HashMap<String, Object> initialBillingForm = new HashMap<>();

            initialBillingForm.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            initialBillingForm.put("onboarding_id", PrefsStore.onBoardingId);
            initialBillingForm.put("device_imei", ReaderHelper.getAndroidId(this.context));
            initialBillingForm.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            initialBillingForm.put("device_brand", Build.BRAND);
            initialBillingForm.put("device_model", Build.MODEL);
            initialBillingForm.put("platform", "Android");
            initialBillingForm.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            initialBillingForm.put("billing_version", "1");

            jsonData.put("ocrtran", initialBillingForm);

            // Gson serialises the nested map, and the text is parsed into the JSONObject body.
            JSONObject uploadImages = new JSONObject(gson.toJson(jsonData));

            final JsonObjectRequest jsonObjectRequest = new AccessTokenPostRequest(apiCallURL, uploadImages, new OcrInitTransactionListener(this, scanResultCallback), new AccessTokenErrorListener(this, scanResultCallback), ocrTransactionType);
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Commits a billing transaction linking origRef and destRef as ref1 and ref2. Apart from that,
     * the form matches initialBilling.
     */
    public void billOcrTransaction(String origRef, String destRef, String urlBurse, String ocrTransactionType, final ScanResultCallback scanResultCallback) {
        try {
            HashMap<String, Object> jsonData = new HashMap<>();

            String apiCallURL = urlBurse + "/v1/billing/ocr-transaction";
            HashMap<String, Object> commitTransactionForm = new HashMap<>();

            HashMap<String, String> references = new HashMap<>();
            references.put("ref1", origRef);
            references.put("ref2", destRef);
            commitTransactionForm.put("references", references);
            commitTransactionForm.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            commitTransactionForm.put("onboarding_id", PrefsStore.onBoardingId);
            commitTransactionForm.put("device_imei", ReaderHelper.getAndroidId(this.context));
            commitTransactionForm.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            commitTransactionForm.put("device_brand", Build.BRAND);
            commitTransactionForm.put("device_model", Build.MODEL);
            commitTransactionForm.put("platform", "Android");
            commitTransactionForm.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            commitTransactionForm.put("billing_version", "1");

            jsonData.put("ocrtran", commitTransactionForm);

            JSONObject uploadImages = new JSONObject(gson.toJson(jsonData));

            // The alternate request class receives ocrTransactionType, as initialBilling's class
            // does.
            final JsonObjectRequest jsonObjectRequest = new AccessTokenPostRequestAlt(apiCallURL, uploadImages, new OcrCommitTransactionListener(this, scanResultCallback), new AccessTokenErrorListener(this, scanResultCallback), ocrTransactionType);
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Fetches an access token using the apiKey and baseUrl arguments rather than the stored key
     * and AppConfig.baseUrl. Unlike most requests here it sends no authorization header. The reply
     * goes to AccessTokenSuccessListener along with the apiKey.
     */
    public void requestAccessToken(final String apiKey, final String baseUrl, final ScanResultCallback scanResultCallback) {
        try {
            JSONObject jsonData = null;
            HashMap<String, Object> params = new HashMap<>();
            String apiCallURL;
            if (AppConfig.maxRetries == 2) {
                apiCallURL = baseUrl + "/v2/auth/get-token";
                params.put("api_key", apiKey);
                params.put("package_name", this.context.getApplicationContext().getPackageName());
                params.put("device_model", Build.MODEL);
                params.put("device_brand", Build.BRAND);
                params.put("device_imei", ReaderHelper.getAndroidId(this.context));
                params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
                params.put("os_ver", "Android " + Build.VERSION.RELEASE);
                if (AppConfig.debugEnabled == true) {
                    jsonData = new JSONObject();
                    // The apiKey argument is both the encryption key and the plain api_key beside
                    // the ciphertext.
                    jsonData.put("data", ReaderHelper.encryptAes(gson.toJson(params), apiKey, this.context));
                    jsonData.put("api_key", apiKey);
                } else {
                    jsonData = new JSONObject(gson.toJson(params));
                }
            } else {
                // v1 uses its own field names: device_id, device_name, sdk_version,
                // android_version, and imsi taken from the network operator.
                apiCallURL = baseUrl + "/v1/auth/get-token";
                params.put("api_key", apiKey);
                params.put("package_name", this.context.getApplicationContext().getPackageName());
                params.put("device_id", ReaderHelper.getAndroidId(this.context));
                params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
                params.put("device_name", Build.MODEL);
                params.put("sdk_version", "1.6.7");
                params.put("android_version", "Android " + Build.VERSION.RELEASE);
                params.put("imsi", ReaderHelper.getNetworkOperator(this.context));
                params.put("platform", "Android");
                jsonData = new JSONObject(gson.toJson(params));
            }

            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("getAccessToken: " + jsonData.toString());
            }
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, jsonData,
                    new AccessTokenSuccessListener(this, apiKey, scanResultCallback), new AccessTokenErrorListener(this, scanResultCallback));

            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Asks which card version a hologram image shows. uploadVersionCheck reports the answer
     * through onStatus.
     */
    public void checkLandmarkVersion(Bitmap hologram, boolean isRescan, final ScanResultCallback scanResultCallback) {
        try {
            String apiCallURL = AppConfig.baseUrl + "/v2/landmark/version-check";

            HashMap<String, Object> params = new HashMap<>();
            JSONObject jsonData = new JSONObject();

            params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            params.put("onboarding_id", PrefsStore.onBoardingId);
            params.put("package_name", this.context.getApplicationContext().getPackageName());
            // isRescan is passed as the scaling flag of bitmapToBase64Scaled, the argument that
            // the hologram uploads fill with isHighRes.
            params.put("hologram_image", ReaderHelper.bitmapToBase64Scaled(hologram, isRescan));
            String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
            extraOption += ReaderHelper.getWifiMacAddress(this.context);
            extraOption += PrefsStore.onBoardingId;
            extraOption += "SIGNING_SALT_PLACEHOLDER";
            extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
            extraOption += ReaderHelper.getAndroidId(this.context);
            extraOption += this.context.getApplicationContext().getPackageName();
            params.put("extra", ReaderHelper.md5Base64(extraOption));

            if (AppConfig.debugEnabled == true) {
                jsonData.put("data", ReaderHelper.encryptAes(gson.toJson(params), PrefsStore.getInstance(this.context).getString("valvano_local_api_key"), this.context));
                jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));

            } else {
                jsonData = new JSONObject(gson.toJson(params));
            }

            uploadVersionCheck(jsonData, apiCallURL, scanResultCallback);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Checks two face references against each other on face-check. The body is always encrypted,
     * whatever debugEnabled says, and is sent through VerifyJsonRequest.
     */
    public void checkFace(String referenceImage1, String referenceImage2, final ScanResultCallback scanResultCallback) {
        try {
            JSONObject jsonData;
            String apiCallURL;

            apiCallURL = AppConfig.baseUrl + "/v2/webservices/face-check";

            HashMap<String, Object> webserviceForm = new HashMap<>();
            jsonData = new JSONObject();

            webserviceForm.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            webserviceForm.put("onboarding_id", PrefsStore.onBoardingId);
            webserviceForm.put("package_name", this.context.getApplicationContext().getPackageName());
            webserviceForm.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            webserviceForm.put("device_imei", ReaderHelper.getAndroidId(this.context));
            webserviceForm.put("device_model", Build.MODEL);
            webserviceForm.put("device_brand", Build.BRAND);
            webserviceForm.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            webserviceForm.put("platform", "Android");
            webserviceForm.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            // counter is fixed at 0 here.
            webserviceForm.put("counter", 0);
            webserviceForm.put("image_ref_1", referenceImage1);
            webserviceForm.put("image_ref_2", referenceImage2);
            webserviceForm.put("os_ver", "Android " + Build.VERSION.RELEASE);

            String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
            extraOption += ReaderHelper.getWifiMacAddress(this.context);
            extraOption += PrefsStore.onBoardingId;
            extraOption += "SIGNING_SALT_PLACEHOLDER";
            extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
            extraOption += ReaderHelper.getAndroidId(this.context);
            extraOption += this.context.getApplicationContext().getPackageName();
            webserviceForm.put("extra", ReaderHelper.md5Base64(extraOption));


            jsonData.put("data", ReaderHelper.encryptAes(gson.toJson(webserviceForm), PrefsStore.getInstance(context).getString("valvano_local_api_key"), this.context));
            jsonData.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));

            final JsonObjectRequest jsonObjectRequest = new VerifyJsonRequest(this, apiCallURL, jsonData, new FaceCheckResponseListener(this, scanResultCallback), new AccessTokenErrorListener(this, scanResultCallback));
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Reads the subscription for the stored API key. v2 adds device fields and may encrypt; v1
     * sends only api_key and package_name. The header uses the Bearer scheme.
     */
    public void subscriptionView(final ScanResultCallback scanResultCallback) {
        try {
            JSONObject jsonData;
            String apiCallURL;
            if (AppConfig.maxRetries == 2) {
                apiCallURL = AppConfig.baseUrl + "/v2/subscription/view";
                HashMap<String, Object> params = new HashMap<>();
                params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
                params.put("package_name", this.context.getApplicationContext().getPackageName());
                params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
                params.put("imei", ReaderHelper.getAndroidId(this.context));
                params.put("device_imei", ReaderHelper.getAndroidId(this.context));
                params.put("imsi", ReaderHelper.getNetworkOperator(this.context));
                params.put("os_ver", "Android " + Build.VERSION.RELEASE);

                if (AppConfig.debugEnabled == true) {
                    jsonData = new JSONObject();
                    jsonData.put("data", ReaderHelper.encryptAes(gson.toJson(params), PrefsStore.getInstance(this.context).getString("valvano_local_api_key"), this.context));
                    jsonData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
                } else {
                    jsonData = new JSONObject(gson.toJson(params));
                }
            } else {
                apiCallURL = AppConfig.baseUrl + "/v1/subscription/view";
                HashMap<String, Object> params = new HashMap<>();
                params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
                params.put("package_name", this.context.getApplicationContext().getPackageName());
                jsonData = new JSONObject(gson.toJson(params));
            }

            if (ValvanoSDK.LOG_DETAILS) {
                ReaderHelper.writeLog("getAPIAccess: " + jsonData.toString());
            }

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, jsonData,
                    new ApiAccessResponseListener(this, scanResultCallback), new AccessTokenErrorListener(this, scanResultCallback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("authorization", "Bearer " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                    return params;
                }
            };

            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);

        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Sends user-corrected OCR values: fullName and documentNumber from the caller's JSON become
     * new_name and new_id. The body is always encrypted, and the jsonData parameter is then
     * pointed at the wrapper.
     */
    public void submitOcrRectification(JSONObject jsonData, String id, final ScanResultCallback scanResultCallback) {
        try {
            String apiCallURL = AppConfig.baseUrl + "/v2/webservices/ocr-rectification";

            String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
            extraOption += ReaderHelper.getWifiMacAddress(this.context);
            extraOption += id;
            extraOption += "SIGNING_SALT_PLACEHOLDER";
            extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
            extraOption += ReaderHelper.getAndroidId(this.context);
            extraOption += this.context.getApplicationContext().getPackageName();

            HashMap<String, String> params = new HashMap<>();
            params.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            params.put("onboarding_id", id);
            params.put("device_imei", ReaderHelper.getAndroidId(this.context));
            params.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            // ref_id comes from PrefsStore.referenceId, so it must be set before this call.
            params.put("ref_id", PrefsStore.referenceId);
            params.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            params.put("extra", ReaderHelper.md5Base64(extraOption));
            params.put("package_name", this.context.getApplicationContext().getPackageName());

            // optString gives "" for a missing field, so an absent correction is sent as an empty
            // string.
            params.put("new_name", jsonData.optString("fullName"));
            params.put("new_id", jsonData.optString("documentNumber"));

            JSONObject webserviceFormData = new JSONObject();
            webserviceFormData.put("data", ReaderHelper.encryptAes(gson.toJson(params), PrefsStore.getInstance(this.context).getString("valvano_local_api_key"), this.context));
            webserviceFormData.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
            jsonData = webserviceFormData;

            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, apiCallURL, jsonData, new VerifyResponseListener(this, scanResultCallback), new AccessTokenErrorListener(this, scanResultCallback)) {
                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> params = new HashMap<>();
                    params.put("authorization", "access_token " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                    return params;
                }
            };
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Requests the score board for an onboarding id, with counter 0 and encryption only when
     * debugEnabled. It is posted through AccessTokenJsonPostRequest, and ScoreCardResponseListener
     * handles the reply.
     */
    public void requestScoreboardResult(String id, final ScanResultCallback scanResultCallback) {
        try {
            String extraOption = PrefsStore.getInstance(this.context).getString("valvano_local_api_key");
            extraOption += ReaderHelper.getWifiMacAddress(this.context);
            extraOption += id;
            extraOption += "SIGNING_SALT_PLACEHOLDER";
            extraOption += ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd");
            extraOption += ReaderHelper.getAndroidId(this.context);
            extraOption += this.context.getApplicationContext().getPackageName();

            HashMap<String, Object> webserviceFormData = new HashMap<>();
            webserviceFormData.put("api_key", PrefsStore.getInstance(this.context).getString("valvano_local_api_key"));
            webserviceFormData.put("onboarding_id", id);
            webserviceFormData.put("package_name", this.context.getApplicationContext().getPackageName());
            webserviceFormData.put("device_mac", ReaderHelper.getWifiMacAddress(this.context));
            webserviceFormData.put("device_imei", ReaderHelper.getAndroidId(this.context));
            webserviceFormData.put("device_model", Build.MODEL);
            webserviceFormData.put("device_brand", Build.BRAND);
            webserviceFormData.put("date", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd"));
            webserviceFormData.put("platform", "Android");
            webserviceFormData.put("request_time", ReaderHelper.formatDateGmt8(new Date(), "yyyy-MM-dd HH:mm:ss"));
            webserviceFormData.put("counter", 0);
            webserviceFormData.put("os_ver", "Android " + Build.VERSION.RELEASE);

            webserviceFormData.put("extra", ReaderHelper.md5Base64(extraOption));
            JSONObject result = new JSONObject();
            if (AppConfig.debugEnabled == true) {
                result.put("data", ReaderHelper.encryptAes(gson.toJson(webserviceFormData), PrefsStore.getInstance(this.context).getString("valvano_local_api_key"), this.context));
                result.put("api_key", PrefsStore.getInstance(context).getString("valvano_local_api_key"));
            } else {
                result = new JSONObject(gson.toJson(webserviceFormData));
            }

            String apiCallURL = AppConfig.baseUrl + "/v2/webservices/scoreboard-result";

            final JsonObjectRequest jsonObjectRequest = new AccessTokenJsonPostRequest(this, apiCallURL, result, new ScoreCardResponseListener(this, scanResultCallback), new AccessTokenErrorListener(this, scanResultCallback));
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                    (int) TimeUnit.MINUTES.toMillis(5),
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjectRequest.setTag("RequestData");
            this.requestQueue.add(jsonObjectRequest);
        } catch (JSONException e) {
            e.printStackTrace();
            scanResultCallback.onFailure("503-Unable to create JSON Request. Unable to encrypt request body.");
        }
    }

    /**
     * Handles the version-check reply. A doc_type of 0 or a missing doc_type fails with 411
     * without a replay; any other value goes to onStatus. Transport errors go to
     * UploadVersionCheckErrorListener.
     */
    void uploadVersionCheck(final JSONObject jsonData, final String urlLandmark, final ScanResultCallback scanResultCallback) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, urlLandmark, jsonData, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject data) {
                String errorCode = "501-Fail Response by Server. Refer to Debug Logs.";
                String errorString = "";
                try {
                    if (data.has("data") && isTokenExpired(data)) {
                        scanResultCallback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }
                    if (data.optBoolean("success", false) && data.has("data")) {

                        JSONObject responseData;
                        if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled == true) {
                            responseData = new JSONObject(ReaderHelper.decryptAes(data.optString("data"), PrefsStore.getInstance(context).getString("valvano_local_api_key"), context));
                            if (ValvanoSDK.LOG_DETAILS) {
                                ReaderHelper.writeLog("uploadVersionCheckSuccessListener: " + responseData.toString());
                            }
                        } else {
                            // The plain path needs data to be an object. Text throws into the 502
                            // path.
                            responseData = data.getJSONObject("data");
                        }

                        int documentType = responseData.optInt("doc_type", 0);
                        if (documentType == 0) {
                            scanResultCallback.onFailure("411-MyKad Type shown as unknown. Refer to Logs for further details.");
                            return;
                        }

                        scanResultCallback.onStatus(documentType);

                        return;
                    }
                } catch (Exception e) {
                    // Exception is caught, so runtime errors also give 502 and a replay.
                    errorString = String.format("%s\n%s", errorString, ReaderHelper.getStackTrace(e));
                    errorCode = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS) {
                    StringBuilder stringBuilderLog = new StringBuilder("uploadVersionCheckSuccessListener: ");
                    ReaderHelper.writeLog(JsonLogFormatter.appendJson(data, stringBuilderLog));
                }

                errorString = String.format("%s\nuploadVersionCheckSuccessListener: %s", errorString, data.toString());

                Log.w("RequestData", errorString);

                if (retryCount > 0) {
                    retryCount--;
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            uploadVersionCheck(jsonData, urlLandmark, scanResultCallback);
                        }
                    }, retryDelay);
                } else {
                    scanResultCallback.onFailure(String.format("%s|%s", errorCode, errorString));
                }

            }
        }, new UploadVersionCheckErrorListener(this, jsonData, urlLandmark, scanResultCallback)
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("authorization", "Bearer " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.MINUTES.toMillis(5),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setTag("RequestData");
        this.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts an image body and reports the stored image's id through onMessage. Replays reuse the
     * body and URL, and transport errors go to CreateImageErrorListener.
     */
    void postImageCreate(final JSONObject jsonData, final String url, final ScanResultCallback scanResultCallback) {
        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url, jsonData,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject data) {
                        String errorCode = "501-Fail Response by Server. Refer to Debug Logs.";
                        String errorString = "";
                        try {
                            if (data.has("data") && isTokenExpired(data)) {
                                scanResultCallback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                                return;
                            }
                            if (data.optBoolean("success", false) && data.has("data")) {
                                JSONObject responseData;
                                // v2 reads image_reference_id and decrypts only when debugEnabled.
                                // v1 reads ref_id from a data object.
                                if (AppConfig.maxRetries == 2) {
                                    if (AppConfig.debugEnabled == true) {
                                        responseData = new JSONObject(ReaderHelper.decryptAes(data.optString("data"), PrefsStore.getInstance(context).getString("valvano_local_api_key"), context));
                                        if (ValvanoSDK.LOG_DETAILS) {
                                            ReaderHelper.writeLog("createImageSuccessListener: " + responseData.toString());
                                        }
                                    } else {
                                        responseData = data.optJSONObject("data");
                                    }
                                    scanResultCallback.onMessage(responseData.optString("image_reference_id"));
                                } else {
                                    responseData = data.getJSONObject("data");
                                    String refId = responseData.optString("ref_id");

                                    scanResultCallback.onMessage(refId);
                                }
                                return;
                            }
                        } catch (JSONException e) {
                            errorString = String.format("%s\n%s", errorString, ReaderHelper.getStackTrace(e));
                            errorCode = "502-Decrypted Response from Server is not JSON format.";
                        }

                        if (ValvanoSDK.LOG_DETAILS) {
                            StringBuilder stringBuilderLog = new StringBuilder("createImageSuccessListener: ");
                            ReaderHelper.writeLog(JsonLogFormatter.appendJson(data, stringBuilderLog));
                        }

                        errorString = String.format("%s\ncreateImageSuccessListener: %s", errorString, data.toString());

                        Log.w("RequestData", errorString);

                        if (retryCount > 0) {
                            retryCount--;
                            final Handler handler = new Handler(Looper.getMainLooper());
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    postImageCreate(jsonData, url, scanResultCallback);
                                }
                            }, retryDelay);
                        } else {
                            scanResultCallback.onFailure(String.format("%s|%s", errorCode, errorString));
                        }
                    }
                }, new CreateImageErrorListener(this, jsonData, url, scanResultCallback)
        ) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                // The header scheme follows the same switch: access_token for v2, Bearer for v1.
                params.put("authorization", AppConfig.maxRetries == 2 ? "access_token " + PrefsStore.getInstance(context).getString("valvano_local_token") : "Bearer " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.MINUTES.toMillis(5),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setTag("RequestData");
        this.requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts a landmark body to url and reports one score object through onSuccess. Transport
     * errors go to UploadLandmarkErrorListener.
     */
    void postLandmark(final JSONObject jsonData, final String url, final ScanResultCallback scanResultCallback) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST, url, jsonData, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject data) {
                String errorCode = "501-Fail Response by Server. Refer to Debug Logs.";
                String errorString = "";
                try {
                    if (data.has("data") && isTokenExpired(data)) {
                        scanResultCallback.onFailure("504-Server Access Token has expired. Kindly refresh the Access Token.");
                        return;
                    }
                    if (data.optBoolean("success", false) && data.has("data")) {

                        JSONObject responseData;
                        if (AppConfig.maxRetries == 2 && AppConfig.debugEnabled == true) {
                            responseData = new JSONObject(ReaderHelper.decryptAes(data.optString("data"), PrefsStore.getInstance(context).getString("valvano_local_api_key"), context));
                            if (ValvanoSDK.LOG_DETAILS) {
                                ReaderHelper.writeLog("uploadLandmarkSuccessListener: " + responseData.toString());
                            }
                        } else {
                            responseData = data.getJSONObject("data");
                        }

                        JSONObject uploadImagesData = null;
                        // total_landmark is used before overall_Score. With neither present, or
                        // with a value that is not an object, onSuccess receives null.
                        if (responseData.has("total_landmark")) {
                            uploadImagesData = responseData.optJSONObject("total_landmark");
                        } else if (responseData.has("overall_Score")) {
                            uploadImagesData = responseData.optJSONObject("overall_Score");
                        }

                        scanResultCallback.onSuccess(uploadImagesData);

                        return;
                    }
                } catch (JSONException e) {
                    errorString = String.format("%s\n%s", errorString, ReaderHelper.getStackTrace(e));
                    errorCode = "502-Decrypted Response from Server is not JSON format.";
                }

                if (ValvanoSDK.LOG_DETAILS) {
                    StringBuilder stringBuilderLog = new StringBuilder("uploadLandmarkSuccessListener: ");
                    ReaderHelper.writeLog(JsonLogFormatter.appendJson(data, stringBuilderLog));
                }

                errorString = String.format("%s\nuploadLandmarkSuccessListener: %s", errorString, data.toString());

                Log.w("RequestData", errorString);

                if (retryCount > 0) {
                    retryCount--;
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            postLandmark(jsonData, url, scanResultCallback);
                        }
                    }, retryDelay);
                } else {
                    scanResultCallback.onFailure(String.format("%s|%s", errorCode, errorString));
                }

            }
        }, new UploadLandmarkErrorListener(this, jsonData, url, scanResultCallback)
        ) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("authorization", "Bearer " + PrefsStore.getInstance(context).getString("valvano_local_token"));
                return params;
            }
        };

        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.MINUTES.toMillis(5),
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjectRequest.setTag("RequestData");
        this.requestQueue.add(jsonObjectRequest);
    }

    // The server reports an expired access token with status 114 inside "data"
    boolean isTokenExpired(JSONObject data) {
        // {"data":{"status":114}} gives true. {"data":"<ciphertext>"}, or a data object with no
        // status, gives false.
        JSONObject msgObj = data.optJSONObject("data");
        return msgObj != null && msgObj.optInt("status", -1) == 114;
    }

    // The arguments of a request, kept for a delayed replay by the retry runnables.
    static final class RetryTask {
        ServerApiClient client;
        JSONObject payload;
        ScanResultCallback callback;
    }

    /**
     * Fields match requestAccessToken's arguments plus the client.
     */
    static final class AccessRetryTask {
        ServerApiClient client;
        String apiKey;
        String baseUrl;
        ScanResultCallback callback;
    }

    /**
     * Fields match saveGhost's arguments plus the client.
     */
    static final class SaveRetryTask {
        ServerApiClient client;
        boolean isIdentical;
        double confidence;
        ScanResultCallback callback;
    }

    /**
     * Fields match uploadHologramResult's arguments plus the client.
     */
    static final class ResponseTask {
        ServerApiClient client;
        JSONObject payload;
        CardConfig config;
        String url;
        ScanResultCallback callback;
    }

    /**
     * Fields match the scanner and material-detail requests: payload, config and callback.
     */
    static final class ResultListener {
        ServerApiClient owner;
        JSONObject payload;
        CardConfig config;
        ScanResultCallback callback;
    }

    /**
     * Fields match postImageCreate and postLandmark: body, URL and callback.
     */
    static final class ResultTask {
        ServerApiClient owner;
        JSONObject body;
        String url;
        ScanResultCallback callback;
    }

    /**
     * Holds a request's callback, body and URL alongside the client.
     */
    static final class PendingAccessTokenResponse {
        ServerApiClient client;
        ScanResultCallback requestCallback;
        JSONObject requestBody;
        String requestUrl;
    }

    /**
     * Same fields as PendingAccessTokenResponse, as a separate type.
     */
    static final class PendingKbaResponse {
        ServerApiClient client;
        ScanResultCallback requestCallback;
        JSONObject requestBody;
        String requestUrl;
    }
}
