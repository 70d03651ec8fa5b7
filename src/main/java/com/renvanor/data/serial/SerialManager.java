package com.renvanor.data.serial;

import android.location.Location;

import com.renvanor.data.model.UserInfo;
import com.renvanor.ipc.DataBinderConnector;

/**
 * 串口管理
 */
public final class SerialManager {

    private static SerialManager sInstance;

    private SerialManagerGlobal mGlobal;

    /**
     * The first call builds the instance. Later calls rebuild mGlobal when the connector is
     * connected but mGlobal is not, as after the connector was released and bound again. The new
     * mGlobal keeps no state from the old one, such as the callback set by create(). While the
     * service is disconnected mGlobal stays, and it is connected again with the service.
     */
    public static SerialManager getInstance() {
        if (sInstance == null) {
            synchronized (SerialManager.class) {
                if (sInstance == null) {
                    sInstance = new SerialManager();
                }
            }
        } else {
            if (!sInstance.mGlobal.isServiceConnected() && DataBinderConnector.getInstance().isServiceConnected()) {
                sInstance.init();
            }
        }
        return sInstance;
    }

    private SerialManager() {
        init();
    }

    private void init() {
        DataBinderConnector connector = DataBinderConnector.getInstance();
        mGlobal = new SerialManagerGlobal(connector);
    }

    /**
     * 创建串口
     */
    public void create(Callback callback) {
        // setCallback always returns true, so register always runs. If the service is already
        // connected, onInitSuccess fires on this thread before registering.
        if (mGlobal.setCallback(callback)) {
            mGlobal.register();
        }
    }

    /**
     * 销毁串口
     */
    public void destroy() {
        // Clearing the callback first means events already posted to the main thread are dropped
        // instead of delivered.
        mGlobal.setCallback(null);
        mGlobal.unregister();
    }

    /**
     * 发送命令到串口。
     *
     * @param command 发送的指令
     * @param buffer  传递的参数，可选
     * @param delay   延时
     */
    public void sendCommand(int command, byte[] buffer, long delay) {
        mGlobal.sendCommand(command, buffer, delay);
    }

    public UserInfo getUserInfo() {
        return mGlobal.getUserInfo();
    }

    public void train(boolean train) {
        mGlobal.train(train);
    }

    public void lockDevice(boolean lock) {
        mGlobal.lockDevice(lock);
    }

    public void setAllowHalt(boolean isAllow) {
        mGlobal.setAllowHalt(isAllow);
    }

    public int getSimCount() {
        return mGlobal.getSimCount();
    }

    public interface Callback {

        /**
         * 初始化成功
         */
        void onInitSuccess();

        void onCallback(int message, byte[] buffer);

        void onCellInfo(String operatorName, int dbm, int cid, int lac);

        void onCarInfo(int speed, int rpm);

        void onCheatType(int cheatType);

        void onLocation(boolean valid, int usedInFix, Location location);

    }
}
