/*
 * Carries one call, queryBinder, over Binder: the Proxy writes the interface token and an int
 * code, Stub.onTransact reads them in that order, calls the implementation and writes back an
 * exception marker and the returned binder. asInterface picks the local Stub or a Proxy for the
 * client. If a transact returns false and a process-wide default has been set with setDefaultImpl,
 * the Proxy asks that default instead. Default answers null for every code.
 */
package com.renvanor.data;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Entry interface of the data service: one binder that hands out the binder of each sub-service by
 * code (DataBinderConnector.binder).
 */
public interface IBinderPool extends IInterface {
    IBinder queryBinder(int code) throws RemoteException;

    abstract class Stub extends Binder implements IBinderPool {
        private static final String DESCRIPTOR = "com.renvanor.data.IBinderPool";
        /**
         * Shared by Proxy and Stub; a change on one side alone breaks the call.
         */
        static final int TRANSACTION_queryBinder = 1;

        public Stub() {
            // attachInterface lets queryLocalInterface find this object in its own process, so
            // asInterface skips the Proxy there.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local Stub in the same process, else a Proxy.
         */
        public static IBinderPool asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return iin != null && iin instanceof IBinderPool ? (IBinderPool) iin : new IBinderPool.Stub.Proxy(obj);
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The interface query is answered with the descriptor alone.
            if (code != IBinder.INTERFACE_TRANSACTION) {
                switch (code) {
                    case TRANSACTION_queryBinder:
                        // Checks the token the Proxy wrote first before reading the int code.
                        data.enforceInterface(DESCRIPTOR);
                        IBinder _result = this.queryBinder(data.readInt());
                        reply.writeNoException();
                        reply.writeStrongBinder(_result);
                        return true;
                    default:
                        // Unknown codes go to Binder's own handling.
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
        public static boolean setDefaultImpl(IBinderPool impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        public static IBinderPool getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IBinderPool {
            /**
             * Static, so one fallback serves every Proxy in the process.
             */
            public static IBinderPool sDefaultImpl;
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

            public IBinder queryBinder(int code) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    // The default is used only when transact returns false and one is set;
                    // otherwise the reply is read.
                    if (!this.mRemote.transact(TRANSACTION_queryBinder, _data, _reply, 0) && IBinderPool.Stub.getDefaultImpl() != null) {
                        return IBinderPool.Stub.getDefaultImpl().queryBinder(code);
                    }
                    // Rethrows an exception written by the service side before the binder is read.
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation: knows no sub-service.
     */
    class Default implements IBinderPool {
        public IBinder queryBinder(int code) throws RemoteException {
            // Null tells the caller no binder exists for the code.
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
