/*
 * Shows the fortune-telling result screen. load lays out rows from the positions of parts in the
 * UI file, fetchFortune decodes a result packet from the native layer into luck levels and star
 * strings, draw renders them each frame, and handleTouch closes the screen when the close button
 * is pressed. load must run before draw or handleTouch, because it creates the position arrays and
 * bar quads they read, and draw shows nothing until fetchFortune sets resultReady.
 * advanceAnimation moves a star highlight that draw reads through starFrame, and the static
 * helpers post fortune status to the chat log or remove the UI file.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public final class FortuneView {
  private static final String[] uiPartsFiles = {
    "/ui/parts01.dat", "/ui/parts_icon01.dat"
  };

  /**
   * Label table indexed first by category: drop luck, experience luck, lucky parameter and lucky
   * color. The two luck lists hold three lines per level, so their 18 and 15 entries allow drop
   * levels 0 to 5 and experience levels 0 to 4. The other two lists are indexed directly by
   * parType and colorType.
   */
  private static final String[][] fortuneLabels = {
    {
      ISFramework.getString("fortune_drop_bad1"), ISFramework.getString("fortune_drop_bad2"), ISFramework.getString("fortune_drop_bad3"), ISFramework.getString("fortune_drop_normal1"),
      ISFramework.getString("fortune_drop_normal2"), ISFramework.getString("fortune_drop_normal3"), ISFramework.getString("fortune_drop_lit_hap1"), ISFramework.getString("fortune_drop_lit_hap2"), ISFramework.getString("fortune_drop_lit_hap3"),
      ISFramework.getString("fortune_drop_hap1"), ISFramework.getString("fortune_drop_hap2"), ISFramework.getString("fortune_drop_hap3"), ISFramework.getString("fortune_drop_ver_hap1"),
      ISFramework.getString("fortune_drop_ver_hap2"), ISFramework.getString("fortune_drop_ver_hap3"), ISFramework.getString("fortune_drop_best1"), ISFramework.getString("fortune_drop_best2"), ISFramework.getString("fortune_drop_best3")
    }, {
      ISFramework.getString("fortune_exp_bad1"), ISFramework.getString("fortune_exp_bad2"), ISFramework.getString("fortune_exp_bad3"), ISFramework.getString("fortune_exp_normal1"),
      ISFramework.getString("fortune_exp_normal2"), ISFramework.getString("fortune_exp_normal3"), ISFramework.getString("fortune_exp_lit_hap1"), ISFramework.getString("fortune_exp_lit_hap2"), ISFramework.getString("fortune_exp_lit_hap3"),
      ISFramework.getString("fortune_exp_hap1"), ISFramework.getString("fortune_exp_hap2"), ISFramework.getString("fortune_exp_hap3"), ISFramework.getString("fortune_exp_ver_hap1"),
      ISFramework.getString("fortune_exp_ver_hap2"), ISFramework.getString("fortune_exp_ver_hap3")
    }, {
      ISFramework.getString("fortune_par_str"), ISFramework.getString("fortune_par_agi"), ISFramework.getString("fortune_par_vit"), ISFramework.getString("fortune_par_int"),
      ISFramework.getString("fortune_par_dex"), ISFramework.getString("fortune_par_crt")
    }, {
      ISFramework.getString("fortune_col_red"), ISFramework.getString("fortune_col_blu"), ISFramework.getString("fortune_col_gree"), ISFramework.getString("fortune_col_yell"),
      ISFramework.getString("fortune_col_white"), ISFramework.getString("fortune_col_black"), ISFramework.getString("fortune_col_pur")
    }
  };

  /**
   * Entry k is one star preceded by k full-width spaces, so drawing it at the same x as a row of
   * stars covers exactly the star in position k.
   */
  private static final String[] starStrings = {
    "\u2605", "\u3000\u2605", "\u3000\u3000\u2605", "\u3000\u3000\u3000\u2605", "\u3000\u3000\u3000\u3000\u2605"
  };

  /**
   * Result code from the packet; fetchFortune reports success only when it is 0.
   */
  private short dropIndex = (short) -1;

  /**
   * Drop luck level; it picks both the star count and the three label lines.
   */
  private byte dropLevel = (byte) -1;

  private byte expLevel = (byte) -1;

  private byte parType = (byte) -1;

  private byte colorType = (byte) -1;

  private boolean resultReady;

  /**
   * Highlight position from 0 to 8; values 5 to 8 point past the five stars, so the highlight
   * pauses before it restarts.
   */
  private int starFrame = 0;

  /**
   * Counts advanceAnimation calls; starFrame moves once every five.
   */
  private int starTick = 0;

  private int titleWidth;

  /**
   * A quarter of the height of the text_str1 part, used as the spacing between label rows.
   */
  private int rowStep;

  /**
   * A sixth of that height, used as the label font size and as a horizontal margin.
   */
  private int rowGap;

  private int iconHalf;

  private int buttonWidth;

  private int valueX;

  private int iconOffset;

  private int[] titlePos;

  /**
   * Index 0 holds an x coordinate and indexes 1 to 4 hold the y of the heading and three label
   * rows. expRowPos uses the same layout, while parRowPos and colRowPos keep only the x and two
   * rows.
   */
  private int[] rowPos;

  private int[] expRowPos;

  private int[] parRowPos;

  private int[] colRowPos;

  private int[] closeButtonPos;

  private String dropStars;

  private String expStars;

  /**
   * Five-star backdrop drawn beneath dropStars, so stars that were not earned still show in a
   * separate color.
   */
  private String dropStarsFull;

  private String expStarsFull;

  /**
   * One background bar behind the heading of each of the four sections, sized and placed in load.
   */
  private ColorQuad[] buttons;

  /**
   * Posts the status text for index 1 or 2, or the two reset lines for index 3, then clears the
   * native fortune state. Any other index posts nothing but still clears it. Index 3 returns
   * early, without clearing, when hasState200 is true.
   */
  public static void showFortuneMessage(int index) {
    if (index == 1) {
      ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("fortune_now"));
    } else if (index == 2) {
      ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("fortune_yet"));
    } else if (index == 3) {
      if (BattleEventHandler.getInstance().hasState200()) {
        return;
      }
      ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("fortune_reset1"));
      ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("fortune_reset2"));
    }
    NativeConnection.FortuneStateReset();
  }

  public static void deleteFortuneFile() {
    NativeUImanager.deleteSsaFile("/ui/uranai.dat");
  }

  /**
   * Loads the UI file and derives every layout value from its parts, stacking the sections on
   * parts text_str1 to text_str4, each of which gives the y of its heading. Example: a text_str1
   * part 120 tall gives rowStep 30, rowGap 20 and iconHalf 10, so the label rows sit 30 apart,
   * starting at the part's top.
   */
  public final void load() {
    titlePos = new int[4];
    rowPos = new int[5];
    expRowPos = new int[5];
    parRowPos = new int[3];
    colRowPos = new int[3];
    closeButtonPos = new int[4];
    buttons = new ColorQuad[4];
    for (int j = 0; j < 4; j++) {
      buttons[j] = new ColorQuad(0, 0, 0, 0);
      buttons[j].setColors(-3355444, -3355444, -3355444, -3355444);
    }
    NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/uranai.dat", uiPartsFiles[0], 2.0F);
    NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/uranai.dat", uiPartsFiles[1]);
    NativeUImanager.gotoFrame("/ui/uranai.dat", 1);
    // Indexes 1 and 3 are used as the part's vertical extent and 0 and 2 as its horizontal one;
    // the title font size is the part's height.
    titlePos = NativeUImanager.getPartsPosition("/ui/uranai.dat", "text_str0");
    titleWidth = titlePos[3] - titlePos[1];
    // Centers the title in the part, treating the title as about ten font heights wide. Example: a
    // part spanning x 100 to 300 and 20 tall gives x = 100 + 100 - 100 = 100.
    titlePos[0] = titlePos[0] + (titlePos[2] - titlePos[0]) / 2 - titleWidth * 10 / 2;
    closeButtonPos = NativeUImanager.getPartsPosition("/ui/uranai.dat", "button_center0");
    int[] temp = NativeUImanager.getPartsPosition("/ui/uranai.dat", "text_str1");
    rowStep = (temp[3] - temp[1]) / 4;
    rowGap = (temp[3] - temp[1]) / 6;
    // The star column sits seven row steps to the right of the title's start.
    valueX = titlePos[0] + rowStep * 7;
    rowPos[0] = titlePos[0] - rowGap * 2;
    for (int index = 1; index < 5; index++) {
      rowPos[index] = temp[1] + (index - 1) * rowStep;
    }
    iconHalf = rowGap / 2;
    // Each bar starts two rowGaps left of the label x and runs to six rowGaps past the star
    // column. It is iconHalf tall and sits iconHalf below its heading's y.
    int i = rowPos[0] - rowGap * 2;
    buttonWidth = valueX + rowGap * 6 - i;
    buttons[0].setPosition(i, rowPos[1] + iconHalf);
    buttons[0].setSize(buttonWidth, iconHalf);
    temp = NativeUImanager.getPartsPosition("/ui/uranai.dat", "text_str2");
    expRowPos[0] = titlePos[0] - rowGap * 2;
    for (int index = 1; index < 5; index++) {
      expRowPos[index] = temp[1] + (index - 1) * rowStep;
    }
    buttons[1].setPosition(i, expRowPos[1] + iconHalf);
    buttons[1].setSize(buttonWidth, iconHalf);
    temp = NativeUImanager.getPartsPosition("/ui/uranai.dat", "text_str3");
    parRowPos[0] = titlePos[0] - rowGap * 2;
    for (int index = 1; index < 3; index++) {
      parRowPos[index] = temp[1] + (index - 1) * rowStep;
    }
    buttons[2].setPosition(i, parRowPos[1] + iconHalf);
    buttons[2].setSize(buttonWidth, iconHalf);
    temp = NativeUImanager.getPartsPosition("/ui/uranai.dat", "text_str4");
    colRowPos[0] = titlePos[0] - rowGap * 2;
    for (int index = 1; index < 3; index++) {
      colRowPos[index] = temp[1] + (index - 1) * rowStep;
    }
    buttons[3].setPosition(i, colRowPos[1] + iconHalf);
    buttons[3].setSize(buttonWidth, iconHalf);
    // Hides the result until fetchFortune decodes a new one.
    resultReady = false;
    iconOffset = rowStep * 1;
  }

  /**
   * Called once per frame; at five ticks per step and nine steps, one highlight cycle takes 45
   * calls.
   */
  public final void advanceAnimation() {
    starTick++;
    if (starTick >= 5) {
      starFrame++;
      if (starFrame > 8) {
        starFrame = 0;
      }
      starTick = 0;
    }
  }

  /**
   * Decodes the native packet in order: a short result code, then bytes for the drop level,
   * experience level, parameter type and color type. Returns false with no change when there is no
   * packet; otherwise it marks the result ready and returns whether the code is 0. Star strings
   * hold level + 1 stars, so level 2 gives three. The drop count is capped at five, and level -1
   * gives an empty string.
   */
  public final boolean fetchFortune() throws IOException {
    byte[] data = NativeConnection.getFortuneInfo();
    if (data == null) return false;
    ByteArrayInputStream bais = new ByteArrayInputStream(data);
    DataInputStream dis = new DataInputStream(bais);
    dropIndex = NativeConnection.readShort(dis);
    dropLevel = NativeConnection.readByte(dis);
    expLevel = NativeConnection.readByte(dis);
    parType = NativeConnection.readByte(dis);
    colorType = NativeConnection.readByte(dis);
    resultReady = true;
    int stars = dropLevel + 1;
    if (stars > 5) stars = 5;
    dropStars = new String();
    for (int i = 0; i < stars; i++) {
      dropStars = dropStars + "\u2605";
    }
    dropStarsFull = new String();
    for (int i = 0; i < 5; i++) {
      dropStarsFull = dropStarsFull + "\u2605";
    }
    stars = expLevel + 1;
    expStars = new String();
    for (int i = 0; i < stars; i++) {
      expStars = expStars + "\u2605";
    }
    expStarsFull = new String();
    for (int i = 0; i < 5; i++) {
      expStarsFull = expStarsFull + "\u2605";
    }
    return dropIndex == 0;
  }

  /**
   * Draws nothing until a result is ready. Each luck section draws its heading, then the five-star
   * backdrop, then the earned stars over it, then one highlighted star when starFrame is within
   * the earned range, and finally the labels beneath.
   */
  public final void draw() {
    if (resultReady) {
      for (int i = 0; i < 4; i++) {
        buttons[i].draw();
      }
      NativeUImanager.drawSsaOne("/ui/uranai.dat");
      GlGraphics.setupOrtho();
      GlGraphics.setFontSize(titleWidth);
      GlGraphics.setDrawColor(-1);
      GlGraphics.drawText(ISFramework.getString("fortune_res"), titlePos[0], titlePos[1]);
      GlGraphics.setFontSize(rowGap);
      GlGraphics.setDrawColor(-103);
      GlGraphics.drawText(ISFramework.getString("fortune_drop_luc"), rowPos[0], rowPos[1]);
      GlGraphics.setDrawColor(-16777216);
      GlGraphics.drawText(dropStarsFull, valueX, rowPos[1]);
      GlGraphics.setDrawColor(-154);
      GlGraphics.drawText(dropStars, valueX, rowPos[1]);
      // Only earned stars are highlighted: with dropLevel 2, frames 0 to 2 each light one star and
      // frames 3 to 8 light none.
      if (starFrame <= dropLevel && starFrame < 5) {
        GlGraphics.setDrawColor(-1);
        GlGraphics.drawText(starStrings[starFrame], valueX, rowPos[1]);
      }
      GlGraphics.setFontSize(rowGap);
      GlGraphics.setDrawColor(-1);
      // There are three label lines per level, so dropLevel 2 reads entries 6, 7 and 8.
      GlGraphics.drawText(
        fortuneLabels[0][dropLevel * 3],
        rowPos[0] + iconOffset, rowPos[2]);
      GlGraphics.drawText(
        fortuneLabels[0][dropLevel * 3 + 1],
        rowPos[0] + iconOffset, rowPos[3]);
      GlGraphics.drawText(
        fortuneLabels[0][dropLevel * 3 + 2],
        rowPos[0] + iconOffset, rowPos[4]);
      GlGraphics.setFontSize(rowGap);
      GlGraphics.setDrawColor(-103);
      GlGraphics.drawText(ISFramework.getString("fortune_exp_luc"), expRowPos[0], expRowPos[1]);
      GlGraphics.setDrawColor(-16777216);
      GlGraphics.drawText(expStarsFull, valueX, expRowPos[1]);
      GlGraphics.setDrawColor(-154);
      GlGraphics.drawText(expStars, valueX, expRowPos[1]);
      if (starFrame <= expLevel && starFrame < 5) {
        GlGraphics.setDrawColor(-1);
        GlGraphics.drawText(starStrings[starFrame], valueX, expRowPos[1]);
      }
      GlGraphics.setFontSize(rowGap);
      GlGraphics.setDrawColor(-1);
      GlGraphics.drawText(
        fortuneLabels[1][expLevel * 3],
        expRowPos[0] + iconOffset, expRowPos[2]);
      GlGraphics.drawText(
        fortuneLabels[1][expLevel * 3 + 1],
        expRowPos[0] + iconOffset, expRowPos[3]);
      GlGraphics.drawText(
        fortuneLabels[1][expLevel * 3 + 2],
        expRowPos[0] + iconOffset, expRowPos[4]);
      GlGraphics.setFontSize(rowGap);
      GlGraphics.setDrawColor(-103);
      GlGraphics.drawText(ISFramework.getString("fortune_par_luc"), parRowPos[0], parRowPos[1]);
      GlGraphics.setFontSize(rowGap);
      GlGraphics.setDrawColor(-1);
      GlGraphics.drawText(
        fortuneLabels[2][parType],
        parRowPos[0] + iconOffset, parRowPos[2]);
      GlGraphics.setFontSize(rowGap);
      GlGraphics.setDrawColor(-103);
      GlGraphics.drawText(ISFramework.getString("fortune_col_luc"), colRowPos[0], colRowPos[1]);
      GlGraphics.setFontSize(rowGap);
      GlGraphics.setDrawColor(-1);
      GlGraphics.drawText(
        fortuneLabels[3][colorType],
        colRowPos[0] + iconOffset, colRowPos[2]);
      // The close text is centered on the first two coordinates of the button part.
      GlGraphics.setFontSize(rowStep);
      GlGraphics.drawTextCentered(ISFramework.getString("close"), closeButtonPos[0], closeButtonPos[1]);
    }
  }

  /**
   * On a DOWN touch of button_hit0, tears the screen down and returns true: it deletes the UI
   * file, hides the result and resets the menu's next scene. After that, load must run again
   * before the screen is reused.
   */
  public final boolean handleTouch() {
    int count = NativeUImanager.updateTouchParts("/ui/uranai.dat");
    // partNames holds pairs of part name and touch action
    for (int i = 0; i < count; i = i + 1 + 1) {
      String touchName = NativeUImanager.partNames[i];
      String touchAction = NativeUImanager.partNames[i + 1];
      if (touchAction.equals("DOWN") && touchName.equals("button_hit0")) {
        ISFramework.onPartTouched(i);
        NativeUImanager.deleteSsaFile("/ui/uranai.dat");
        resultReady = false;
        MenuScene.resetNextScene();
        return true;
      }
    }
    return false;
  }

  /**
   * Deletes the same UI file as deleteFortuneFile and handleTouch.
   */
  public final void release() {
    NativeUImanager.deleteSsaFile("/ui/uranai.dat");
  }
}
