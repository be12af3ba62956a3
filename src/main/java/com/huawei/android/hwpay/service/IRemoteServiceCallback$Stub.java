/*
 * Unpacks incoming binder calls for a callback interface and hands them to the abstract
 * startActivity method, while asInterface gives callers either the in-process object or a proxy.
 * The constructor registers this object under the descriptor, which lets queryLocalInterface find
 * it within the same process.
 */
package com.huawei.android.hwpay.service;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class IRemoteServiceCallback$Stub extends Binder implements IRemoteServiceCallback {
   private static final String DESCRIPTOR = "com.huawei.android.hwpay.service.IRemoteServiceCallback";
   static final int TRANSACTION_startActivity = 1;

   public IRemoteServiceCallback$Stub() {
      this.attachInterface(this, "com.huawei.android.hwpay.service.IRemoteServiceCallback");
   }

   public static IRemoteServiceCallback asInterface(IBinder binder) {
      if (binder == null) {
         return null;
      } else {
         IInterface localInterface = binder.queryLocalInterface("com.huawei.android.hwpay.service.IRemoteServiceCallback");
         // A local match means direct calls within the same process; otherwise calls go through
         // the proxy.
         return localInterface != null && localInterface instanceof IRemoteServiceCallback? (IRemoteServiceCallback)localInterface : new IRemoteServiceCallback$Stub$Proxy(binder);
      }
   }

   @Override
   public IBinder asBinder() {
      return this;
   }

   @Override
   public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      switch(code) {
      case 1:
         // Rejects parcels whose interface token differs from the descriptor, before any argument
         // is read.
         data.enforceInterface("com.huawei.android.hwpay.service.IRemoteServiceCallback");
         String firstArg = data.readString();
         String secondArg = data.readString();
         int intArg = data.readInt();
         Bundle extras;
         // Nonzero marks a Bundle following in the parcel; zero means the caller passed null.
         if(0 != data.readInt()) {
            extras = Bundle.CREATOR.createFromParcel(data);
         } else {
            extras = null;
         }

         this.startActivity(firstArg, secondArg, intArg, extras);
         reply.writeNoException();
         return true;
      // INTERFACE_TRANSACTION: report the interface descriptor
      case 1598968902:
         reply.writeString("com.huawei.android.hwpay.service.IRemoteServiceCallback");
         return true;
      default:
         // Other codes fall through to Binder's default handling.
         return super.onTransact(code, data, reply, flags);
      }
   }
}
