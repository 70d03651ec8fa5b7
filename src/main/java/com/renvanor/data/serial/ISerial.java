/*
 * Carries eight serial service calls over Binder. Each Proxy method writes the interface token,
 * then its arguments in the order the matching onTransact case reads them: booleans as int 1 or 0,
 * byte arrays with writeByteArray and createByteArray, and callbacks as binders turned back into
 * ISerialCallback by its asInterface. Replies hold an exception marker first, then any return
 * value; UserInfo travels as a presence int followed by its fields. When transact returns false
 * and a default is set, the Proxy calls that default instead.
 */
package com.renvanor.data.serial;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.renvanor.data.model.UserInfo;

/**
 * The serial service of the data service (IBinderPool code 0). Stub is the service side and Proxy
 * the client side, so both must agree on transaction codes and argument order.
 */
public interface ISerial extends IInterface {
    void register(ISerialCallback callback) throws RemoteException;

    void unregister(ISerialCallback callback) throws RemoteException;

    void sendCommand(int command, byte[] buffer, long delay) throws RemoteException;

    UserInfo getUserInfo() throws RemoteException;

    void train(boolean train) throws RemoteException;

    void lockDevice(boolean lock) throws RemoteException;

    void setAllowHalt(boolean isAllow) throws RemoteException;

    int getSimCount() throws RemoteException;

    abstract class Stub extends Binder implements ISerial {
        /**
         * Written first by every Proxy call and checked by enforceInterface, so both sides must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.renvanor.data.serial.ISerial";
        /**
         * Codes follow the method order of the interface.
         */
        static final int TRANSACTION_register = 1;
        static final int TRANSACTION_unregister = 2;
        static final int TRANSACTION_sendCommand = 3;
        static final int TRANSACTION_getUserInfo = 4;
        static final int TRANSACTION_train = 5;
        static final int TRANSACTION_lockDevice = 6;
        static final int TRANSACTION_setAllowHalt = 7;
        static final int TRANSACTION_getSimCount = 8;

        public Stub() {
            // Registers this object under the descriptor so a caller in the same process gets it
            // back from asInterface.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub in the same process, else a Proxy.
         */
        public static ISerial asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // The instanceof check keeps a local object of another type under the same
                // descriptor from being cast.
                return iin != null && iin instanceof ISerial ? (ISerial) iin : new ISerial.Stub.Proxy(obj);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface query is answered with the descriptor only.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_register:
                        data.enforceInterface(DESCRIPTOR);
                        // A null binder becomes a null callback passed to register.
                        this.register(ISerialCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_unregister:
                        data.enforceInterface(DESCRIPTOR);
                        this.unregister(ISerialCallback.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_sendCommand:
                        data.enforceInterface(DESCRIPTOR);
                        // Read in the order the Proxy wrote them: int, byte array, long; a null
                        // array written by the Proxy comes back as null.
                        this.sendCommand(data.readInt(), data.createByteArray(), data.readLong());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getUserInfo:
                        data.enforceInterface(DESCRIPTOR);
                        UserInfo _result = this.getUserInfo();
                        reply.writeNoException();
                        // 1 followed by the parcelled UserInfo, or 0 alone for null.
                        if (_result != null) {
                            reply.writeInt(1);
                            // UserInfo.writeToParcel ignores the flags, so the fields go out as
                            // imei then vin.
                            _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    case TRANSACTION_train:
                        data.enforceInterface(DESCRIPTOR);
                        // Any non-zero int reads as true.
                        this.train(0 != data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_lockDevice:
                        data.enforceInterface(DESCRIPTOR);
                        this.lockDevice(0 != data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_setAllowHalt:
                        data.enforceInterface(DESCRIPTOR);
                        this.setAllowHalt(0 != data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_getSimCount:
                        data.enforceInterface(DESCRIPTOR);
                        int _count = this.getSimCount();
                        reply.writeNoException();
                        // The count follows the no-exception marker, matching the Proxy's
                        // readException then readInt.
                        reply.writeInt(_count);
                        return true;
                    default:
                        // Codes outside 1 to 8 go to Binder's own handling.
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Only one default may be set per process: a second non-null call throws, while a null
         * argument is ignored and returns false.
         */
        public static boolean setDefaultImpl(ISerial impl) {
            // Same rule as the other stubs: the first non-null default stays for the process.
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ISerial getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Client-side marshaller. Every call sends the interface token first and recycles both
         * parcels even when the transaction throws.
         */
        private static class Proxy implements ISerial {
            /**
             * Static, so one fallback serves every Proxy in the process.
             */
            public static ISerial sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void register(ISerialCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder, which the Stub passes on as null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // On a false transact with a default set, the call goes to the default and
                    // returns without reading the reply.
                    if (!this.mRemote.transact(TRANSACTION_register, _data, _reply, 0) && ISerial.Stub.getDefaultImpl() != null) {
                        ISerial.Stub.getDefaultImpl().register(callback);
                        return;
                    }
                    // Rethrows an exception written by the service side; void calls read nothing
                    // more.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregister(ISerialCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    if (!this.mRemote.transact(TRANSACTION_unregister, _data, _reply, 0) && ISerial.Stub.getDefaultImpl() != null) {
                        ISerial.Stub.getDefaultImpl().unregister(callback);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void sendCommand(int command, byte[] buffer, long delay) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(command);
                    // writeByteArray also accepts null, which createByteArray on the Stub side
                    // returns as null.
                    _data.writeByteArray(buffer);
                    // The delay goes after the array, the order the Stub reads it in.
                    _data.writeLong(delay);
                    if (!this.mRemote.transact(TRANSACTION_sendCommand, _data, _reply, 0) && ISerial.Stub.getDefaultImpl() != null) {
                        ISerial.Stub.getDefaultImpl().sendCommand(command, buffer, delay);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public UserInfo getUserInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getUserInfo, _data, _reply, 0) && ISerial.Stub.getDefaultImpl() != null) {
                        return ISerial.Stub.getDefaultImpl().getUserInfo();
                    }
                    _reply.readException();
                    // A zero flag means null and no fields follow; otherwise CREATOR reads imei,
                    // then vin.
                    return 0 != _reply.readInt() ? UserInfo.CREATOR.createFromParcel(_reply) : null;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void train(boolean train) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean travels as an int, 1 or 0.
                    _data.writeInt(train ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_train, _data, _reply, 0) && ISerial.Stub.getDefaultImpl() != null) {
                        ISerial.Stub.getDefaultImpl().train(train);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void lockDevice(boolean lock) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1 or 0 encoding as train.
                    _data.writeInt(lock ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_lockDevice, _data, _reply, 0) && ISerial.Stub.getDefaultImpl() != null) {
                        ISerial.Stub.getDefaultImpl().lockDevice(lock);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void setAllowHalt(boolean isAllow) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1 or 0 encoding as train.
                    _data.writeInt(isAllow ? 1 : 0);
                    if (!this.mRemote.transact(TRANSACTION_setAllowHalt, _data, _reply, 0) && ISerial.Stub.getDefaultImpl() != null) {
                        ISerial.Stub.getDefaultImpl().setAllowHalt(isAllow);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public int getSimCount() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_getSimCount, _data, _reply, 0) && ISerial.Stub.getDefaultImpl() != null) {
                        return ISerial.Stub.getDefaultImpl().getSimCount();
                    }
                    _reply.readException();
                    // The count follows the exception marker, as the Stub wrote it.
                    return _reply.readInt();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation. asBinder returns null, so it is not tied to any binder.
     */
    class Default implements ISerial {
        /**
         * Every void method of Default does nothing.
         */
        public void register(ISerialCallback callback) throws RemoteException {
        }

        public void unregister(ISerialCallback callback) throws RemoteException {
        }

        public void sendCommand(int command, byte[] buffer, long delay) throws RemoteException {
        }

        public UserInfo getUserInfo() throws RemoteException {
            // Null here matches the Proxy's answer when the service reports no UserInfo.
            return null;
        }

        public void train(boolean train) throws RemoteException {
        }

        public void lockDevice(boolean lock) throws RemoteException {
        }

        public void setAllowHalt(boolean isAllow) throws RemoteException {
        }

        public int getSimCount() throws RemoteException {
            // Returns zero whatever the device holds.
            return 0;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
