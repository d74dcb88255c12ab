/*
 * Checks and requests Android runtime permissions in fixed groups: storage, camera, location (fine
 * and coarse) and phone state. The has methods only query. The request methods ask only for the
 * permissions still missing and return true when none are missing, in which case no
 * onRequestPermissionsResult callback follows. The verify helpers then read the grant results from
 * that callback. One shared instance is created lazily.
 */
package com.jalsaza.universitystrategy.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：检查是否已授权，未授权时发起申请（结果回到 onRequestPermissionsResult）
 */
public class PermissionManager {
    private static PermissionManager instance;

    /**
     * Suggested request codes for callers; the request methods accept any code and pass it through
     * to the result callback.
     */
    public final int storageRequestCode = 101;
    public final int cameraRequestCode = 102;

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    private static final String[] PHONE = {Manifest.permission.READ_PHONE_STATE};

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
        }
        return instance;
    }

    public boolean hasStoragePermission(Context context) {
        return hasAll(context, STORAGE);
    }

    public boolean hasCameraPermission(Context context) {
        return hasAll(context, CAMERA);
    }

    public boolean hasLocationPermission(Context context) {
        return hasAll(context, LOCATION);
    }

    public boolean hasPhonePermission(Context context) {
        return hasAll(context, PHONE);
    }

    /**
     * 已有权限时返回true；否则发起申请并返回false
     */
    public boolean requestStoragePermission(Activity activity, int requestCode) {
        return request(activity, requestCode, STORAGE);
    }

    public boolean requestCameraPermission(Activity activity, int requestCode) {
        return request(activity, requestCode, CAMERA);
    }

    public boolean requestLocationPermission(Activity activity, int requestCode) {
        return request(activity, requestCode, LOCATION);
    }

    public boolean checkPhonePermission(Activity activity, int requestCode) {
        return request(activity, requestCode, PHONE);
    }

    public boolean requestStorageAndCameraPermissions(Activity activity, int requestCode) {
        // The combined list is built from the single-permission arrays, so a change to STORAGE or
        // CAMERA carries over here.
        return request(activity, requestCode, STORAGE[0], CAMERA[0]);
    }

    public boolean requestStorageAndLocationPermissions(Activity activity, int requestCode) {
        return request(activity, requestCode, STORAGE[0], LOCATION[0], LOCATION[1]);
    }

    /**
     * 申请结果中至少有一项已授权
     */
    public boolean hasAnyGranted(int[] grantResults) {
        // An empty result array, as after an interrupted request, falls through and returns false.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * 申请结果全部已授权
     */
    public boolean verifyPermissions(int[] grantResults) {
        // Empty results count as not granted, so a cancelled request is not reported as success.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only when every listed permission is granted; a single denial returns false.
     */
    private boolean hasAll(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean request(Activity activity, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only permissions not yet granted are asked for. For example, with storage granted
            // and camera denied, requestStorageAndCameraPermissions asks for camera alone.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // With nothing missing there is no dialog and no result callback, so callers must act on
        // the true return directly.
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }
}
