/*
 * Builds a transparent, non-cancellable dialog in code, holding a centred white box with a
 * spinning icon and a loading text, and shows it over an activity. Each showDialog call first
 * dismisses a visible instance, then builds a fresh dialog and shows it only if the activity is
 * not finishing. dismissDialog dismisses the dialog and clears the reference. mLoadingDialog is
 * the one piece of state the three methods share, and the drawable and string resources are found
 * by name.
 */
package dratetor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvano.reader.Dialog.XCustomDialog;

public class LoadingScreen extends XCustomDialog {

    private Dialog mLoadingDialog;

    private Dialog createDialog(Context context) {
        mLoadingDialog = new Dialog(context);
        mLoadingDialog.setCancelable(false);
        if (mLoadingDialog.getWindow() != null) {
            mLoadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // Density converts dp to pixels, and the added 0.5f rounds to nearest: 75dp at density 1.5
        // gives 112.5 + 0.5 = 113 px.
        float density = context.getResources().getDisplayMetrics().density;

        RelativeLayout.LayoutParams fullScreenParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout fullScreenLayout = new RelativeLayout(context);
        fullScreenLayout.setLayoutParams(fullScreenParams);
        fullScreenLayout.setBackgroundColor(Color.TRANSPARENT);

        // The box wraps its content in width, is fixed at 75dp high and sits in the centre of the
        // full-screen layout.
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (75 * density + 0.5f));
        boxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout boxLayout = new LinearLayout(context);
        boxLayout.setLayoutParams(boxParams);
        boxLayout.setOrientation(LinearLayout.HORIZONTAL);
        boxLayout.setGravity(Gravity.CENTER);
        boxLayout.setBackgroundColor(Color.TRANSPARENT);
        // Uses the full "@drawable/name" form with a null type, so getIdentifier reads the type
        // from the name.
        int id = context.getResources().getIdentifier("@drawable/loading_screen_box_white", null, context.getPackageName());
        boxLayout.setBackground(context.getResources().getDrawable(id));
        fullScreenLayout.addView(boxLayout);

        // 25dp serves as both the icon's width and height and the outer side margin: at density 3
        // it becomes 75 px.
        int padding = (int) (25 * density + 0.5f);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(padding, padding);
        iconParams.leftMargin = padding;
        // A 10dp gap separates the icon from the text.
        iconParams.rightMargin = (int) (10 * density + 0.5f);
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        ImageView loadingIcon = new ImageView(context);
        loadingIcon.setLayoutParams(iconParams);
        loadingIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        loadingIcon.setBackgroundColor(Color.TRANSPARENT);
        id = context.getResources().getIdentifier("@drawable/loading_icon", null, context.getPackageName());
        loadingIcon.setImageDrawable(context.getResources().getDrawable(id));
        boxLayout.addView(loadingIcon);

        // Pivots at half the icon's own width and height, so it spins about its centre, one full
        // turn per 500 ms, restarting forever.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        loadingIcon.startAnimation(rotateAnimation);

        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The text's right margin matches the icon's left margin, keeping the box's inner spacing
        // symmetric.
        textParams.rightMargin = padding;
        iconParams.gravity = Gravity.CENTER_VERTICAL;
        TextView loadingText = new TextView(context);
        loadingText.setLayoutParams(textParams);
        loadingText.setBackgroundColor(Color.TRANSPARENT);
        int stringId = context.getResources().getIdentifier("loading_text", "string", context.getPackageName());
        loadingText.setText(stringId);
        loadingText.setTextColor(Color.BLACK);
        // Size in sp, so the text follows the user's font-size setting.
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        boxLayout.addView(loadingText);

        mLoadingDialog.setContentView(fullScreenLayout);

        return mLoadingDialog;
    }

    @Override
    public void showDialog(Activity activity) {
        try {
            // Closes any dialog still showing so that two loading dialogs never stack.
            if ((mLoadingDialog != null) && (mLoadingDialog.isShowing()))
                this.dismissDialog();
            mLoadingDialog = createDialog(activity);
            // Showing a dialog on an activity that is finishing can fail, so then the new dialog
            // is built but not shown.
            if (!activity.isFinishing())
                this.mLoadingDialog.show();
        }
        catch (Exception e) {
            e.printStackTrace();
            // After a failure, the dialog is dismissed and the reference cleared so the next
            // showDialog starts fresh.
            mLoadingDialog.dismiss();
            mLoadingDialog = null;
        }
    }

    @Override
    public void dismissDialog() {
        try {
            if (mLoadingDialog != null) {
                mLoadingDialog.dismiss();
                // Clearing the reference makes the next showDialog skip its dismiss step.
                mLoadingDialog = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // The reference is cleared even when dismiss throws, so a broken dialog is not reused.
            mLoadingDialog = null;
        }
    }
}
