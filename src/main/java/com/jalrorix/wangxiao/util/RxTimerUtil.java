package com.jalrorix.wangxiao.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

/**
 * RxJava2 定时工具，回调都在主线程。一个实例同时只跑一个定时，新开定时会先取消旧的。
 */
public class RxTimerUtil {

    private Disposable disposable;

    /**
     * Callback of a timer. onTick gets the tick value, onFinish runs once when the timer ends.
     */
    public interface IRxNext {
        void onTick(Long number);

        void onFinish();
    }

    /**
     * 延时 milliseconds 后执行一次：onTick(0) 然后 onFinish。
     */
    public void timer(long milliseconds, final IRxNext next) {
        cancel();
        Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TimerObserver(next));
    }

    /**
     * 倒计时：总时长 milliseconds，不足一秒按一秒计。立刻开始每秒一次 onTick(剩余秒数)，
     * 从总秒数数到 1，数完后再过一秒 onFinish。例如 5000 依次给 5、4、3、2、1，第 5 秒结束。
     */
    public void interval(long milliseconds, final IRxNext next) {
        cancel();
        final long seconds = (Math.max(milliseconds, 0) + 999) / 1000;
        // Emits seconds, seconds-1 ... 1, 0; the final 0 marks the end and is not a tick.
        Observable.intervalRange(0, seconds + 1, 0, 1, TimeUnit.SECONDS)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long index) {
                        return seconds - index;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new TimerObserver(next) {
                    @Override
                    public void onNext(Long left) {
                        if (left > 0) {
                            super.onNext(left);
                        }
                    }
                });
    }

    /**
     * 取消正在跑的定时，取消后不再有任何回调。
     */
    public void cancel() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
    }

    private class TimerObserver implements Observer<Long> {
        private final IRxNext next;

        TimerObserver(IRxNext next) {
            this.next = next;
        }

        @Override
        public void onSubscribe(Disposable d) {
            disposable = d;
        }

        @Override
        public void onNext(Long number) {
            if (next != null) {
                next.onTick(number);
            }
        }

        @Override
        public void onError(Throwable e) {
            cancel();
        }

        @Override
        public void onComplete() {
            // Cleared before the callback, so onFinish may start a new timer on this instance.
            disposable = null;
            if (next != null) {
                next.onFinish();
            }
        }
    }
}
