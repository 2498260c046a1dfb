package com.calnolor.framework.core.business.util;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * Small RxJava helpers.
 */
public class RxUtils {

    /**
     * Runs the task once on the main thread after the given delay.
     */
    public static void delayMillisecondsRun(long milliseconds, final Runnable runnable) {
        // timer waits on RxJava's computation scheduler. The subscription is not kept, so the task
        // can't be cancelled and runs even after its screen has closed.
        Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) {
                        runnable.run();
                    }
                });
    }
}
