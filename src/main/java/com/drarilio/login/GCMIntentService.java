/*
 * Handles Google Cloud Messaging callbacks for the app. onMessage turns an incoming push into a
 * system notification that opens its msg_url, or the app itself when no URL is sent. It honours
 * the on/off, sound and vibration settings stored in CONST.PREFERENCE_NAME. When the app is in the
 * foreground it also starts ShowDialog with the push extras. Registration only logs, and
 * unregistering shows a toast.
 */
package com.drarilio.login;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gcm.GCMBaseIntentService;
import com.drarilio.tool.Utilities;

public class GCMIntentService extends GCMBaseIntentService {

    private static String Tagname = GCMIntentService.class.getSimpleName();

    @Override
    protected void onError(Context context, String error) {
        Log.i("C2DMReceiver-onError", error);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        Log.i("C2DMReceiver", "Received message");
        String msg = intent.getStringExtra("msg");
        String msg_id = intent.getStringExtra("msg_id");
        String URL = intent.getStringExtra("msg_url");

        int icon = 0;
        // Picks a larger logo on Lollipop and later; a lookup result of 0 falls back to the app's
        // own icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            icon = Utilities.getDrawableID(context, "gcm_logo_128");
        } else {
            icon = Utilities.getDrawableID(context, "gcm_logo_72");
        }
        if (icon == 0) {
            icon = getApplicationInfo().icon;
        }


        CharSequence contentTitle = null;
        PackageManager pm = getPackageManager();
        contentTitle = getApplicationInfo().loadLabel(pm).toString();

        Intent notificationIntent = null;
        // An absent or empty msg_url opens this app's launch activity instead of a view intent for
        // the URL.
        if (URL != null && !URL.equals(""))// 有輸入URL
        {
            notificationIntent = new Intent(Intent.ACTION_VIEW);
            notificationIntent.setData(Uri.parse(URL));
        } else //沒有輸入URL則呼叫自己
        {
            notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        }

        /** 讀取SharedPreferences取得目前的推播設定，push、type、shock*/
        SharedPreferences settings = getSharedPreferences(CONST.PREFERENCE_NAME, Context.MODE_PRIVATE);
        int push_type = settings.getInt(CONST.PREFS_GCM_TYPE, 0);
        boolean open_push = settings.getBoolean(CONST.PREFS_GCM_OPEN, true);
        boolean use_shock = settings.getBoolean(CONST.PREFS_GCM_SHOCK, true);
        boolean use_sound = settings.getBoolean(CONST.PREFS_GCM_SOUND, true);

        /** 判別是否啟用推播 */
        if (!open_push) {//如果關閉推播
            // With push turned off the method returns here, before both the notification and the
            // foreground dialog.
            return;
        }

        //紀錄timer
        long when = System.currentTimeMillis();
        // SINGLE_TOP with CLEAR_TOP reuses an existing copy of the target activity instead of
        // stacking a new one on top.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        //Notification全體進入點
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        long[] impactSelect = new long[3];
        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(context)
                .setContentTitle(contentTitle)
                .setContentText(msg)
                .setContentIntent(contentIntent)
                .setSmallIcon(icon)
                .setVibrate(impactSelect)
                .setWhen(when);

        Notification notification = builder.build();
        // Auto-cancel removes the notification once the user taps it.
        notification.flags |= (Notification.FLAG_AUTO_CANCEL);


        if (use_sound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }

        if (use_shock) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        NotificationManager nm = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new message replace the previous notification. A push without
        // msg text posts nothing.
        if (msg != null) {
            nm.notify(0, notification);
        }

        // App 在前景時另以對話框顯示推播
        if (msg != null && !Utilities.isBackground(context)) {
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service context.
            startActivity(new Intent(context, ShowDialog.class).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // 處理裝置接收系統登錄時向Google Server取得的註冊碼,此註冊碼做為要求GCM Server對該裝置推播訊息時的識別.
        if (CONST.DEBUG) {
            // The registration id is only logged, and only while CONST.DEBUG is true; nothing here
            // stores it.
            Log.i(toString(), "onRegistrered:" + registrationId);
        }
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        // 解除登錄GCM
        Log.i("C2DMReceiver-onUnregistered", "got here!");
        Toast.makeText(context, "Unregister Success", Toast.LENGTH_LONG).show();
    }

}
