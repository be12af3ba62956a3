/*
 * Works as a retryWhen handler: each upstream error waits a growing number of seconds and then
 * resubscribes, until the 99th error is passed on. The counter and delay are instance fields and
 * are never reset.
 */
package com.jalrorix.wangxiao.util;

import com.jalrorix.util.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class RetryWithTime implements Function<Observable<Throwable>, ObservableSource<?>> {
    private int time = 0;
    private int delay = 1;//秒

    @Override
    public Observable apply(Observable<Throwable> observable) throws Exception {
        return observable.flatMap(new Function<Throwable, Observable<Long>>() {
            @Override
            public Observable<Long> apply(Throwable throwable) throws Exception {
                time++;
                // The delay doubles from 1 while it is at most 50, giving waits of 2, 4, 8, 16 and
                // 32 seconds, then 64 seconds for every later retry.
                delay = delay > 50 ? delay : delay * 2;
                // Errors 1 to 98 are retried; error 99 ends the stream.
                if (time < 99) {
                    Logger.e(throwable,WxUtils.format("%d秒后重试第%d次", delay, time));
                    return Observable.timer(delay, TimeUnit.SECONDS);
                }
                Logger.e(WxUtils.format("已达最大重试次数：%d", time));
                return Observable.error(throwable);
            }
        });
    }
}
