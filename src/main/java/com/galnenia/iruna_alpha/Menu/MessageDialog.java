/*
 * A single modal dialog screen draws text lines, up to four buttons, a number counter or a text
 * field over one UI layout file, chosen by a numeric layout type. Each open* call only stores
 * texts and sets m_pendingType. The next update() moves the layout to the matching frame and
 * copies that type into m_type, after which draw() renders it and handleInput() reacts to touched
 * parts. A button needs two taps: the first arms it (m_buttonState 1, 2, 5 or 6 for slots 0 to 3),
 * and the second sets m_buttonState to 4, records m_selectedIndex and m_value, and clears
 * m_pendingType so the following update() closes the view. Callers poll isConfirmed() and then
 * read the index, value or text, while number and text entry run through StringUtil in state 3.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.effect.ColorQuad;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.input.StringUtil;

/**
 * Holds one dialog at a time, so every open* call overwrites the texts, colors and layout request
 * of the one before.
 */
public class MessageDialog extends MenuScreen {

	// 子項目の最大数
	private static int s_maxChoices = 4;
	/**
	 * Line cap for layout 9 only, which shows up to six lines where the other line layouts stop at
	 * s_maxChoices.
	 */
	private static int s_maxListItems = 6;

	// UIファイル
	private static final String[] s_dialogFiles = {"dialog.dat"};
	/**
	 * Part sheets for the dialog layout: loadResources() loads the first together with the layout
	 * and adds the second as a bitmap.
	 */
	private static final String[] s_partsFiles = {"parts01.dat", "parts_icon01.dat"};

	// ダイアログの種類
	int m_type;		// 0:非表示, 1:タップで閉じる, 2:ボタン1つ, 3:ボタン2つ
	/**
	 * Layout requested by open* or cleared to 0 on confirm; update() switches the frame whenever
	 * this differs from m_type, so a change shows only after the next update().
	 */
	private int m_pendingType;

	// 文字選択ダイアログの情報
	String[] m_choices;
	/**
	 * Button texts by slot, drawn in the dialogbutton_str0 to str3 parts; openInfo stores its text
	 * argument in slot 0 and its okButtonText in slot 1.
	 */
	String m_button0Text;
	String m_button1Text;
	String m_button2Text;
	String m_button3Text;
	/**
	 * Counter value for layouts 4, 5 and 10; choice layouts set it on confirm next to
	 * m_selectedIndex, and the two do not always match, e.g. layout 8's third button gives value 1
	 * and index 2.
	 */
	int m_value;
	/**
	 * Bounds kept by plus, minus and typed input; openCounter, openSlider and openRangeSelector
	 * use 1..maxValue, openCounterWithValue uses 0..maxValue.
	 */
	int m_minValue;
	int m_maxValue;
	/**
	 * One color per choice line, padded with -1 by the open* methods; draw() reads one entry for
	 * each line it shows, so this must be at least as long as the lines shown.
	 */
	int[] m_choiceColors;

	// 数値選択ダイアログの情報
	String m_itemName;

	// 入力ダイアログの情報
	String m_inputText;
	/**
	 * Length argument given to StringUtil.startInput for layout 6: 16 from openInfo, 8 from
	 * openInfoSized.
	 */
	int m_inputLength;

	// ボタンクリック状態
	int m_buttonState;		// 0:何も押されていない, 1:ボタン0クリック, 2:ボタン1クリック, 3:書き込み
	/**
	 * Button index recorded on confirm; the key in update() sets it to 1 for most layouts it
	 * confirms.
	 */
	int m_selectedIndex;
	/**
	 * Bit 0 blocks input: while it is set, handleInput() returns at once and update() consumes the
	 * key without confirming; reset() clears it.
	 */
	int m_flags;
	/** The last layout update() showed, which open() shows again. */
	private int m_lastType;

	/**
	 * Starts closed, unarmed and with no layout pending.
	 */
	public MessageDialog(){
		reset();
	}

	/**
	 * Reads three raw resources by id, registers the dialog layout with its parts sheet at scale
	 * 1.0, then adds the icon sheet to the same layout; it must run before draw(), update() or
	 * handleInput() use the layout name.
	 */
	public static void loadResources() {
		byte[] dialog = NativeUImanager.readRawResource(2130837560);	// dialog
		byte[] parts  = NativeUImanager.readRawResource(2130837614);	// parts01
		byte[] icon   = NativeUImanager.readRawResource(2130837615);	// parts_icon01

		NativeUImanager.loadSSaFromByteB(s_dialogFiles[0], s_partsFiles[0], dialog, parts, 1.0f);
		NativeUImanager.addBmpFromByte(s_dialogFiles[0], s_partsFiles[1], icon);
	}

	/**
	 * Returns the layout name that every NativeUImanager call here uses, or an empty string if the
	 * array had no entry.
	 */
	public static String getDialogFile(){ return s_dialogFiles.length > 0 ? s_dialogFiles[0] : ""; }

	/**
	 * Layout 1: lines with no buttons, closed by any touch; it keeps m_value and the button texts
	 * as they were, and all line colors become -1.
	 */
	public final void openChoices(String[] choices){
		m_buttonState = 0;
		m_pendingType = 1;
		m_selectedIndex = 0;
		m_choices = choices;
		m_choiceColors = new int[m_choices.length];
		for (int i = 0; i < m_choices.length; i++) m_choiceColors[i] = -1;
	}

	/**
	 * Layout 3 with per-line colors, handled like openChoicesWithTwoButtons.
	 */
	public final void openChoicesWithColors(String[] choices, String okButtonText, String cancelButtonText, int[] colors){
		m_buttonState = 0;
		m_pendingType = 3;
		m_choices = choices;
		m_button0Text = okButtonText;
		m_button1Text = cancelButtonText;
		m_selectedIndex = 0;
		m_value = 0;
		m_choiceColors = new int[m_choices.length];
		for (int i = 0; i < m_choices.length; i++) {
			// Extra colors are dropped and missing ones padded, e.g. three lines with colors {c0}
			// give {c0, -1, -1}.
			if( i < colors.length ) m_choiceColors[i] = colors[i];
			else m_choiceColors[i] = -1;
		}
	}

	/**
	 * Layout 2: lines plus one button, confirmed by two taps on button 0 or by the key.
	 */
	public final void openChoicesWithButton(String[] choices, String okButtonText){
		m_buttonState = 0;
		m_pendingType = 2;
		m_choices = choices;
		m_button0Text = okButtonText;
		m_selectedIndex = 0;
		m_value = 0;
		m_choiceColors = new int[m_choices.length];
		for (int i = 0; i < m_choices.length; i++) m_choiceColors[i] = -1;
	}

	/** 
	 * UIレイアウトの状態を変更. ボタン0を選択した状態で開きます.
	 * @param okButtonText	「OK」のボタンの表示テキストを指定します. 
	 */ 
	public final void openChoicesAlt(String[] choices, String okButtonText){
		// Starting armed means the first tap on button 0 already confirms, because handleInput()
		// finds m_buttonState at 1.
		m_buttonState = 1;
		m_pendingType = 2;
		m_choices = choices;
		m_button0Text = okButtonText;
		m_selectedIndex = 0;
		m_value = 0;
		m_choiceColors = new int[m_choices.length];
		for (int i = 0; i < m_choices.length; i++) m_choiceColors[i] = -1;
	}

	public final void openChoicesAltTwo(String[] choices, String okButtonText, String cancelButtonText){
		m_buttonState = 0;
		m_pendingType = 7;
		m_choices = choices;
		m_button0Text = okButtonText;
		m_button1Text = cancelButtonText;
		m_selectedIndex = 0;
		m_value = 0;
		m_choiceColors = new int[m_choices.length];
		for (int i = 0; i < m_choices.length; i++) m_choiceColors[i] = -1;
	}

	/**
	 * Layout 7 with per-line colors padded the same way as openChoicesWithColors.
	 */
	public final void openChoicesAltColors(String[] choices, String okButtonText, String cancelButtonText, int[] colors){
		m_buttonState = 0;
		m_pendingType = 7;
		m_choices = choices;
		m_button0Text = okButtonText;
		m_button1Text = cancelButtonText;
		m_selectedIndex = 0;
		m_value = 0;
		m_choiceColors = new int[m_choices.length];
		for (int i = 0; i < m_choices.length; i++) {
			if( i < colors.length ) m_choiceColors[i] = colors[i];
			else m_choiceColors[i] = -1;
		}
	}

	/**
	 * Layout 12: buttons in slots 0, 1 and 3; the third text goes in m_button3Text because draw()
	 * and handleInput() use the dialogbutton_*3 parts for it and leave slot 2 out.
	 */
	public final void openChoicesAltThree(String[] choices, String okButtonText, String cancelButtonText, String thirdButtonText){
		m_buttonState = 0;
		m_pendingType = 12;
		m_choices = choices;
		m_button0Text = okButtonText;
		m_button1Text = cancelButtonText;
		m_button3Text = thirdButtonText;
		m_selectedIndex = 0;
		m_value = 0;
		m_choiceColors = new int[m_choices.length];
		for (int i = 0; i < m_choices.length; i++) m_choiceColors[i] = -1;
	}

	/**
	 * Layout 3: confirming button 0 yields value and index 0, button 1 yields 1, and the key also
	 * yields 1.
	 */
	public final void openChoicesWithTwoButtons(String[] choices, String okButtonText, String cancelButtonText){
		m_buttonState = 0;
		m_pendingType = 3;
		m_choices = choices;
		m_button0Text = okButtonText;
		m_button1Text = cancelButtonText;
		m_selectedIndex = 0;
		m_value = 0;
		m_choiceColors = new int[m_choices.length];
		for (int i = 0; i < m_choices.length; i++) m_choiceColors[i] = -1;
	}

	/**
	 * Layout 8: three buttons, shown on frame 7 because update() shifts types 8 and up down by
	 * one.
	 */
	public final void openChoicesWithThreeButtons(String[] choices, String okButtonText, String cancelButtonText, String thirdButtonText){
		m_buttonState = 0;
		m_pendingType = 8;
		m_choices = choices;
		m_button0Text = okButtonText;
		m_button1Text = cancelButtonText;
		m_button2Text = thirdButtonText;
		m_selectedIndex = 0;
		m_value = 0;
		m_choiceColors = new int[m_choices.length];
		for (int i = 0; i < m_choices.length; i++) m_choiceColors[i] = -1;
	}

	/**
	 * Layout 11: all four buttons on frame 10, each confirming with value and index equal to its
	 * slot number.
	 */
	public final void openChoicesWithFourButtons(String[] choices, String okButtonText, String cancelButtonText, String thirdButtonText, String fourthButtonText){
		m_buttonState = 0;
		m_pendingType = 11;
		m_selectedIndex = 0;
		m_choices = choices;
		m_button0Text = okButtonText;
		m_button1Text = cancelButtonText;
		m_button2Text = thirdButtonText;
		m_button3Text = fourthButtonText;
		m_value = 0;
		m_choiceColors = new int[m_choices.length];
		for (int i = 0; i < m_choices.length; i++) m_choiceColors[i] = -1;
	}

	/**
	 * Layout 9: up to six colored lines and two buttons handled like layout 3, shown on frame 8.
	 */
	public final void openChoicesWithColorsAlt(String[] choices, String okButtonText, String cancelButtonText, int[] colors) {
		m_buttonState = 0;
		m_pendingType = 9;
		m_choices = choices;
		m_button0Text = okButtonText;
		m_button1Text = cancelButtonText;
		m_selectedIndex = 0;
		m_value = 0;
		m_choiceColors = new int[m_choices.length];
		for (int i = 0; i < m_choices.length; i++) {
			if( i < colors.length ) m_choiceColors[i] = colors[i];
			else m_choiceColors[i] = -1;
		}
	}

	/**
	 * Replaces only the lines and keeps layout, colors and button state; draw() still reads
	 * m_choiceColors once per shown line.
	 */
	public final void setChoices(String[] choices){
		m_choices = choices;
	}

	/**
	 * Layout 13: button 0 plus the button in slot 3, so the second text is stored as
	 * m_button3Text; slot 1 is neither drawn nor handled.
	 */
	public final void openChoicesWithHelp(String[] choices, String okButtonText, String cancelButtonText){
		m_buttonState = 0;
		m_pendingType = 13;
		m_choices = choices;
		m_button0Text = okButtonText;
		m_button3Text = cancelButtonText;
		m_selectedIndex = 0;
		m_value = 0;
		m_choiceColors = new int[m_choices.length];
		for (int i = 0; i < m_choices.length; i++) m_choiceColors[i] = -1;
	}

	/**
	 * Layout 4: counter from 1 to maxValue starting at 1, with the fourth argument not stored;
	 * with maxValue 0, plus clamps the value to 0 and minus returns it to 1, since each side
	 * checks only its own bound.
	 */
	public final void openCounter(String itemName, String okButtonText, String cancelButtonText, int unused, int maxValue){
		m_buttonState = 0;
		m_pendingType = 4;
		m_selectedIndex = 0;
		m_value = 1;
		m_minValue = 1;
		m_maxValue = maxValue;
		m_itemName = itemName;
		m_button0Text = okButtonText;
		m_button1Text = cancelButtonText;
		m_choiceColors = new int[3];
		for (int i = 0; i < 3; i++) m_choiceColors[i] = -1;
	}

	/**
	 * Layout 5: the layout 4 counter plus a slot 2 button that jumps between the bounds.
	 */
	public final void openSlider(String itemName, String okButtonText, String cancelButtonText, int unused, int maxValue){
		m_buttonState = 0;
		m_pendingType = 5;
		m_selectedIndex = 0;
		m_value = 1;
		m_minValue = 1;
		m_maxValue = maxValue;
		m_itemName = itemName;
		m_button0Text = okButtonText;
		m_button1Text = cancelButtonText;
		m_choiceColors = new int[3];
		for (int i = 0; i < 3; i++) m_choiceColors[i] = -1;
	}

	/**
	 * Layout 4 starting from the given value with a floor of 0; the value is not clamped here, so
	 * one outside 0..maxValue stays until plus, minus or typed input moves it.
	 */
	public final void openCounterWithValue(String itemName, String okButtonText, String cancelButtonText, int unused, int maxValue, int value){
		m_buttonState = 0;
		m_pendingType = 4;
		m_selectedIndex = 0;
		m_value = value;
		m_minValue = 0;
		m_maxValue = maxValue;
		m_itemName = itemName;
		m_button0Text = okButtonText;
		m_button1Text = cancelButtonText;
		m_choiceColors = new int[3];
		for (int i = 0; i < 3; i++) m_choiceColors[i] = -1;
	}

	/**
	 * Layout 10: counter whose plus and minus wrap around, with separate MIN and MAX boxes, shown
	 * on frame 9.
	 */
	public final void openRangeSelector(String itemName, String okButtonText, String cancelButtonText, int unused, int maxValue){
		m_buttonState = 0;
		m_pendingType = 10;
		m_selectedIndex = 0;
		m_value = 1;
		m_minValue = 1;
		m_maxValue = maxValue;
		m_itemName = itemName;
		m_button0Text = okButtonText;
		m_button1Text = cancelButtonText;
		m_choiceColors = new int[3];
		for (int i = 0; i < 3; i++) m_choiceColors[i] = -1;
	}

	/**
	 * Layout 6: text input starting empty, with itemName drawn as the caption above the field.
	 */
	public final void openInfo(String itemName, String text, String okButtonText){
		m_buttonState = 0;
		m_pendingType = 6;
		m_selectedIndex = 0;
		m_itemName = itemName;
		m_button0Text = text;
		m_button1Text = okButtonText;
		m_inputLength = 16;
		m_inputText = "";
		m_choiceColors = new int[]{-1, -1, -1};
	}

	/**
	 * Same as openInfo but with a length argument of 8; the fourth parameter is not stored.
	 */
	public final void openInfoSized(String itemName, String text, String okButtonText, int unused){
		m_buttonState = 0;
		m_pendingType = 6;
		m_selectedIndex = 0;
		m_itemName = itemName;
		m_button0Text = text;
		m_button1Text = okButtonText;
		m_inputLength = 8;
		m_inputText = "";
		m_choiceColors = new int[]{-1, -1, -1};
	}

	public final int getValue(){ return m_value; }
	public final int getSelectedIndex(){ return m_selectedIndex; }
	public final String getInputText(){ return m_inputText; }
	/**
	 * State 4 comes from a second tap on a button, any touch in layout 1, or the key; it stays
	 * until reset(), an open* call or open() clears m_buttonState.
	 */
	public final boolean isConfirmed(){ return m_buttonState == 4; }
	/**
	 * True while a layout is requested; confirming clears it at once, before update() has closed
	 * the view.
	 */
	public final boolean hasPendingChange(){ return m_pendingType != 0; }
	/**
	 * Mirrors the three early returns at the top of handleInput().
	 */
	public final boolean isInteractive() { return m_type != 0 && (m_flags & 0x1) == 0 && m_buttonState != 4; }
	public final boolean isOpen(){ return m_type != 0; }
	public final void setFlags(int flags){ m_flags = flags; }
	public final void resetSelectedIndex(){ m_selectedIndex = 0; }
	public final int getFlags(){ return m_flags; }
	public final void setSelection(int index){ m_selectedIndex = index; }
	/** Shows the last layout again, with its texts, if it was closed. */
	public final void open(){ if (m_pendingType == 0) { m_buttonState = 0; m_pendingType = m_lastType; } }

	// Other names the screens use for the operations above.
	public static void prepare(){ loadResources(); }
	public static void setup(){ loadResources(); }
	public static void init(){ loadResources(); }
	public static void initShared(){ loadResources(); }
	public static void initResources(){ loadResources(); }
	public static void resetAll(){ loadResources(); }
	public static void resetDefaults(){ loadResources(); }
	public static void loadUi(){ loadResources(); }
	public void initialize(){ loadResources(); }
	/**
	 * close, clear and hide only drop the request; the view returns to frame 0 on the next
	 * update().
	 */
	public void close(){ reset(); }
	public final void clear(){ reset(); }
	public final void hide(){ reset(); }
	/**
	 * Frees the layout file, so loadResources() is needed again before the dialog can draw.
	 */
	public final void release(){ unload(); }
	public final boolean isDecided(){ return isConfirmed(); }
	public final boolean isFinished(){ return isConfirmed(); }
	public final boolean isAnswered(){ return isConfirmed(); }
	public final boolean isDone(){ return isConfirmed(); }
	public final boolean hasResult(){ return isConfirmed(); }
	/**
	 * Reports confirmation, not whether the view has gone: after a confirm the dialog keeps
	 * drawing until update() applies the cleared request.
	 */
	public final boolean isClosed(){ return isConfirmed(); }
	public final boolean isShowing(){ return isOpen(); }
	public final boolean isVisible(){ return isOpen(); }
	public boolean isActive(){ return isOpen(); }
	public final int getSelection(){ return getSelectedIndex(); }
	public final int getSelectedButton(){ return getSelectedIndex(); }
	public final int getAnswer(){ return getSelectedIndex(); }
	public int getResult(){ return getSelectedIndex(); }
	public final int getNumber(){ return getValue(); }
	public final int getInputValue(){ return getValue(); }
	/**
	 * Both only process the touches of the current frame through handleInput(); dismiss does not
	 * close anything by itself.
	 */
	public void handleTouch(){ handleInput(); }
	public final void dismiss(){ handleInput(); }
	public final void setMode(int flags){ setFlags(flags); }
	public final void setType(int flags){ setFlags(flags); }
	public final void setButtonMode(int flags){ setFlags(flags); }
	/**
	 * Reshows the last layout only when no layout is pending.
	 */
	public final void show(){ open(); }
	public final void showMessage(String[] lines){ openChoices(lines); }
	public final void setMessage(String[] lines){ openChoices(lines); }
	public final void showMessage(String[] lines, String ok){ openChoicesWithButton(lines, ok); }
	public final void showConfirm(String[] lines, String ok){ openChoicesWithButton(lines, ok); }
	public final void show(String[] lines, String ok){ openChoicesWithButton(lines, ok); }
	public final void open(String[] lines, String ok){ openChoicesWithButton(lines, ok); }
	public final void openMessage(String[] lines, String ok){ openChoicesWithButton(lines, ok); }
	public final void openOk(String[] lines, String ok){ openChoicesWithButton(lines, ok); }
	public final void showAlert(String[] lines, String ok){ openChoicesWithButton(lines, ok); }
	public final void showNotice(String[] lines, String ok){ openChoicesWithButton(lines, ok); }
	public final void setMessageWithButton(String[] lines, String ok){ openChoicesWithButton(lines, ok); }
	public final void showConfirm(String[] lines, String yes, String no){ openChoicesWithTwoButtons(lines, yes, no); }
	public final void showYesNo(String[] lines, String yes, String no){ openChoicesWithTwoButtons(lines, yes, no); }
	public final void show(String[] lines, String yes, String no){ openChoicesWithTwoButtons(lines, yes, no); }
	public final void open(String[] lines, String yes, String no){ openChoicesWithTwoButtons(lines, yes, no); }
	public final void openConfirm(String[] lines, String yes, String no){ openChoicesWithTwoButtons(lines, yes, no); }
	public final void openYesNo(String[] lines, String yes, String no){ openChoicesWithTwoButtons(lines, yes, no); }
	public final void showChoice(String[] lines, String yes, String no){ openChoicesWithTwoButtons(lines, yes, no); }
	public final void showChoices(String[] lines, String yes, String no){ openChoicesWithTwoButtons(lines, yes, no); }
	public final void showConfirm(String[] lines, String yes, String no, int[] colors){ openChoicesWithColors(lines, yes, no, colors); }
	public final void showChoices(String[] lines, String okButtonText, String cancelButtonText, String thirdButtonText){ openChoicesWithThreeButtons(lines, okButtonText, cancelButtonText, thirdButtonText); }
	public final void showChoices(String[] lines, String okButtonText, String cancelButtonText, String thirdButtonText, String fourthButtonText){ openChoicesWithFourButtons(lines, okButtonText, cancelButtonText, thirdButtonText, fourthButtonText); }
	/**
	 * The title becomes the caption, ok and cancel go to buttons 0 and 1, and length is dropped,
	 * so the field always gets 8.
	 */
	public final void showInput(String title, String ok, String cancel, int length){ openInfoSized(title, ok, cancel, length); }
	/**
	 * min lands in openCounter's unused fourth argument, so the floor stays 1 whatever min is.
	 */
	public final void showNumberInput(String name, String ok, String cancel, int min, int max){ openCounter(name, ok, cancel, min, max); }

	/**
	 * Clears the request, flags, armed button and value; m_lastType is kept so that open() can
	 * show the same layout again.
	 */
	public final void reset(){
		m_buttonState = 0;
		m_flags = 0;
		m_type = 0;
		m_pendingType = 0;
		m_choiceColors = new int[]{-1, -1, -1};
		m_value = 0;
	}

	/**
	 * Draws the layout frame, then text over named parts, grouped by type into lines, button
	 * labels and the counter or input field. Each string is centered by adding half the free width
	 * to the part's left edge, e.g. a part from x 100 to 300 with a text 80 wide starts at 100 +
	 * (200 - 80) / 2 = 160; the compound assignment truncates the float back to int, and the font
	 * size is the part's height.
	 */
	public void draw() {
		if (m_type == 0) return;
		NativeUImanager.drawSsaOne(s_dialogFiles[0]);

		GlGraphics.setColor(-1);
		// Line layouts draw each line at the top of its dialogtext_str box in that line's own
		// color.
		if (m_type == 1 || m_type == 2 || m_type == 3 || m_type == 8 || m_type == 11 || m_type == 12 || m_type == 13) {
			for (int i = 0; i < m_choices.length && i < s_maxChoices; i++) {
				GlGraphics.setColor(m_choiceColors[i]);
				int[] bounds = NativeUImanager.getPartsPosition(s_dialogFiles[0], "dialogtext_str" + i);
				GlGraphics.setFontSize(bounds[3] - bounds[1]);
				bounds[0] += (bounds[2] - bounds[0] - GlGraphics.getStringWidth(m_choices[i])) / 2.0f;
				GlGraphics.drawString(m_choices[i], bounds[0], bounds[1]);
			}
		}

		GlGraphics.setColor(-1);
		if (m_type == 7) {
			for (int i = 0; i < m_choices.length && i < s_maxChoices; i++) {
				int[] bounds = NativeUImanager.getPartsPosition(s_dialogFiles[0], "dialogtext_str" + i);
				GlGraphics.setFontSize(bounds[3] - bounds[1]);
				if (i == 0) {
					GlGraphics.setColor(-3966);
				} else {
					GlGraphics.setColor(-1);
				}
				bounds[0] += (bounds[2] - bounds[0] - GlGraphics.getStringWidth(m_choices[i])) / 2.0f;
				GlGraphics.drawString(m_choices[i], bounds[0], bounds[3]);
			}
		}

		GlGraphics.setColor(-1);
		// Layout 9 reads dialogtext_str0 up to dialogtext_str5 because its cap is s_maxListItems.
		if (m_type == 9) {
			for (int i = 0; i < m_choices.length && i < s_maxListItems; i++) {
				GlGraphics.setColor(m_choiceColors[i]);
				int[] bounds = NativeUImanager.getPartsPosition(s_dialogFiles[0], "dialogtext_str" + i);
				GlGraphics.setFontSize(bounds[3] - bounds[1]);
				bounds[0] += (bounds[2] - bounds[0] - GlGraphics.getStringWidth(m_choices[i])) / 2.0f;
				GlGraphics.drawString(m_choices[i], bounds[0], bounds[1]);
			}
		}

		// Every layout except 0 and 1 has button 0; a label uses the -1 color only while its
		// button is armed, and a second fixed color otherwise.
		if (m_type == 2 || m_type == 3 || m_type == 4 || m_type == 5 || m_type == 6 || m_type == 7 || m_type == 8 || m_type == 9 || m_type == 10 || m_type == 11 || m_type == 12 || m_type == 13) {
			if (m_buttonState == 1) GlGraphics.setColor(-1);
			else GlGraphics.setColor(-6515564);

			int[] okBounds = NativeUImanager.getPartsPosition(s_dialogFiles[0], "dialogbutton_str0");
			GlGraphics.setFontSize(okBounds[3] - okBounds[1]);
			okBounds[0] += (okBounds[2] - okBounds[0] - GlGraphics.getStringWidth(m_button0Text)) / 2.0f;
			GlGraphics.drawString(m_button0Text, okBounds[0], okBounds[1]);

			// Slot 1 is skipped for the one-button layout 2 and for layout 13, which uses slot 3
			// instead; its font size is the one set for button 0.
			if (m_type != 2 && m_type != 13) {
				if (m_buttonState == 2) GlGraphics.setColor(-1);
				else GlGraphics.setColor(-6515564);

				int[] cancelBounds = NativeUImanager.getPartsPosition(s_dialogFiles[0], "dialogbutton_str1");
				cancelBounds[0] += (cancelBounds[2] - cancelBounds[0] - GlGraphics.getStringWidth(m_button1Text)) / 2.0f;
				GlGraphics.drawString(m_button1Text, cancelBounds[0], cancelBounds[1]);
			}

			// Slot 2 is drawn only for layouts 8 and 11 and is armed in state 5.
			if (m_type == 8 || m_type == 11) {
				if (m_buttonState == 5) GlGraphics.setColor(-1);
				else GlGraphics.setColor(-6515564);

				int[] bounds = NativeUImanager.getPartsPosition(s_dialogFiles[0], "dialogbutton_str2");
				bounds[0] += (bounds[2] - bounds[0] - GlGraphics.getStringWidth(m_button2Text)) / 2.0f;
				GlGraphics.drawString(m_button2Text, bounds[0], bounds[1]);
			}

			// Slot 3 is drawn for layouts 11, 12 and 13 and is armed in state 6.
			if (m_type == 11 || m_type == 12 || m_type == 13) {
				if (m_buttonState == 6) GlGraphics.setColor(-1);
				else GlGraphics.setColor(-6515564);

				int[] bounds = NativeUImanager.getPartsPosition(s_dialogFiles[0], "dialogbutton_str3");
				bounds[0] += (bounds[2] - bounds[0] - GlGraphics.getStringWidth(m_button3Text)) / 2.0f;
				GlGraphics.drawString(m_button3Text, bounds[0], bounds[1]);
			}
		}
		GlGraphics.setColor(-1);

		// Counter layouts draw the item name and the current value, centered the same way.
		if (m_type == 4 || m_type == 5 || m_type == 10) {
			int[] nameBounds = NativeUImanager.getPartsPosition(s_dialogFiles[0], "dialog_item_name_str");
			GlGraphics.setFontSize(nameBounds[3] - nameBounds[1]);
			nameBounds[0] += (nameBounds[2] - nameBounds[0] - GlGraphics.getStringWidth(m_itemName)) / 2.0f;
			GlGraphics.drawString(m_itemName, nameBounds[0], nameBounds[1]);

			int[] valueBounds = NativeUImanager.getPartsPosition(s_dialogFiles[0], "dialog_item_number_str");
			valueBounds[0] += (valueBounds[2] - valueBounds[0] - GlGraphics.getStringWidth(Integer.toString(m_value))) / 2.0f;
			GlGraphics.drawString(Integer.toString(m_value), valueBounds[0], valueBounds[1]);

			// The slot 2 label names the bound a tap would jump to, matching handleInput()'s
			// toggle: MAX while at the minimum, MIN otherwise; both labels are centered using the
			// width of MAX.
			if (m_type == 5) {
				int[] maxBounds = NativeUImanager.getPartsPosition(s_dialogFiles[0], "dialogbutton_str2");
				GlGraphics.setFontSize(maxBounds[3] - maxBounds[1]);
				maxBounds[0] += (maxBounds[2] - maxBounds[0] - GlGraphics.getStringWidth("MAX")) / 2.0f;
				if (m_value == m_minValue) {
					GlGraphics.drawString("MAX", maxBounds[0], maxBounds[1]);
				} else {
					GlGraphics.drawString("MIN", maxBounds[0], maxBounds[1]);
				}
			} else if (m_type == 10) {
				// Each of min_hit and max_hit is drawn as a full box in one color, then an inner
				// box inset by 2 on every side in another color.
				int[] minBounds = NativeUImanager.getPartsPosition(s_dialogFiles[0], "min_hit");
				int[] maxBounds = NativeUImanager.getPartsPosition(s_dialogFiles[0], "max_hit");

				ColorQuad quad = new ColorQuad(minBounds[0], minBounds[1], minBounds[2] - minBounds[0], minBounds[3] - minBounds[1]);
				quad.setColors(-1, -1, -1, -1);
				quad.draw();
				quad.setPosition(maxBounds[0], maxBounds[1]);
				quad.draw();
				quad.setColors(-16777216, -16777216, -16777216, -16777216);
				quad.setSize(minBounds[2] - minBounds[0] - 4, minBounds[3] - minBounds[1] - 4);
				quad.setPosition(minBounds[0] + 2, minBounds[1] + 2);
				quad.draw();
				quad.setPosition(maxBounds[0] + 2, maxBounds[1] + 2);
				quad.draw();

				int[] minCenter = NativeUImanager.getPartsPosition(s_dialogFiles[0], "min_center");
				GlGraphics.drawStringCentered("MIN", minCenter[0], minCenter[1]);

				int[] maxCenter = NativeUImanager.getPartsPosition(s_dialogFiles[0], "max_center");
				GlGraphics.drawStringCentered("MAX", maxCenter[0], maxCenter[1]);
			}
		} else if (m_type == 6) {
			// Layout 6 draws its caption and the typed text; while the text is empty a localized
			// prompt in a third color takes its place, and the color then goes back to -1.
			int[] nameBounds = NativeUImanager.getPartsPosition(s_dialogFiles[0], "dialog_item_name_str");
			GlGraphics.setFontSize(nameBounds[3] - nameBounds[1]);
			nameBounds[0] += (nameBounds[2] - nameBounds[0] - GlGraphics.getStringWidth(m_itemName)) / 2.0f;
			GlGraphics.drawString(m_itemName, nameBounds[0], nameBounds[1]);

			int[] inputBounds = NativeUImanager.getPartsPosition(s_dialogFiles[0], "dialog_item_number_str");
			if ("".equals(m_inputText)) {
				GlGraphics.setColor(-8947849);
				inputBounds[0] += (inputBounds[2] - inputBounds[0] - GlGraphics.getStringWidth(ISFramework.getString("touch_and_input_txt"))) / 2.0f;
				GlGraphics.drawString(ISFramework.getString("touch_and_input_txt"), inputBounds[0], inputBounds[1]);
				GlGraphics.setColor(-1);
			} else {
				inputBounds[0] += (inputBounds[2] - inputBounds[0] - GlGraphics.getStringWidth(m_inputText)) / 2.0f;
				GlGraphics.drawString(m_inputText, inputBounds[0], inputBounds[1]);
			}
		}
	}

	@Override
	public final void unload() {
		// Deletes the layout file that loadResources() registered.
		NativeUImanager.deleteSsaFile(s_dialogFiles[0]);
	}

	/**
	 * Runs once per frame in three steps: the key confirms the open dialog, a pending layout
	 * change is applied, then a finished StringUtil input is copied in. A key confirm clears
	 * m_pendingType, so the second step closes the view within the same call.
	 */
	public void update() {
		if (isOpen() && KeyState.isTriggered()) {
			// The trigger is consumed even when bit 0 of m_flags blocks the confirm.
			KeyState.clearTriggered();

			if ((m_flags & 0x1) == 0) {
				m_pendingType = 0;

				// The key clears the request for every layout, but only the listed types set state
				// 4; layouts 1, 4, 5 and 10 close without isConfirmed() turning true, and layouts
				// 2 and 13 confirm without changing the index.
				switch (m_type) {
				case 2:
				case 13:
					m_buttonState = 4;
					break;

				// Gives the same result as confirming button 1 in these layouts, value and index
				// both 1.
				case 3:
				case 7:
				case 9:
					m_buttonState = 4;
					m_value = 1;
					m_selectedIndex = 1;
					break;

				// Layout 6 keeps m_inputText as typed, even when empty.
				case 6:
					m_buttonState = 4;
					m_selectedIndex = 1;
					break;

				// Layouts 8, 11 and 12 set index 1 but keep m_value, unlike layouts 3, 7 and 9.
				case 8:
					m_buttonState = 4;
					m_selectedIndex = 1;
					break;

				case 11:
				case 12:
					m_buttonState = 4;
					m_selectedIndex = 1;
					break;
				}
			}
		}

		// The frame follows the type, except that types 8 and up use the type minus one and type 7
		// uses frame 3; e.g. type 11 goes to frame 10, and type 0 goes to frame 0, after which
		// draw() stops drawing.
		if (m_type != m_pendingType) {
			int frameIndex = m_pendingType;
			if (m_pendingType >= 8) {
				frameIndex--;
			}

			switch (m_pendingType) {
			case 7:
				NativeUImanager.gotoFrame(s_dialogFiles[0], 3);
				break;

			default:
				NativeUImanager.gotoFrame(s_dialogFiles[0], frameIndex);
				break;
			}

			m_type = m_pendingType;
			// Only nonzero types are remembered, so open() after a close restores the last real
			// layout.
			if (m_type != 0) m_lastType = m_type;
		}

		// State 3 means handleInput() started a StringUtil input; isReady() is polled every frame
		// until it reports true.
		if (m_buttonState == 3 && StringUtil.isReady()) {
			// Layout 6 stores the text but stays in state 3, so the next tap on a button arms it
			// rather than confirming.
			if (m_type == 6) {
				m_inputText = StringUtil.getInput();
			} else {
				try {
					// Typed numbers are clamped to the bounds, e.g. with 1..20 an input of 35
					// becomes 20 and -4 becomes 1; text that does not parse gives the minimum.
					m_value = Integer.parseInt(StringUtil.getInput());
					m_value = m_value < m_minValue ? m_minValue : (m_value > m_maxValue ? m_maxValue : m_value);
				} catch (Exception e) {
					m_value = m_minValue;
				}

				// Leaving state 3 stops the polling and unarms any button.
				m_buttonState = 0;
			}
		}
	}

	/**
	 * Handles the parts touched this frame: partNames holds name and event pairs within the
	 * returned count, so the loops step by 2 and act only on DOWN events. The first matching part
	 * wins, and most branches return at once, so one call handles one tap.
	 */
	public void handleInput() {
		if (m_type == 0) return;
		if ((m_flags & 0x1) != 0) return;
		if (m_buttonState == 4) return;

		int partCount = NativeUImanager.updateTouchParts(s_dialogFiles[0]);
		// Layout 1 closes on a DOWN at any part, without checking its name.
		if (m_type == 1) {
			for (int i = 0; i < partCount; i += 2) {
				if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
					m_pendingType = 0;
					m_buttonState = 4;
					break;
				}
			}
		} else if (m_type == 2) {
			for (int i = 0; i < partCount; i += 2) {
				if (NativeUImanager.partNames[i + 1].equals("DOWN") && NativeUImanager.partNames[i].equals("dialogbutton_hit0")) {
					ISFramework.onTouchPart(i);
					// A tap arms button 0 and a second tap while it is armed confirms; a tap on
					// another button in between re-arms that one, so the two taps must land on the
					// same button in a row.
					if (m_buttonState == 1) {
						m_pendingType = 0;
						m_buttonState = 4;
					} else {
						m_buttonState = 1;
					}
					return;
				}
			}
		} else if (m_type == 3 || m_type == 7 || m_type == 9) {
			for (int i = 0; i < partCount; i += 2) {
				if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
					if (NativeUImanager.partNames[i].equals("dialogbutton_hit0")) {
						ISFramework.onTouchPart(i);
						if (m_buttonState == 1) {
							m_pendingType = 0;
							m_buttonState = 4;
							// Button 0 reports 0 in both value and index; button 1 below reports
							// 1.
							m_value = 0;
							m_selectedIndex = 0;
						} else {
							m_buttonState = 1;
						}
						return;
					}

					if (NativeUImanager.partNames[i].equals("dialogbutton_hit1")) {
						ISFramework.onTouchPart(i);
						if (m_buttonState == 2) {
							m_pendingType = 0;
							m_buttonState = 4;
							m_value = 1;
							m_selectedIndex = 1;
						} else {
							m_buttonState = 2;
						}
						return;
					}
				}
			}
		} else if (m_type == 4) {
			for (int i = 0; i < partCount; i += 2) {
				if (!NativeUImanager.partNames[i + 1].equals("DOWN")) continue;

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit0")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 1) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_selectedIndex = 0;
					} else {
						m_buttonState = 1;
					}
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit1")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 2) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_selectedIndex = 1;
					} else {
						m_buttonState = 2;
					}
					return;
				}

				// Tapping the number starts numeric entry seeded with the current value; update()
				// later parses, clamps and stores it.
				if (NativeUImanager.partNames[i].equals("dialog_item_hit")) {
					ISFramework.onTouchPart(i);
					m_buttonState = 3;
					StringUtil.startInput(Integer.toString(m_value), 0, 2, 30);
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialog_plus_hit")) {
					ISFramework.onTouchPart(i);
					// Plus and minus clamp at the bounds and unarm any button, e.g. at value 20
					// with max 20, plus leaves 20.
					m_buttonState = 0;
					m_value = m_value >= m_maxValue ? m_maxValue : (m_value + 1);
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialog_minus_hit")) {
					ISFramework.onTouchPart(i);
					m_buttonState = 0;
					m_value = m_value <= m_minValue ? m_minValue : (m_value - 1);
					return;
				}
			}
		} else if (m_type == 5) {
			for (int i = 0; i < partCount; i += 2) {
				if (!NativeUImanager.partNames[i + 1].equals("DOWN")) continue;

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit0")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 1) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_selectedIndex = 0;
					} else {
						m_buttonState = 1;
					}
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit1")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 2) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_selectedIndex = 1;
					} else {
						m_buttonState = 2;
					}
					return;
				}

				// Slot 2 toggles: from the minimum it jumps to the maximum, and from any other
				// value back to the minimum, without touching the armed button.
				if (NativeUImanager.partNames[i].equals("dialogbutton_hit2")) {
					ISFramework.onTouchPart(i);
					if (m_value == m_minValue) {
						m_value = m_maxValue;
					} else {
						m_value = m_minValue;
					}
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialog_item_hit")) {
					ISFramework.onTouchPart(i);
					m_buttonState = 3;
					StringUtil.startInput(Integer.toString(m_value), 0, 2, 30);
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialog_plus_hit")) {
					ISFramework.onTouchPart(i);
					m_buttonState = 0;
					m_value = m_value >= m_maxValue ? m_maxValue : (m_value + 1);
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialog_minus_hit")) {
					ISFramework.onTouchPart(i);
					m_buttonState = 0;
					m_value = m_value <= m_minValue ? m_minValue : (m_value - 1);
					return;
				}
			}
		} else if (m_type == 6) {
			for (int i = 0; i < partCount; i += 2) {
				if (!NativeUImanager.partNames[i + 1].equals("DOWN")) continue;

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit0")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 1) {
						// Confirming needs non-empty text; with an empty field the second tap
						// leaves button 0 armed and nothing else changes.
						if (m_inputText.length() > 0) {
							m_pendingType = 0;
							m_buttonState = 4;
							m_selectedIndex = 0;
						}
					} else {
						m_buttonState = 1;
					}
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit1")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 2) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_selectedIndex = 1;
					} else {
						m_buttonState = 2;
					}
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialog_item_hit")) {
					ISFramework.onTouchPart(i);
					m_buttonState = 3;
					// Text entry starts from the current text with m_inputLength as its length
					// argument.
					StringUtil.startInput(m_inputText, 0, 1, m_inputLength);
					return;
				}
			}
		} else if (m_type == 8) {
			for (int i = 0; i < partCount; i += 2) {
				if (!NativeUImanager.partNames[i + 1].equals("DOWN")) continue;

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit0")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 1) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_value = 0;
						m_selectedIndex = 0;
					} else {
						m_buttonState = 1;
					}
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit1")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 2) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_value = 1;
						m_selectedIndex = 1;
					} else {
						m_buttonState = 2;
					}
					return;
				}

				// The third button confirms with index 2 but value 1, the same value as button 1,
				// so only the index tells them apart.
				if (NativeUImanager.partNames[i].equals("dialogbutton_hit2")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 5) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_value = 1;
						m_selectedIndex = 2;
					} else {
						m_buttonState = 5;
					}
					return;
				}
			}
		} else if (m_type == 10) {
			for (int i = 0; i < partCount; i += 2) {
				if (!NativeUImanager.partNames[i + 1].equals("DOWN")) continue;

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit0")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 1) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_selectedIndex = 0;
					} else {
						m_buttonState = 1;
					}
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit1")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 2) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_selectedIndex = 1;
					} else {
						m_buttonState = 2;
					}
					return;
				}

				// max_hit and min_hit jump straight to a bound and leave the armed button as it
				// was.
				if (NativeUImanager.partNames[i].equals("max_hit")) {
					ISFramework.onTouchPart(i);
					m_value = m_maxValue;
					return;
				}

				if (NativeUImanager.partNames[i].equals("min_hit")) {
					ISFramework.onTouchPart(i);
					m_value = m_minValue;
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialog_item_hit")) {
					ISFramework.onTouchPart(i);
					m_buttonState = 3;
					StringUtil.startInput(Integer.toString(m_value), 0, 2, 30);
					return;
				}

				// Plus and minus wrap here, e.g. with bounds 1..5, plus on 5 gives 1 and minus on
				// 1 gives 5.
				if (NativeUImanager.partNames[i].equals("dialog_plus_hit")) {
					ISFramework.onTouchPart(i);
					m_buttonState = 0;
					if (m_value >= m_maxValue) {
						m_value = m_minValue;
					} else {
						m_value++;
					}
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialog_minus_hit")) {
					ISFramework.onTouchPart(i);
					m_buttonState = 0;
					if (m_value <= m_minValue) {
						m_value = m_maxValue;
					} else {
						m_value--;
					}
					return;
				}
			}
		} else if (m_type == 11) {
			for (int i = 0; i < partCount; i += 2) {
				if (!NativeUImanager.partNames[i + 1].equals("DOWN")) continue;

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit0")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 1) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_value = 0;
						m_selectedIndex = 0;
					} else {
						m_buttonState = 1;
					}
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit1")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 2) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_value = 1;
						m_selectedIndex = 1;
					} else {
						m_buttonState = 2;
					}
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit2")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 5) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_value = 2;
						m_selectedIndex = 2;
					} else {
						m_buttonState = 5;
					}
					return;
				}

				// The fourth button confirms with value and index 3.
				if (NativeUImanager.partNames[i].equals("dialogbutton_hit3")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 6) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_value = 3;
						m_selectedIndex = 3;
					} else {
						m_buttonState = 6;
					}
					return;
				}
			}
		} else if (m_type == 12) {
			for (int i = 0; i < partCount; i += 2) {
				if (!NativeUImanager.partNames[i + 1].equals("DOWN")) continue;

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit0")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 1) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_value = 0;
						m_selectedIndex = 0;
					} else {
						m_buttonState = 1;
					}
					return;
				}

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit1")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 2) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_value = 1;
						m_selectedIndex = 1;
					} else {
						m_buttonState = 2;
					}
					return;
				}

				// Layout 12 has no slot 2, so its third button reports 3, the same codes as layout
				// 11's fourth button.
				if (NativeUImanager.partNames[i].equals("dialogbutton_hit3")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 6) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_value = 3;
						m_selectedIndex = 3;
					} else {
						m_buttonState = 6;
					}
					return;
				}
			}
		} else if (m_type == 13) {
			for (int i = 0; i < partCount; i += 2) {
				if (!NativeUImanager.partNames[i + 1].equals("DOWN")) continue;

				if (NativeUImanager.partNames[i].equals("dialogbutton_hit0")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 1) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_value = 0;
						m_selectedIndex = 0;
					} else {
						m_buttonState = 1;
					}
					return;
				}

				// Layout 13's second button also reports value and index 3 because it sits in slot
				// 3.
				if (NativeUImanager.partNames[i].equals("dialogbutton_hit3")) {
					ISFramework.onTouchPart(i);
					if (m_buttonState == 6) {
						m_pendingType = 0;
						m_buttonState = 4;
						m_value = 3;
						m_selectedIndex = 3;
					} else {
						m_buttonState = 6;
					}
					return;
				}
			}
		}
	}
}
