package com.sellerex.titan;

import java.util.Map;

import m7.HelpDeskPushes;

/**
 * Posted with runOnUiThread, so HelpDeskPushes.onPush receives the push data on the UI thread.
 */
public final class HelpshiftPushTask implements java.lang.Runnable {
    public final Map data;

    public HelpshiftPushTask(Map<String, String> map) {
        this.data = map;
    }

    @Override
    public final void run() {
        HelpDeskPushes.onPush(data);
    }
}
