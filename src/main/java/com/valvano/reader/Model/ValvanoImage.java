/*
 * Request body for an image upload, serialised by Gson with the API key, file content as a string,
 * type number and onboarding ID under snake_case keys.
 */
package com.valvano.reader.Model;

import com.google.gson.annotations.SerializedName;

//Model Class for Image POST to server
public class ValvanoImage {
    public ValvanoImage(){}
    @SerializedName("api_key")
    public String APIKey = "";
    @SerializedName("file")
    public String fileString = "";
    @SerializedName("type")
    public int fileType = 0;
    @SerializedName("onboarding_id")
    public String onBoardingID = "";
}
