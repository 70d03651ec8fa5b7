/*
 * Receives the service's IUvcCallback calls in the client and hands encoded data to a
 * UvcManager.Callback. onEncodeResult wraps its arguments in an EncodeResult and posts it as a
 * Message through the handler from UvcBinderConnector's getMainHandler. handleCallback unpacks it
 * for whichever callback is current. The connector's init-success notice is passed straight to the
 * callback.
 */
package com.renvanor.uvc;

import android.os.Message;
import android.os.RemoteException;

import com.renvanor.ipc.UvcBinderConnector;
import com.renvanor.utils.helper.BaseBinderConnector;

/**
 *   AIDL客户端回调
 */
final class UvcCallbackStub extends IUvcCallback.Stub implements BaseBinderConnector.OnInitListener {
	/**
	 * Each reader copies this field into a local first, so a concurrent setCallback(null) between
	 * the null check and the call cannot cause a NullPointerException.
	 */
	private UvcManager.Callback callback;

	static final int CALLBACK_onEncodeResult = 3;

	public boolean setCallback(UvcManager.Callback callback) {
		this.callback = callback;
		return true;
	}

	/**
	 * This acts only on CALLBACK_onEncodeResult, when obj must be an EncodeResult or the cast
	 * throws. With no callback set, nothing happens.
	 */
	public void handleCallback(int what, Object obj) {
		UvcManager.Callback callback = this.callback;
		if(callback == null) {
			return;
		}
		if(what == CALLBACK_onEncodeResult) {
			EncodeResult result = (EncodeResult) obj;
			callback.onEncodeResult(result.data, result.offset, result.length, result.timestamp, result.type);
		}
	}

	private void callbackInMainThread(int what, Object obj) {
		Message msg = Message.obtain();
		// what is fixed at 0 and the callback code travels in arg1, so whoever handles this
		// Message must read arg1, for example 3 for an encode result.
		msg.what = 0;
		msg.arg1 = what;
		msg.obj = obj;
		UvcBinderConnector.getInstance().getMainHandler().sendMessage(msg);
	}

	@Override
	public void onInitSuccess() {
		UvcManager.Callback callback = this.callback;
		if(callback != null) {
			callback.onInitSuccess();
		}
	}

	@Override
	public void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type) throws RemoteException {
		// A new result for each frame, as several can wait in the main handler's queue.
		callbackInMainThread(CALLBACK_onEncodeResult, new EncodeResult(data, offset, length, timestamp, type));
	}

	@Override
	public void onRecordVideo(String path) throws RemoteException {

	}

	@Override
	public void onCameraError(int errorCode) throws RemoteException {

	}

	/**
	 * Holds one encode result's arguments; data is the received array itself, stored without
	 * copying.
	 */
	static class EncodeResult {
		EncodeResult(byte[] data, int offset, int length, long timestamp, int type) {
			this.data = data;
			this.offset = offset;
			this.length = length;
			this.timestamp = timestamp;
			this.type = type;
		}

		byte[] data;
		int offset;
		int length;
		long timestamp;
		int type;
	}
}
