package com.hp.mss.hpprint.model;

import android.content.Context;

/** Stand-in for HP's print SDK: a named print job of one item. */
public class PrintJobData {

    private final ImagePrintItem item;
    private String jobName;

    public PrintJobData(Context context, ImagePrintItem item) {
        this.item = item;
    }

    public void setJobName(String jobName) {
        this.jobName = jobName;
    }

    @Override
    public String toString() {
        return jobName + ": " + item;
    }
}
