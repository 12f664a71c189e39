package com.drarilio.login;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver_;

public class MyGCMBroadcastReceiver extends GCMBroadcastReceiver_ {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "com.drarilio.login.GCMIntentService";
    }


}
