package com.beltaza.rck;

import com.bugsnag.android.Bugsnag;
import com.elvishew.xlog.XLog;

/**
 * Logs the thread and message, reports the throwable to Bugsnag, prints fifteen stack frames and
 * hands the throwable on to the handler in place before it.
 */
public class UnCaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private RCKApplication application;
    // The handler in place before this one; the platform's ends the process
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    public UnCaughtExceptionHandler(RCKApplication application) {
        this.application = application;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        XLog.e("UNCAUGHT EXCEPTION in global uncaught exception handler!!!!");
        XLog.e(thread.getName());
        Bugsnag.notify(e);
        XLog.st(15).e(e.getMessage());
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }
}
