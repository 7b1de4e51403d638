/*
 * Runs the startup checks behind the title screen as a state machine driven by update(), while
 * draw() and onTouch() read the same static state. load() prepares the background sprite, the two
 * native UI layouts, a notice view and the stored ids, then resets state to 0. Update walks state
 * 0 (emulator, cheat-tool and maintenance checks), 2 (browser-registration check), 4
 * (title-display check) and 9 (waiting on preparation). Each network step posts a form through
 * postForm and parses the JSON reply. Failures land in state 6, 10 or 11 and maintenance in state
 * 1. Success hands off through enterMainScene and parks state at 8, while touching the error
 * layout's buttons opens a web page or starts an exit countdown.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ResourceIds;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Menu.NoticeView;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.ScreenFade;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.wellbia.xigncode.XigncodeClient;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleScene extends BaseScene2 {
	/**
	 * Index 0 is the title layout and index 1 the version-check/error layout. Every native UI call
	 * keys its layout by these path strings, so load, draw, onTouch and unload must use the same
	 * entries.
	 */
	private static final String[] sceneFiles = { "/ui/title.dat", "/ui/version_check.dat" };
	private static final String[] partsFiles = { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
	
	private static final String[] hitButtonNames = { "button_hit0", "button_hit1", "button_hit2" };
    /**
     * These are label part names in the version-check layout. draw() uses indexes 0 and 1 for the
     * message lines, 2 for the web/FAQ caption, and 3 or 4 for the centered exit caption.
     */
    private static final String[] labelNames = { "text_str0", "text_str1", "button_center0", "button_center1", "button_center2" };
	
	private TextureSprite background;
	private NoticeView noticeView;

	// Progress of the title checks; also selects what draw() shows.
	private static int state = 0;
	/**
	 * Set to 10000 in state 4 and reduced by FrameClock.getFrameDelta() in state 9. When it
	 * reaches 0 the main scene is entered even if preparation is still running.
	 */
	private static int maintenanceTimer;

	private static String platformCode = "android";
	/**
	 * Read from SharedPreferences in load(), defaulting to an empty string when absent, and sent
	 * in the state-2 and state-4 forms and appended to both registration URLs.
	 */
	private static String galneniaId;
	private static String galneniaToken;

	/**
	 * Rebuilt in every load() from GameSettings.webBaseUrl, which is read only after the settings
	 * calls at the top of load().
	 */
	private static String maintenanceUrl;
	private static String openBrowserUrl;
	private static String registerUrl;
	private static String registerFreeUrl;
	private static String displayTitleUrl;
	/**
	 * Page opened by the error screen's web button unless the FAQ URL applies.
	 */
	private static String baseUrl;
	static int stepIndex = 1;
	
	/**
	 * If settings were loaded and a pending message exists, this clears settingsLoaded and shows
	 * the message in a WebViewScene, so a later call goes on to SceneChangeEvent(false). Callers
	 * set state 8 right after, so update() requests the change only once.
	 */
	private static void enterMainScene() {
		if (GameSettings.settingsLoaded && !GameSettings.pendingMessage.isEmpty()) {
			GameSettings.settingsLoaded = false;
			SceneManager.getInstance().changeScene(new WebViewScene(
					9, GameSettings.pendingMessage));
        	return;
		}
        SceneManager.getInstance().changeScene(new SceneChangeEvent(false));
	}

	static void setStepIndex(int index) {
        TitleScene.stepIndex = index;
    }
	
	// Posts the form; returns the body from its first '{', or null on failure.
	private static java.lang.String postForm(java.lang.String url, java.util.List<org.apache.http.NameValuePair> params) {
        String response = null;
		org.apache.http.impl.client.DefaultHttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
		try {
		
			org.apache.http.client.methods.HttpPost method = new org.apache.http.client.methods.HttpPost(url);
			method.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params));
			org.apache.http.HttpResponse res = client.execute(method);
			// Only a 200 status yields a body. Any other status, an unknown host or any other
			// exception leaves response null, which every caller treats as a connection failure
			// (state 6).
			if (res.getStatusLine().getStatusCode() == 200) {
				java.io.ByteArrayOutputStream os = new java.io.ByteArrayOutputStream();
				res.getEntity().writeTo(os);
				// toString() decodes the bytes with the platform default charset.
				response = os.toString();
			}
		} catch (java.net.UnknownHostException e) {
		} catch (Exception e) {
		} finally {
			// The client is shut down on every path, including after an exception.
			client.getConnectionManager().shutdown();
		}
		if (response != null) {
			int startIndex = response.indexOf("{");
			// A positive index trims leading text before the JSON object, so "xx{...}" becomes
			// "{...}". A body that starts with '{' is returned unchanged, as is one with no '{' at
			// all (-1), which then fails JSON parsing in the caller.
			if (startIndex > 0) {
				response = response.substring(startIndex);
			}
		}
		return response;
	}
	
	@Override
	public final void load() {
		GameSettings.loadResourceUrl();
		// Everything in this try stops at the first exception, which is swallowed, and the scene
		// continues with whatever was set so far. The default hosts are added before
		// loadWebviewWhiteList, so the list keeps them even if that call throws.
		try {
			GameSettings.loadGameSettingsFromServer();
			AppConstants.getFiveValue();
			GameSettings.webviewWhiteList = new Vector();
			GameSettings.webviewWhiteList.add("www.game.example");
			GameSettings.webviewWhiteList.add("test.game.example");
			GameSettings.webviewWhiteList.add("pay.game.example");
			GameSettings.loadWebviewWhiteList();
		} catch (Exception e) {

		}
        background = new TextureSprite();
        background.loadFromZipOrResource("ui.zip", "ui/title.JPG", ResourceIds.drawableIds.title);
        // Maps a 480-unit design height onto the view with 512 as the image height. For a view
        // height of 960, the height is 512*960/480 = 1024 and the width is 1024*width/height, so
        // the aspect ratio is kept. Integer division applies left to right.
        background.setSize(512 * background.getWidth() * GlGraphics.getViewHeight() / background.getHeight() / 480, 512 * GlGraphics.getViewHeight() / 480);
        // Centers the 800x480 part of a 1024x512 frame. For example, with getWidth() 1024 and a
        // view width of 1600, x = (1600 - 800)/2 = 400; y works the same way with 480/512.
        background.setPosition((GlGraphics.getViewWidth() - 800 * background.getWidth() / 1024) / 2, (GlGraphics.getViewHeight() - 480 * background.getHeight() / 512) / 2);
        
        byte[] sceneData = NativeUImanager.readRawResource(ResourceIds.drawableIds.title_dat);
        byte[] partsData = NativeUImanager.readRawResource(ResourceIds.drawableIds.parts01_dat);
        if (sceneData.length != 0 && partsData.length != 0) {
            NativeUImanager.loadSSaFromByte(sceneFiles[0], partsFiles[0], sceneData, partsData, 2f);
        }
        // partsData still holds parts01 here, so both layouts share that parts sheet. It is
        // replaced by the icon sheet only afterwards, for addBmpFromByte on both layouts.
        sceneData = NativeUImanager.readRawResource(ResourceIds.drawableIds.version_check_dat);
        if (sceneData.length != 0 && partsData.length != 0) {
            NativeUImanager.loadSSaFromByteB(sceneFiles[1], partsFiles[0], sceneData, partsData, 2f);
        }
        partsData = NativeUImanager.readRawResource(ResourceIds.drawableIds.parts_icon01_dat);
        NativeUImanager.addBmpFromByte(sceneFiles[0], partsFiles[1], partsData);
        NativeUImanager.addBmpFromByte(sceneFiles[1], partsFiles[1], partsData);
        
        // The notice box is read from button_hit4 in frame 2 of the title layout as left, top,
        // right and bottom. It is shifted by the view's Y offset, then the layout returns to frame
        // 0. State 4 shows frame 2 again when the notice appears.
        NativeUImanager.gotoFrame(sceneFiles[0], 2);
        int[] positions = NativeUImanager.getPartsPosition(sceneFiles[0], "button_hit4");
        positions[1] += GlGraphics.getOffsetY();
        positions[3] += GlGraphics.getOffsetY();
        noticeView = new NoticeView(positions[0], positions[1], positions[2]
                - positions[0], positions[3] - positions[1]);
        NativeUImanager.gotoFrame(sceneFiles[0], 0);

        SharedPreferences datastore = ISFramework.getActivity()
                .getSharedPreferences("IRUNA_ALPHA", 0);
        galneniaId = datastore.getString("AID", "");
        galneniaToken = datastore.getString("IID", "");

		// The client gets the stored id only when GameConfig enables it and the API level is above
		// 8.
		if (GameConfig.xigncodeEnabled && Build.VERSION.SDK_INT > 8) {
			XigncodeClient.getInstance().setUserInfo(galneniaId);
		}

        maintenanceUrl = GameSettings.webBaseUrl + "api/checkGameMaintenance";
        openBrowserUrl = GameSettings.webBaseUrl + "api/checkOpenBrowser";
        // Both registration URLs embed the ids read above, so they are fixed until the next
        // load(). registerUrl is opened in state 2, and registerFreeUrl is shown in the notice in
        // state 4.
        registerUrl = GameSettings.webBaseUrl + "register" + "?platform_code="
                + platformCode + "&galnenia_id=" + galneniaId + "&galnenia_token="
                + galneniaToken;
        displayTitleUrl = GameSettings.webBaseUrl + "api/checkDisplayTitle";
        registerFreeUrl = GameSettings.webBaseUrl + "register_free"
                + "?platform_code=" + platformCode + "&galnenia_id=" + galneniaId
                + "&galnenia_token=" + galneniaToken;
        baseUrl = GameSettings.webBaseUrl;

        AppConstants.getOneByte();
        AppConstants.getFiveValue();
        AppConstants.getFiveValue();
        ScreenFade.fadeOut(1);

        // state is static, so this reset makes the next update() start the checks from the
        // beginning, even when load() runs again after an earlier visit.
        state = 0;
	}
	
	@Override
	public final void onTouch(MotionEvent event) {
		TouchState.updateFromEvent(event);
		// The returned count covers entries in partNames laid out as name/event pairs, so each
		// loop steps by 2.
		int hitCount = NativeUImanager.updateTouchParts(sceneFiles[0]);
        for (int i = 0; i < hitCount; i += 2) {
            String buttonName = NativeUImanager.partNames[i];
            String touchEvent = NativeUImanager.partNames[i + 1];
            // While the notice is visible, a DOWN on button_hit1 returns to frame 0, closes the
            // notice and moves to state 9, which update() then handles. This is the only way out
            // of state 5.
            if (touchEvent.equals("DOWN") && buttonName.equals("button_hit1") && noticeView.isVisible()) {
                NativeUImanager.gotoFrame(sceneFiles[0], 0);
                noticeView.onExit();
                state = 9;
            }
        }
        // In the error layout, button_hit0 opens a web page and button_hit1 just exits. Both first
        // switch to an ExitCountdownScene with delay 0, which finishes the activity on its first
        // update.
        hitCount = NativeUImanager.updateTouchParts(sceneFiles[1]);
        for (int i = 0; i < hitCount; i += 2) {
            String buttonName = NativeUImanager.partNames[i];
            String touchEvent = NativeUImanager.partNames[i + 1];
            if (touchEvent.equals("DOWN")) {
                if (buttonName.equals("button_hit0")) {
                	ISFramework.notifyButtonPressed(i);
                	
                	SceneManager.getInstance().switchScene(new ExitCountdownScene());
	                Uri iRunaUri = null; 
	                // The FAQ URL is used only on the cheat-tool screen (state 11) and only when
	                // it is configured; otherwise the site base URL opens.
	                if (state == 11 && GameConfig.faqUrl.length() > 0) {
	                	iRunaUri = Uri.parse(GameConfig.faqUrl);
	                } else {
		                iRunaUri = Uri.parse(baseUrl);
	                }

	                Intent openBrowser = new Intent(Intent.ACTION_VIEW, iRunaUri);
	                ISFramework.getActivity().startActivity(openBrowser);
                    ISFramework.getActivity().finish();
                }
                if (buttonName.equals("button_hit1")) {
                	ISFramework.notifyButtonPressed(i);
                	SceneManager.getInstance().switchScene(new ExitCountdownScene());
                }
            }
        }
	}

	@Override
	public final void update() {
		String json;
		JSONObject tempObject;
		
		// Only states 0, 2, 4, 7 and 9 do work here. States 1, 5, 6, 8, 10 and 11 wait in default,
		// and only a touch or leaving the scene ends that wait.
		switch (state) {
		case 0: {
		{
			List<NameValuePair> maintenancePair = new ArrayList<NameValuePair>();
			maintenancePair.add(new BasicNameValuePair("platform_code",
					platformCode));

			// These checks run before any request and switch the error layout to frame 3; state 10
			// or 11 then picks the message in draw(). This break leaves the whole switch, so no
			// request is sent.
			if (GameSettings.isEmulator()) {
				NativeUImanager.gotoFrame(sceneFiles[1], 3);
				state = 10;
				break;
			}
			
			if (GameSettings.hasCheatTool()) {
				NativeUImanager.gotoFrame(sceneFiles[1], 3);
				state = 11;
				break;
			}

			// postForm is synchronous, so each check holds this update() until the request returns
			// or fails.
			json = postForm(maintenanceUrl, maintenancePair);
			if (json != null) {

				try {
					tempObject = new JSONObject(json);
					// getBoolean throws JSONException when the key is absent or not boolean-like,
					// so that case also lands in state 6.
					if (tempObject.getBoolean("is_game_maintenance")) {
						NativeUImanager.gotoFrame(sceneFiles[1], 2);
						state = 1;
					} else {
						state = 2;
					}
				} catch (JSONException e) {
					NativeUImanager.gotoFrame(sceneFiles[1], 3);
					state = 6;
				}

			} else {
				NativeUImanager.gotoFrame(sceneFiles[1], 3);
				state = 6;
			}
			}
			break;
		}
		case 2:
		{
			// This step asks whether the user must register in the browser. If so, it deletes the
			// bug-report file, opens registerUrl with two callback parameters and ends the process
			// with System.exit(0).
			List<NameValuePair> openBrowserPair = new ArrayList<NameValuePair>();
			openBrowserPair
					.add(new BasicNameValuePair("platform_code", platformCode));
			openBrowserPair.add(new BasicNameValuePair("galnenia_id",
					galneniaId));
			openBrowserPair.add(new BasicNameValuePair("galnenia_token",
					galneniaToken));
			AppConstants.getOneByte();
			openBrowserPair.add(new BasicNameValuePair("distribution_code",
			                "googleplay"));
			AppConstants.getZeroValue();
			json = postForm(openBrowserUrl, openBrowserPair);
			if (json != null) {

				try {
					tempObject = new JSONObject(json);
					if (tempObject.getBoolean("is_open_browser")) {
                        File file = new File(AppConstants.bugReportPath);
                        if (file.exists()) {
                            file.delete();
                        }
				        AppConstants.getZeroValue();
						AppConstants.getFiveValue();
                        state = 8;
                        Log.i("Tag", "first login");
                        // nameValue1 is already percent-encoded as written, while the intent text
                        // in nameValue2 goes through URLEncoder.encode. Both are joined as
                        // &scheme=...&intent=... after registerUrl, which already carries a query.
                        String nameValue1 = "scheme=asobimocall%3a%2f%2fapp.game.example%2f"
                                                + "th"
                                                + "_"
                                                + "gc";
                        String nameValue2 = "&intent="
                                + URLEncoder
                                        .encode("intent://app.game.example/"
                                                + "th"
                                                + "_"
                                                + "gc"
                                                + "#Intent;scheme=asobimocall;package="
                                                + ISFramework.getActivity().getPackageName() + ";end");
                        nameValue2 = "&" + nameValue1 + nameValue2;
                        Uri iRunaUri = Uri.parse(registerUrl + nameValue2);
                        Intent openBrowser = new Intent(Intent.ACTION_VIEW,
                                iRunaUri);
                        ISFramework.getActivity().startActivity(openBrowser);
                        System.exit(0);
					} else {
	                    // optBoolean returns false when "register" is absent, so a missing key is
	                    // not an error here, unlike is_open_browser.
	                    if (tempObject.optBoolean("register")) {
	                    	AppConstants.getZeroValue();
	                        AppConstants.getFiveValue();
	                    }
	                    state = 4;
					}
				} catch (JSONException e) {
					NativeUImanager.gotoFrame(sceneFiles[1], 3);
					state = 6;
				}

			} else {
				NativeUImanager.gotoFrame(sceneFiles[1], 3);
				state = 6;
			}
			break;
		}
		case 4:
		{
			List<NameValuePair> displayTitlePair = new ArrayList<NameValuePair>();
            displayTitlePair.add(new BasicNameValuePair("platform_code",
                    platformCode));
            displayTitlePair.add(new BasicNameValuePair("galnenia_id",
                    galneniaId));
            displayTitlePair.add(new BasicNameValuePair("galnenia_token",
                    galneniaToken));
            
            AppConstants.getOneByte();
            displayTitlePair.add(new BasicNameValuePair("distribution_code",
                    "googleplay"));
            AppConstants.getZeroValue();
            json = postForm(displayTitleUrl, displayTitlePair);
			if (json != null) {

				try {
					tempObject = new JSONObject(json);
					// When true, normal builds enter the main scene directly, while debug builds
					// start preparation and move to state 9 with a 10000 timeout. When false,
					// registerFreeUrl is shown in the notice on frame 2 of the title layout, and
					// the scene waits in state 5 for the close button.
					if (tempObject.getBoolean("is_display_title")) {
                        if (AppConstants.debugEnabled) {
                        	ISFramework activity = ISFramework.getActivity();
                        	activity.startPreparation();
                        	maintenanceTimer = 10000;
                            state = 9;
                        } else {
                            enterMainScene();
                            state = 8;
                        }
					} else {
		                NativeUImanager.gotoFrame(sceneFiles[0], 2);
                        noticeView.showMessage(registerFreeUrl);
                        state = 5;
					}
				} catch (JSONException e) {
					NativeUImanager.gotoFrame(sceneFiles[1], 3);
					state = 6;
				}

			} else {
				NativeUImanager.gotoFrame(sceneFiles[1], 3);
				state = 6;
			}
			break;
		}
		case 7:
		{
            enterMainScene();
            state = 8;
			break;
		}
		case 9:
		{
	        // state moves to 8 once the main scene is requested, so it is requested only once.
	        if (AppConstants.debugEnabled) {
	        	ISFramework activity = ISFramework.getActivity();
	        	// The main scene is entered when preparation finishes or the timer runs out,
	        	// whichever comes first. The state == 9 test stops both from firing in the same
	        	// frame. For example, with a frame delta of 16, 10000 lasts 625 frames.
	        	if (!activity.isPreparing()) {
	        		enterMainScene();
	        		state = 8;
	        	}
	        	maintenanceTimer -= FrameClock.getFrameDelta();
	        	if (state == 9 && maintenanceTimer <= 0) {
	        		enterMainScene();
	        		state = 8;
	        	}
	        } else {
	        	enterMainScene();
	        	state = 8;
	        }
			break;
		}
		default:
			break;
		}

	}

	@Override
	public final void draw() {
		// The background and the native frame are drawn first, then text chosen by state is drawn
		// over them. The version-check layout is drawn in every state except 5.
		GlGraphics.clearBlack();
		GlGraphics.setupOrtho();
        background.draw();
        NativeUImanager.drawFrame();
        
        switch (state) {
        case 1: {
            NativeUImanager.drawSsaOne(sceneFiles[1]);
            int[] pos = NativeUImanager.getPartsPosition(sceneFiles[1],
                    labelNames[0]);
            // The font size is the label part's height (bottom minus top).
            GlGraphics.setFontSize(pos[3] - pos[1]);
            // Each message is drawn twice, first in black and then in red offset 2 right and 2
            // down, giving a shadowed line.
            GlGraphics.setDrawColor(0xFF000000);
            GlGraphics.drawText(ISFramework.getLocalizedString("now_time_is_maintenance"),
                    pos[0], pos[1]);
            GlGraphics.setDrawColor(0xFFFF0000);
            GlGraphics.drawText(ISFramework.getLocalizedString("now_time_is_maintenance"),
                    pos[0] + 2, pos[1] + 2);
            GlGraphics.setDrawColor(0xFFFFFFFF);
            pos = NativeUImanager.getPartsPosition(sceneFiles[1], labelNames[4]);
            // Centers the caption in the part with left += (width - textWidth)/2. For example, a
            // 200-wide part and 120-wide text move it 40 right; the float result is truncated back
            // into the int array.
            pos[0] += (pos[2] - pos[0] - GlGraphics
                    .measureText(ISFramework.getLocalizedString("end_aply"))) / 2f;

            GlGraphics.drawText(ISFramework.getLocalizedString("end_aply"), pos[0], pos[1]);
            break;
        }
        case 6: case 10: case 11: {
            NativeUImanager.drawSsaOne(sceneFiles[1]);
            int[] pos;
            if (state == 6) {
	            pos = NativeUImanager.getPartsPosition(sceneFiles[1],
	                    labelNames[0]);
	            // Error screens use a fixed size of one thirtieth of the view height, e.g. 32 for
	            // 960, instead of the part height.
	            GlGraphics.setFontSize(GlGraphics.getViewHeight() / 30);
	            
	            GlGraphics.setDrawColor(0xFF000000);
	            GlGraphics.drawText(ISFramework.getLocalizedString("miss_authenticat"),
	                    pos[0], pos[1]);
	            GlGraphics.setDrawColor(0xFFFF0000);
	            GlGraphics.drawText(ISFramework.getLocalizedString("miss_authenticat"),
	                    pos[0] + 2, pos[1] + 2);
	            pos = NativeUImanager.getPartsPosition(sceneFiles[1],
	                    labelNames[1]);
	            GlGraphics.setFontSize(GlGraphics.getViewHeight() / 30);
	            GlGraphics.setDrawColor(0xFF000000);
	            GlGraphics.drawText(ISFramework
	            		.getLocalizedString("good_radio_waves_onece"), pos[0], pos[1]);
	            GlGraphics.setDrawColor(0xFFFF0000);
	            GlGraphics.drawText(ISFramework
	            		.getLocalizedString("good_radio_waves_onece"), pos[0] + 2, pos[1] + 2);
	            
            } else if (state == 10) {
	            pos = NativeUImanager.getPartsPosition(sceneFiles[1],
	                    labelNames[0]);
	            GlGraphics.setFontSize(GlGraphics.getViewHeight() / 30);
	            GlGraphics.setDrawColor(0xFF000000);
	            GlGraphics.drawText(ISFramework.getLocalizedString("auth_device_error"), pos[0], pos[1]);
	            GlGraphics.setDrawColor(0xFFFF0000);
	            GlGraphics.drawText(ISFramework.getLocalizedString("auth_device_error"), pos[0] + 2, pos[1] + 2);
            } else {
                pos = NativeUImanager.getPartsPosition(sceneFiles[1],
                        labelNames[0]);
                GlGraphics.setFontSize(GlGraphics.getViewHeight() / 30);
                
                GlGraphics.setDrawColor(0xFF000000);
                GlGraphics.drawText(ISFramework.getLocalizedString("cheat_error"), pos[0], pos[1]);
                GlGraphics.setDrawColor(0xFFFF0000);
                GlGraphics.drawText(ISFramework.getLocalizedString("cheat_error"), pos[0] + 2, pos[1] + 2);
            }
            
            GlGraphics.setDrawColor(0xFFFFFFFF);
            pos = NativeUImanager.getPartsPosition(sceneFiles[1],
                    labelNames[2]);
            
            // The caption shows the FAQ text only on the cheat-tool screen with a configured FAQ
            // page name. The button's URL is chosen separately in onTouch from GameConfig.faqUrl.
            if (state == 11 && GameConfig.faqPageName.length() > 0) {
            	GlGraphics.drawTextCentered(ISFramework.getLocalizedString("open_faqpage"), pos[0],
                    pos[1]);
            } else {
                GlGraphics.drawTextCentered(ISFramework.getLocalizedString("open_webpage"), pos[0],
                        pos[1]);
            }

            GlGraphics.setDrawColor(0xFFFFFFFF);
            pos = NativeUImanager.getPartsPosition(sceneFiles[1],
                    labelNames[3]);
            pos[0] += (pos[2] - pos[0] - GlGraphics
                    .measureText(ISFramework.getLocalizedString("end_aply"))) / 2f;

            GlGraphics.drawText(ISFramework.getLocalizedString("end_aply"), pos[0], pos[1]);
            break;
        }
        case 5: {
            // State 5 draws only over the title layout: the close label is centered in button_str1
            // and the connect text is placed at text_center1.
            int[] pos = NativeUImanager.getPartsPosition(sceneFiles[0], "button_str1");
            pos[0] += (int) ((pos[2] - pos[0] - GlGraphics.measureText(ISFramework
                    .getLocalizedString("close"))) / 2f);
            GlGraphics.drawText(ISFramework.getLocalizedString("close"), pos[0], pos[1]);

            pos = NativeUImanager.getPartsPosition(sceneFiles[0], "text_center1");
            GlGraphics.drawTextCentered(ISFramework.getLocalizedString("connect"), pos[0], pos[1]);
            break;
        }
        default: {
        	NativeUImanager.drawSsaOne(sceneFiles[1]);

            int[] pos;
            
            pos = NativeUImanager.getPartsPosition(sceneFiles[1], labelNames[0]);
            GlGraphics.setFontSize(pos[3] - pos[1]);
            GlGraphics.setDrawColor(0xFFFFFFFF);
            // Any other state shows the authorizing text with its state number, e.g. "(2-4)"
            // during the title-display check.
            GlGraphics.drawText(ISFramework.getLocalizedString("authroizing")
                    + "(2-" + state + ")", pos[0], pos[1]);

            pos = NativeUImanager.getPartsPosition(sceneFiles[1], labelNames[1]);
            GlGraphics.setDrawColor(0xFFFFFFFF);
            GlGraphics.drawText(ISFramework.getLocalizedString("please_wait"), pos[0], pos[1]);
        }
        }
	}

	@Override
	public final void unload() {
		// Both layouts are freed by the same path keys used to load them. The static state and
		// URLs are left as they are, since the next load() sets them again.
		NativeUImanager.deleteSsaFile(sceneFiles[0]);
		NativeUImanager.deleteSsaFile(sceneFiles[1]);
        background.release();
        noticeView.onExit();
	}
}
