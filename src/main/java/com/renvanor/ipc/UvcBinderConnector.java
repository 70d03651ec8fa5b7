/*
 * Keeps one lazily created connector to UvcService and hands out its IUvc proxy directly, with no
 * pool lookup.
 */
package com.renvanor.ipc;

import android.os.IBinder;

import com.renvanor.utils.helper.BaseBinderConnector;
import com.renvanor.uvc.IUvc;

/**
 * Connects to UvcService in com.renvanor.uvc, which exposes one IUvc interface directly rather than a
 * binder pool.
 */
public final class UvcBinderConnector extends BaseBinderConnector<IUvc> {
    private static UvcBinderConnector sInstance;

    /**
     * Same double-checked lazy creation as DataBinderConnector.
     */
    public static UvcBinderConnector getInstance() {
        if (sInstance == null) {
            synchronized (UvcBinderConnector.class) {
                if (sInstance == null) {
                    sInstance = new UvcBinderConnector();
                }
            }
        }
        return sInstance;
    }

    private UvcBinderConnector() {
    }

    @Override
    protected IUvc asInterface(IBinder iBinder) {
        return IUvc.Stub.asInterface(iBinder);
    }

    @Override
    protected String getServicePackageName() {
        return "com.renvanor.uvc";
    }

    @Override
    protected String getServiceClassName() {
        return "com.renvanor.uvc.UvcService";
    }

    /**
     * The code argument is not used: any code returns the one IUvc proxy while connected, and null
     * otherwise.
     */
    public IUvc getBinder(int code) {
        if (isServiceConnected()) {
            return getProxy();
        }
        return null;
    }
}
