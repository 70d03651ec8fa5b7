/*
 * Keeps a client bound to a remote service and exposes it as a typed proxy built by asInterface.
 * init starts and binds the service, and a failed bind, a binder death or an autoBind check
 * schedules a retry on a background handler thread. Each connection stores the proxy, links a
 * death watcher and notifies listeners with initService, then onServiceConnected. It then tells
 * the init listener and posts queued tasks to the background thread. release undoes this so init
 * may run again.
 */
package com.renvanor.utils.helper;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.util.SparseArray;

import com.renvanor.utils.AppUtils;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Aidl Binder 绑定帮助类
 */

public abstract class BaseBinderConnector<T extends IInterface> {
    private static final String THREAD_NAME = "bindServiceThread";

    /**
     * Work queued by callers through getTaskQueue waits here until handleTask, run at the end of
     * each connection, posts it in FIFO order to the background thread.
     */
    private final LinkedBlockingQueue<Runnable> mTaskQueue = new LinkedBlockingQueue<>();

    /**
     * One shared Runnable instance, so removeCallbacks can cancel every pending retry; a fresh
     * lambda per post would not match.
     */
    private final Runnable mBindServiceTask = this::bindService;

    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, final IBinder binder) {
            mChildThread.removeCallbacks(mBindServiceTask);
            mProxy = asInterface(binder);
            // linkToDeath throws RemoteException if the binder is already dead; tryExec prints it
            // and the connection steps still complete.
            Remote.tryExec(() -> binder.linkToDeath(mDeathRecipient, 0));
            notifyInitService();
            notifyServiceConnected();
            if (null != mInitListener) { mInitListener.onInitSuccess(); }
            handleTask();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Listeners are told before the proxy is cleared, so getProxy still returns it inside
            // their callback.
            notifyServiceDisconnected();
            mProxy = null;
        }
    };

    private final IBinder.DeathRecipient mDeathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            if (null != mProxy) {
                // remove the death recipient
                mProxy.asBinder().unlinkToDeath(this, 0);
                mProxy = null;
            }
            attemptToRebindService();
        }
    };

    private SparseArray<OnServiceListener> mListeners = new SparseArray<>();

    private T mProxy;

    private final Application mApplication;

    private final Handler mChildThread;
    private final Handler mMainThread;

    private OnInitListener mInitListener;

    protected abstract T asInterface(IBinder service);

    protected abstract String getServiceClassName();

    protected abstract String getServicePackageName();

    protected String getServiceAction() {
        return null;
    }

    //delay before retrying to bind the service
    protected long getRetryBindTime() {
        return 5000;
    }

    public BaseBinderConnector() {
        mApplication = AppUtils.getApplication();
        final HandlerThread thread = new HandlerThread(THREAD_NAME, 6);
        thread.start();
        mChildThread = new Handler(thread.getLooper());
        // Main-thread messages are routed by what to the listener added under that key, with arg1
        // as cmd and obj as data; unknown keys are consumed without effect.
        mMainThread = new Handler(Looper.getMainLooper(), msg -> {
            if (mListeners.indexOfKey(msg.what) >= 0) {
                mListeners.get(msg.what).onHandleCallback(msg.arg1, msg.obj);
            }
            return true;
        });
    }

    private void notifyInitService() {
        for (int i = 0; i < mListeners.size(); ++i) {
            mListeners.valueAt(i).initService();
        }
    }

    private void notifyServiceConnected() {
        for (int i = 0; i < mListeners.size(); ++i) {
            mListeners.valueAt(i).onServiceConnected();
        }
    }

    private void notifyServiceDisconnected() {
        for (int i = 0; i < mListeners.size(); ++i) {
            mListeners.valueAt(i).onServiceDisconnected();
        }
    }

    private void bindService() {
        // Skips when a proxy exists, so a repeated call or a stray retry does not bind again.
        if (mProxy == null) {
            Intent service = new Intent();
            if (getServiceAction() != null) {
                service.setAction(getServiceAction());
            }
            service.setComponent(new ComponentName(getServicePackageName(), getServiceClassName()));
            // The service is started as well as bound; from API 26 the foreground variant is used,
            // which obliges the service to call startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mApplication.startForegroundService(service);
            } else {
                mApplication.startService(service);
            }
            // On failure the same task is retried after the delay, e.g. every 5000 ms by default,
            // until a bind succeeds.
            if (!mApplication.bindService(service, mServiceConnection, Context.BIND_AUTO_CREATE)) {
                attemptToRebindService();
            }
        }
    }

    protected void attemptToRebindService() {
        mChildThread.postDelayed(mBindServiceTask, getRetryBindTime());
    }

    protected void handleTask() {
        Runnable task;
        while (null != (task = mTaskQueue.poll())) {
            mChildThread.post(task);
        }
    }

    /**
     * Starts binding the service; may only be called once.
     */
    public void init(OnInitListener listener) {
        // The guard tests the stored listener, so a null listener leaves init callable again, as
        // does release.
        if (mInitListener != null) {
            throw new RuntimeException("init only once!!!");
        }
        mInitListener = listener;
        bindService();
    }

    public void release() {
        // Unbinding and unlinking happen only while connected. Pending rebinds, listeners and
        // pending main-thread messages are cleared either way; init binds again.
        mChildThread.removeCallbacks(mBindServiceTask);
        if (this.isServiceConnected()) {
            this.notifyServiceDisconnected();
            mProxy.asBinder().unlinkToDeath(mDeathRecipient, 0);
            mProxy = null;
            mApplication.unbindService(mServiceConnection);
        }
        mMainThread.removeCallbacksAndMessages(null);
        mListeners.clear();
        mInitListener = null;
    }

    public Application getApplication() {
        return mApplication;
    }

    public boolean isServiceConnected() {
        return isServiceConnected(false);
    }

    public boolean isServiceConnected(boolean autoBind) {
        // With autoBind a rebind is only scheduled; the result reflects the current state, so it
        // stays false until the connection arrives.
        if (mProxy == null && autoBind) {
            attemptToRebindService();
        }
        return mProxy != null;
    }

    public void addOnServiceListener(int key, OnServiceListener listener) {
        mListeners.put(key, listener);
        // notifyInitService and notifyServiceConnected walk all listeners, so on a live connection
        // existing listeners are called again along with the new one.
        if (isServiceConnected()) {
            notifyInitService();
            notifyServiceConnected();
        }
    }

    public T getProxy() {
        return mProxy;
    }

    public Handler getMainHandler() {
        return mMainThread;
    }

    public LinkedBlockingQueue<Runnable> getTaskQueue() {
        return mTaskQueue;
    }

    public interface OnInitListener {
        void onInitSuccess();
    }

    public interface OnServiceListener {
        void initService();

        void onServiceConnected();

        void onServiceDisconnected();

        void onHandleCallback(int cmd, Object data);
    }
}
