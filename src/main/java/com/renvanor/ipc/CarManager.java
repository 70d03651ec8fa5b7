/*
 * Process-wide facade over CarManagerGlobal. getInstance lazily builds one instance under a class
 * lock, and each public method forwards unchanged to the CarManagerGlobal it owns. Building the
 * instance starts both service connections. init then hands over the caller's Callback and
 * registers for sensor events. release tears everything down and drops the singleton, so the next
 * getInstance builds a fresh one.
 */
package com.renvanor.ipc;

import android.hardware.SensorEvent;
import android.location.Location;

public final class CarManager {
    private static CarManager sInstance;
    private CarManagerGlobal mGlobal;

    public static CarManager getInstance() {
        // The check and the creation both run under the class lock, so concurrent first calls
        // share one instance.
        synchronized (CarManager.class) {
            if (sInstance == null) {
                sInstance = new CarManager();
            }
            return sInstance;
        }
    }

    private CarManager() {
        mGlobal = new CarManagerGlobal();
    }

    /**
     * Receives events that CarManagerGlobal relays from SerialManager, UvcManager and the sensor
     * framework.
     */
    public interface Callback {
        void onInitSuccess();

        void onLocation(boolean ok, int type, Location loc);

        void onCheatType(int type);

        void onCarInfo(int type, int v);

        void onCellInfo(String iccid, int date, int csq, int card);

        void onEncodeResult(byte[] data, int w, int h, long pts, int len);

        void onEncodeData(byte[] data, int size, int type, long pts, int interval);

        void onSensorChanged(SensorEvent event);
    }

    public void init(Callback callback) {
        mGlobal.init(callback);
    }

    /**
     * The global is released before sInstance is cleared; a later getInstance constructs a new
     * CarManagerGlobal and connects again.
     */
    public void release() {
        mGlobal.release();
        sInstance = null;
    }

    public String getImei() {
        return mGlobal.getImei();
    }

    public String getVin() {
        return mGlobal.getVin();
    }

    public void train(boolean enable) {
        mGlobal.train(enable);
    }

    public void lockDevice(boolean lock) {
        mGlobal.lockDevice(lock);
    }

    public void startPreview(long pts, ExecCallback callback) {
        mGlobal.startPreview(pts, callback);
    }

    public void stopPreview() {
        mGlobal.stopPreview();
    }

    public void takePicture(ExecCallback callback) {
        mGlobal.takePicture(callback);
    }

    public void startPreview2() {
        mGlobal.startPreview2();
    }

    public void stopPreview2() {
        mGlobal.stopPreview2();
    }

    public void startRecordVideo2(long pts, ExecCallback callback) {
        mGlobal.startRecordVideo2(pts, callback);
    }

    public void stopRecordVideo2() {
        mGlobal.stopRecordVideo2();
    }

}
