/*
 * XLog printer that sends only error-level messages to Bugsnag as breadcrumbs, and only once
 * Bugsnag has started.
 */
package com.beltaza.rck.services;

import android.util.Log;

import com.bugsnag.android.Bugsnag;
import com.elvishew.xlog.printer.Printer;

public class BugSnagPrinter implements Printer {

    @Override
    public void println(int logLevel, String tag, String msg) {
        if(logLevel==Log.ERROR && Bugsnag.isStarted()){
            Bugsnag.leaveBreadcrumb(msg);
        }
    }
}
