/*
 * Requests runtime permissions and reports the outcome through a callback. requestMultiPermission
 * checks every permission and calls back at once when none is missing. Otherwise it stores the
 * callback under its request code and asks only for the missing permissions. The Activity must
 * forward onRequestPermissionsResult here; that method removes the stored callback and reports
 * either success or the list of denied permissions.
 */
package com.meltano.c2.mobile.base.permissionHelper;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 权限管理: 已全部授权时直接回调成功, 否则向用户申请缺少的权限, 用户的选择由
 * Activity 的 onRequestPermissionsResult 转交到这里再回调
 */
public class C2PermissionManager {

    /**
     * Pending callbacks, keyed by request code. If the same code is requested again before the
     * answer arrives, the new callback overwrites the earlier one.
     */
    private static final Map<Integer, C2PermissionCallback> callbacks = new HashMap<>();

    public interface C2PermissionCallback {
        void requestSuccess();

        void requestError(String[] deniedPermissions);
    }

    public static void requestMultiPermission(Activity activity, String[] permissions, int requestCode, C2PermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.requestSuccess();
            return;
        }
        callbacks.put(requestCode, callback);
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        C2PermissionCallback callback = callbacks.remove(requestCode);
        if (callback == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        // A permission with no matching grant entry counts as denied. For example, two permissions
        // with a grantResults array of length 1 makes the second permission denied.
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }
        }
        // 请求被中断时 permissions 与 grantResults 均为空, 视为拒绝
        if (denied.isEmpty() && grantResults.length > 0) {
            callback.requestSuccess();
        } else {
            callback.requestError(denied.toArray(new String[0]));
        }
    }
}
