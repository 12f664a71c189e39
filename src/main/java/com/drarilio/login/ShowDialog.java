/*
 * Shows a message pushed to the app as a full-screen dialog activity, built in code on top of an
 * XML layout whose sizes are scaled from a 1920x1080 design grid. The message text, an optional
 * link and a message id arrive as intent extras. The start button sends an "update" report through
 * DateConnect, opens either the link or the app's launcher activity, and closes the dialog. The
 * close button only closes it, and the settings icon opens GCMSetting on top of it.
 */
package com.drarilio.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.drarilio.network.ConnectEngine;
import com.drarilio.network.DateConnect;
import com.drarilio.network.IConnectRequest;

import org.json.JSONObject;

public class ShowDialog extends Activity{

	float WRate;
	float HRate;
	float ReallyRate;
	DisplayMetrics myDisplayMetrics;
	private static String titleStr;
	private static int R_id;
	/**
	 * Set once in onCreate and read by the start button's listener, so the listener needs no
	 * access to the extras.
	 */
	private Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID("pwd_dialog_layout"));
        RelativeLayout mainlayout = (RelativeLayout)findViewById(getItemID("mainLayout"));
        // The launching intent must carry extras, because getExtras() is dereferenced directly;
        // msg_url and msg_id may be absent and are null-checked further down.
        String msg = getIntent().getExtras().getString("msg");
        final String msg_url = getIntent().getExtras().getString("msg_url");
        final String msg_id = getIntent().getExtras().getString("msg_id");
        final DateConnect connect = new DateConnect(this);
        
		myDisplayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(myDisplayMetrics);
		// Scale factors map design units to pixels whatever the orientation: the longer side is
		// divided by 1920 and the shorter by 1080. For example, a 720x1280 portrait screen gives
		// WRate = HRate = 0.667, and a 1280x720 landscape one gives the same values.
		if( myDisplayMetrics.widthPixels > myDisplayMetrics.heightPixels ){	//横向置放
			WRate = (float)myDisplayMetrics.widthPixels/1920;
			HRate = (float)myDisplayMetrics.heightPixels/1080;
		} 
		else if (myDisplayMetrics.widthPixels < myDisplayMetrics.heightPixels) {
			WRate = (float)myDisplayMetrics.widthPixels/1080;
			HRate = (float)myDisplayMetrics.heightPixels/1920;
		} 
    
		// The dialog is 852 design units wide, so it is 568 px on the 720-wide example; children
		// using MATCH_PARENT inherit this width.
		mainlayout.getLayoutParams().width =(int)(WRate*852);
		
        //顶部背景
		RelativeLayout gcm_top_bg = new RelativeLayout(this);
        // These ids only need to be unique among mainlayout's children, because
        // RelativeLayout.BELOW rules refer to them to stack the views top (150) / content (320) /
        // bottom (180), 650 design units in all.
        gcm_top_bg.setId(0x101);
        gcm_top_bg.setBackgroundResource(getDrawableID("ujet_gcm_bg_top"));
        LayoutParams gcm_top_bgParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(HRate*150));
        mainlayout.addView(gcm_top_bg, gcm_top_bgParams);
        
        //--------内容--------
        TextView contentStr = new TextView(this);
        contentStr.setText(msg);
        contentStr.setTextColor(Color.BLACK);
        contentStr.setId(0x102);
        contentStr.setBackgroundColor(Color.WHITE);
        contentStr.setGravity(Gravity.CENTER);
        LayoutParams contentStrParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(HRate*320));
        contentStrParams.addRule(RelativeLayout.BELOW, gcm_top_bg.getId());
        //setPadding(左边距离，上面距离，右边距离，下面距离)
        contentStr.setPadding((int)(WRate*40), (int)(HRate*10), (int)(WRate*40), (int)(HRate*10));
        mainlayout.addView(contentStr, contentStrParams);
        
        //底部背景
        RelativeLayout gcm_bottom = new RelativeLayout(this);
        gcm_bottom.setId(0x103);
        gcm_bottom.setBackgroundResource(getDrawableID("ujet_gcm_bg_bottom"));
        LayoutParams gcm_bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(HRate*180));
        gcm_bottomParams.addRule(RelativeLayout.BELOW, contentStr.getId());
        mainlayout.addView(gcm_bottom, gcm_bottomParams);
        
        //Icon
        ImageView icon_pic = new ImageView(this);
        // The id lets the title be placed with RIGHT_OF inside gcm_top_bg.
        icon_pic.setId(0x201);
        icon_pic.setBackgroundResource(getApplicationInfo().icon);
        LayoutParams iconParams = new LayoutParams((int)(WRate*100), (int)(HRate*100));
        iconParams.setMargins((int)(WRate*32), (int)(HRate*25), 0, 0);    
        gcm_top_bg.addView(icon_pic, iconParams);
        //Title
        CustomTextView title_str = new CustomTextView(this,myDisplayMetrics.density);
        title_str.setGravity(Gravity.CENTER_VERTICAL);
        // Both the text and the sizing string come from the app's label resource, so the header
        // shows the app name rather than anything from the message.
        title_str.setText(getApplicationInfo().labelRes);
		title_str.setTextColor(Color.WHITE);
		title_str.setViewSizeForHeight(getResources().getString(getApplicationInfo().labelRes), (int)(HRate*100));
        LayoutParams title_strParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int)(HRate*100));
        title_strParams.setMargins(0, (int)(HRate*25), 0, 0);
        title_strParams.addRule(RelativeLayout.RIGHT_OF, icon_pic.getId());
        gcm_top_bg.addView(title_str, title_strParams); 
        //圖示
        ImageView icon_setting = new ImageView(this);
        icon_setting.setBackgroundResource(android.R.drawable.ic_menu_preferences);
        LayoutParams icon_settingParams = new LayoutParams((int)(WRate*100), (int)(HRate*100));
        // Its 32-unit right margin mirrors the app icon's 32-unit left margin.
        icon_settingParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT); 
        icon_settingParams.setMargins(0,(int)(HRate*25), (int)(WRate*32),  0);    
        gcm_top_bg.addView(icon_setting, icon_settingParams);
        
        //開始
        Button startButton = new Button(this);
        startButton.setBackgroundResource(getDrawableID("ujet_gcm_start"));
        LayoutParams startButtonParams = new LayoutParams((int)(WRate*244), (int)(HRate*116));
        startButtonParams.setMargins((int)(WRate*32), (int)(HRate*32), 0, 0);
        gcm_bottom.addView(startButton, startButtonParams);
        //關閉
        Button closeButton = new Button(this);
        closeButton.setBackgroundResource(getDrawableID("ujet_gcm_close"));
        LayoutParams closeButtonParams = new LayoutParams((int)(WRate*244), (int)(HRate*116));
        // The close button starts 576 units in and is 244 wide, ending at 820 of the 852-unit
        // width and leaving 32 units on the right, the same as the start button's left margin.
        closeButtonParams.setMargins((int)(WRate*576), (int)(HRate*32), 0, 0);
        gcm_bottom.addView(closeButton, closeButtonParams);
        
    	// The target is chosen once, here: a non-empty msg_url opens in a viewer, otherwise the
    	// app's own launcher activity starts. Each dialog keeps its own.
    	if(msg_url != null && !msg_url.equals("")){
    		intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse(msg_url));
    	}
    	else{
    		intent = this.getPackageManager().getLaunchIntentForPackage(this.getPackageName());
    	}
    	
        startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The "update" report's result and errors are ignored. It runs on DateConnect's
				// scheduler thread while this activity starts the target and finishes without
				// waiting. The third argument is a query string, which DateConnect uses as its
				// url, and msg_id is appended unchanged (empty when missing).
				connect.setAll(new IConnectRequest() {
					
					@Override
					public void httpResult(JSONObject JBHttpResult, String key) {

					}
					
					@Override
					public void httpError(int intResult, String strError, ConnectEngine.ErrorType type) {
						
					}
				}, "update", "&gcm_id="+(msg_id == null ? "" : msg_id)+"&os=android");
				connect.startRun();
				// NEW_TASK with MULTIPLE_TASK makes the link viewer or launcher activity open in a
				// task of its own instead of on top of this dialog.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
				startActivity(intent); 
				finish();
			}
		});
        closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        icon_setting.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Unlike start and close, this does not call finish(), so the dialog is still
				// there when the settings screen returns.
				Intent i = new Intent(getBaseContext(), GCMSetting.class); 
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);     
				startActivity(i);     
			}
		});
    }
    
	/**
	 * Get resource XML id
	 * @param id_name - id name
	 * @return resource id
	 */
	private int getLayoutID(String id_name){
		// The layout is found by name at runtime; getIdentifier returns 0 when the package has no
		// such resource.
		return getResources().getIdentifier(id_name, "layout", getApplicationContext().getPackageName());
	}
	/**
	 * Get resource Drawable id
	 * @param id_name - id name
	 * @return resource id
	 */
	private int getDrawableID(String id_name){
		// Drawables are looked up by name the same way and give 0 when missing.
		return getResources().getIdentifier(id_name, "drawable", getApplicationContext().getPackageName());
	}
	/**
	 * Get resource Item id
	 * @param id_name - id name
	 * @return resource id
	 */
	private int getItemID(String id_name){
		// View ids are looked up by name the same way, so findViewById in onCreate depends on the
		// layout defining "mainLayout".
		return getResources().getIdentifier(id_name, "id", getApplicationContext().getPackageName());
	}
}
