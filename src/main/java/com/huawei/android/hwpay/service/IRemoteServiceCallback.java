/*
 * Binder interface with one call, startActivity, taking two strings, an int and an optional
 * Bundle.
 */
package com.huawei.android.hwpay.service;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface IRemoteServiceCallback extends IInterface {
    void startActivity(String firstArg, String secondArg, int intArg, Bundle extras) throws RemoteException;
}
