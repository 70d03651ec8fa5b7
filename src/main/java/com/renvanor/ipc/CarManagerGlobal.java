/*
 * Joins two binder connections and the device sensors into one callback target for CarManager. The
 * constructor starts DataBinderConnector and UvcBinderConnector. When each reports ready, it
 * creates SerialManager or UvcManager with an adapter that forwards events to the stored callback.
 * init stores that callback and registers accelerometer and gyroscope listeners, and release
 * undoes the managers, connections and sensor registration. The relays read the callback field
 * when each event arrives, so init is expected before events flow.
 */
package com.renvanor.ipc;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;

import com.renvanor.data.model.UserInfo;
import com.renvanor.data.serial.SerialManager;
import com.renvanor.utils.AppUtils;
import com.renvanor.uvc.UvcManager;

import java.util.List;

final class CarManagerGlobal {
    private SensorManager mSensorManager;
    private CarManager.Callback callback;

    public CarManagerGlobal() {
        // SerialManager is created only inside this ready callback, after the data connection is
        // up.
        DataBinderConnector.getInstance().init(() -> {
            System.out.println("_____car init data success!!!______");
            SerialManager.getInstance().create(new SerialManager.Callback() {
                @Override
                public void onInitSuccess() {
                    callback.onInitSuccess();
                }

                @Override
                public void onLocation(boolean ok, int type, Location loc) {
                    callback.onLocation(ok, type, loc);
                }

                @Override
                public void onCheatType(int type) {
                    callback.onCheatType(type);
                }

                @Override
                public void onCarInfo(int type, int v) {
                    callback.onCarInfo(type, v);
                }

                @Override
                public void onCellInfo(String iccid, int date, int csq, int card) {
                    callback.onCellInfo(iccid, date, csq, card);
                }

                // Raw coded callbacks from the serial side are dropped, since CarManager.Callback
                // has no matching method.
                @Override
                public void onCallback(int code, byte[] data) {
                }
            });
        });

        UvcBinderConnector.getInstance().init(() -> {
            System.out.println("_____car init uvc success!!!______");
            // Same pattern for UvcManager, but only encode results are forwarded; its
            // onInitSuccess is ignored, so the client's onInitSuccess reflects the serial side
            // alone.
            UvcManager.getInstance().create(new UvcManager.Callback() {
                @Override
                public void onInitSuccess() {
                }

                @Override
                public void onEncodeResult(byte[] data, int w, int h, long pts, int len) {
                    callback.onEncodeResult(data, w, h, pts, len);
                }
            });
        });
    }

    public void init(CarManager.Callback callback) {
        // Stored before registering sensors, so events delivered right after registration find it.
        this.callback = callback;

        mSensorManager = (SensorManager) AppUtils.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Walks every sensor but registers only the default accelerometer and gyroscope, at
        // SENSOR_DELAY_GAME; all other types are skipped.
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        for (Sensor sensor : sensors) {
            Sensor s = mSensorManager.getDefaultSensor(sensor.getType());
            if (s != null) {
                switch (sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER: // 加速度传感器
                    case Sensor.TYPE_GYROSCOPE: // 陀螺仪传感器
                        mSensorManager.registerListener(listener, s, SensorManager.SENSOR_DELAY_GAME);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Destroys each manager before releasing its connector, then stops sensor events and drops the
     * callback. mSensorManager is set in init, so init must have run before release.
     */
    public void release() {
        SerialManager.getInstance().destroy();
        DataBinderConnector.getInstance().release();

        UvcManager.getInstance().destroy();
        UvcBinderConnector.getInstance().release();

        mSensorManager.unregisterListener(listener);
        callback = null;
    }

    public UserInfo getUserInfo() {
        return SerialManager.getInstance().getUserInfo();
    }

    public String getImei() {
        // Null while the user info is not to be had: service not connected or the call failed.
        UserInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.imei;
    }

    public String getVin() {
        // Like getImei, this returns null whenever getUserInfo returns null.
        UserInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.vin;
    }

    public void train(boolean enable) {
        SerialManager.getInstance().train(enable);
    }

    public void lockDevice(boolean lock) {
        SerialManager.getInstance().lockDevice(lock);
    }

    public void startPreview(long pts, ExecCallback callback) {
        UvcManager.getInstance().startPreview(pts, callback);
    }

    public void stopPreview() {
        UvcManager.getInstance().stopPreview();
    }

    public void takePicture(ExecCallback callback) {
        UvcManager.getInstance().takePicture(callback);
    }

    public void startPreview2() {
        UvcManager.getInstance().startPreview2();
    }

    public void stopPreview2() {
        UvcManager.getInstance().stopPreview2();
    }

    public void startRecordVideo2(long pts, ExecCallback callback) {
        // The public name carries a 2, but the call forwards to UvcManager.startRecordVideo.
        UvcManager.getInstance().startRecordVideo(pts, callback);
    }

    public void stopRecordVideo2() {
        UvcManager.getInstance().stopRecordVideo();
    }

    /**
     * Forwards every sensor change unfiltered; accuracy changes are ignored.
     */
    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            callback.onSensorChanged(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };
}
