package com.calnolor.framework.core.business.constant;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus: post hands an object to every current subscriber, register gives the
 * posted objects of one type. Nothing is replayed, so only subscribers present at post time see
 * an event.
 */
public class RxBus {

    private static volatile RxBus sDefault;
    /**
     * toSerialized lets post be called from any thread; a bare PublishSubject must not get onNext
     * from two threads at once.
     */
    private final Subject<Object> mBus = PublishSubject.create().toSerialized();

    public static RxBus getDefault() {
        // Double-checked locking; the volatile sDefault keeps another thread from seeing a
        // half-built bus.
        if (sDefault == null) {
            synchronized (RxBus.class) {
                if (sDefault == null) {
                    sDefault = new RxBus();
                }
            }
        }
        return sDefault;
    }

    public void post(Object event) {
        mBus.onNext(event);
    }

    /**
     * The objects posted from now on that are of the given type.
     */
    public <T> Observable<T> register(Class<T> eventType) {
        // ofType tests with isInstance, so subclasses of eventType pass as well.
        return mBus.ofType(eventType);
    }
}
