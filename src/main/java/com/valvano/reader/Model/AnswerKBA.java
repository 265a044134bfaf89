package com.valvano.reader.Model;

import com.google.gson.annotations.SerializedName;

//Model Class to store the answers compiled based into a list of answer to be sent to server
public class AnswerKBA {

    public AnswerKBA(){}

    @SerializedName("id")
    private String QuestionID = "";
    @SerializedName("answer")
    private String answer = "";

    public String getAnswer() {
        return answer;
    }

    public String getQuestionID() {
        return QuestionID;
    }

    /**
     * Stores "YES" or "NO" for the boolean; the answer stays an empty string if this is never
     * called.
     */
    public void setAnswer(boolean answer) {
        this.answer = answer ? "YES":"NO";
    }

    public void setQuestionID(String questionID) {
        this.QuestionID = questionID;
    }
}
