package cn.priderex.authsdk.util;

import android.hardware.Camera;

/**
 * 相机工具
 */
public class CameraUtil {

    /**
     * 相机能否打开（无相机、无权限或被占用时为 false）
     */
    public static boolean cameraCanUse() {
        try {
            Camera camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.release();
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
