package com.beltaza.rck;

import com.bugsnag.android.Bugsnag;
import com.elvishew.xlog.XLog;

/**
 * Logs the thread and message, reports the throwable to Bugsnag, and prints fifteen stack frames.
 */
public class UnCaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private RCKApplication application;
    public UnCaughtExceptionHandler(RCKApplication application) {
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        XLog.e("UNCAUGHT EXCEPTION in global uncaught exception handler!!!!");
        XLog.e(thread.getName());
        Bugsnag.notify(e);
        XLog.st(15).e(e.getMessage());
    }
}
