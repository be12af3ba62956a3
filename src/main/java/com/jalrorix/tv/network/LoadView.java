/*
 * Callbacks a view implements to show a load starting, succeeding or failing.
 */
package com.jalrorix.tv.network;

public interface LoadView<T> {
    void loadStart();
    void loadSuccess(T obj);
    void loadFailure(String errmsg);
}
