/*
 * Checks that external storage is mounted before the game continues. When it is, load reads the
 * F_CHECK preference, passes it to SceneChangeEvent and TitleScene, and changes at once to
 * ReadmeScene or AuthScene. When it is not, load builds the native UI layout on frame 2 and sets
 * loadStage to 1. Only then do onTouch and draw act, showing the storage message and leaving for
 * ExitCountdownScene on a DOWN over button_hit2.
 */
package com.galnenia.iruna_alpha.Scene;

import android.os.Environment;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.input.TouchState;
import com.gloczus.iruna_th.R;

public final class VersionCheckScene extends BaseScene2
{
	private static final String[] PART_FILES = new String[] { "/ui/parts01.dat", "/ui/parts_icon01.dat" };
	private static final String[] TEXT_PART_NAMES = new String[] {
			"text_str0", "text_str1", "button_str0", "button_str1", "button_str2"
		};

	/**
	 * Stays 0 unless the storage-missing layout has been built, which sets it to 1. onTouch and
	 * draw act only when it is 1.
	 */
	int loadStage = 0;

	@Override
	public final void load()
	{
		// Without external storage, show the "storage required" screen instead of moving on
		if (!Environment.getExternalStorageState().equalsIgnoreCase("mounted"))
		{
			final byte[] ssaBytes = NativeUImanager.readRawResource(R.drawable.drawstar_d1);
			final byte[] bmpBytes = NativeUImanager.readRawResource(R.drawable.drawstar_d2);
			// The layout is built only when both raw resources are non-empty; the icon bitmap is
			// added either way.
			if (ssaBytes.length != 0 && bmpBytes.length != 0)
			{
				NativeUImanager.loadSSaFromByteB("/ui/version_check.dat", PART_FILES[0], ssaBytes, bmpBytes, 2.0f);
			}

			NativeUImanager.addBmpFromByte(
					"/ui/version_check.dat",
					PART_FILES[1],
					NativeUImanager.readRawResource(R.drawable.drawstar_d3));
			loadStage = 1;
			// Goes straight to frame 2, the frame AuthScene switches the same layout to on
			// failure.
			NativeUImanager.gotoFrame("/ui/version_check.dat", 2);
		}
		else
		{
			// F_CHECK reads as 0 when it was never stored. ReadmeScene is chosen only when the
			// value is 0 and GameConfig.readmeEnabled is 1; any other combination goes to
			// AuthScene.
			final int checkFlag = ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getInt("F_CHECK", 0);
			SceneChangeEvent.setSceneStep(checkFlag);
			TitleScene.setStepIndex(checkFlag);
			if (checkFlag == 0 && GameConfig.readmeEnabled == 1)
			{
				SceneManager.getInstance().changeScene(new ReadmeScene());
			}
			else
			{
				SceneManager.getInstance().changeScene(new AuthScene());
			}
		}

		// Runs in both branches, after any scene change has been requested.
		StringUtil.reset();
	}

	@Override
	public final void onTouch(final MotionEvent motionEvent)
	{
		TouchState.updateFromEvent(motionEvent);
		// TouchState is updated first, even when the message screen is not shown.
		if (loadStage != 1)
		{
			return;
		}

		// Touch results come in pairs: part name, then touch state
		final int count = NativeUImanager.updateTouchParts("/ui/version_check.dat");
		for (int index = 0; index < count; index += 2)
		{
			final String partName = NativeUImanager.partNames[index];
			if (NativeUImanager.partNames[index + 1].equals("DOWN") && partName.equals("button_hit2"))
			{
				ISFramework.onPartTouched(index);
				SceneManager.getInstance().changeScene(new ExitCountdownScene());
			}
		}
	}

	@Override
	public final void update()
	{
	}

	@Override
	public final void draw()
	{
		GlGraphics.clearBlack();
		if (loadStage != 1)
		{
			return;
		}

		NativeUImanager.drawSsaOne("/ui/version_check.dat");
		GlGraphics.setDrawColor(0xFF000000);
		// The font height is a thirtieth of the view height, for example 24 on a 720-pixel view.
		GlGraphics.setFontSize(GlGraphics.getViewHeight() / 30);

		int[] pos = NativeUImanager.getPartsPosition("/ui/version_check.dat", TEXT_PART_NAMES[0]);
		GlGraphics.drawText(ISFramework.getLocalizedString("fs_no_sd"), pos[0], pos[1]);

		pos = NativeUImanager.getPartsPosition("/ui/version_check.dat", TEXT_PART_NAMES[1]);
		GlGraphics.drawText(ISFramework.getLocalizedString("fs_need_sd"), pos[0], pos[1]);

		// Each line is drawn again in red, 2 pixels right and down over the black copy, so the
		// black one shows only along the upper and left edges.
		GlGraphics.setDrawColor(0xFFFF0000);

		pos = NativeUImanager.getPartsPosition("/ui/version_check.dat", TEXT_PART_NAMES[0]);
		GlGraphics.drawText(ISFramework.getLocalizedString("fs_no_sd"), pos[0] + 2, pos[1] + 2);

		pos = NativeUImanager.getPartsPosition("/ui/version_check.dat", TEXT_PART_NAMES[1]);
		GlGraphics.drawText(ISFramework.getLocalizedString("fs_need_sd"), pos[0] + 2, pos[1] + 2);

		GlGraphics.setDrawColor(0xFFFFFFFF);

		// Center the exit label horizontally inside its button
		pos = NativeUImanager.getPartsPosition("/ui/version_check.dat", TEXT_PART_NAMES[4]);
		// Entries 0 and 2 serve as the button's left and right edges. With 100 and 300 and a label
		// 80 wide, x = 100 + (200 - 80) / 2 = 160, truncated to int.
		pos[0] = (int) (pos[0] + (pos[2] - pos[0] - GlGraphics.measureText(ISFramework.getLocalizedString("fs_app_end"))) / 2.0f);
		GlGraphics.drawText(ISFramework.getLocalizedString("fs_app_end"), pos[0], pos[1]);
	}

	@Override
	public final void unload()
	{
	}
}
