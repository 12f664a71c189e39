/*
 * Directs GCM broadcasts to GCMIntentService by returning its class name, which must follow any
 * rename.
 */
package com.drarilio.login;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MyGCMBroadcastReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "com.drarilio.login.GCMIntentService";
    }


}
