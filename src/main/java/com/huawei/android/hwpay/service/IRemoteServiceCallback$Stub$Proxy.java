/*
 * Client-side proxy that packs a startActivity call into a Parcel and sends it through the wrapped
 * IBinder as a blocking transaction.
 */
package com.huawei.android.hwpay.service;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Remote side of IRemoteServiceCallback$Stub: writes the call in the order its onTransact reads it.
 */
class IRemoteServiceCallback$Stub$Proxy implements IRemoteServiceCallback {
    private final IBinder remote;

    IRemoteServiceCallback$Stub$Proxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    @Override
    public void startActivity(String firstArg, String secondArg, int intArg, Bundle extras) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token lets the receiving side check the interface descriptor before it reads any
            // arguments.
            data.writeInterfaceToken("com.huawei.android.hwpay.service.IRemoteServiceCallback");
            data.writeString(firstArg);
            data.writeString(secondArg);
            data.writeInt(intArg);
            // A 1 or 0 flag precedes the Bundle, so a null extras is told apart from an empty one.
            if (extras != null) {
                data.writeInt(1);
                extras.writeToParcel(data, 0);
            } else {
                data.writeInt(0);
            }
            // Flags 0 make this a two-way call that blocks until the reply arrives.
            remote.transact(IRemoteServiceCallback$Stub.TRANSACTION_startActivity, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply.
            reply.readException();
        } finally {
            // Both parcels return to the pool even when transact throws.
            reply.recycle();
            data.recycle();
        }
    }
}
