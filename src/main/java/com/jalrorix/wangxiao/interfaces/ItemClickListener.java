package com.jalrorix.wangxiao.interfaces;

/**
 * Click on a list item, handing over the value the item stands for.
 */
public interface ItemClickListener<T> {
    void clicked(T t);
}
