/*
 * Static entry points that start, stop and query the FloatView service by reading or changing its
 * static fields from outside it. createFloatView and dimissFloatView work through an Intent, while
 * the position, visibility and enable calls touch FloatView's fields directly, so they only take
 * effect once mFloatMainLayout has been set.
 */
package com.drarilio.tool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

public class FloatViewController {
    /**
     * The helper is fetched again from paymentAccess on every call and stored in
     * FloatView.iabHelper before the result is forwarded; with no paymentAccess or helper, the
     * result is dropped.
     */
    public static void handleProcess(int requestCode, int resultCode, Intent data){
        if (FloatView.paymentAccess != null) {
            FloatView.iabHelper = FloatView.paymentAccess.getIabHelper();
            if(FloatView.iabHelper!=null){
                FloatView.iabHelper.handleActivityResult(requestCode,resultCode,data);
            }
        }
    }

    public static void setFloatEnable(boolean isEnable){
        FloatView.isEnable = isEnable;
    }

    public static int getFloatViewX(){
        int x;
        // Returns 0 while no layout exists, which callers cannot tell apart from a real x of 0;
        // the cast assumes window layout params.
        if(FloatView.mFloatMainLayout==null)
            x= 0;
        else{
            WindowManager.LayoutParams wmParams =(WindowManager.LayoutParams)FloatView.mFloatMainLayout.getLayoutParams();
            x = wmParams.x;
        }
        return x;
    }

    public static int getFloatViewY(){
        int y;
        if(FloatView.mFloatMainLayout==null)
            y= 0;
        else{
            WindowManager.LayoutParams wmParams =(WindowManager.LayoutParams)FloatView.mFloatMainLayout.getLayoutParams();
            y = wmParams.y;
        }
        return y;
    }

    public static void createFloatView(Activity activity, Bundle action) {
        // A missing key falls back to 0 or an empty string; action itself must not be null.
        int initX = action.getInt("initX", 0);
        int initY = action.getInt("initY", 0);
        String actId = action.getString("actId","");
        String serverId = action.getString("serverId","");
        String roleId = action.getString("roleId","");
        int requestCode = action.getInt("requestCode",0);

        Intent intent = new Intent(activity, FloatView.class);
        intent.putExtra("initX",initX);
        intent.putExtra("initY",initY);
        intent.putExtra("actId",actId);
        intent.putExtra("serverId",serverId);
        intent.putExtra("roleId",roleId);
        intent.putExtra("requestCode",requestCode);
        activity.startService(intent);
    }

    public static void dimissFloatView(Activity activity) {
        Intent intent = new Intent(activity, FloatView.class);
        activity.stopService(intent);
    }

    public static void setFloatViewVisable(boolean isVisable) {
        if(FloatView.mFloatMainLayout!=null) {
            // INVISIBLE hides the view but keeps it in the window; nothing happens before the
            // layout exists.
            if(isVisable)
                FloatView.mFloatMainLayout.setVisibility(View.VISIBLE);
            else
                FloatView.mFloatMainLayout.setVisibility(View.INVISIBLE);
        }
    }
}
