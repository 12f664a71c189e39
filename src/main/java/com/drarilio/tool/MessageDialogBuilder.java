/*
 * Builds a one-button message dialog whose sizes are scaled from a 1920 by 1080 reference layout
 * to the current screen. Callers set the message and an optional click handler, then call build,
 * which inflates the dialog layout, adds a text view with a button area beneath it, and wraps the
 * Dialog in the inner MessageDialog. show works only after build has set the builder's isBuild
 * flag.
 */
package com.drarilio.tool;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MessageDialogBuilder {
    private Activity activity = null;
    private String message;
    private OnClickListener onClickListener;
    private boolean isBuild=false;

    public MessageDialogBuilder(Activity activity){
        this.activity = activity;
    }

    public MessageDialogBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialogBuilder setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
        return this;
    }

    public MessageDialog build(){
        float WRate;
        float HRate;

        DisplayMetrics myDisplayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);
        // The longer side is matched to 1920 so the rates fit either orientation; for example, a
        // 1280 by 720 landscape screen gives WRate and HRate of about 0.667.
        if (myDisplayMetrics.widthPixels > myDisplayMetrics.heightPixels) {
            WRate = myDisplayMetrics.widthPixels / 1920f;
            HRate = myDisplayMetrics.heightPixels / 1080f;
        } else {
            WRate = myDisplayMetrics.widthPixels / 1080f;
            HRate = myDisplayMetrics.heightPixels / 1920f;
        }

        Dialog dialog = new Dialog(activity, Utilities.getStyleID(activity, "MyDialog"));
        dialog.setContentView(Utilities.getLayoutID(activity, "pwd_dialog_layout"));

        RelativeLayout mainLayout = (RelativeLayout) dialog.findViewById(Utilities.getItemID(activity, "mainLayout"));
        mainLayout.setBackgroundResource(Utilities.getDrawableID(activity,"ujet_dialog_bg"));
        // Height also scales by WRate, so the box keeps its 800 by 560 shape; at WRate 0.667 it
        // becomes 533 by 373 pixels.
        mainLayout.getLayoutParams().width = (int) (800 * WRate);
        mainLayout.getLayoutParams().height = (int) (560 * WRate);
        mainLayout.setBackgroundResource(Utilities.getDrawableID(activity,"drarilio_result_bg"));
        dialog.setCanceledOnTouchOutside(false);

        TextView mTextView = new TextView(activity);
        mTextView.setText(message);
        // A fixed id lets the button area below refer to this view in its BELOW rule.
        mTextView.setId(0x00000201);
        // Text size is 16 scaled by HRate but never under 12; at HRate 0.667 the scaled value of
        // 10.67 is raised to 12.
        if ((16 * HRate) < 12) {
            mTextView.setTextSize(12);
        } else {
            mTextView.setTextSize((16 * HRate));
        }

        mTextView.setSingleLine(false);
        mTextView.setTextColor(Color.BLACK); // set black;
        mTextView.setShadowLayer(2, 2, 2, 0x9F9D9D9D);
        mTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams mViewParams = new RelativeLayout.LayoutParams((int) (720 * WRate),(int) (379 * WRate));
        mViewParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mViewParams.setMargins(0, (int) (20 * HRate), 0, 0);
        mainLayout.addView(mTextView, mViewParams);

        RelativeLayout mEnterLayout = new RelativeLayout(activity);
        mEnterLayout.setId(0x00000202);
        RelativeLayout.LayoutParams mEnterParams = new RelativeLayout.LayoutParams((int) (565 * WRate), (int) (106 * WRate));
        mEnterParams.addRule(RelativeLayout.BELOW, mTextView.getId());
        mEnterParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mEnterParams.setMargins(0, (int) (10 * HRate), 0, 0);

        mEnterLayout.setBackgroundResource(Utilities.getDrawableID(activity,"drarilio_alert_dialog_button"));

        // A caller's listener replaces the default dismiss, so that listener must close the dialog
        // itself, for example through MessageDialog.dismiss.
        if(onClickListener!=null)
            mEnterLayout.setOnClickListener(onClickListener);
        else {
            mEnterLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        mainLayout.addView(mEnterLayout, mEnterParams);

        MessageDialog messageDialog = new MessageDialog();
        messageDialog.setDialog(dialog);
        isBuild=true;
        return messageDialog;
    }

    public class MessageDialog{
        private Dialog dialog;

        private void setDialog(Dialog dialog){
            this.dialog=dialog;
        }

        public MessageDialog show(){
            // isBuild belongs to the enclosing builder, so any MessageDialog returned by build
            // sees it set; otherwise only an error is logged and nothing is shown.
            if(isBuild)
                this.dialog.show();
            else
                Log.e("MessageDialog","You should build dialog before showing dialog");
            return this;
        }

        public boolean isShowing(){
            if(this.dialog!=null)
                return this.dialog.isShowing();
            else
                return false;
        }

        public void dismiss(){
            // Does nothing when no dialog is held or it is already closed.
            if(this.dialog!=null&&dialog.isShowing())
                this.dialog.dismiss();
        }
    }
}
