/*
 * Checks, requests and classifies a single runtime permission. askPermission starts the system
 * request; the activity's permission-result callback then passes the same requestCode to
 * receivedPermissionResult, which reports granted, denied or blocked through PermissionActions.
 */
package com.zalsatix.eventbrowser.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class RuntimePermissionsUtil {

    public interface PermissionActions {
        void permissionGranted(int requestCode);

        void permissionDenied(int requestCode);

        void permissionBlocked(int requestCode);
    }

    public static boolean shouldAskPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static void askPermission(Activity activity, String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

    /**
     * A refusal that may be asked again is "denied"; one with "don't ask again" is "blocked".
     */
    public static void receivedPermissionResult(Activity activity, int requestCode, String permission, PermissionActions actions) {
        // The current permission state is read again instead of the result arrays. The rationale
        // check is false after a "don't ask again" refusal, so that case falls to the blocked
        // branch.
        if (!shouldAskPermission(activity, permission))
            actions.permissionGranted(requestCode);
        else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
            actions.permissionDenied(requestCode);
        else
            actions.permissionBlocked(requestCode);
    }
}
