/*
 * Holds shared broadcast action strings and camera error codes in nested holder classes; the
 * private constructor throws, so the outer class cannot be instantiated even by reflection.
 */
package com.renvanor.ipc;

public class Constant {
    private Constant() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Action strings, each prefixed with the package namespace it belongs to.
     */
    public static final class broadcast {
        public static final String REBOOT_SYS = "com.renvanor.data.broadcasts.REBOOT_SYS";
        public static final String GPS_STATUS = "com.renvanor.data.broadcasts.GPS_STATUS";
        public static final String UVC_STATE = "com.renvanor.uvc.broadcast.UVC_STATE";
    }

    public static final class CameraError {
        /** 摄像头热插拔事件 */
        public static final int CAM_ERR_CODE_REMOVE = 0;
        /** 无效设备 */
        public static final int CAM_ERR_CODE_ILLEGAL_DEV = 1;
        /** 相机已占用，拍照无响应 */
        public static final int CAM_ERR_CODE_TAKE_NONE = 2;
    }
}
