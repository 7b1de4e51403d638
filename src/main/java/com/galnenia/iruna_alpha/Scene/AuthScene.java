/*
 * Shows the sign-in waiting screen over a scaled title background and reacts to the status that
 * AuthTokenManager reports. load builds the native UI layout from raw resources, caches part
 * positions from frames 1 and 2, and leaves the layout on frame 0. It also restarts the token
 * manager. Each update reads the status: 3 and 2 hand off to another scene, while 4 to 7 move the
 * layout to frame 2 once consumeFlag() allows it. draw picks the message lines for the same
 * status, and a DOWN on button_hit2 leaves for ExitCountdownScene.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.AuthTokenManager;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.ScreenFade;
import com.galnenia.iruna_alpha.effect.TextureSprite;
import com.galnenia.iruna_alpha.input.TouchState;
import com.gloczus.iruna_th.R;

public class AuthScene extends BaseScene2
{
	private TextureSprite background;
	private static final String[] VERSION_FILE = new String[] { "/ui/version_check.dat" };
	private static final String[] PART_FILES = new String[] { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
	private static final String[] HIT_BUTTONS = new String[] { "button_hit0", "button_hit1", "button_hit2" };
	private static final String[] TEXT_PARTS = new String[] {
			"text_str0", "text_str1", "button_center0", "button_center1", "button_center2"
		};
	/**
	 * Index-aligned with TEXT_PARTS, each entry holds the x and y of that part as read in load.
	 * draw uses entry 4 for the exit label's x and entry 2 for its y.
	 */
	private int[][] partPositions;
	/**
	 * Set in load from button_center2's frame-2 height. Every draw overwrites it with text_str0's
	 * height, which then becomes the font size.
	 */
	private int lineHeight;

	@Override
	public final void load()
	{
		background = new TextureSprite();
		background.loadFromZipOrResource("ui.zip", "ui/title.JPG", R.drawable.background);
		// Height becomes viewHeight*512/480, and the width keeps the texture's aspect ratio at
		// that height. With a 1024x512 texture and a 960-pixel view this gives
		// 1024*512*960/512/480 = 2048 by 1024. Every multiply runs before the divides, so
		// truncation happens only at the end.
		background.setSize(
				(background.getWidth() * 512 * GlGraphics.getViewHeight() / background.getHeight()) / 480,
				GlGraphics.getViewHeight() * 512 / 480);
		// Centres an 800/1024 by 480/512 share of the sprite. If getWidth and getHeight report the
		// size just set, the 2048x1024 example gives y = (960 - 960) / 2 = 0 and x = (viewWidth -
		// 1600) / 2, which is negative on views narrower than 1600.
		background.setPosition(
				(GlGraphics.getViewWidth() - (background.getWidth() * 800 / 1024)) / 2,
				(GlGraphics.getViewHeight() - (background.getHeight() * 480 / 512)) / 2);

		final byte[] ssaBytes = NativeUImanager.readRawResource(R.drawable.drawstar_d1);
		final byte[] bmpBytes = NativeUImanager.readRawResource(R.drawable.drawstar_d2);
		// The layout is created only when both raw resources are non-empty; the icon bitmap below
		// is added either way.
		if (ssaBytes.length != 0 && bmpBytes.length != 0)
		{
			NativeUImanager.loadSSaFromByteB(
					VERSION_FILE[0],
					AuthScene.PART_FILES[0],
					ssaBytes,
					bmpBytes,
					2.0f);
		}

		NativeUImanager.addBmpFromByte(
				VERSION_FILE[0],
				AuthScene.PART_FILES[1],
				NativeUImanager.readRawResource(R.drawable.drawstar_d3));
		// Part positions depend on the current frame, so the layout is moved to frame 1 before the
		// loop reads them.
		NativeUImanager.gotoFrame(VERSION_FILE[0], 1);

		// Cache part positions from frame 1; the last button is taken from frame 2
		partPositions = new int[AuthScene.TEXT_PARTS.length][2];
		int i;
		for (i = 0; i < AuthScene.TEXT_PARTS.length; ++i)
		{
			final int[] pos = NativeUImanager.getPartsPosition(
					VERSION_FILE[0],
					AuthScene.TEXT_PARTS[i]);
			partPositions[i][0] = pos[0];
			partPositions[i][1] = pos[1];
		}

		// button_center2 is re-read on frame 2, replacing its frame-1 value. Frame 0 is then
		// restored, so the scene starts on frame 0 until update switches to frame 2.
		NativeUImanager.gotoFrame(VERSION_FILE[0], 2);
		final int[] buttonPos = NativeUImanager.getPartsPosition(
				VERSION_FILE[0],
				AuthScene.TEXT_PARTS[4]);
		partPositions[4][0] = buttonPos[0];
		partPositions[4][1] = buttonPos[1];
		NativeUImanager.gotoFrame(VERSION_FILE[0], 0);

		// The difference between entries 3 and 1 of button_center2's frame-2 position.
		lineHeight = buttonPos[3] - buttonPos[1];

		AppConstants.getOneByte();
		AppConstants.getFiveValue();
		AppConstants.getFiveValue();

		ScreenFade.fadeOut(15);

		if (GameConfig.screenshotNoticeEnabled == 1)
		{
			// The SCNA_SS flag is written with commit(), which saves synchronously, right after
			// the notice is scheduled. So the notice is scheduled on at most one load while that
			// preference is kept.
			final SharedPreferences prefs = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0);
			if (!prefs.getBoolean("SCNA_SS", false))
			{
				GlGraphics.scheduleScreenshotNotice();
				final SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("SCNA_SS", true);
				editor.commit();
			}
		}

		AuthTokenManager.reinitialize();
	}

	@Override
	public final void onTouch(final MotionEvent motionEvent)
	{
		TouchState.updateFromEvent(motionEvent);
		final int count = NativeUImanager.updateTouchParts(VERSION_FILE[0]);
		// count bounds the used entries of partNames, which are read as name and state pairs, so
		// the loop steps by two.
		for (int index = 0; index < count; index += 2)
		{
			final String partName = NativeUImanager.partNames[index];
			if (NativeUImanager.partNames[index + 1].equals("DOWN") && partName.equals("button_hit2"))
			{
				ISFramework.onPartTouched(index);
				SceneManager.getInstance().switchScene(new ExitCountdownScene());
			}
		}
	}

	@Override
	public final void update()
	{
		final int status = AuthTokenManager.getInstance().getStatus();
		// consumeFlag() is only asked when the status is not 3 or 2. Statuses 4 to 7 switch to frame 2
		// with the exit button only when it returns true.
		if (status == 3)
		{
			SceneManager.getInstance().changeScene(new TitleScene());
		}
		else if (status == 2)
		{
			// Sign-in was cancelled: its notice, whose OK ends the app.
			SceneManager.getInstance().changeScene(new LoadingScene());
		}
		else if (AuthTokenManager.getInstance().consumeFlag())
		{
			// When consumeFlag() returns true with any status other than 4 to 7, the frame is left
			// unchanged.
			switch (status)
			{
				case 4:
				case 5:
				case 6:
				case 7:
				{
					NativeUImanager.gotoFrame(VERSION_FILE[0], 2);
					return;
				}
			}
		}
	}

	@Override
	public final void draw()
	{
		GlGraphics.clearBlack();
		GlGraphics.setupOrtho();

		background.draw();

		NativeUImanager.drawFrame();

		NativeUImanager.drawSsaOne(VERSION_FILE[0]);

		// Text positions are re-read from the current frame on each draw, so the two message lines
		// follow whichever frame update selected.
		final int[] firstLine = NativeUImanager.getPartsPosition(
				VERSION_FILE[0],
				AuthScene.TEXT_PARTS[0]);
		final int[] secondLine = NativeUImanager.getPartsPosition(
				VERSION_FILE[0],
				AuthScene.TEXT_PARTS[1]);

		// The font size equals text_str0's height in the current frame, replacing the value load
		// stored.
		lineHeight = firstLine[3] - firstLine[1];

		GlGraphics.setFontSize(lineHeight);
		GlGraphics.setDrawColor(0xFFFFFFFF);

		switch (AuthTokenManager.getInstance().getStatus())
		{
			case 4:
				GlGraphics.drawText(ISFramework.getLocalizedString("miss_authenticat"), firstLine[0], firstLine[1]);
				GlGraphics.drawText(ISFramework.getLocalizedString("amazon_error"), secondLine[0], secondLine[1]);
				// The exit label uses button_center2's frame-2 x and button_center0's frame-1 y,
				// both cached in load, so it does not move with the current frame.
				GlGraphics.drawTextCentered(ISFramework.getLocalizedString("end_aply"), partPositions[4][0], partPositions[2][1]);
				break;
			case 5:
				GlGraphics.drawText(ISFramework.getLocalizedString("not_lookat_googleID"), firstLine[0], firstLine[1]);
				GlGraphics.drawText(ISFramework.getLocalizedString("synchro_body_and_ID"), secondLine[0], secondLine[1]);
				GlGraphics.drawTextCentered(ISFramework.getLocalizedString("end_aply"), partPositions[4][0], partPositions[2][1]);
				break;
			case 6:
				GlGraphics.drawText(ISFramework.getLocalizedString("miss_authenticat"), firstLine[0], firstLine[1]);
				GlGraphics.drawText(ISFramework.getLocalizedString("good_radio_waves_onece"), secondLine[0], secondLine[1]);
				GlGraphics.drawTextCentered(ISFramework.getLocalizedString("end_aply"), partPositions[4][0], partPositions[2][1]);
				break;
			case 7:
				GlGraphics.drawText(ISFramework.getLocalizedString("miss_authenticat"), firstLine[0], firstLine[1]);
				GlGraphics.drawTextCentered(ISFramework.getLocalizedString("end_aply"), partPositions[4][0], partPositions[2][1]);
				break;
			default:
				// Any status outside 4 to 7, including 2 and 3 before update's scene change takes
				// effect, shows the waiting text.
				GlGraphics.drawText(ISFramework.getLocalizedString("authroizing"), firstLine[0], firstLine[1]);
				GlGraphics.drawText(ISFramework.getLocalizedString("please_wait"), secondLine[0], secondLine[1]);
				break;
		}
	}

	@Override
	public final void unload()
	{
		// Frees the layout that load created under the same name, then the background texture.
		NativeUImanager.deleteSsaFile(VERSION_FILE[0]);
		background.release();
	}
}
