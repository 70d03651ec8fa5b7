/*
 * Defines the callback for the result of a single IUvc action, with onSuccess and onFailure each
 * carrying one string message. Stub.asInterface returns the local object for an in-process binder
 * and otherwise a Proxy that writes the token and message into a Parcel and transacts. The
 * receiving Stub's onTransact checks the token, reads the message and calls the matching method. A
 * once-set default implementation takes over calls whose code the remote side does not handle.
 */
package com.renvanor.uvc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUvcExecCallback extends IInterface {
	abstract class Stub extends Binder implements IUvcExecCallback {
		/**
		 * Each proxy call writes this token, and enforceInterface rejects a parcel whose token
		 * differs.
		 */
		private static final String DESCRIPTOR = "com.renvanor.uvc.IUvcExecCallback";
		static final int TRANSACTION_onFailure = 2;
		static final int TRANSACTION_onSuccess = 1;

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null, a local IUvcExecCallback is returned as it is, and anything
		 * else becomes a new Proxy.
		 */
		public static IUvcExecCallback asInterface(IBinder binder) {
			if(binder == null) {
				return null;
			} else {
				IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
				return (iInterface != null && iInterface instanceof IUvcExecCallback) ? (IUvcExecCallback) iInterface : new Stub.Proxy(binder);
			}
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * Code 1 is onSuccess and 2 is onFailure; the remote side uses the same codes.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
			case TRANSACTION_onSuccess: {
				data.enforceInterface(DESCRIPTOR);
				// The message may be null, because writeString(null) is read back as null.
				this.onSuccess(data.readString());
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onFailure: {
				data.enforceInterface(DESCRIPTOR);
				this.onFailure(data.readString());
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
		 * Any call after the default is set throws IllegalStateException. A null argument while
		 * unset returns false.
		 */
		public static boolean setDefaultImpl(IUvcExecCallback impl) {
			if(Proxy.sDefaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			if(impl != null) {
				Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static IUvcExecCallback getDefaultImpl() {
			return Proxy.sDefaultImpl;
		}

		private static class Proxy implements IUvcExecCallback {
			public static IUvcExecCallback sDefaultImpl;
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

			/**
			 * The transaction is synchronous (flags 0), so the caller waits until the receiver's
			 * onFailure returns, and readException rethrows anything the receiver reported.
			 */
			public void onFailure(String message) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(message);
					if(!this.mRemote.transact(TRANSACTION_onFailure, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onFailure(message);
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * This has the same steps as onFailure, with code 1 instead of 2.
			 */
			public void onSuccess(String message) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(message);
					if(!this.mRemote.transact(TRANSACTION_onSuccess, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onSuccess(message);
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
	 * Both methods ignore the message and asBinder returns null.
	 */
	public static class Default implements IUvcExecCallback {
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onFailure(String message) throws RemoteException {

		}

		@Override
		public void onSuccess(String message) throws RemoteException {

		}
	}

	void onFailure(String message) throws RemoteException;

	void onSuccess(String message) throws RemoteException;
}
