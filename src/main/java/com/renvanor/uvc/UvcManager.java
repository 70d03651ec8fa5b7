package com.renvanor.uvc;

import com.renvanor.ipc.ExecCallback;
import com.renvanor.ipc.UvcBinderConnector;

/**
 *  UVC 对外接口
 */
public final class UvcManager {
	private static UvcManager sInstance;
	private UvcManagerGlobal mGlobal;

	/**
	 * The first call creates the instance. Later calls replace mGlobal with a new object when the
	 * connector is connected but mGlobal is not, as after the connector was released and bound
	 * again.
	 */
	public static UvcManager getInstance() {
		if(sInstance == null) {
			synchronized(UvcManager.class) {
				if(sInstance == null) {
					sInstance = new UvcManager();
				}
			}
		} else if(!sInstance.mGlobal.isServiceConnected() && UvcBinderConnector.getInstance().isServiceConnected()) {
			// the connector's release dropped mGlobal's listener: rebuild the global state
			sInstance.init();
		}
		return sInstance;
	}

	private UvcManager() {
		init();
	}

	private void init() {
		mGlobal = new UvcManagerGlobal(UvcBinderConnector.getInstance());
	}

	/**
	 * Registers with the service only when the callback is accepted.
	 */
	public void create(Callback callback) {
		if(mGlobal.setCallback(callback)) {
			mGlobal.register();
		}
	}

	/**
	 * Clears the callback, then unregisters. Call create again to resume events.
	 */
	public void destroy() {
		mGlobal.setCallback(null);
		mGlobal.unregister();
	}

	public void startPreview(long deviceId, ExecCallback callback) {
		mGlobal.startPreview(deviceId, callback);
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

	public void startRecordVideo(long deviceId, ExecCallback callback) {
		mGlobal.startRecordVideo(deviceId, callback);
	}

	public void stopRecordVideo() {
		mGlobal.stopRecordVideo();
	}

	public interface Callback {
		void onInitSuccess();

		void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type);
	}
}
