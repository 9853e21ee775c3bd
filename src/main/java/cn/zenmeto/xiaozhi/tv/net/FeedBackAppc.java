/*
 * Reports a login outcome for one key through a single blocking HTTP GET. The JSON payload is
 * URL-encoded into the query string and the response body is only logged. Every failure is logged
 * and swallowed, so the caller gets neither a return value nor an exception.
 */
package cn.zenmeto.xiaozhi.tv.net;

import cn.zenmeto.xiaozhi.tv.MainActivity;

import com.freerdp.freerdpcore.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class FeedBackAppc {
	
	public static void feedbackToAPPCC(String uuid, boolean isSuccess) {
		String data;
		// The message is empty on success. With isSuccess false the payload becomes {"action":
		// "login_fb", "success": false, "message": "login fail"} before encoding.
		String message = isSuccess?"":"login fail";
		data = "{\"action\": \"login_fb\", \"success\": " + isSuccess + ", \"message\": \"" + message + "\"}";
	    BufferedReader br = null;
	    try {
	    	String url = "http://appcc.example/connection/feedback/send?key=" + uuid + "&data=" 
	    			+ URLEncoder.encode(data, "UTF-8");
	    	Log.d(MainActivity.class.getName(), url);
	        URL mURL = new URL(url);
	        HttpURLConnection hConnection = (HttpURLConnection) mURL.openConnection();
	        hConnection.setRequestMethod("GET");
	        // Connect and read each wait up to 30 seconds, so the calling thread can block that
	        // long per stage.
	        hConnection.setReadTimeout(30 * 1000);
	        hConnection.setConnectTimeout(30 * 1000);
	        hConnection.connect();
	        br = new BufferedReader(new InputStreamReader(hConnection.getInputStream()));
	        StringBuffer sb = new StringBuffer();
	        String line="";
	        while((line=br.readLine())!=null){
	            line = new String(line.getBytes("UTF-8"));
	            sb.append(line);
	        }
	        Log.d(MainActivity.class.getName(), sb.toString());
	        br.close();
	        hConnection.disconnect();
	    } catch (Exception e) {
	        String msg = "Error in feedback login result to APPCC. uuid=" + uuid + ", isSuccess=" + isSuccess;
    		Log.d(MainActivity.class.getName(), msg);
	    } finally {
	        // The try block may already have closed the reader, and closing a BufferedReader twice
	        // has no effect. This close matters only when an exception skipped the first one.
	        try {
	            if (br != null) {
	                br.close();
	            }
	        } catch (IOException e) {
	            Log.d(MainActivity.class.getName(), "close failed: " + e);
	        }
	    }
	}
}
