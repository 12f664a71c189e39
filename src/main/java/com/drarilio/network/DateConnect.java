/*
 * Queues keyed HTTP requests and works through them on one background scheduler thread, delivering
 * each parsed JSON response or error to the listener stored with it. Callers register requests
 * with setAll and then call startRun. The run drains keyArray together with urlHash and
 * requestHash, which those calls fill, and access to these three collections from both sides is
 * synchronized on the DateConnect instance.
 */
package com.drarilio.network;

import android.app.Activity;
import android.util.Log;

import com.drarilio.login.CONST;
import com.drarilio.tool.Utilities;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DateConnect {
	private Activity activity;
	private static int treadSleepTime = 1000;

	private Thread tread;
	private InitRunnable initRunnable;
	private ArrayList<String> keyArray;
	private HashMap<String, String> urlHash;
	private HashMap<String, IConnectRequest> requestHash;
	/**
	 * 相當於 timer.sheduler
	 */
	public final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	public DateConnect(Activity activity) {
		this.activity = activity;
		keyArray = new ArrayList<String>();
		urlHash = new HashMap<String, String>();
		requestHash = new HashMap<String, IConnectRequest>();
		initRunnable = new InitRunnable();
	}
	
	/** 
	 * 設定整體參數 ( 一個執行緒內執行多個URL )
	 * @param request IConnectRequest 
	 * @param key 
	 * @param url 
	 */
	public synchronized void setAll(IConnectRequest request, String key, String url){
		// A key set twice keeps only its latest url and listener and is queued once in keyArray.
		setSchedule(key, url);
		setRequestListeren(key, request);
	}
	/**
	 * 執行請求
	 */
	public void startRun(){
		// A zero delay queues the run to start as soon as the scheduler thread is free.
		scheduler.schedule(initRunnable, 0, TimeUnit.MICROSECONDS);
	}
	
	public static void setTreadSleep(int sleep){
		treadSleepTime = sleep;
	}
	
	private void setSchedule(String key, String url){
		// The contains check keeps each key once and in the order it was first set, which is the
		// order the run processes them.
		if(!keyArray.contains(key))keyArray.add(key);
		urlHash.put(key, url);
	}
	
	private void setRequestListeren(String key, IConnectRequest request){
		requestHash.put(key, request);
	}
	
	public class InitRunnable implements Runnable{
		
		@Override
		public void run() {
			int index = 0;
			if(CONST.DEBUG)Log.d("InitRunnable run", "!keyArray.isEmpty()="+(!keyArray.isEmpty()));
			if(CONST.DEBUG)Log.d("InitRunnable run", "keyArray.size()="+keyArray.size());
			// The index stays at 0, so entries are taken oldest first; for keys [a, b], a is
			// removed and fetched, then b. Keys added by setAll during a fetch are picked up by
			// the same loop.
			while(!keyArray.isEmpty()){
				if(CONST.DEBUG)Log.d("InitRunnable run", "star run index=" + index);
				String url, key;
				IConnectRequest request;
				// setAll may run on another thread meanwhile: the entry is taken under its lock
				synchronized(DateConnect.this){
					url = urlHash.get(keyArray.get(index));
					request = requestHash.get(keyArray.get(index));
					key = keyArray.get(index);
					if(CONST.DEBUG)Log.d("InitRunnable run", "url=" + url);
					if(CONST.DEBUG)Log.d("InitRunnable run", "key=" + key);
					urlHash.remove(keyArray.get(index));
					requestHash.remove(keyArray.get(index));
					keyArray.remove(index);
				}
				// The request runs outside the lock, so setAll on another thread is not blocked
				// for the length of an HTTP call.
				getContentList(url, request, key);
			}
		}	
		
	    private void getContentList(String url, IConnectRequest request, String key){
			try{           		
				String HttpResult = Utilities.executeHttpRequest(url, 2, 1);
				if(CONST.DEBUG)Log.d("DateConnect getContentList", "url=" + url);
				if(CONST.DEBUG)Log.d("DateConnect getContentList", "HttpResult=" + HttpResult);
					// The body must be JSON object text; anything else is reported as a
					// JSONECEPTION error with the parser's message.
					JSONObject JBHttpResult = new JSONObject(HttpResult);
					request.httpResult(JBHttpResult, key);
			}catch(JSONException e){
				request.httpError(CONST.CONNECT_STATUS_CODE, e.toString(), ConnectEngine.ErrorType.JSONECEPTION);
			}catch(NullPointerException npe){	// 408：Timeout, 503:伺服器維護
				String errorMsg = Utilities.getString(activity, "Disconnect");
				if(CONST.CONNECT_STATUS_CODE == HttpURLConnection.HTTP_CLIENT_TIMEOUT){
		            errorMsg = Utilities.getString(activity, "System_maintain");
		        } else if(CONST.CONNECT_STATUS_CODE == HttpURLConnection.HTTP_UNAVAILABLE) {
		            errorMsg = Utilities.getString(activity, "System_maintain");
		        } else if(CONST.CONNECT_STATUS_CODE == HttpURLConnection.HTTP_OK) {
		        	errorMsg = Utilities.getString(activity, "Connect_fail");
		        }
				request.httpError(CONST.CONNECT_STATUS_CODE, errorMsg, ConnectEngine.ErrorType.OTHER);	
			}
	    }
	}
}
