package com.valvano.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvano.reader.Dialog.XCustomDialog;

import java.lang.ref.WeakReference;

/**
 * A Alert Dialog with Loading View where the User cannot
 * interact with until an action completes.
 */

public final class SearchingDialog {

    /**
     * Built once and reused by show; a new one is only built after the shared reference has been
     * reset to null.
     */
    private Dialog dialog;
    private ProgressBar progressBar;
    /**
     * Held weakly, so the dialog and its context can be collected once nothing else references
     * this object; the static methods rebuild it after the field is reset. While the dialog is
     * shown, its content view holds this object, so dismiss can still reach it.
     */
    private static WeakReference<SearchingDialog> sharedInstance;

    /**
     * Shows a default Loading View
     *
     * @param activity Reference to current activity
     */
    public static void show(final Activity activity) {
        // Dialog calls must run on the UI thread, so show can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the SDK has a custom loading dialog, it replaces this view entirely and the
                // built-in dialog is never built.
                if (ValvanoSDK.SDKLoadingDialog != null) {
                    try {
                        // Showing a dialog for a finishing activity cannot attach to its window, so it
                        // is skipped.
                        if (!activity.isFinishing())
                            ValvanoSDK.SDKLoadingDialog.showDialog(activity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                // A dialog built for another activity keeps that activity's window, so it is dropped;
                // a collected instance is built again.
                SearchingDialog shown = sharedInstance == null ? null : sharedInstance.get();
                if (shown != null && shown.dialog.getOwnerActivity() != activity)
                    dismiss();
                // The constructor stores itself in sharedInstance once the whole layout is built.
                if (sharedInstance == null || shown == null)
                    new SearchingDialog(activity);
                else {
                    // Dismissing first lets the existing dialog be shown again for the same activity.
                    shown.dialog.dismiss();
                }

                try {
                    sharedInstance.get().dialog.setOwnerActivity(activity);
                    if (!activity.isFinishing()) {
                        sharedInstance.get().dialog.show();
                    }
                }catch (Exception ignored){
                    // Clearing the reference on any failure makes the next show build a fresh dialog.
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
                if (sharedInstance != null) {
                    // Dismissal is skipped when the owner activity is gone or finishing, but the
                    // reference is cleared in both cases.
                    Activity dialogActivity = sharedInstance.get().dialog.getOwnerActivity();
                    if (dialogActivity != null && !dialogActivity.isFinishing())
                        sharedInstance.get().dialog.dismiss();
                    sharedInstance = null;
                }
            }
            else {
                try {
                    customLoadingView.dismissDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        catch (NullPointerException ignored) {
            // A null reached anywhere above also ends with the instance dropped, so the next show
            // rebuilds it.
            sharedInstance = null;
        }
    }

    /**
     * Set Progress bar progress
     *
     * @param value Progress value for ProgressBar
     */
    public static void setProgress(int value) {
        // Silent no-op when no dialog has been shown or the referenced object was collected.
        if (sharedInstance == null)
            return;
        if (sharedInstance.get() == null)
            return;

        try {
            // The bar's max is 100, so values are on a 0 to 100 scale.
            sharedInstance.get().progressBar.setProgress(value);
        }catch (Exception ignored){
            sharedInstance = null;
        }

    }

    /**
     * Builds the layout in code: a rotating search icon over a ring image, a rounded progress bar
     * and a caption, inside a transparent full-screen container. Exceptions are only printed, and
     * sharedInstance is then left as it was.
     */
    private SearchingDialog(Context context) {
        try {
            // Create Dialog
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
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Create LayoutParams for Positioning and Margins
            p2.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Converts dp to the nearest pixel: 15 dp at density 2.625 gives (int)(39.375 + 0.5) =
            // 39 px on every side.
            p2.setMargins(padding, padding, padding, padding);

            // Create LinearLayout from LayoutParams
            LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setLayoutParams(p2);
            linearLayout.setBackgroundColor(Color.TRANSPARENT);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            baseLayout.addView(linearLayout);

            // Generate View LayoutParams
            RelativeLayout.LayoutParams f1 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, (int) (150 * scale + 0.5f)
            );
            // Set View LayoutParams Properties
            f1.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The negative 20 dp margin pulls the progress bar up so it overlaps the bottom of the
            // 150 dp icon area.
            f1.bottomMargin = -(int) (20 * scale + 0.5f);
            RelativeLayout circleLayout = new RelativeLayout(context);
            circleLayout.setLayoutParams(f1);
            circleLayout.setBackgroundColor(Color.TRANSPARENT);
            linearLayout.addView(circleLayout);

            // Generate View LayoutParams
            RelativeLayout.LayoutParams f2 = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, (int) (120 * scale + 0.5f)
            );
            // Set View LayoutParams Properties
            f2.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Define Outer Circle ImageView
            ImageView outerCircle = new ImageView(context);
            outerCircle.setLayoutParams(f2);
            outerCircle.setImageDrawable(context.getResources().getDrawable(R.drawable.id_blue));
            circleLayout.addView(outerCircle);

            // Load Circling Animation
            Animation circlingAnimation = AnimationUtils.loadAnimation(context, R.anim.animation_circling);
            // The listener restarts the animation each time it ends, so it keeps running while the
            // dialog is up.
            circlingAnimation.setAnimationListener(new AnimationRepeater());

            // Define View LayoutParams
            int imageDimension = (int) (50 * scale + 0.5f);
            RelativeLayout.LayoutParams f3 = new RelativeLayout.LayoutParams(imageDimension, imageDimension);
            // The 50 dp inner icon sits at the top edge of the 150 dp area, while the 120 dp ring
            // stays centred.
            f3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            f3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Define Inner Circle ImageView, set Draw and run animation on it
            ImageView innerCircle = new ImageView(context);
            innerCircle.setLayoutParams(f3);
            innerCircle.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_searching));
            innerCircle.startAnimation(circlingAnimation);
            circleLayout.addView(innerCircle);

            /** Generate Nested Progress Bar Layout drawable **/
            float[] outerRadii = new float[8];
            // 5 dp rounded corner radius
            float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
            // RoundRectShape takes eight radii, an x and y pair for each of the four corners; all
            // get 5 dp.
            for (int i = 0; i < 8; i++)
            {
                outerRadii[i] = px;
            }
            // Generate rounded ShapeDrawable for progress
            ShapeDrawable progressDrawable = new ShapeDrawable(new RoundRectShape(outerRadii, null, null));
            progressDrawable.getPaint().setColor(context.getResources().getColor(R.color.valvano_loading_color));
            // Clipping from the start edge makes the filled part grow from the start side as
            // progress rises.
            ClipDrawable clipDrawable = new ClipDrawable(progressDrawable, Gravity.START, ClipDrawable.HORIZONTAL);

            /** Define Progress Bar Layout Parameters and instantiate it **/
            LinearLayout.LayoutParams p3 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (30 * scale + 0.5f)
            );
            p3.gravity = Gravity.CENTER;
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setLayoutParams(p3);
            progressBar.setProgressDrawable(clipDrawable);
            progressBar.setBackground(context.getResources().getDrawable(android.R.drawable.progress_horizontal));
            progressBar.setProgress(0);
            progressBar.setMax(100);
            linearLayout.addView(progressBar);

            /** Define Textview Layout Parameters and instantiate it **/
            LinearLayout.LayoutParams p4 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
            );
            p4.gravity = Gravity.CENTER;
            TextView caption = new TextView(context);
            caption.setLayoutParams(p4);
            caption.setText("Checking ID's landmark");
            caption.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            caption.setTextColor(Color.WHITE);
            caption.setGravity(Gravity.CENTER);
            caption.setTypeface(caption.getTypeface(), Typeface.BOLD);
            linearLayout.addView(caption);

            // Attach Base Layout to Dialog Content View
            dialog.setContentView(baseLayout);
            baseLayout.setTag(this);
            // Ensures that dialog doesn't disappear when there is a touch
            dialog.setCancelable(false);
            // Neither the back button nor an outside touch closes it; only dismiss does.
            dialog.setCanceledOnTouchOutside(false);
            // Stored only after the whole layout is built, so a failed build does not become the
            // shared instance.
            sharedInstance = new WeakReference<>(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
