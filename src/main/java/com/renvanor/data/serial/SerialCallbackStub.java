/*
 * Receives serial service callbacks and moves them to the main handler. Each incoming call packs
 * its arguments into a small holder and posts it as a Message, with arg1 set to a CALLBACK_ code.
 * handleCallback later casts the holder by that code and calls the registered
 * SerialManager.Callback. The callback field is read when the event is dispatched, not when it is
 * posted.
 */
package com.renvanor.data.serial;

import android.location.Location;
import android.os.Message;
import android.os.RemoteException;

import com.renvanor.ipc.DataBinderConnector;
import com.renvanor.utils.helper.BaseBinderConnector;

final class SerialCallbackStub extends ISerialCallback.Stub implements BaseBinderConnector.OnInitListener {

    /**
     * Codes carried in Message.arg1. Each must match the holder type that handleCallback casts to
     * for it, or the cast fails.
     */
    static final int CALLBACK_onCallback = 0;
    static final int CALLBACK_onCellInfo = 1;
    static final int CALLBACK_onCarInfo = 2;
    static final int CALLBACK_onCheatType = 3;
    static final int CALLBACK_onLocation = 4;

    private SerialManager.Callback callback;

    public boolean setCallback(SerialManager.Callback callback) {
        this.callback = callback;
        return true;
    }

    /**
     * 实际回调处理
     * 使用主线程来回调
     */
    public void handleCallback(int type, Object data) {
        // Reading the field once means a setCallback(null) from another thread between the check
        // and the call cannot cause a null dereference. An event posted before the callback was
        // cleared is dropped here.
        SerialManager.Callback callback = this.callback;
        if (callback == null) {
            return;
        }
        switch (type) {
            case CALLBACK_onCallback:
                SerialParam sp = (SerialParam) data;
                callback.onCallback(sp.message, sp.buffer);
                break;
            case CALLBACK_onCellInfo:
                CellInfo ci = (CellInfo) data;
                callback.onCellInfo(ci.operatorName, ci.dbm, ci.cid, ci.lac);
                break;
            case CALLBACK_onCarInfo:
                CarInfo cari = (CarInfo) data;
                callback.onCarInfo(cari.speed, cari.rpm);
                break;
            case CALLBACK_onCheatType:
                // The int was boxed when it was posted and is unboxed here.
                callback.onCheatType((int) data);
                break;
            case CALLBACK_onLocation:
                MyLocation l = (MyLocation) data;
                callback.onLocation(l.valid, l.usedInFix, l.location);
                break;
        }
    }

    /**
     * 把回调切换到主线程
     */
    private void callbackInMainThread(int type, Object data) {
        Message msg = Message.obtain();
        // what is always 0; the event kind is carried in arg1 and its holder in obj.
        msg.what = 0;
        msg.arg1 = type;
        msg.obj = data;
        DataBinderConnector.getInstance().getMainHandler().sendMessage(msg);
    }

    @Override
    public void onInitSuccess() {
        SerialManager.Callback callback = this.callback;
        if (callback != null) {
            callback.onInitSuccess();
        }
    }

    @Override
    public void onCallback(int message, byte[] buffer) throws RemoteException {
        callbackInMainThread(CALLBACK_onCallback, new SerialParam(message, buffer));
    }

    @Override
    public void onCellInfo(String operatorName, int dbm, int cid, int lac) throws RemoteException {
        callbackInMainThread(CALLBACK_onCellInfo, new CellInfo(operatorName, dbm, cid, lac));
    }

    @Override
    public void onCarInfo(int speed, int rpm) throws RemoteException {
        callbackInMainThread(CALLBACK_onCarInfo, new CarInfo(speed, rpm));
    }

    @Override
    public void onCheatType(int cheatType) throws RemoteException {
        callbackInMainThread(CALLBACK_onCheatType, cheatType);
    }

    @Override
    public void onLocation(boolean valid, int usedInFix, Location location) throws RemoteException {
        callbackInMainThread(CALLBACK_onLocation, new MyLocation(valid, usedInFix, location));
    }

    @Override
    public void onLocationEx(boolean valid, int usedInFix, Location location) throws RemoteException {

    }

    /**
     * The holders keep references to the arguments, so buffer is the same array object the binder
     * call received.
     */
    static class SerialParam {
        int message;
        byte[] buffer;

        SerialParam(int message, byte[] buffer) {
            this.message = message;
            this.buffer = buffer;
        }
    }

    static class CellInfo {
        String operatorName;
        int dbm;
        int cid;
        int lac;

        CellInfo(String operatorName, int dbm, int cid, int lac) {
            this.operatorName = operatorName;
            this.dbm = dbm;
            this.cid = cid;
            this.lac = lac;
        }
    }

    static class CarInfo {
        int speed;
        int rpm;

        CarInfo(int speed, int rpm) {
            this.speed = speed;
            this.rpm = rpm;
        }
    }

    static class MyLocation {
        boolean valid;
        int usedInFix;
        Location location;

        MyLocation(boolean valid, int usedInFix, Location location) {
            this.valid = valid;
            this.usedInFix = usedInFix;
            this.location = location;
        }
    }
}
