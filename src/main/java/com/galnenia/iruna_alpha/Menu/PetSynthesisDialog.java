/*
 * A pet-synthesis dialog built on MessageDialog that draws from the layout file
 * "/ui/island/island_pet_union_dialog.dat". setFusionData switches to a confirmation screen (mode
 * 1) showing two pets, their levels, a rate and an optional result name. setSkillNames switches to
 * a skill-choice screen (mode 3). Each setter moves the layout to a frame and caches the part
 * rectangles that draw later reads. handleInput and update close the dialog by setting
 * m_buttonState to 4 and m_screenMode to 0, which leaves the chosen button in m_selectedIndex. In
 * mode 0 drawing falls back to the base MessageDialog.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public final class PetSynthesisDialog extends MessageDialog
{
    /**
     * Index 0 is loaded as the layout's parts file and index 1 is added as its bitmap file.
     */
    private static final String m_partsFileNames[] = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
	/**
	 * Each entry is a four-int part rectangle from getPartsPosition; elements 0 and 1 are used as
	 * the text anchor, and element 3 minus element 1 as the font size.
	 */
	int m_dialogText[][], m_dialogButton[][], m_dialogInfo[][], m_skillTitle[];
	int m_skillButton[][], m_title[];
	// 0: base dialog, 1: synthesis confirmation, 3: inherited skill selection
	private int m_screenMode;
	/**
	 * An empty m_name means no result name, so draw shows only the rate line.
	 */
	private String m_petName1, m_petName2, m_skillName1, m_skillName2, m_name;
	private int m_level1, m_level2, m_rate, m_state;

	public final void initialize()
	{
		reset();
		super.initialize();
		NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/island/island_pet_union_dialog.dat", m_partsFileNames[0], 1.0F);
		NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/island/island_pet_union_dialog.dat", m_partsFileNames[1]);
		m_screenMode = 0;
		m_petName1 = new String();
		m_petName2 = new String();
		m_name = new String();
		m_state = 0;
		// Frame 0 is the base layout; the setters later switch to frame 1, 2 or 4.
		NativeUImanager.gotoFrame("/ui/island/island_pet_union_dialog.dat", 0);
	}

	public final void setSkillNames(String skillName1, String skillName2)
	{
		// Switches to frame 4 before reading that layout's part positions.
		NativeUImanager.gotoFrame("/ui/island/island_pet_union_dialog.dat", 4);
		m_skillName1 = skillName1;
		m_skillName2 = skillName2;
		m_skillTitle = new int[4];
		m_skillTitle = NativeUImanager.getPartsPosition("/ui/island/island_pet_union_dialog.dat", "skilltitle_center0");
		m_title = new int[4];
		m_title = NativeUImanager.getPartsPosition("/ui/island/island_pet_union_dialog.dat", "title_center0");
		m_skillButton = new int[3][4];
		// Slots 0 and 1 hold the two skill names and slot 2 holds the "no_extends" option.
		for(int i = 0; i < 3; i++)
			m_skillButton[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union_dialog.dat", "skillbutton_center" + i);

		m_screenMode = 3;
	}

	public final void setFusionData(String name1, String name2, int level1, int level2, int rate, String strResult)
	{
		m_screenMode = 1;
		// A non-empty result name selects frame 2, otherwise frame 1; draw matches this by using
		// two info lines or one.
		if(strResult.length() > 0)
			NativeUImanager.gotoFrame("/ui/island/island_pet_union_dialog.dat", 2);
		else
			NativeUImanager.gotoFrame("/ui/island/island_pet_union_dialog.dat", 1);
		m_name = strResult;
		m_petName1 = name1;
		m_petName2 = name2;
		m_level1 = level1;
		m_level2 = level2;
		m_dialogText = new int[4][4];
		for(int i = 0; i < 4; i++)
			m_dialogText[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union_dialog.dat", "dialogtext_center" + i);

		m_dialogButton = new int[2][4];
		for(int i = 0; i < 2; i++)
			m_dialogButton[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union_dialog.dat", "dialogbutton_center" + i);

		m_dialogInfo = new int[2][4];
		for(int i = 0; i < 2; i++)
			m_dialogInfo[i] = NativeUImanager.getPartsPosition("/ui/island/island_pet_union_dialog.dat", "dialoginfo_center" + i);

		m_rate = rate;
	}

	public final void handleInput()
	{
		super.handleInput();
		int numTouch = NativeUImanager.updateTouchParts("/ui/island/island_pet_union_dialog.dat");
		// partNames holds name/state pairs, so numTouch counts entries and the loop steps by 2;
		// for example, 4 gives pairs (0,1) and (2,3).
		for(int i = 0; i < numTouch; i += 2)
		{
			String touchedPartName = NativeUImanager.partNames[i];
			String touchState = NativeUImanager.partNames[i + 1];
			if(touchState.equals("DOWN"))
			{
				for(int j = 0; j < 2; j++)
				{
					if(!touchedPartName.equals("dialogbutton_hit" + j))
						continue;
					ISFramework.consumeTouch(i);
					// The first tap selects a button (state 1) and a second tap on the same button
					// confirms it (state 4, mode 0). A tap on the other button only moves the
					// selection.
					if(m_selectedIndex == j && m_buttonState != 0)
					{
						if(m_buttonState == 1)
						{
							m_buttonState = 4;
							m_screenMode = 0;
						}
					}
					else
					{
						m_selectedIndex = j;
						m_buttonState = 1;
					}
					break;
				}

				// Skill slot 0 responds when either skill name is non-empty. The return ends touch
				// handling for this frame.
				if(touchedPartName.equals("skillbutton_hit0"))
				{
					if(m_skillName1.length() > 0 || m_skillName2.length() > 0)
					{
						ISFramework.consumeTouch(i);
						if(m_selectedIndex == 0 && m_buttonState != 0)
						{
							if(m_buttonState == 1)
							{
								m_buttonState = 4;
								m_screenMode = 0;
							}
							return;
						}
						m_selectedIndex = 0;
						m_buttonState = 1;
						return;
					}
				} 
				else
				if(touchedPartName.equals("skillbutton_hit1"))
				{
					// Skill slot 1 needs both names, so with one skill only slots 0 and 2 can be
					// chosen. Unlike slots 0 and 2 it does not return, so later touch pairs are
					// still handled.
					if(m_skillName1.length() > 0 && m_skillName2.length() > 0)
					{
						ISFramework.consumeTouch(i);
						if(m_selectedIndex == 1 && m_buttonState != 0)
						{
							if(m_buttonState == 1)
							{
								m_buttonState = 4;
								m_screenMode = 0;
							}
						} else
						{
							m_selectedIndex = 1;
							m_buttonState = 1;
						}
					}
				} else
				if(touchedPartName.equals("skillbutton_hit2"))
				{
					// The "no inheritance" slot is always active, whatever the skill names.
					ISFramework.consumeTouch(i);
					if(m_selectedIndex == 2 && m_buttonState != 0)
					{
						if(m_buttonState == 1)
						{
							m_buttonState = 4;
							m_screenMode = 0;
						}
						return;
					}
					m_selectedIndex = 2;
					m_buttonState = 1;
					return;
				}
			}
		}

	}

	public final void draw()
	{
		// The layout is drawn first so the text lands on top of it.
		NativeUImanager.drawSsaOne("/ui/island/island_pet_union_dialog.dat");
		if(m_screenMode == 1)
		{
			GlGraphics.instance.setDrawColor(0xffffffff);
			GlGraphics.instance.setFontSize(m_dialogText[0][3] - m_dialogText[0][1]);
			GlGraphics.instance.drawTextCentered(String.format(ISFramework.getString("petname_and"), new Object[] {
				Integer.valueOf(m_level1), m_petName1
			}), m_dialogText[0][0], m_dialogText[0][1]);
			GlGraphics.instance.drawTextCentered(String.format(ISFramework.getString("petname_wo"), new Object[] {
				Integer.valueOf(m_level2), m_petName2
			}), m_dialogText[1][0], m_dialogText[1][1]);
			GlGraphics.instance.drawTextCentered(ISFramework.getString("do_you_shnthesize"), m_dialogText[2][0], m_dialogText[2][1]);
			// Both button labels are drawn grey first; the selected one is redrawn white below
			// while m_buttonState is 1.
			GlGraphics.instance.setDrawColor(0xff9c9494);
			GlGraphics.instance.drawTextCentered(ISFramework.getString("yes"), m_dialogButton[0][0], m_dialogButton[0][1]);
			GlGraphics.instance.drawTextCentered(ISFramework.getString("no"), m_dialogButton[1][0], m_dialogButton[1][1]);
			GlGraphics.instance.setDrawColor(0xffff0000);
			GlGraphics.instance.drawTextCentered(ISFramework.getString("if_success_lv1"), m_dialogText[3][0], m_dialogText[3][1]);
			GlGraphics.instance.setDrawColor(0xffffffff);
			if(m_name.length() > 0)
			{
				GlGraphics.instance.drawTextCentered(m_name, m_dialogInfo[0][0], m_dialogInfo[0][1]);
				GlGraphics.instance.drawTextCentered(String.format(ISFramework.getString("pet_shnthesize_rate"), new Object[] {
					Integer.valueOf(m_rate)
				}), m_dialogInfo[1][0], m_dialogInfo[1][1]);
			} else
			{
				GlGraphics.instance.drawTextCentered(String.format(ISFramework.getString("pet_shnthesize_rate"), new Object[] {
					Integer.valueOf(m_rate)
				}), m_dialogInfo[0][0], m_dialogInfo[0][1]);
			}
			if(m_buttonState == 1)
			{
				GlGraphics.instance.setDrawColor(0xffffffff);
				if(m_selectedIndex == 0)
					GlGraphics.instance.drawTextCentered(ISFramework.getString("yes"), m_dialogButton[0][0], m_dialogButton[0][1]);
				else
					GlGraphics.instance.drawTextCentered(ISFramework.getString("no"), m_dialogButton[1][0], m_dialogButton[1][1]);
			}
		}
		else if(m_screenMode == 3)
		{
			GlGraphics.instance.setDrawColor(0xffffffff);
			// m_dialogText is filled only by setFusionData, so it must have run before this screen
			// is drawn.
			GlGraphics.instance.setFontSize(m_dialogText[0][3] - m_dialogText[0][1]);
			GlGraphics.instance.drawTextCentered(ISFramework.getString("inheritance_skill_select"), m_title[0], m_title[1]);
			GlGraphics.instance.drawTextCentered(ISFramework.getString("inheritance_skill"), m_skillTitle[0], m_skillTitle[1]);
			GlGraphics.instance.setDrawColor(0xff9c9494);
			// Here a name counts as present only if it is longer than one character.
			if(m_skillName1.length() > 1 && m_skillName2.length() > 1)
			{
				GlGraphics.instance.drawTextCentered(m_skillName1, m_skillButton[0][0], m_skillButton[0][1]);
				GlGraphics.instance.drawTextCentered(m_skillName2, m_skillButton[1][0], m_skillButton[1][1]);
			} else
			{
				// With one skill, that skill always goes in slot 0 and dashes fill slot 1, which
				// matches input allowing slot 1 only when both names exist.
				if(m_skillName1.length() > 1)
					GlGraphics.instance.drawTextCentered(m_skillName1, m_skillButton[0][0], m_skillButton[0][1]);
				else
				if(m_skillName2.length() > 1)
					GlGraphics.instance.drawTextCentered(m_skillName2, m_skillButton[0][0], m_skillButton[0][1]);
				GlGraphics.instance.drawTextCentered("------------", m_skillButton[1][0], m_skillButton[1][1]);
			}
			GlGraphics.instance.drawTextCentered(ISFramework.getString("no_extends"), m_skillButton[2][0], m_skillButton[2][1]);
			GlGraphics.instance.setDrawColor(0xffffffff);
			// Redraws the selected slot in white over its grey label, using the same
			// one-or-two-skill layout as above.
			if(m_skillName1.length() > 1 && m_skillName2.length() > 1)
			{
				if(m_buttonState == 1)
					if(m_selectedIndex == 0)
						GlGraphics.instance.drawTextCentered(m_skillName1, m_skillButton[0][0], m_skillButton[0][1]);
					else
					if(m_selectedIndex == 1)
						GlGraphics.instance.drawTextCentered(m_skillName2, m_skillButton[1][0], m_skillButton[1][1]);
					else
						GlGraphics.instance.drawTextCentered(ISFramework.getString("no_extends"), m_skillButton[2][0], m_skillButton[2][1]);
			} else
			if(m_buttonState == 1)
				if(m_skillName1.length() > 1 && m_selectedIndex == 0)
					GlGraphics.instance.drawTextCentered(m_skillName1, m_skillButton[0][0], m_skillButton[0][1]);
				else
				if(m_skillName2.length() > 1 && m_selectedIndex == 0)
					GlGraphics.instance.drawTextCentered(m_skillName2, m_skillButton[0][0], m_skillButton[0][1]);
				else
				if(m_selectedIndex == 2)
					GlGraphics.instance.drawTextCentered(ISFramework.getString("no_extends"), m_skillButton[2][0], m_skillButton[2][1]);

		}
		else
		{
			// Mode 0, which is also set on closing, shows the base message dialog.
			super.draw();
		}
	}

	public final void update()
	{
		super.update();
		// Any triggered key cancels the dialog. It selects the cancel button (1, or 2 in mode 3)
		// and confirms at once, just like tapping that button twice.
		if(KeyState.isTriggered())
		{
			KeyState.clearTriggered();
			m_buttonState = 4;
			m_selectedIndex = m_screenMode == 3 ? 2 : 1;
			m_screenMode = 0;
		}
	}
}
