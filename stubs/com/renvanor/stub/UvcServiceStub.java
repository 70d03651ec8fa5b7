// Stand-in for the camera service (com.renvanor.uvc / com.renvanor.uvc.UvcService): not the real service
// of that other app; used by tests and the README example. Its cameras are numbered 0..count-1 (count
// from its user); device id -1 stops. Each request is answered through its IUvcExecCallback, and while a
// preview runs an encoded frame goes to every registered IUvcCallback each 40 ms (main looper time).
package com.renvanor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.renvanor.uvc.IUvc;
import com.renvanor.uvc.IUvcCallback;
import com.renvanor.uvc.IUvcExecCallback;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UvcServiceStub extends IUvc.Stub {
    public final List<IUvcCallback> callbacks = new CopyOnWriteArrayList<>();
    public final int cameras;
    public volatile long preview = -1, preview2 = -1, recording = -1;
    public volatile String recordPath;
    private int pictures, videos, frames;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::sendFrame;

    public UvcServiceStub(int cameras) {
        this.cameras = cameras;
    }

    /** Robolectric: the app's bindService of this component connects to this object. */
    public UvcServiceStub install(Application app) {
        ComponentName name = new ComponentName("com.renvanor.uvc", "com.renvanor.uvc.UvcService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, this);
        return this;
    }

    @Override
    public void register(IUvcCallback callback) {
        if (find(callback) == null) {
            callbacks.add(callback);
        }
    }

    @Override
    public void unregister(IUvcCallback callback) {
        callbacks.remove(find(callback));
    }

    private IUvcCallback find(IUvcCallback callback) {
        for (IUvcCallback c : callbacks) {
            if (c.asBinder() == callback.asBinder()) {
                return c;
            }
        }
        return null;
    }

    @Override
    public void previewVideo(long deviceId, IUvcExecCallback callback) throws RemoteException {
        handler.removeCallbacks(frame);
        if (deviceId == -1) {
            preview = -1;
        } else if (check(deviceId, callback)) {
            preview = deviceId;
            frames = 0;
            handler.post(frame);
            answer(callback, true, String.valueOf(deviceId));
        }
    }

    @Override
    public void previewVideo2(long deviceId, IUvcExecCallback callback) throws RemoteException {
        if (deviceId == -1) {
            preview2 = -1;
        } else if (check(deviceId, callback)) {
            preview2 = deviceId;
            answer(callback, true, String.valueOf(deviceId));
        }
    }

    @Override
    public void takePicture(IUvcExecCallback callback) throws RemoteException {
        if (preview == -1) {
            answer(callback, false, "no preview");
        } else {
            answer(callback, true, "/sdcard/DCIM/uvc/IMG_" + preview + "_" + ++pictures + ".jpg");
        }
    }

    /** A null path lets the service name the file; the answer is the file's path. */
    @Override
    public void recordVideo(String path, long deviceId, IUvcExecCallback callback) throws RemoteException {
        if (deviceId == -1) {
            recording = -1;
        } else if (check(deviceId, callback)) {
            recording = deviceId;
            recordPath = path != null ? path : "/sdcard/DCIM/uvc/VID_" + deviceId + "_" + ++videos + ".mp4";
            answer(callback, true, recordPath);
        }
    }

    private boolean check(long deviceId, IUvcExecCallback callback) throws RemoteException {
        boolean known = deviceId >= 0 && deviceId < cameras;
        if (!known) {
            answer(callback, false, "unknown device " + deviceId);
        }
        return known;
    }

    private static void answer(IUvcExecCallback callback, boolean ok, String text) throws RemoteException {
        if (callback == null) {
            return;
        }
        if (ok) {
            callback.onSuccess(text);
        } else {
            callback.onFailure(text);
        }
    }

    /** Frame n of camera c: its text as data, pts n * 40 ms in microseconds, type 1 (key) each 25th. */
    private void sendFrame() {
        byte[] data = ("camera " + preview + " frame " + ++frames).getBytes(StandardCharsets.UTF_8);
        for (IUvcCallback c : callbacks) {
            try {
                c.onEncodeResult(data, 0, data.length, (frames - 1) * 40_000L, frames % 25 == 1 ? 1 : 0);
            } catch (RemoteException e) {
                callbacks.remove(c);
            }
        }
        handler.postDelayed(frame, 40);
    }
}
