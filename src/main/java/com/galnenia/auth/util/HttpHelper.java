/*
 * Performs two kinds of HTTP request: a GET that returns the first line of the response body as
 * text, and a POST that returns the response parsed as a JSON object. Both build their user agent
 * from the system agent, the static packageName and a fixed SDK string, so setPackageName should
 * run before either call. A non-200 status or any exception is logged, followed by a 2-second
 * pause in waitBeforeRetry. The caller then gets an empty string or null instead of an exception.
 * Logging goes through log, which writes only when the auth manager's debug flag is on.
 */
package com.galnenia.auth.util;

import android.util.Log;

import com.galnenia.auth.GalneniaAuthManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

/**
 * Common utility for networking.
 */
public final class HttpHelper {

    /**
     * HTTPリクエストを実行します。
     * @param url URL
     * @param tag ユーザーエージェントに付加するタグ
     * @return レスポンスの文字列
     */
    public static String fetchText(String url, String tag) {
    	// Returned unchanged on a non-200 status or any exception, so an empty string means the
    	// request failed or produced nothing.
    	String result = "";
		log("httpGet=" + url);
    	// A new client is made for each call, and its connection manager is shut down in the
    	// finally block, so no connection is kept between calls.
    	DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
        	//ユーザーエージェントにパッケージ名を追加する
    		String user_agent =	System.getProperty("http.agent")
						     .concat(";package:").concat(packageName) //パッケージ名
						     .concat(";sdk:").concat("2.4.3") //SDKのバージョン
						     .concat(";tag:").concat(tag == null ? "" : tag); //タグ

    		// Sent on every GET: http.agent, then ";package:", ";sdk:2.4.3" and ";tag:" with the
    		// tag, or nothing when tag is null.
    		httpClient.getParams().setParameter("http.useragent", user_agent);

		    // Set the timeout in milliseconds until a connection is established.
    		HttpParams httpParams = httpClient.getParams();
			// Connecting and each wait for data are capped at 5000 ms apiece, and the failure
			// paths then add the 2000 ms pause.
			HttpConnectionParams.setConnectionTimeout (httpParams, 5000);
			// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout (httpParams, 5000);

            HttpGet httpget = new HttpGet();
    		// A malformed url makes the URI constructor throw, which falls into the catch below
    		// and yields the empty result.
    		httpget.setURI(new URI(url));
            HttpResponse response = httpClient.execute(httpget);
            int statusCode = response.getStatusLine().getStatusCode();
            // Only 200 counts as success, so a 204 or 404, for example, is logged and returns the
            // empty string after the pause.
            if(statusCode != HttpURLConnection.HTTP_OK){
				log("httpGet Error:" + url + "," + response.getStatusLine().getStatusCode());
        	    waitBeforeRetry();
        		return result;
            }
    	    InputStream ins = null;
    	    BufferedReader br = null;

            try{
	            ins = response.getEntity().getContent();
	            br = new BufferedReader(new InputStreamReader(ins, "UTF-8"));
	    		// Only the first line is kept, so a multi-line body is cut at its first line
	    		// break, and an empty body makes readLine return null rather than "".
	    		result = br.readLine();
	    		log("httpGetResult=" + result);
            } finally {
            	if (ins !=null) {
					ins.close();
				}
   	    	   if (br !=null) {
					br.close();
				}
            }
		} catch (Exception e) {
            // The stack trace is printed only in debug mode; the log call below is subject to the
            // same flag.
            if (GalneniaAuthManager.getInstance().debug) { e.printStackTrace(); }
			log("httpGet Exception:" + url + e);
    	    waitBeforeRetry();
		} finally {
    		// Runs on success and failure alike, releasing the client made for this call.
    		httpClient.getConnectionManager().shutdown();
		}
        return result;
    }

    /**
     * Blocks the calling thread for 2000 ms, and an interrupt ends the sleep early and is
     * swallowed after the optional stack trace.
     */
    public static void waitBeforeRetry() {
		try {
            Thread.sleep(2000);
        } catch (InterruptedException ie) {
	        if (GalneniaAuthManager.getInstance().debug) { ie.printStackTrace(); }
        }
     }


    private static final String TAG = "GalneniaAccount";

    /**
     * Messages, including request URLs, bodies and responses, reach logcat only while
     * GalneniaAuthManager's debug flag is true.
     */
    public static void log(String message) {
        if (GalneniaAuthManager.getInstance().debug) {
			Log.d(TAG, message);
        }
    }


    /**
     * Sends body as the POST payload and returns the parsed response object, or null on a non-200
     * status, a body that is not a JSON object, or any exception.
     */
    public static JSONObject postJson(String url, String body) {

    	HttpURLConnection conn = null;
    	JSONObject jObject = null;
		log("uri=" + url);
		log("post=" + body);
        try {
        	// Unlike fetchText, this uses HttpURLConnection, and its user agent has no tag part.
        	conn = (HttpURLConnection)new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

        	//ユーザーエージェントにパッケージ名を追加する
    		String user_agent =	System.getProperty("http.agent")
						     .concat(";package:").concat(packageName) //パッケージ名
						     .concat(";sdk:").concat("2.4.3"); //SDKのバージョン

    		conn.setRequestProperty("User-Agent", user_agent);
    		// Request properties must be read before getOutputStream opens the connection, because
    		// HttpURLConnection throws IllegalStateException once it is connected.
    		log("UserAgent Write:" + conn.getRequestProperties().get("User-Agent").toString());
        	
        	// Getting the output stream opens the connection. The body is written in the platform
        	// default charset and flushed before the response code is requested.
        	BufferedWriter out = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
        	out.write(body);
            out.flush();

            String strjson = "";
            // getResponseCode completes the exchange and can block for up to the 5000 ms read
            // timeout.
            if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                BufferedReader br = new BufferedReader(in);
                
               
                String readStr;
                // Lines are joined without separators, which suits JSON because a line break there
                // can only be whitespace between tokens.
                while ((readStr = br.readLine()) != null) {
                    strjson += readStr;
                }
                log("json=" + strjson);
                
                // A body that is not a JSON object throws JSONException, which the catch below
                // handles, so jObject stays null.
                jObject = new JSONObject(strjson);
            } else {
				log("httpPost Error:" + url + "," + body + "," + conn.getResponseCode());
        	    waitBeforeRetry();
            }
        } catch (Exception e) {
            if (GalneniaAuthManager.getInstance().debug) { e.printStackTrace(); }
    	    // Unlike fetchText, this catch writes no message through log; only the debug stack
    	    // trace is printed.
    	    waitBeforeRetry();
		} finally {
        	if (conn != null) {
        		conn.disconnect();
        	}
		}
        return jObject;
    }


    /**
     * Shared by both request methods and null until setPackageName is called.
     */
    private static String packageName;

    /**
     * Every later request from either method puts this value after ";package:" in its user agent.
     */
    public static void setPackageName(String pkgn) {
    	packageName = pkgn;
    }

}
