/*
 * Tapping the permission rationale's action asks again, through ActivityCompat, for the stored
 * permissions on the stored activity, with request code 2 so that activity's result handler picks
 * it up.
 */
package com.valvano.reader.Activity;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

final class PermissionRationaleClickListener implements View.OnClickListener {
    final Activity activity;
    final String[] permissions;

    PermissionRationaleClickListener(Activity activity, String[] permissions) {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public void onClick(View v) {
        ActivityCompat.requestPermissions(this.activity, permissions, 2);
    }
}
