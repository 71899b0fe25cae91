// Stand-in for the EasyFloat library (com.lzf.easyfloat), which no registry serves: the system's
// overlay permission.
package com.lzf.easyfloat.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lzf.easyfloat.interfaces.OnPermissionResult;
import com.lzf.easyfloat.utils.AppLifecycle;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean checkPermission(Context context) {
        return Settings.canDrawOverlays(context);
    }

    /**
     * Answers at once when granted. Otherwise opens the system's overlay-permission screen for this
     * package and answers with the permission as it stands when an activity of the app resumes.
     */
    public static void requestPermission(Activity activity, OnPermissionResult result) {
        if (checkPermission(activity)) {
            result.permissionResult(true);
            return;
        }
        AppLifecycle.of(activity).onNextResume = () -> result.permissionResult(checkPermission(activity));
        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName())));
    }
}
