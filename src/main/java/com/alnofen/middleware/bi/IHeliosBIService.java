/*
 * Binder contract for the BI service, with three void calls that each wait for a reply. Stub is
 * the receiving side: it decodes transactions in onTransact and dispatches them to the abstract
 * methods. Proxy is the calling side: it packs arguments into a Parcel and calls transact. Both
 * sides must agree on the descriptor, the transaction codes, and the exact order and types of the
 * fields, so any signature change has to be mirrored in Proxy and in onTransact.
 */
package com.alnofen.middleware.bi;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHeliosBIService extends IInterface {
    public static abstract class Stub extends Binder implements IHeliosBIService {
        private static final String DESCRIPTOR = "com.alnofen.middleware.bi.IHeliosBIService";
        /**
         * Codes 1 to 3 match the literals used in Proxy and onTransact. Those places use the bare
         * numbers, so any renumbering must touch all three.
         */
        static final int TRANSACTION_heartBeat = 2;
        static final int TRANSACTION_registerProcessDeath = 3;
        static final int TRANSACTION_uploadLog = 1;

        private static class Proxy implements IHeliosBIService {
            private IBinder mRemote;


            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IHeliosBIService.Stub.DESCRIPTOR;
            }

            public void uploadLog(int logId, int type, String content) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token lets enforceInterface on the receiving side reject parcels built
                    // for a different interface.
                    _data.writeInterfaceToken(IHeliosBIService.Stub.DESCRIPTOR);
                    _data.writeInt(logId);
                    _data.writeInt(type);
                    _data.writeString(content);
                    // A flags value of 0 makes the call synchronous, so the caller blocks until
                    // the receiving side replies.
                    this.mRemote.transact(1, _data, _reply, 0);
                    // Rethrows on this side any exception the receiving side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Parcels come from a pool, so both are recycled in finally even when transact
                    // or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void heartBeat(IBinder token, int type, long count, String params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHeliosBIService.Stub.DESCRIPTOR);
                    // The Binder object itself is written, so the receiving side gets a reference
                    // to the same identity on every call that passes it.
                    _data.writeStrongBinder(token);
                    _data.writeInt(type);
                    _data.writeLong(count);
                    _data.writeString(params);
                    this.mRemote.transact(2, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void registerProcessDeath(IBinder token, String packageName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(IHeliosBIService.Stub.DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeString(packageName);
                    this.mRemote.transact(3, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        public Stub() {
            // Registers this instance under DESCRIPTOR so that queryLocalInterface finds it for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHeliosBIService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A null or foreign local interface means the binder lives in another process or
            // belongs to another contract, so calls go through a Proxy.
            if (iin == null || !(iin instanceof IHeliosBIService)) {
                return new Proxy(obj);
            }
            return (IHeliosBIService) iin;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so these reads follow the order
                    // Proxy wrote them: logId, type, content.
                    uploadLog(data.readInt(), data.readInt(), data.readString());
                    // Marks success, so the Proxy's readException returns without throwing.
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    heartBeat(data.readStrongBinder(), data.readInt(), data.readLong(), data.readString());
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface(DESCRIPTOR);
                    registerProcessDeath(data.readStrongBinder(), data.readString());
                    reply.writeNoException();
                    return true;
                case 1598968902:
                    // This code is answered with the descriptor string alone, without
                    // enforceInterface or an exception header.
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    // Unknown codes fall back to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    void heartBeat(IBinder iBinder, int i, long j, String str) throws RemoteException;

    void registerProcessDeath(IBinder iBinder, String str) throws RemoteException;

    void uploadLog(int i, int i2, String str) throws RemoteException;
}
