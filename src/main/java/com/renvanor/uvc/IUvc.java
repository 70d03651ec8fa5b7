/*
 * Defines a Binder interface for driving a camera service from another process: register or
 * unregister an IUvcCallback, start two kinds of preview, take a picture and record video, with
 * each action reporting through an IUvcExecCallback. Stub.asInterface turns an IBinder into an
 * IUvc. For a binder in this process it returns the local object, and for any other binder it
 * wraps it in a Proxy. The Proxy writes the interface token and the arguments into a Parcel and
 * transacts with a numeric code. On the service side, Stub.onTransact checks the token, reads the
 * arguments in the same order and calls the matching method. A process-wide default
 * implementation, set once, takes over any call whose transaction the remote side does not handle.
 */
package com.renvanor.uvc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUvc extends IInterface {
	abstract class Stub extends Binder implements IUvc {
		/**
		 * Each proxy call writes this string as the interface token, and enforceInterface checks
		 * it on receipt, so both sides must use the same string. It is also the key that
		 * queryLocalInterface looks up.
		 */
		private static final String DESCRIPTOR = "com.renvanor.uvc.IUvc";
		/**
		 * These codes travel on the wire and the remote side uses the same numbers, so renumbering
		 * one routes calls to the wrong method.
		 */
		static final int TRANSACTION_previewVideo = 3;
		static final int TRANSACTION_previewVideo2 = 6;
		static final int TRANSACTION_recordVideo = 5;
		/**
		 * The codes run from 1 to 6 with no gaps, one for each interface method.
		 */
		static final int TRANSACTION_register = 1;
		static final int TRANSACTION_takePicture = 4;
		static final int TRANSACTION_unregister = 2;

		public Stub() {
			// attachInterface stores this object under DESCRIPTOR, so queryLocalInterface on it
			// returns it. That is how asInterface recognizes a same-process binder and skips
			// parceling.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * A null binder gives null. A binder whose local interface is an IUvc is returned as it
		 * is, so calls on it are plain method calls. Any other binder is wrapped in a new Proxy on
		 * every call to this method.
		 */
		public static IUvc asInterface(IBinder binder) {
			if(binder == null) {
				return null;
			} else {
				IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
				return (iInterface != null && iInterface instanceof IUvc) ? (IUvc) iInterface : new IUvc.Stub.Proxy(binder);
			}
		}

		public IBinder asBinder() {
			return this;
		}

		/**
		 * This runs on the receiving side for each incoming transaction. Each case reads its
		 * arguments in the order the Proxy wrote them; recordVideo, for example, reads a string,
		 * then a long, then a binder. Reordering a write on one side without the other misreads
		 * the parcel. Returning true marks the code as handled, and unknown codes go to Binder's
		 * default handling.
		 */
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
			case TRANSACTION_register: {
				// enforceInterface throws if the caller's token does not match DESCRIPTOR, so no
				// argument is read from a parcel meant for another interface.
				data.enforceInterface(DESCRIPTOR);
				// A null binder from the caller comes back as a null callback through asInterface.
				this.register(IUvcCallback.Stub.asInterface(data.readStrongBinder()));
				// This writes the exception header that the Proxy's readException consumes to
				// decide whether to rethrow.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregister: {
				data.enforceInterface(DESCRIPTOR);
				this.unregister(IUvcCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_previewVideo: {
				data.enforceInterface(DESCRIPTOR);
				// The arguments are evaluated left to right, so the long is read before the
				// binder, matching the Proxy's write order.
				this.previewVideo(data.readLong(), IUvcExecCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_takePicture: {
				data.enforceInterface(DESCRIPTOR);
				this.takePicture(IUvcExecCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_recordVideo: {
				data.enforceInterface(DESCRIPTOR);
				this.recordVideo(data.readString(), data.readLong(), IUvcExecCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_previewVideo2: {
				data.enforceInterface(DESCRIPTOR);
				this.previewVideo2(data.readLong(), IUvcExecCallback.Stub.asInterface(data.readStrongBinder()));
				reply.writeNoException();
				return true;
			}
			// INTERFACE_TRANSACTION is the framework's query for the descriptor. It carries no
			// interface token, so enforceInterface is not called here.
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
		 * The default can be set only once per process. Any call after it is set throws
		 * IllegalStateException, whatever the argument. Passing null while no default is set
		 * returns false and leaves it unset.
		 */
		public static boolean setDefaultImpl(IUvc impl) {
			if(Proxy.sDefaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			if(impl != null) {
				Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static IUvc getDefaultImpl() {
			return Proxy.sDefaultImpl;
		}

		private static class Proxy implements IUvc {
			/**
			 * This static field is shared by every Proxy instance and holds the fallback used when
			 * a transaction returns false.
			 */
			public static IUvc sDefaultImpl;
			/**
			 * This is the remote binder that every call transacts with. asBinder hands it back, so
			 * passing a Proxy onward sends the original binder.
			 */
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
			 * Every proxy method follows this pattern. It obtains two pooled Parcels, writes the
			 * token and then the arguments, and transacts synchronously (flags 0). readException
			 * then rethrows any exception the service reported. If transact returns false and a
			 * default exists, the call goes to the default instead. The finally block recycles
			 * both parcels on every path, including the early return.
			 */
			public void previewVideo(long deviceId, IUvcExecCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(deviceId);
					// A null callback is sent as a null binder, which the receiving side turns
					// back into null.
					data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					if(!this.mRemote.transact(TRANSACTION_previewVideo, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().previewVideo(deviceId, callback);
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * The argument order here (path, deviceId, callback) must match the reads in the
			 * recordVideo case of onTransact.
			 */
			public void recordVideo(String path, long deviceId, IUvcExecCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeString(path);
					data.writeLong(deviceId);
					data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					if(!this.mRemote.transact(TRANSACTION_recordVideo, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().recordVideo(path, deviceId, callback);
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * This method uses the same steps as previewVideo, but sends code 6 so that
			 * previewVideo2 is called on the other side.
			 */
			public void previewVideo2(long deviceId, IUvcExecCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeLong(deviceId);
					data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					if(!this.mRemote.transact(TRANSACTION_previewVideo2, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().previewVideo2(deviceId, callback);
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			/**
			 * The callback's binder itself is sent, which lets the service call back into this
			 * process through it. Passing the same callback object to unregister sends the same
			 * binder.
			 */
			public void register(IUvcCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					if(!this.mRemote.transact(TRANSACTION_register, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().register(callback);
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void takePicture(IUvcExecCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					if(!this.mRemote.transact(TRANSACTION_takePicture, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().takePicture(callback);
						return;
					}
					reply.readException();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}

			public void unregister(IUvcCallback callback) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					data.writeStrongBinder((callback != null) ? callback.asBinder() : null);
					if(!this.mRemote.transact(TRANSACTION_unregister, data, reply, 0) && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().unregister(callback);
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
	 * Every method here does nothing and asBinder returns null, so it satisfies IUvc with no
	 * service behind it.
	 */
	public static class Default implements IUvc {
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void previewVideo(long deviceId, IUvcExecCallback callback) throws RemoteException {

		}

		@Override
		public void previewVideo2(long deviceId, IUvcExecCallback callback) throws RemoteException {

		}

		@Override
		public void recordVideo(String path, long deviceId, IUvcExecCallback callback) throws RemoteException {

		}

		@Override
		public void register(IUvcCallback callback) throws RemoteException {

		}

		@Override
		public void takePicture(IUvcExecCallback callback) throws RemoteException {

		}

		@Override
		public void unregister(IUvcCallback callback) throws RemoteException {

		}
	}

	void previewVideo(long deviceId, IUvcExecCallback callback) throws RemoteException;

	void previewVideo2(long deviceId, IUvcExecCallback callback) throws RemoteException;

	/**
	 * recordVideo takes the path before the device id, and the wire format keeps the same order.
	 */
	void recordVideo(String path, long deviceId, IUvcExecCallback callback) throws RemoteException;

	void register(IUvcCallback callback) throws RemoteException;

	void takePicture(IUvcExecCallback callback) throws RemoteException;

	void unregister(IUvcCallback callback) throws RemoteException;
}
