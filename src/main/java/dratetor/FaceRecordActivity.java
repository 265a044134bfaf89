/*
 * Full-screen face recording screen built on XFaceRecordActivity. onCreate inflates a layout found
 * by name, wires its capture button and hands the view to setupCustomScanner. A tap on the button
 * starts video recording. The recording, processing and completion hooks change the instruction
 * text, while the blink, smile and pre-blink hooks do nothing.
 */
package dratetor;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.valvano.reader.Activity.XFaceRecordActivity;

public class FaceRecordActivity extends XFaceRecordActivity implements View.OnClickListener {

    // debugging tag
    private final static String TAG = "FaceActivity";

    private TextView faceInstructionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so these calls run ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Layout and view ids are looked up by name at runtime; getIdentifier gives 0 for a
        // missing name, and findViewById then returns null.
        View view = inflater.inflate(getResources().getIdentifier("activity_face_record", "layout", getPackageName()), null);

        faceInstructionText = view.findViewById(getResources().getIdentifier("face_record_instruction_text", "id", getPackageName()));
        View captureBtn = view.findViewById(getResources().getIdentifier("face_record_start_capture", "id", getPackageName()));
        captureBtn.setOnClickListener(this);

        setupCustomScanner(view);
    }

    @Override
    public void onClick(View v) {
        // The id is resolved by name again on each click to match the capture button.
        if (v.getId() == getResources().getIdentifier("face_record_start_capture", "id", getPackageName())) {
            startVideoRecord();
        }
    }

    @Override
    protected void preBlinkDetection() {

    }

    @Override
    protected void blinkDetected() {

    }

    @Override
    protected void smileDetected() {

    }

    @Override
    protected void startRecording() {
        // setText with an int treats it as a string resource id.
        faceInstructionText.setText(getResources().getIdentifier("recording", "string", getPackageName()));
    }

    @Override
    protected void processingRecording() {
        faceInstructionText.setText(getResources().getIdentifier("process_record", "string", getPackageName()));
    }

    @Override
    protected void completingProcess() {
        faceInstructionText.setText(getResources().getIdentifier("complete_process_record", "string", getPackageName()));
    }
}
