package com.hp.mss.hpprint.util;

import android.app.Activity;
import android.util.Log;

import com.hp.mss.hpprint.model.PrintJobData;

/**
 * Stand-in for HP's print SDK: a printer is a device that is not here, so a print only logs the
 * job it was given.
 */
public class PrintUtil {

    private static PrintJobData printJobData;

    public static synchronized void setPrintJobData(PrintJobData data) {
        printJobData = data;
    }

    public static synchronized void print(Activity activity) {
        // Only logs in this stub; HP's PrintUtil.print opens its print flow for the job.
        Log.i("PrintUtil", "print " + printJobData);
    }
}
