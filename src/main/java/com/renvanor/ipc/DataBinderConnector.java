/*
 * Keeps one lazily created connector to the pool service named by getServicePackageName and
 * getServiceClassName. The base connector wraps the pool binder with asInterface. getBinder then
 * asks the pool for a sub-service binder by code, such as binder.SERIAL.
 */
package com.renvanor.ipc;

import android.os.IBinder;
import android.os.RemoteException;

import com.renvanor.data.IBinderPool;
import com.renvanor.utils.helper.BaseBinderConnector;

/**
 * Connects to BinderPoolService in com.renvanor.data; each sub-service binder is looked up from the
 * pool by code.
 */
public final class DataBinderConnector extends BaseBinderConnector<IBinderPool> {
    private static DataBinderConnector sInstance;

    /**
     * Double-checked creation: the unlocked check skips the lock once the instance exists, and the
     * locked check stops two threads from both creating it.
     */
    public static DataBinderConnector getInstance() {
        if (sInstance == null) {
            synchronized (DataBinderConnector.class) {
                if (sInstance == null) {
                    sInstance = new DataBinderConnector();
                }
            }
        }
        return sInstance;
    }

    private DataBinderConnector() {
    }

    public static class binder {
        public static final int SERIAL = 0;
    }

    @Override
    protected IBinderPool asInterface(IBinder iBinder) {
        return IBinderPool.Stub.asInterface(iBinder);
    }

    @Override
    protected String getServicePackageName() {
        return "com.renvanor.data";
    }

    @Override
    protected String getServiceClassName() {
        return "com.renvanor.data.BinderPoolService";
    }

    /**
     * Returns null when the pool is not connected, or when the remote query throws
     * RemoteException, which is printed; callers must handle null.
     */
    public IBinder getBinder(int code) {
        if (isServiceConnected()) {
            try {
                return getProxy().queryBinder(code);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
