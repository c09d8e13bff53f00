// Stand-in for the media picker's PermissionRequester (com.doris.media.picker, not served by a
// registry): the callback follows the app's current permission state (granted -> onGranted,
// otherwise onDenied after a toast with the reason; the missing ones are then asked of the system
// so that a later request can succeed).
package com.doris.media.picker.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class PermissionRequester {
    private static final int REQUEST_CODE = 0x5045;

    private PermissionRequester() {
    }

    public interface PermissionCallback {
        void onGranted();

        default void onDenied() {
        }
    }

    public static void request(Activity activity, String description, PermissionCallback callback, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted();
            return;
        }
        Toast.makeText(activity, "需要权限：" + description, Toast.LENGTH_SHORT).show();
        callback.onDenied();
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }
}
