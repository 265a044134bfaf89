package com.valvano.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvano.reader.Dialog.XCustomDialog;

/**
 * A Alert Dialog with Loading View where the User cannot
 * interact with until an action completes.
 */

public final class UploadingDialog {

    // Dialog shown
    private Dialog dialog;
    // Private instance shared through application
    private static UploadingDialog sharedInstance;

    /**
     * Shows a default Loading View
     *
     * @param activity Reference to current activity
     */
    public static void show(final Activity activity) {
        // Posts to the UI thread, so show can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A custom SDK loading dialog takes over when it is set; the built-in dialog is then
                // never built.
                if (ValvanoSDK.SDKLoadingDialog != null) {
                    try {
                        if (!activity.isFinishing())
                            ValvanoSDK.SDKLoadingDialog.showDialog(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // Unlike SearchingDialog, the instance is held strongly, keeping the dialog and its
                // context alive until dismiss clears it. A dialog built for another activity keeps
                // that activity's window, so it is dropped.
                if (sharedInstance != null && sharedInstance.dialog.getOwnerActivity() != activity)
                    dismiss();
                // The constructor stores itself in sharedInstance once the whole layout is built.
                if (sharedInstance == null)
                    new UploadingDialog(activity);
                else
                    sharedInstance.dialog.dismiss();

                // An existing dialog is dismissed before being shown again for the same activity.
                try {
                    sharedInstance.dialog.setOwnerActivity(activity);

                    // Finishing activities are skipped because the dialog cannot attach to
                    // their window.
                    if (!activity.isFinishing())
                        sharedInstance.dialog.show();
                }catch (Exception ignored) {
                    // Dropping the instance on any failure makes the next show rebuild the dialog.
                    sharedInstance = null;
                }
            }
        });
    }

    /**
     * Dismisses Loading View if visible
     */
    public static void dismiss() {
        try {

            XCustomDialog customLoadingView = ValvanoSDK.SDKLoadingDialog;
            if (customLoadingView == null) {
                if (sharedInstance == null)
                    return;
                // Dismissal is skipped when the owner is gone or finishing, but the instance is
                // cleared in both cases, so the next show builds a new dialog.
                Activity dialogActivity = sharedInstance.dialog.getOwnerActivity();
                if (dialogActivity != null && !dialogActivity.isFinishing()) {
                    sharedInstance.dialog.dismiss();
                }
                sharedInstance = null;
            }
            else {
                try {
                    // Errors from the custom dialog are printed and swallowed.
                    customLoadingView.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException ignored) {
            // A null reached anywhere above also ends with the instance cleared.
            sharedInstance = null;
        }
    }

    /**
     * Constructor builds the uploading Loading View layout.
     *
     * @param context Context of current activity
     */
    private UploadingDialog(Context context) {
        try {
            dialog = new Dialog(context, R.style.Theme_Custom_Dialog);
            // Reference Display Resolution
            float scale = context.getResources().getDisplayMetrics().density;
            // Define Dialog Layout Parameters
            RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            );
            // Set Dialog Layout to Center of Screen
            p1.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Instantiate RelativeLayout as Container
            RelativeLayout baseLayout = new RelativeLayout(context);
            baseLayout.setLayoutParams(p1);
            baseLayout.setBackgroundColor(Color.TRANSPARENT);
            // Define Margin Size
            int padding = (int) (15 * scale + 0.5f);
            // Create LinearLayout LayoutParams
            RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Create LayoutParams for Positioning and Margins
            p2.addRule(RelativeLayout.CENTER_IN_PARENT);
            // A 15 dp margin rounded to the nearest pixel: at density 3.0 that is (int)(45 + 0.5)
            // = 45 px.
            p2.setMargins(padding, padding, padding, padding);
            // Create LinearLayout from LayoutParams
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(p2);
            linearLayout.setBackgroundColor(Color.TRANSPARENT);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            baseLayout.addView(linearLayout);
            // Define ImageView LayoutParams
            LinearLayout.LayoutParams i1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, (int) (120 * scale + 0.5f)
            );
            // Set ImageView LayoutParams Properties
            i1.gravity = Gravity.CENTER;
            // The negative 20 dp bottom margin makes the animated icon overlap the lower part of
            // the 120 dp loading image.
            i1.bottomMargin = -(int) (20 * scale + 0.5f);
            // Define Loading ImageView
            ImageView icon = new ImageView(context);
            // Set Icon Drawable
            icon.setImageDrawable(context.getResources().getDrawable(ValvanoSDK.LoadingImage));
            icon.setLayoutParams(i1);
            linearLayout.addView(icon);
            // Define Animation Drawable
            AnimationDrawable uploadAnimation = new AnimationDrawable();
            // Each frame lasts 500 ms, so one full cycle takes one second.
            uploadAnimation.addFrame(context.getResources().getDrawable(R.drawable.icon_upload), 500);
            uploadAnimation.addFrame(context.getResources().getDrawable(R.drawable.icon_upload_01), 500);
            // Loops continuously instead of stopping on the last frame.
            uploadAnimation.setOneShot(false);
            // Define ImageView LayoutParams
            LinearLayout.LayoutParams i2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Set ImageView LayoutParams Properties
            i2.gravity = Gravity.CENTER;
            // Leaves a 10 dp gap between the animation and the caption.
            i2.bottomMargin = (int) (10 * scale + 0.5f);
            // Define Icon ImageView using Animation Drawable
            ImageView uploadIcon = new ImageView(context);
            uploadIcon.setImageDrawable(uploadAnimation);
            uploadIcon.setLayoutParams(i2);
            uploadIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            uploadAnimation.start();
            linearLayout.addView(uploadIcon);
            // Define TextView LayoutParams
            LinearLayout.LayoutParams t1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Set TextView LayoutParams Properties
            t1.gravity = Gravity.CENTER;
            // Define TextView Header and set font parameter
            TextView caption = new TextView(context);
            caption.setLayoutParams(t1);
            caption.setText("Uploading Images");
            caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            caption.setTextColor(Color.WHITE);
            caption.setGravity(Gravity.CENTER);
            caption.setTypeface(caption.getTypeface(), Typeface.BOLD);
            linearLayout.addView(caption);
            // Attach DialogBaseLayout as Content View
            dialog.setContentView(baseLayout);
            // Ensures that dialog doesn't disappear when there is a touch
            dialog.setCancelable(false);
            // Back presses and outside touches are ignored; only dismiss closes it.
            dialog.setCanceledOnTouchOutside(false);
            // Set last, so only a fully built dialog becomes the shared instance.
            sharedInstance = this;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
