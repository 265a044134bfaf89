package com.valvano.example;

import android.app.Activity;

import com.valvano.reader.Callback.ValvanoSDKCallback;
import com.valvano.reader.ValvanoSDK;

import org.json.JSONObject;

/**
 * The app's part of the example: one screen that runs a ValvanoSDK job and prints every callback with its
 * arguments. The job's name and input come from {@link ExampleStart}.
 */
public class ExampleActivity extends Activity implements ValvanoSDKCallback {

    /** Set by the callback that ends the job. */
    public volatile boolean done;

    /** Runs one job against the backend at {@code url}. */
    public void run(String job, JSONObject input, String url) {
        switch (job) {
            case "initSDK":
                ValvanoSDK.initSDK(input.optString("apiKey", "example-key"), url, this,
                        input.optBoolean("faceMatch", true), this);
                break;
            default:
                print("unknown job " + job);
                done = true;
        }
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    @Override
    public void InitSDKStatus(boolean isSuccess, String errorMessage) {
        print("InitSDKStatus(" + isSuccess + ", " + errorMessage + ")");
        done = true;
    }
}
