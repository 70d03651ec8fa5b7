/*
 * Defines the binder callback contract for serial, cell, vehicle, cheat-type and location events,
 * with the marshalling for both ends. Stub.asInterface hands an in-process caller the Stub object
 * itself and a remote caller a Proxy. The Proxy writes each argument into a Parcel and sends it
 * under a transaction code. On the receiving side Stub.onTransact checks the interface token,
 * reads the arguments back in the same order and calls the method a subclass implements. A Proxy
 * falls back to one process-wide default implementation when the remote binder does not handle a
 * code.
 */
package com.renvanor.data.serial;

import android.location.Location;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every Proxy call passes flags 0, so it is a two-way call: the caller waits for the reply parcel
 * and rethrows any exception the receiver wrote into it.
 */
public interface ISerialCallback extends IInterface {
    /**
     * buffer works as an output: only its length reaches the receiver, which gets a new
     * zero-filled array of that size, and the bytes it leaves there are copied back into the
     * caller's array.
     */
    void onCallback(int message, byte[] buffer) throws RemoteException;

    void onCellInfo(String operatorName, int dbm, int cid, int lac) throws RemoteException;

    void onCarInfo(int speed, int rpm) throws RemoteException;

    void onCheatType(int cheatType) throws RemoteException;

    void onLocation(boolean valid, int usedInFix, Location location) throws RemoteException;

    void onLocationEx(boolean valid, int usedInFix, Location location) throws RemoteException;

    abstract class Stub extends Binder implements ISerialCallback {
        /**
         * Every Proxy call writes this string as the interface token, and each handled code checks
         * it with enforceInterface, so both sides must use the same value.
         */
        private static final String DESCRIPTOR = "com.renvanor.data.serial.ISerialCallback";
        /**
         * These codes identify each method on the wire; Proxy, onTransact and the remote peer must
         * agree on them, so renumbering one breaks calls to a peer that still uses the old number.
         */
        static final int TRANSACTION_onCallback = 1;
        static final int TRANSACTION_onCarInfo = 3;
        static final int TRANSACTION_onCellInfo = 2;
        static final int TRANSACTION_onCheatType = 4;
        static final int TRANSACTION_onLocation = 5;
        static final int TRANSACTION_onLocationEx = 6;

        /**
         * Registering under the descriptor is what lets queryLocalInterface in asInterface find
         * this object for callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A local binder is returned as itself and called without
         * parceling, and a remote one is wrapped in a new Proxy on every call.
         */
        public static ISerialCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof ISerialCallback ? (ISerialCallback) iin : new ISerialCallback.Stub.Proxy(obj);
            }
        }

        /**
         * Each case reads the arguments in exactly the order the matching Proxy method wrote them,
         * and writes a no-exception header so the Proxy's readException returns normally; unknown
         * codes go to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is answered with the descriptor without checking an interface
            // token.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_onCallback:
                        data.enforceInterface(DESCRIPTOR);
                        int _arg0 = data.readInt();
                        // A negative length, which the Proxy writes as -1 for a null array, gives
                        // null; any other value gives a zero-filled array of that size, because
                        // the contents were never sent.
                        int _arg1_length = data.readInt();
                        byte[] _arg1 = _arg1_length < 0 ? null : new byte[_arg1_length];
                        this.onCallback(_arg0, _arg1);
                        reply.writeNoException();
                        // Written after the no-exception header, matching the Proxy's order of
                        // readException and then readByteArray.
                        reply.writeByteArray(_arg1);
                        return true;
                    case TRANSACTION_onCellInfo:
                        data.enforceInterface(DESCRIPTOR);
                        this.onCellInfo(data.readString(), data.readInt(), data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onCarInfo:
                        data.enforceInterface(DESCRIPTOR);
                        this.onCarInfo(data.readInt(), data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onCheatType:
                        data.enforceInterface(DESCRIPTOR);
                        this.onCheatType(data.readInt());
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onLocation:
                        data.enforceInterface(DESCRIPTOR);
                        // Java evaluates the arguments left to right, which keeps the read order:
                        // valid flag, usedInFix, presence marker, then the Location. For example
                        // the ints 1, 7, 0 become onLocation(true, 7, null).
                        this.onLocation(0 != data.readInt(), data.readInt(), 0 != data.readInt() ? Location.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    case TRANSACTION_onLocationEx:
                        data.enforceInterface(DESCRIPTOR);
                        this.onLocationEx(0 != data.readInt(), data.readInt(), 0 != data.readInt() ? Location.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        return true;
                    default:
                        return super.onTransact(code, data, reply, flags);
                }
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        /**
         * Only one default can ever be set: once a non-null value is stored, every later call
         * throws, and a null argument stores nothing and returns false.
         */
        public static boolean setDefaultImpl(ISerialCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static ISerialCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements ISerialCallback {
            /**
             * Static, so one default implementation is shared by all Proxy instances.
             */
            public static ISerialCallback sDefaultImpl;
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

            public void onCallback(int code, byte[] param) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    if (param == null) {
                        _data.writeInt(-1);
                    } else {
                        _data.writeInt(param.length);
                    }
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default is set, the call goes to the default and the
                    // reply is not read.
                    if (!this.mRemote.transact(TRANSACTION_onCallback, _data, _reply, 0) && ISerialCallback.Stub.getDefaultImpl() != null) {
                        ISerialCallback.Stub.getDefaultImpl().onCallback(code, param);
                        return;
                    }
                    _reply.readException();
                    // Copies the receiver's bytes back into param, so the caller sees them in its
                    // own array.
                    _reply.readByteArray(param);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onCellInfo(String operatorName, int dbm, int cid, int lac) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(operatorName);
                    _data.writeInt(dbm);
                    _data.writeInt(cid);
                    _data.writeInt(lac);
                    if (!this.mRemote.transact(TRANSACTION_onCellInfo, _data, _reply, 0) && ISerialCallback.Stub.getDefaultImpl() != null) {
                        ISerialCallback.Stub.getDefaultImpl().onCellInfo(operatorName, dbm, cid, lac);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onCarInfo(int speed, int rpm) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(speed);
                    _data.writeInt(rpm);
                    if (!this.mRemote.transact(TRANSACTION_onCarInfo, _data, _reply, 0) && ISerialCallback.Stub.getDefaultImpl() != null) {
                        ISerialCallback.Stub.getDefaultImpl().onCarInfo(speed, rpm);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onCheatType(int cheatType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(cheatType);
                    if (!this.mRemote.transact(TRANSACTION_onCheatType, _data, _reply, 0) && ISerialCallback.Stub.getDefaultImpl() != null) {
                        ISerialCallback.Stub.getDefaultImpl().onCheatType(cheatType);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onLocation(boolean valid, int usedInFix, Location location) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(valid ? 1 : 0);
                    _data.writeInt(usedInFix);
                    // The marker of 1 or 0 tells onTransact whether Location fields follow in the
                    // parcel.
                    if (location != null) {
                        _data.writeInt(1);
                        location.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (!this.mRemote.transact(TRANSACTION_onLocation, _data, _reply, 0) && ISerialCallback.Stub.getDefaultImpl() != null) {
                        ISerialCallback.Stub.getDefaultImpl().onLocation(valid, usedInFix, location);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            public void onLocationEx(boolean valid, int usedInFix, Location location) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(valid ? 1 : 0);
                    _data.writeInt(usedInFix);
                    if (location != null) {
                        _data.writeInt(1);
                        location.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    if (!this.mRemote.transact(TRANSACTION_onLocationEx, _data, _reply, 0) && ISerialCallback.Stub.getDefaultImpl() != null) {
                        ISerialCallback.Stub.getDefaultImpl().onLocationEx(valid, usedInFix, location);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null; it can be passed to setDefaultImpl as a
     * fallback.
     */
    class Default implements ISerialCallback {
        public void onCallback(int message, byte[] buffer) throws RemoteException {
        }

        public void onCellInfo(String operatorName, int dbm, int cid, int lac) throws RemoteException {
        }

        public void onCarInfo(int speed, int rpm) throws RemoteException {
        }

        public void onCheatType(int cheatType) throws RemoteException {
        }

        public void onLocation(boolean valid, int usedInFix, Location location) throws RemoteException {
        }

        public void onLocationEx(boolean valid, int usedInFix, Location location) throws RemoteException {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
