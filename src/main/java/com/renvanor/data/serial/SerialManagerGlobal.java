/*
 * Wraps the serial service for the client side. It resolves ISerial from the connector's binder
 * for SERIAL and owns one SerialCallbackStub. Each service call holds mLock and checks mService
 * for null first. Registering the stub starts event delivery and unregistering stops it. Each
 * remote failure is logged and becomes a no-op or a default return value.
 */
package com.renvanor.data.serial;

import android.os.RemoteException;

import com.renvanor.data.model.UserInfo;
import com.renvanor.ipc.BaseManagerGlobal;
import com.renvanor.ipc.DataBinderConnector;

final class SerialManagerGlobal extends BaseManagerGlobal<ISerial, SerialCallbackStub> {

    public SerialManagerGlobal(DataBinderConnector connector) {
        super(DataBinderConnector.binder.SERIAL, connector);
    }

    @Override
    protected SerialCallbackStub getCallbackStub() {
        // Each call builds a new stub with no callback set.
        return new SerialCallbackStub();
    }

    @Override
    protected ISerial asInterface() {
        // Looks up the binder by mServiceCode through the connector singleton on each call, not
        // through the connector given to the constructor.
        return ISerial.Stub.asInterface(DataBinderConnector.getInstance().getBinder(mServiceCode));
    }

    @Override
    protected void init() {
        // Notifies whatever callback the stub holds now; if none is set, nothing happens.
        cbStub.onInitSuccess();
    }

    @Override
    protected void handleCallback(int event, Object obj) {
        cbStub.handleCallback(event, obj);
    }

    public boolean setCallback(SerialManager.Callback callback) {
        // The stub's setCallback always returns true, so SerialManager.create always goes on to
        // register. If the service is already connected, the new callback gets onInitSuccess at
        // once, on the calling thread.
        boolean result = cbStub.setCallback(callback);
        if (mService != null) {
            if (callback != null) {
                callback.onInitSuccess();
            }
        }
        return result;
    }

    public void register() {
        synchronized (mLock) {
            // The remote register call runs under mLock, so it cannot interleave with unregister
            // or the other service calls.
            if (mService != null) {
                try {
                    mService.register(cbStub);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                // Retry once the service is connected
                DataBinderConnector.getInstance().getTaskQueue().offer(this::register);
            }
        }
    }

    public void unregister() {
        synchronized (mLock) {
            // Unlike register, nothing is queued while the service is not connected, so the call
            // then has no effect.
            if (mService != null) {
                try {
                    mService.unregister(cbStub);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void sendCommand(int command, byte[] buffer, long delay) {
        synchronized (mLock) {
            if (mService == null) {
                return;
            }
            try {
                // Calls hold mLock, so they are serialized with register and unregister. Without a
                // connected service nothing is sent, and a RemoteException is only logged.
                mService.sendCommand(command, buffer, delay);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public UserInfo getUserInfo() {
        synchronized (mLock) {
            if (mService == null) {
                return null;
            }
            try {
                return mService.getUserInfo();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Reached after a RemoteException, so callers must handle a null UserInfo, as they must
        // while the service is not connected.
        return null;
    }

    public void train(boolean train) {
        synchronized (mLock) {
            if (mService == null) {
                return;
            }
            try {
                mService.train(train);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void lockDevice(boolean lock) {
        synchronized (mLock) {
            if (mService == null) {
                return;
            }
            try {
                mService.lockDevice(lock);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void setAllowHalt(boolean isAllow) {
        synchronized (mLock) {
            if (mService == null) {
                return;
            }
            try {
                mService.setAllowHalt(isAllow);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public int getSimCount() {
        synchronized (mLock) {
            if (mService == null) {
                return 0;
            }
            try {
                return mService.getSimCount();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            // 0 is returned when the remote call fails, as when the service is not connected.
            return 0;
        }
    }

}
