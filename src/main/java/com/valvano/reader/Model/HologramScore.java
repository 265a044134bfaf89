/*
 * Receives a hologram check result parsed by Gson, with each field bound to a snake_case JSON key
 * through @SerializedName. Every field starts with a default (zero, false, empty string or an
 * empty array), so a key missing from the response leaves that default rather than null.
 */
package com.valvano.reader.Model;

import com.google.gson.annotations.SerializedName;

public class HologramScore {

    //region DISTANCE SCORES

    @SerializedName("distance_score_normalised")
    public double distanceScoreNormal = 0.0;

    @SerializedName("hologram_overall_status")
    public String hologramOverallStatus = "";

    @SerializedName("distance_score")
    public double distanceScore = 0.0;

    /**
     * Defaults to an empty 0-by-0 array, so frames.length reads 0 when the key is absent.
     */
    @SerializedName("frames")
    public double[][] frames = new double[0][0];

    //endregion

    //region LABEL SCORES

    @SerializedName("label_scores")
    public double[][] labelScores = new double[0][0];

    @SerializedName("label_overall_pass")
    public boolean labelOverallPass = false;

    @SerializedName("label_overall_score")
    public int labelOverallScore = 0;

    @SerializedName("label_overall_score_percentage")
    public double labelOverallPercent = 0;

    @SerializedName("label_full_ic_number_pass")
    public boolean labelLongICPass = false;

    @SerializedName("label_name_pass")
    public boolean labelNamePass = false;

    @SerializedName("label_ghost_pass")
    public boolean labelGhostPass = false;

    //endregion

    @SerializedName("hologram_score")
    public double hologramScore = 0.0;

    @SerializedName("message")
    public String hologramMessage = "";

    public HologramScore() {
    }
}
