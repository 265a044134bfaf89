package com.valvano.reader.Dialog;

import android.app.Activity;

/**
 * A loading dialog an app supplies through ValvanoSDK.SDKLoadingDialog; the SDK's loading,
 * uploading and searching dialogs show and dismiss it in place of their own.
 */
public abstract class XCustomDialog {
    public abstract void showDialog(Activity activity);

    public abstract void dismissDialog();
}
