/*
 * Shows a non-cancellable, untitled dialog that loops a video from the app's raw resources while a
 * separate audio clip plays, with the layout, view ids and media all looked up by name at runtime.
 * Tapping the proceed button stops and releases the audio player, dismisses the dialog and then
 * notifies the callback given to the three-argument constructor. The audio player is created in
 * onCreate and released only on that click.
 */
package dratetor;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.VideoView;

public class InstructionDialog extends Dialog implements View.OnClickListener {

    private InstructionDialogCallback mCallback;
    private MediaPlayer mHologramPlayer;

    public InstructionDialog(Context context) {
        super(context);
    }

    /**
     * Stores the callback that onClick notifies, and setCancelable(false) keeps the back key and
     * outside touches from closing the dialog, so the proceed button is the way out.
     */
    public InstructionDialog(Context context, int theme, InstructionDialogCallback callback) {
        super(context, theme);
        mCallback = callback;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the window feature can no
        // longer be changed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContext().getResources().getIdentifier("dialog_instruction", "layout", getContext().getPackageName()));

        View proceedButton = findViewById(getContext().getResources().getIdentifier("instruction_proceed_button", "id", getContext().getPackageName()));
        proceedButton.setOnClickListener(this);

        VideoView videoView = findViewById(getContext().getResources().getIdentifier("instruction_video", "id", getContext().getPackageName()));
        // Puts the video's surface above the dialog window so the video is drawn over the dialog's
        // other content.
        videoView.setZOrderOnTop(true);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set once the video is prepared, so it repeats until the dialog is
                // dismissed.
                mp.setLooping(true);
            }
        });
        videoView.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/raw/hologram_animation"));
        videoView.start();

        // MediaPlayer.create returns an already prepared player, so start can follow straight
        // away.
        mHologramPlayer = MediaPlayer.create(getContext(), getContext().getResources().getIdentifier("hologram_instruction", "raw", getContext().getPackageName()));
        mHologramPlayer.start();
    }

    @Override
    public void onClick(View v) {
        stopSound();

        // The dialog is dismissed before the callback runs, so the callback sees it already
        // closed.
        dismiss();
        mCallback.instructionDismissed();
    }

    private void stopSound() {
        try {
            // stop() throws IllegalStateException in some player states. It is caught so onClick
            // still dismisses the dialog and notifies the callback, and the player is released.
            if (mHologramPlayer != null) {
                mHologramPlayer.stop();
                mHologramPlayer.release();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            mHologramPlayer.release();
        }
    }
}
