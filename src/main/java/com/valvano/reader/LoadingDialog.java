/*
 * Shows and hides one loading overlay shared by the whole SDK. When ValvanoSDK.SDKLoadingDialog is
 * set, show and dismiss both forward to it. Otherwise a built-in dialog holding the loading image
 * is created on first show and kept in a static field. dismiss clears that field, so the next show
 * builds a new dialog.
 */
package com.valvano.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.RelativeLayout;

// loading dialog showing the SDK's loading image, used when no custom SDK dialog is set
public final class LoadingDialog {
    /**
     * Null means no built-in dialog exists; a failure to show or dismiss also resets it, so the
     * next show starts fresh.
     */
    private static LoadingDialog instance;
    private Dialog dialog;

    private LoadingDialog(Context context) {
        try {
            dialog = new Dialog(context, R.style.Theme_Custom_Dialog);
            final float density = (context.getResources().getDisplayMetrics().density);

            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            RelativeLayout relativeContainer = new RelativeLayout(context);
            relativeContainer.setLayoutParams(relativeParams);
            relativeContainer.setBackgroundColor(Color.TRANSPARENT);

            // 150 dp rounded to pixels: density 2.0 gives 300.5, cast to 300 px; density 1.5 gives
            // 225 px.
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    (int) (150 * density + 0.5f),
                    (int) (150 * density + 0.5f));
            imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            ImageView img = new ImageView(context);
            img.setImageDrawable(context.getResources().getDrawable(ValvanoSDK.LoadingImage));
            img.setLayoutParams(imageParams);
            relativeContainer.addView(img);

            dialog.setContentView(relativeContainer);
            // Back or an outside touch closes the dialog without clearing instance; the next show
            // finds it not showing and shows the same dialog again.
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            instance = this;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void dismiss() {
        if (ValvanoSDK.SDKLoadingDialog != null) {
            try {
                ValvanoSDK.SDKLoadingDialog.dismissDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (instance != null) {
                    instance.dialog.dismiss();
                    instance = null;
                }
            } catch (Exception e) {
                instance = null;
            }
        }
    }

    public static void show(final Activity activity) {
        // Showing always runs on the UI thread, while dismiss does not post and runs on the
        // caller's thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ValvanoSDK.SDKLoadingDialog != null) {
                    try {
                        if (!activity.isFinishing()) {
                            ValvanoSDK.SDKLoadingDialog.showDialog(activity);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // If the constructor failed, dialog may be null; isShowing then throws, the
                    // catch clears instance, and the next show retries.
                    if (instance == null)
                        instance = new LoadingDialog(activity.getWindow().getContext());

                    try {
                        if (!instance.dialog.isShowing())
                            instance.dialog.show();
                    } catch (Exception ex) {
                        instance = null;
                    }
                }
            }
        });
    }
}
