/*
 * Defines the callback a client hands to IUvc.register, through which the service reports a
 * recorded video path, a camera error code and encoded data. Stub.asInterface returns the local
 * object for an in-process binder and otherwise a Proxy. The Proxy writes each call and its code
 * into a Parcel. The receiving Stub's onTransact reads the arguments back in the same order and
 * dispatches to the implementation. A default implementation, set once, is used when the remote
 * side does not handle a code.
 */
package com.renvanor.uvc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUvcCallback extends IInterface {
	abstract class Stub extends Binder implements IUvcCallback {
		/**
		 * This is written as the token by each proxy call and checked by enforceInterface, so both
		 * ends must agree on it.
		 */
		private static final String DESCRIPTOR = "com.renvanor.uvc.IUvcCallback";
		static final int TRANSACTION_onCameraError = 2;
		static final int TRANSACTION_onEncodeResult = 3;
		/**
		 * The codes run from 1 to 3, one for each callback method, and the other side must use the
		 * same numbers.
		 */
		static final int TRANSACTION_onRecordVideo = 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IUvcCallback asInterface(IBinder binder) {
			if(binder == null) {
				return null;
			} else {
				IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
				// A same-process implementation is returned directly, and any other binder is
				// wrapped in a new Proxy.
				return (iInterface != null && iInterface instanceof IUvcCallback) ? (IUvcCallback) iInterface : new Stub.Proxy(binder);
			}
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
			case TRANSACTION_onRecordVideo: {
				data.enforceInterface(DESCRIPTOR);
				this.onRecordVideo(data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onCameraError: {
				data.enforceInterface(DESCRIPTOR);
				this.onCameraError(data.readInt());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onEncodeResult: {
				data.enforceInterface(DESCRIPTOR);
				// The arguments are evaluated left to right, so the reads follow the Proxy's write
				// order: the byte array, offset, length, timestamp, then type.
				this.onEncodeResult(data.createByteArray(), data.readInt(), data.readInt(), data.readLong(), data.readInt());
				reply.writeNoException();
				return true;
			}
			case IBinder.INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			default: {
				return super.onTransact(code, data, reply, flags);
			}
			}
		}

		/**
		 * This can be set only once; a second call throws, and passing null while unset returns
		 * false.
		 */
		public static boolean setDefaultImpl(IUvcCallback impl) {
			if(Proxy.sDefaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			if(impl != null) {
				Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static IUvcCallback getDefaultImpl() {
			return Proxy.sDefaultImpl;
		}

		private static class Proxy implements IUvcCallback {
			public static IUvcCallback sDefaultImpl;
			private IBinder mRemote;

			Proxy(IBinder mRemote) {
				this.mRemote = mRemote;
			}

			public IBinder asBinder() {
				return this.mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void onCameraError(int errorCode) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeInt(errorCode);
					if(!this.mRemote.transact(TRANSACTION_onCameraError, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onCameraError(errorCode);
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * writeByteArray writes the whole array with its length, not just an offset-to-length
			 * slice. The receiver gets the full array, with offset and length as separate ints. A
			 * null array arrives as null through createByteArray.
			 */
			public void onEncodeResult(byte[] bytes, int offset, int length, long timestamp, int type) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeByteArray(bytes);
					data.writeInt(offset);
					data.writeInt(length);
					data.writeLong(timestamp);
					data.writeInt(type);
					// When the remote side does not handle the code and a default is set, the
					// default receives the same arguments, and the reply is not read.
					if(!this.mRemote.transact(TRANSACTION_onEncodeResult, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onEncodeResult(bytes, offset, length, timestamp, type);
						return;
					}
					reply.readException();
				} finally {
					// Both parcels go back to the pool on every path, including exceptions.
					reply.recycle();
					data.recycle();
				}
			}

			public void onRecordVideo(String path) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(path);
					if(!this.mRemote.transact(TRANSACTION_onRecordVideo, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onRecordVideo(path);
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}

	/**
	 * Every method ignores its arguments and asBinder returns null.
	 */
	public static class Default implements IUvcCallback {
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onCameraError(int errorCode) throws RemoteException {

		}

		@Override
		public void onEncodeResult(byte[] bytes, int offset, int length, long timestamp, int type) throws RemoteException {

		}

		@Override
		public void onRecordVideo(String path) throws RemoteException {

		}
	}

	void onCameraError(int errorCode) throws RemoteException;

	void onEncodeResult(byte[] bytes, int offset, int length, long timestamp, int type) throws RemoteException;

	void onRecordVideo(String path) throws RemoteException;
}
