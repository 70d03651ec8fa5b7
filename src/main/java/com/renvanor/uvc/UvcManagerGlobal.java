package com.renvanor.uvc;

import android.os.RemoteException;

import com.renvanor.ipc.BaseManagerGlobal;
import com.renvanor.ipc.ExecCallback;
import com.renvanor.ipc.UvcBinderConnector;

/**
 * Talks to IUvc for UvcManager. Code 0 matches the Message.what that UvcCallbackStub posts with.
 */
final class UvcManagerGlobal extends BaseManagerGlobal<IUvc, UvcCallbackStub> {

	public UvcManagerGlobal(UvcBinderConnector connector) {
		super(0, connector);
	}

	@Override
	protected UvcCallbackStub getCallbackStub() {
		return new UvcCallbackStub();
	}

	@Override
	protected IUvc asInterface() {
		return UvcBinderConnector.getInstance().getBinder(mServiceCode);
	}

	@Override
	protected void init() {
		cbStub.onInitSuccess();
	}

	@Override
	protected void handleCallback(int code, Object obj) {
		cbStub.handleCallback(code, obj);
	}

	public boolean setCallback(UvcManager.Callback callback) {
		// If the service is already connected, onInitSuccess is called right away on this thread.
		boolean result = cbStub.setCallback(callback);
		if(mService != null) {
			if(callback != null) {
				callback.onInitSuccess();
			}
		}
		return result;
	}

	public void register() {
		synchronized(mLock) {
			if(mService != null) {
				try {
					mService.register(cbStub);
				} catch(RemoteException e) {
					e.printStackTrace();
				}
			} else {
				// Retry once the service is connected
				UvcBinderConnector.getInstance().getTaskQueue().offer(this::register);
			}
		}
	}

	public void unregister() {
		synchronized(mLock) {
			if(mService != null) {
				try {
					mService.unregister(cbStub);
				} catch(RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// IUvc has no stop call: each stop is its start call with device id -1 and no callback.
	// startPreview2 takes no device: it previews device 0, the first camera. Without a connected
	// service nothing is sent and no callback is answered.

	public void startPreview(long deviceId, ExecCallback callback) {
		synchronized(mLock) {
			if(mService == null) {
				return;
			}
			try {
				mService.previewVideo(deviceId, toStub(callback));
			} catch(RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopPreview() {
		synchronized(mLock) {
			if(mService == null) {
				return;
			}
			try {
				mService.previewVideo(-1, null);
			} catch(RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void takePicture(ExecCallback callback) {
		synchronized(mLock) {
			if(mService == null) {
				return;
			}
			try {
				mService.takePicture(toStub(callback));
			} catch(RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void startPreview2() {
		synchronized(mLock) {
			if(mService == null) {
				return;
			}
			try {
				mService.previewVideo2(0, null);
			} catch(RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopPreview2() {
		synchronized(mLock) {
			if(mService == null) {
				return;
			}
			try {
				mService.previewVideo2(-1, null);
			} catch(RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The path is left null: the service chooses the file and reports it through onSuccess.
	 */
	public void startRecordVideo(long deviceId, ExecCallback callback) {
		synchronized(mLock) {
			if(mService == null) {
				return;
			}
			try {
				mService.recordVideo(null, deviceId, toStub(callback));
			} catch(RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void stopRecordVideo() {
		synchronized(mLock) {
			if(mService == null) {
				return;
			}
			try {
				mService.recordVideo(null, -1, null);
			} catch(RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private static IUvcExecCallback toStub(ExecCallback callback) {
		return new IUvcExecCallback.Stub() {
			@Override
			public void onSuccess(String data) {
				callback.onSuccess(data);
			}

			@Override
			public void onFailure(String message) {
				callback.onFailure(message);
			}
		};
	}
}
