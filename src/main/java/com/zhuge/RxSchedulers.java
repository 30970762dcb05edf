/*
 * Gives RxJava code the Android main-thread scheduler through a single static call.
 */
package com.zhuge;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class RxSchedulers {
    public static Scheduler mainThread() {
        return AndroidSchedulers.mainThread();
    }
}
