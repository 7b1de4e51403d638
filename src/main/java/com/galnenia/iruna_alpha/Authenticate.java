/*
 * Static helpers used around sign-in: a course query that turns a JSON reply into a bit mask, a
 * status-driven routine that retries or repeats authentication on a 7000 ms timer, a start ping
 * posted to the framework handler, a maintenance probe, and a list of Google account names.
 * updateAuthState adds the frame delta on each call and shares elapsedMillis, retryCount and
 * authRequested with resetAuth. resetAuth clears the timer and the request flag, so the next pass
 * starts a fresh check. Apart from sendKpiStart, the network calls here block the caller.
 */
package com.galnenia.iruna_alpha;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.galnenia.auth.AuthManager;
import com.galnenia.iruna_alpha.settings.GameSettings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class Authenticate extends Activity
{
	private static final String	courseUrlPrefix		= "http://th.shop.example/shop.php?act=getCource&at=";
	private static long			elapsedMillis		= 0;
	private static int			idleCount			= 0;
	private static int			retryCount			= 0;
	private static boolean		authRequested		= false;
	private static boolean		checkDone			= false;
	private static String[]		courseStatuses		= new String[] { "", "", "" };
	private static int			spareCounter		= 0;


	/**
	 * Returns -1 when there is no reply and 0 when the reply is not an array of at least three
	 * objects with the expected fields. Otherwise it returns 110000 with bit 2, 1 or 0 set for
	 * each active course500, course400 or course300 entry. Only the first three elements are read.
	 * For example, active course500 and course300 give 110000 | 5 = 110005.
	 */
	public static int getCourseFlags(String accountId, String accountToken)
	{
		final String url = GameSettings.webBaseUrl + "api/getCourseAndroid&platform_code=android"
			+ "&galnenia_id=" + accountId + "&galnenia_token=" + accountToken;
		String response = fetchFirstLine(url);
		Log.i("DEBUG", "get course android:" + response);
		int result = -1;

		if (response == null || response.length() == 0) {
			return result;
		}

		try {
			result = 110000;
			final JSONArray bodyObj = new JSONArray(response);
			for (int i = 0; i < 3; ++i) {
				final JSONObject curObj = bodyObj.getJSONObject(i);
				final boolean status = curObj.getBoolean("status");

				if (status) {
					// one bit per active course type
					final String courseType = curObj.getString("course_type");
					if (courseType.equals("course500")) {
						result = result | (1 << 2);
					} else if (courseType.equals("course400")) {
						result = result | (1 << 1);
					} else if (courseType.equals("course300")) {
						result = result | (1 << 0);
					}
				}
			}
		} catch(Exception e) {
			return 0;
		}

		Log.i("DEBUG", "course:" + Integer.toString(result));

		return result;
	}

	/**
	 * Performs a blocking GET and returns the first non-empty line of the body, read as UTF-8. It
	 * returns null when every line is empty or when any exception occurs.
	 */
	private static String fetchFirstLine(String urlStr)
	{
		String response = null;
		try {
			final DefaultHttpClient httpClient;
			final URI uri;
			final HttpGet httpGet;
			final HttpResponse httpResponse;
			final HttpEntity httpEntity;
			final InputStream is;
			final BufferedReader br;
		    httpClient = new DefaultHttpClient();
		    httpGet = new HttpGet();
		    uri = new URI(urlStr);
		    httpGet.setURI(uri);
			httpResponse = httpClient.execute(httpGet);
			httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			// skip empty lines, return the first non-empty one
			while ((response = br.readLine()) != null) {
				if (response.length() != 0) {
					return response;
				}
			}
		} catch(UnknownHostException e) {
			response = null;
		} catch(Exception e) {
			response = null;
		}

		return response;
	}

    /**
     * Status 1 or 2 waits 7000 ms of accumulated frame delta, then reinitializes the token manager
     * and clears authRequested. On the third expiry it sets errorState to 1 instead: the first two
     * expiries raise retryCount from 0 to 1 and then to 2, and the third sees 2 and resets it. Any
     * status other than 1, 2 or 3 sets errorState to 1.
     */
    public static void updateAuthState()
    {
    	AppConstants.getCheckValue();
    	switch (AuthTokenManager.getInstance().getStatus()) {
    		case 1:
			case 2:
				AppConstants.getZeroValue();
				if (elapsedMillis < 7000) {
					elapsedMillis += FrameClock.getFrameDelta();
					break;
				}
				elapsedMillis = 0;
				if (retryCount == 2) {
					AppConstants.getZeroValue();
					AuthTokenManager.getInstance().errorState = 1;
					retryCount = 0;
					break;
				}
				AppConstants.getZeroValue();
				AuthTokenManager.reinitialize();
				authRequested = false;
				retryCount = retryCount + 1;
				break;
    		case 3:
    			AppConstants.getOneByte();
    			// The check's results go to the sign-in state (a login through the form released its listener).
    			AuthManager.getInstance().listener = AuthTokenManager.getInstance();
    			// authRequested limits the first check to one per cycle and zeroes the timer, so
    			// the 7000 ms repeat interval below counts from that check.
    			if (authRequested == false) {
    				AuthManager authManager = AuthManager.getInstance();
    				authManager.checkAuthAsync();
    				authRequested = true;
    				elapsedMillis = 0;
    			}
    			if (AuthTokenManager.getInstance().getErrorState() == 0) {
    				AppConstants.getZeroValue();
    				if (elapsedMillis < 7000) {
    					elapsedMillis += FrameClock.getFrameDelta();
    					break;
    				}
    				elapsedMillis = 0;
    				AuthManager authManager = AuthManager.getInstance();
    				authManager.checkAuthAsync();
    				AppConstants.getZeroValue();
    			}
    			break;
			default:
				AppConstants.getZeroValue();
				AuthTokenManager.getInstance().errorState = 1;
				break;
    		}
	}

	/**
	 * Builds a ping URL for action 0 or 1 from the saved AID and sends it through an HttpGetTask
	 * posted to the framework handler. It does nothing when kpiMode is 0 or when the action is
	 * anything else. Errors while building the request are swallowed.
	 */
	public static void sendKpiStart(int action)
	{
		if (GameConfig.kpiMode == 0) {
			return;
		}

		final String[] urlJapan = { "http://api.game.example:29358/kpi/kpiCharacterCreateStart.php?","http://api.game.example:29358/kpi/kpiStartClient.php?" };
		final String[] urlExternal = { "http://203.0.113.10/release_english/kpi/kpiCharacterCreateStart.php?","http://203.0.113.10/release_english/kpi/kpiStartClient.php?" };
		String url = "";

		SharedPreferences settings = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", ISFramework.MODE_PRIVATE);
		String customer = settings.getString("AID", "");

		switch (action) {
			case 0:
				// Action 0 also sends the world index from GameSettings; action 1 sends only the
				// customer and fixed flags.
				url = urlJapan[action] + "customer=" + customer + "&pf=0&la=5&de=1&cl=0&w=" + GameSettings.getWorldIndex();
				break;
			case 1:
				url = urlJapan[action] + "customer=" + customer + "&la=5&de=1&cl=0";
				break;
			default:
				return;
		}

		try {
			DefaultHttpClient httpClient;
			URI uri;
			HttpGet httpGet;
			httpClient = new DefaultHttpClient();
			httpGet = new HttpGet();
			uri = new URI(url);
			httpGet.setURI(uri);
			ISFramework.getHandler().post(new HttpGetTask(httpClient, httpGet));
		} catch(Exception e) {
		}
	}

	/**
	 * retryCount is left unchanged, so a reset does not restore the two reinitializations allowed
	 * for status 1 or 2.
	 */
	public static void resetAuth(boolean isLogin)
	{
		AuthTokenManager.getInstance().resetState();
		elapsedMillis = 0;
		idleCount = 0;
		authRequested = false;
		if (isLogin) {
			ISFramework.returnToLogin();
		}
	}

	public static boolean isMaintenance()
	{
		boolean ret = false;
		AppConstants.getOneByte();
		final String address = "http://api.game.example:29358/" + GameSettings.getRegionCode() + "/maintenance";
		try {
			// Any IO failure leaves ret false, so an unreachable server reads as not in
			// maintenance.
			InputStream is = new URL(address).openConnection().getInputStream();
			int byteRead = is.read();
			AppConstants.getZeroValue();
			is.close();
			// the server answers '1' while in maintenance
			if (byteRead == 49) {
				ret = true;
			}
		} catch (MalformedURLException e) {
		} catch(IOException e) {
		}
		return ret;
	}

	/**
	 * Returns the names of every account of type com.google in AccountManager order, or an empty
	 * array when there are none.
	 */
	public static String[] getGoogleAccounts() {
		AppConstants.getZeroValue();
		final ArrayList<String> accounts;
		AccountManager accountManager;
		Account[] accountList;
		accounts = new ArrayList<String>();
		accountManager = AccountManager.get(ISFramework.getInstance());
		accountList = accountManager.getAccountsByType("com.google");
		for (int j = 0; j < accountList.length; ++j) {
			AppConstants.getZeroValue();
			Account account = accountList[j];
			accounts.add(account.name);
		}
		final String[] name = new String[accounts.size()];
		accounts.toArray(name);
		return name;
	}
}
