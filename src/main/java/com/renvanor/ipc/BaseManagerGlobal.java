/*
 * Base for client-side managers that follow one remote service through a BaseBinderConnector. The
 * constructor registers a listener under the service code, and the connector's events then drive
 * the subclass: initService fills mService from asInterface, onServiceConnected calls init, a
 * disconnect clears mService, and callbacks go to handleCallback. isServiceConnected only reports
 * whether mService is currently non-null.
 */
package com.renvanor.ipc;

import android.os.Binder;
import android.os.IInterface;

import com.renvanor.utils.helper.BaseBinderConnector;

public abstract class BaseManagerGlobal<T extends IInterface, S extends Binder> {
    protected T mService;
    protected final Object mLock;
    protected final int mServiceCode;
    protected final S cbStub;

    public BaseManagerGlobal(int code, BaseBinderConnector connector) {
        mServiceCode = code;
        mLock = new Object();
        // getCallbackStub is abstract and called from this constructor, so a subclass version runs
        // before that subclass's own field initializers.
        cbStub = getCallbackStub();

        connector.addOnServiceListener(code, new BaseBinderConnector.OnServiceListener() {
            @Override
            public void initService() {
                mService = asInterface();
            }

            @Override
            public void onServiceConnected() {
                init();
            }

            @Override
            public void onServiceDisconnected() {
                mService = null;
            }

            @Override
            public void onHandleCallback(int cbCode, Object obj) {
                handleCallback(cbCode, obj);
            }
        });
    }

    public boolean isServiceConnected() {
        return (mService != null);
    }

    protected abstract S getCallbackStub();

    protected abstract T asInterface();

    protected abstract void init();

    protected abstract void handleCallback(int code, Object obj);
}
