// Stand-in for the TakePhoto library's PermissionManager: checks and requests the camera
// permission that taking a photo needs.
package com.jph.takephoto.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class PermissionManager {

    public enum TPermissionType {
        GRANTED, DENIED, WAIT, NOT_NEED, ONLY_CAMERA_DENIED, ONLY_STORAGE_DENIED
    }

    private static final int REQUEST_CODE = 0x7A10;

    private PermissionManager() {
    }

    /**
     * Taking a photo needs CAMERA; the other pick calls need no dangerous permission. A missing
     * permission is requested from the wrapped fragment or activity, and the answer is WAIT.
     */
    public static TPermissionType checkPermission(TContextWrap contextWrap, Method method) {
        // Only this exact name needs a permission here; the library also requests storage access
        // for every pick call and camera access for capture with crop.
        if (!"onPickFromCapture".equals(method.getName())) {
            return TPermissionType.NOT_NEED;
        }
        Activity activity = contextWrap.getActivity();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return TPermissionType.GRANTED;
        }
        String[] permissions = {Manifest.permission.CAMERA};
        Fragment fragment = contextWrap.getFragment();
        if (fragment != null) {
            fragment.requestPermissions(permissions, REQUEST_CODE);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
        }
        return TPermissionType.WAIT;
    }

    /** GRANTED or DENIED for this class's own request; NOT_NEED for any other request. */
    public static TPermissionType onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE) {
            return TPermissionType.NOT_NEED;
        }
        if (grantResults == null || grantResults.length == 0) {
            return TPermissionType.DENIED;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return TPermissionType.DENIED;
            }
        }
        return TPermissionType.GRANTED;
    }

    /** Runs the held call once granted; reports a denial to the listener. */
    public static void handlePermissionsResult(Activity activity, TPermissionType type, InvokeParam invokeParam,
                                               TakePhoto.TakeResultListener listener) {
        // The activity goes unused, so no tip appears; the library also shows each failure tip as
        // a toast.
        if (type == TPermissionType.GRANTED) {
            if (invokeParam == null) {
                return;
            }
            try {
                invokeParam.getMethod().invoke(invokeParam.getProxy(), invokeParam.getArgs());
            } catch (IllegalAccessException | InvocationTargetException e) {
                listener.takeFail(null, "无法继续操作: " + e);
            }
        } else if (type == TPermissionType.DENIED) {
            listener.takeFail(null, "没有相机权限");
        }
    }
}
