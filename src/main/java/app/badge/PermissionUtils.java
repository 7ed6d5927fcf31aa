/*
 * Finds which permissions of a list are missing, asks the system for them, and reads the result;
 * the request code given to requestPermissions comes back with the grant results that isAllGranted
 * checks.
 */
package app.badge;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests.
 */
public class PermissionUtils {

    /** The permissions of the given list that are not granted yet. */
    public static List<String> getDeniedPermissions(Activity activity, String[] permissions) {
        // Keeps the input order; empty when every permission is already granted.
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /** True when every result is PERMISSION_GRANTED. */
    public static boolean isAllGranted(int[] grantResults) {
        // An empty array returns true, since no result in it is denied.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
