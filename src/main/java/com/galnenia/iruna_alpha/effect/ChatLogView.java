/*
 * Runs a single chat log overlay: incoming lines are word-wrapped to the log width, queued,
 * filtered and released into a visible log capped at 200 entries, then drawn over a native ssa
 * layout together with a target panel (level, name, HP bar, status icons, hate gauge) and an
 * animated chat-mode selector. load() must run before update(), updateLabels(), draw() or any
 * touch method, because it creates the gauge quads and reads the part rectangles that they all
 * use. Each frame, update() moves queued and timed entries into the log, applies the layout chosen
 * by OVER_STATE and refreshes status icons. updateLabels() picks ssa frame 1 or 2 and sets the
 * label text, and draw() renders. The touch methods (handleTouch, dragChatLog, resumeDrag,
 * setState and the mode-button checks) share OVER_STATE, windowPos, topVisibleRow, firstLineIndex
 * and lastAction to scroll the log and move it back to its resting height.
 */
package com.galnenia.iruna_alpha.effect;

import android.content.Context;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.KeypadMenu;
import com.galnenia.iruna_alpha.Menu.MenuScene;
import com.galnenia.iruna_alpha.Menu.MenuScene2;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.island2.IslandDetail;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.island2.IslandMenu2;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.FilterList;
import com.galnenia.iruna_alpha.skill.PlayerData;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public final class ChatLogView
{
    /**
     * Font size used for every log line: the height of the log1_str part, set in load() and
     * applied before each text measurement.
     */
    private static int lineHeight;
    /**
     * Bit mask of chat types to hide, tested by isFilterOn() in update(); load() reads it from
     * shared preferences named "FILTER" plus the avatar UUID, defaulting to 0, which hides
     * nothing.
     */
    private static int filterFlags;
    /**
     * The first file is passed to loadSsaFileB as the base bitmap of each layout; each later file
     * is attached with AddBmpFile.
     */
    private static final String[] partsFiles = {"/ui/parts03.dat", "/ui/parts_icon01.dat"};
    private static boolean loaded = false;
    /**
     * Created eagerly, so the constructor reads GlGraphics base width and height when this class
     * is first initialized.
     */
    private static ChatLogView instance = new ChatLogView();
    /**
     * Only setTouchEnabled() changes it, and only when GameConfig.chatTouchEnabled is 1; it gates
     * tapping on log lines and dragging the log.
     */
    private static boolean touchEnabled = false;        //!< タッチ操作可否フラグ

    /**
     * Indexes ChatColors.typeColors in draw(); types 2, 3, 4, 5, 12 and 18 get their own label and
     * any other value is shown as SAY.
     */
    private int chatType;                                   //!< チャットモード
    /** パーツ位置 */
    private static final int PARTS_LOG_NUMBER       = 19;
    /**
     * Rows 0 to 18 of logRects are the nineteen log lines, 19 is chat_str, 20 e_lv_str and 21
     * e_name_str, so logRects.length - 3 is the number of log rows; PARTS_LOG_NUMBER shares slot
     * 19.
     */
    private static final int PARTS_CHAT_STR         = 19;
    private static final int PARTS_LV_STR           = 20;
    private static final int PARTS_NAME_STR         = 21;

    /**
     * Cap on logEntries and tellEntries; update() evicts the oldest entry before adding once a
     * list reaches it.
     */
    private static final int MAX_CHAT_LOG_ENTRIES   = 200;

    /**
     * Whole text of the latest type 14 message; draw() wraps it into the top log rows and the
     * normal log loop skips type 14 entries.
     */
    private ChatColors currentMessage;
	private String levelText;
	private String targetName;
	private int levelColor;
	/**
	 * Rectangle of e_hate_hit; index 3 minus index 1 gives the gauge height and index 2 minus
	 * index 0 its full width.
	 */
	private int[] hateHitRect;
	/**
	 * Width is rescaled by updateGauge() to gaugeValue / 255 of the full width plus padding.
	 */
	private ColorQuad hateBar;
    /**
     * Sits directly below hateBar with half the gauge height, rounded up.
     */
    private ColorQuad hateSubBar;
	/**
	 * Background drawn at full width behind hateBar.
	 */
	private ColorQuad hateShadow;
	/**
	 * Wrap limit in pixels, taken from the width of log1_str; any text that measures wider is
	 * broken onto a new row.
	 */
	private int textWidth;
    private int gaugeHeight;
    /**
     * Half the gauge height rounded up, for example (7 + 1) / 2 = 4.
     */
    private int gaugeY;
    private int[][] partsRects;
    /**
     * Layout state set by setState() and the touch methods: -1 is settled after state 0 has been
     * applied once, 6 means the log is pressed, 7 slides it back down, and 1 to 5 and 8 are
     * layouts that update() reapplies every frame.
     */
    private int OVER_STATE;
	/**
	 * Current ssa frame; 13 marks the hidden log, which is shown by sending frame 0 to the native
	 * side.
	 */
	private int frame;
	/**
	 * Exclusive upper row index filled by draw(): log entries go into rows lastAction - 1
	 * downward, stopping above the rows taken by currentMessage.
	 */
	private int lastAction;

	//ssaファイルのパス
    String ssaPath = null;                                  //!< ssaファイルのパス
    String[] modeSsaPaths = {                               //!< モード切り替えssaファイルのパス
        "/ui/chat_selectbutton.dat",
        "/ui/chatmode_button.dat",
    };
    /**
     * Multiplier on the e_hp_ber x scale, so a full value of 255 gives a scale of 1.32.
     */
    private float hpScale = 1.32f;
    /**
     * Extra pixels added to the full gauge width for both the shadow and the bar.
     */
    private int hateShadowPadding = 4;
    /**
     * Release interval in frame-delta units: once this much time has built up in tickAccum,
     * update() releases a batch of pending entries and subtracts the same amount from each pending
     * entry's leftTime.
     */
    private final double DEFAULT_DISPLAY_DURATION;
    double tickAccum;
    /**
     * Top-left of the log in 480 by 320 space; the y value is also the scroll position, resting at
     * 320 - MIN_VISIBLE_ROWS * 14.
     */
    int[] windowPos;
    /**
     * Distance between the touch y and the window top when the log was grabbed, so dragging keeps
     * the same grab point.
     */
    private int logScrollDelta;
    /**
     * Rows shown at rest, set by setVisibleRows() to line + 1; also the lower bound that
     * firstLineIndex must stay above when dragging down.
     */
    private int MIN_VISIBLE_ROWS;
    private int lineCount;
    /**
     * Window y at which rows were last shifted; moves in steps of 14 while dragging or sliding
     * back.
     */
    private int topVisibleRow;
    /**
     * Row count revealed by dragging; copied into lastAction each time rows are shifted.
     */
    private int firstLineIndex;
	/**
	 * When true, setFrame() and draw() return at once; load() resets it to false.
	 */
	private boolean openNoticeChat;
    /**
     * Selector state: 0 closed, 1 opening, 2 closing, 3 open. modeStep is its animation step from
     * 0 to 3, advanced by draw().
     */
    public int inputMode;
    public int modeStep;
    /**
     * Converts selector part positions from native base size to 480 by 320 space; for example a
     * base width of 960 gives 0.5.
     */
    private final float scaleX;
    private final float scaleY;
	private int topEdge;
	private int spacing;
    /**
     * Pulse brightness and step; getPulseColor() adds the step each call and reverses its sign
     * once brightness leaves 20 to 195.
     */
    int[] pulseState;
    /**
     * getGauge() value of the monster the hate gauge tracks; -1 means none, so the next monster
     * seen is adopted.
     */
    int targetId;
    /**
     * Displayed hate from 0 to 255; it approaches the monster's getQueuedType() value and then
     * decays.
     */
    int gaugeValue;
    /**
     * The getQueuedType() value when holding began; any change to it ends the hold.
     */
    int lastValue;
    Boolean holding;
    /**
     * holdTimer counts frame delta until it exceeds holdDuration (3000), then decay removes 1 or 2
     * every rateLimit (400) units; gaugeSpeed divides the approach step.
     */
    int holdTimer;
    int stepTimer;
    int holdDuration;
    int rateLimit;
    int gaugeSpeed;

    /**
     * Released log shown by draw(), oldest first.
     */
    private List<ChatColors> logEntries;
    /**
     * Wrapped lines waiting for update() to release them in order.
     */
    private List<ChatColors> pendingEntries;
    /**
     * Entries whose leftTime counts down each frame before they are wrapped and queued like new
     * messages.
     */
    private List<ChatColors> timedEntries;
    /**
     * Copy of released type 18 entries, capped at 200.
     */
    private List<ChatColors> tellEntries;
    /**
     * Holds entries added with bit 0x10000 (bit removed) and type 4 or 5 entries evicted from the
     * full log; filterEntries() lists these ahead of the given logs.
     */
    private List<ChatColors> extraEntries;
    /**
     * x and y for each slot described above; only the y values are refreshed when the layout
     * moves.
     */
    private int[][] logRects;
	private SpriteSequence statusIcons;
    /**
     * Offset of the selector layout above the log; load() overwrites its y with 125, so with the
     * log at y 320 the selector sits at 195.
     */
    private int[] sayModePos;
    /**
     * Point the selector buttons grow out of: the log's x and 20 above its top.
     */
    private int[] modeButtonPos;

	private ChatLogView()
	{
		DEFAULT_DISPLAY_DURATION = 100.0;
		tickAccum = 0.0;
        this.windowPos = new int[] {130, 320};
		logScrollDelta = 0;
		MIN_VISIBLE_ROWS = 0;
		lineCount = 0;
		topVisibleRow = 0;
		firstLineIndex = 0;
		openNoticeChat = false;
		inputMode = 0;
		modeStep = 0;
		// Ratio of the 480 by 320 design space to the native base size.
		scaleX = (480.0f / GlGraphics.getBaseWidth());
		scaleY = (320.0f / GlGraphics.getBaseHeight());
		topEdge = 0;
		spacing = 10;
		// The pulse starts at brightness 128, rising by 10.
		pulseState = new int[] {
			128, 10,
		};
		targetId = -1;
		gaugeValue = 0;
		lastValue = 0;
		holding = false;
		holdTimer = 0;
		stepTimer = 0;
		holdDuration = 3000;
		rateLimit = 400;
		gaugeSpeed = 4;
		logEntries = new ArrayList<ChatColors>();
		pendingEntries = new ArrayList<ChatColors>();
    	timedEntries = new ArrayList<ChatColors>();
		tellEntries = new ArrayList<ChatColors>();
		extraEntries = new ArrayList<ChatColors>();
		// 22 slots: nineteen log rows plus chat, level and name; clearAll() sizes it the same way.
		logRects = new int[22][2];
		statusIcons = new SpriteSequence();
		sayModePos = new int[4];
		modeButtonPos = new int[4];
	}

    public static void init()
    {
    }
    
    public static void release()
    {
    }

    // Empties the log; refresh (or show) loads its layout again.
    public static void reset()
    {
        getInstance().clearAll();
    }

    /**
     * Reloads the layout on the shared instance without clearing the log.
     */
    public static void refresh()
    {
        getInstance().load();
    }

    public final void clear()
    {
        clearAll();
    }

    public final void show()
    {
        load();
    }

    /**
     * Loads the main and optional selector layouts, reads all part rectangles, builds the gauge
     * quads and resets label, frame and filter state; it must run after clearAll(), which deletes
     * the layouts.
     */
    public final void load()
    {
        ssaPath = "/ui/chat_log_new.dat";
        // The native call needs the base bitmap at load time; the loop adds the remaining bitmaps
        // to the same layout.
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, ssaPath, partsFiles[0], 0.0f);
        for (int i = 1; i < partsFiles.length; i++)
        {
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, ssaPath, partsFiles[i]);
        }
        NativeUImanager.setPosition(ssaPath, windowPos[0], windowPos[1]);
        
        // Part positions below are read while frame 1 is shown, before the frame is changed to 2
        // further down.
        frame = 1;
        NativeUImanager.gotoFrame(ssaPath, frame);
        // チャット・モード切り替えボタン情報読込み
        if (GameConfig.chatModeEnabled == 1)
        {
            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, modeSsaPaths[0], partsFiles[0], 0.0f);
            for (int i = 1; i < partsFiles.length; i++)
            {
                NativeUImanager.AddBmpFile(AppConstants.externalDataDir, modeSsaPaths[0], partsFiles[i]);
            }
            NativeUImanager.gotoFrame(modeSsaPaths[0], 1);
            // Only the x of say_mode is kept; its y is replaced with the fixed 125 offset used to
            // place the selector above the log.
            sayModePos = NativeUImanager.getPartsPosition(modeSsaPaths[0], "say_mode");
            sayModePos[1] = 125;
            NativeUImanager.setPosition(modeSsaPaths[0], windowPos[0], windowPos[1] - sayModePos[1]);
            modeButtonPos[0] = windowPos[0];
            modeButtonPos[1] = windowPos[1] - 20;
            NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, modeSsaPaths[1], partsFiles[0], 0.0f);
            for (int i = 1; i < partsFiles.length; i++)
            {
                NativeUImanager.AddBmpFile(AppConstants.externalDataDir, modeSsaPaths[1], partsFiles[i]);
            }
            NativeUImanager.gotoFrame(modeSsaPaths[1], 1);                          // フレームを固定する
            // Closes the selector and resets modeStep to 0.
            instance.setInputMode(0);                                               // 入力モードを初期化する
        }
		hateHitRect = NativeUImanager.getPartsPosition(ssaPath, "e_hate_hit");
		gaugeHeight = hateHitRect[3] - hateHitRect[1];
		// The bar starts with zero width; updateGauge() sets its width later.
		hateBar = new ColorQuad(hateHitRect[0], hateHitRect[1], 0, gaugeHeight);
		hateBar.setColors(-256, -256, -256, -256);
        
        gaugeY = (gaugeHeight + 1) / 2;
        hateSubBar = new ColorQuad(hateHitRect[0], hateHitRect[1] + gaugeHeight, 0, gaugeY);
		hateSubBar.setColors(-65281, -65281, -65281, -65281);
		
		// Full width plus padding, for example a 100 pixel wide hit rectangle gives a 104 pixel
		// shadow.
		hateShadow = new ColorQuad(hateBar.x, hateBar.y, hateHitRect[2] - hateHitRect[0] + hateShadowPadding, hateBar.height);
		hateShadow.setColors(-16777216, -16777216, -16777216, -16777216);

        partsRects = new int[22][4];
        partsRects[ 0] = NativeUImanager.getPartsPosition(ssaPath, "log1_str");
        partsRects[ 1] = NativeUImanager.getPartsPosition(ssaPath, "log2_str");
        partsRects[ 2] = NativeUImanager.getPartsPosition(ssaPath, "log3_str");
        partsRects[ 3] = NativeUImanager.getPartsPosition(ssaPath, "log4_str");
        partsRects[ 4] = NativeUImanager.getPartsPosition(ssaPath, "log5_str");
        partsRects[ 5] = NativeUImanager.getPartsPosition(ssaPath, "log6_str");
        partsRects[ 6] = NativeUImanager.getPartsPosition(ssaPath, "log7_str");
        partsRects[ 7] = NativeUImanager.getPartsPosition(ssaPath, "log8_str");
        partsRects[ 8] = NativeUImanager.getPartsPosition(ssaPath, "log9_str");
        partsRects[ 9] = NativeUImanager.getPartsPosition(ssaPath, "log10_str");
        partsRects[10] = NativeUImanager.getPartsPosition(ssaPath, "log11_str");
        partsRects[11] = NativeUImanager.getPartsPosition(ssaPath, "log12_str");
        partsRects[12] = NativeUImanager.getPartsPosition(ssaPath, "log13_str");
        partsRects[13] = NativeUImanager.getPartsPosition(ssaPath, "log14_str");
        partsRects[14] = NativeUImanager.getPartsPosition(ssaPath, "log15_str");
        partsRects[15] = NativeUImanager.getPartsPosition(ssaPath, "log16_str");
        partsRects[16] = NativeUImanager.getPartsPosition(ssaPath, "log17_str");
        partsRects[17] = NativeUImanager.getPartsPosition(ssaPath, "log18_str");
        partsRects[18] = NativeUImanager.getPartsPosition(ssaPath, "log19_str");
        partsRects[19] = NativeUImanager.getPartsPosition(ssaPath, "chat_str");
        partsRects[20] = NativeUImanager.getPartsPosition(ssaPath, "e_lv_str");
        partsRects[21] = NativeUImanager.getPartsPosition(ssaPath, "e_name_str");
        
        // Keeps only x and y of each part; later layout moves update just the y values.
        for (int i = 0; i < logRects.length; i++)
        {
            logRects[i][0] = partsRects[i][0];
            logRects[i][1] = partsRects[i][1];
        }
        
        // All log rows are assumed to share log1_str's width.
        textWidth = partsRects[0][2] - partsRects[0][0];
        
        frame = 2;
        NativeUImanager.gotoFrame(ssaPath, frame);
        chatType = 0;
       
        // Both bars start at zero width until updateLabels() sets the HP scale.
        NativeUImanager.changeScale(ssaPath, "e_hp_ber", 0.0f, 1.0f);
        NativeUImanager.changeScale(ssaPath, "hate_ber", 0.0f, 1.0f);
        
        lastAction = 0;
        // Must be read before partsRects[0] is replaced below, since it uses log1_str's height.
        lineHeight = partsRects[0][3] - partsRects[0][1];
        levelText = "";
        targetName = "";
        levelColor = -1;
        currentMessage = null;
        // Slot 0 now holds the whole log area rather than row 1; nothing later reads row 1 from
        // partsRects.
        partsRects[0] = NativeUImanager.getPartsPosition(ssaPath, "log");
        GameSettings.loadSettings();
        GameSettings.applySettings();
        // The preference key includes the avatar UUID, so each character keeps its own chat
        // filter.
        filterFlags = ISFramework.getInstance().getSharedPreferences("FILTER" + PlayerAvatar.getInstance().getAvatarUuid(), Context.MODE_PRIVATE).getInt("FILTER", 0);
        
        // State 0 makes the next update() apply the resting layout once and then switch to -1.
        OVER_STATE = 0;
        openNoticeChat = false;
    }

	public static ChatLogView getInstance()
	{
		return instance;
	}

	/**
	 * Tracks the monster without pinning the gauge full when the monster is null.
	 */
	private void updateGauge(BattleUnit monster)
	{
		updateGauge(monster, false);
	}

	/**
	* ヘイトゲージの値を対象モンスターの値へ近づける
	*/
	private void updateGauge(BattleUnit monster, Boolean v)
	{
		if (monster != null)
		{
			// The first monster seen after a reset becomes the tracked one.
			if (targetId == -1)
			{
				targetId = monster.getGauge();
			}
			if (monster.getGauge() == targetId)
			{
				int pd = monster.getQueuedType();
				if (!holding)
				{
					if (pd != gaugeValue)
					{
						int diff = pd - gaugeValue;
						// The step is the gap divided by fps * gaugeSpeed, for example 30 fps and
						// speed 4 with a gap of 240 gives 2; gaps under 120 give 0, so the value
						// moves by 1 per call.
						int step = Math.abs(diff / (FrameClock.getFps() * gaugeSpeed));
						if (diff < 0)
						{
							if (step <= 0)
							{
								gaugeValue--;
							}
							else
							{
								gaugeValue-=step;
							}
							if (gaugeValue < 0)
							{
								gaugeValue = 0;
							}
						}
						else
						{
							if (step <= 0)
							{
								gaugeValue++;
							}
							else
							{
								gaugeValue+=step;
							}
							// Clamped so it never passes the target; downward steps cannot
							// overshoot because a step is never larger than the gap.
							if (gaugeValue > pd)
							{
								gaugeValue = pd;
							}
						}
						
					}else
					{
						// Target reached: start holding and remember the value so any change can
						// be detected.
						holding = true;
						lastValue = pd;
					}
				}else
				{
					// While the value is unchanged, wait holdDuration, then every rateLimit units
					// remove 2 above 128 or 1 below it, never going under 0.
					if (lastValue == pd)
					{
						// 一定時間値が変わらなければ徐々に減衰させる
						if (holdTimer > holdDuration)
						{
							if (stepTimer >= rateLimit)
							{
								if (128 < gaugeValue)
								{
									gaugeValue -= 2;
								}else
								{
									gaugeValue--;
								}
								if (gaugeValue < 0)
								{
									gaugeValue = 0;
								}
								stepTimer = 0;
							}else
							{
								stepTimer += FrameClock.getFrameDelta();
							}
						}else
						{
							holdTimer += FrameClock.getFrameDelta();
						}
					}else
					{
						// The monster's value changed, so the gauge goes back to approaching it
						// and the hold timer restarts.
						holding = false;
						holdTimer = 0;
					}
				}
			}else
			{
				targetId = -1;
				gaugeValue = 0;
				holding = false;
			}
		}else
		{
			// With no monster, v true pins the gauge at full.
			if (v)
			{
				gaugeValue = 255;
			}
		}
		// For example a 104 pixel full width and gaugeValue 128 give 104 * 128 / 255 = 52 pixels.
		hateBar.setSize((hateHitRect[2] - hateHitRect[0] + hateShadowPadding) * gaugeValue / 255, gaugeHeight);
	}

	/**
	 * Puts the gauge straight into the hold state with the timer already at holdDuration, so decay
	 * starts at once instead of waiting; targetId is left unchanged.
	 */
	public final void onTargetChanged(int target)
	{
		BattleUnit monster = MonsterManager.getInstance().getMonster(target);
		if (monster != null)
		{
			lastValue = monster.getQueuedType();
			holdTimer = holdDuration;
			holding = true;
		}
	}
	
    /**
     * タッチ操作可否の設定
     * @param flg 可否フラグ
     */
    public static void setTouchEnabled(boolean flg)
    {
        if (GameConfig.chatTouchEnabled == 1) {
			touchEnabled = flg;
		}
    }
	public static void setFilterFlags(int flg) {
		ChatLogView.filterFlags = flg;
	}
	/**
	 * Shift binds tighter than the bit test, so bitIndex 3 checks mask 8.
	 */
	private static boolean isFilterOn(int bitIndex) {
		return (filterFlags & 1 << bitIndex) != 0;
	}

	private void applyGaugeColor(Boolean v)
	{
		int color = getPulseColor(v);
		hateBar.setColors(color, color, color, color);
	}

	/**
	* ゲージ色の取得(点滅時は明るさを往復させる)
	*/
	public final int getPulseColor(Boolean pulse)
	{
		int blue = 255;
		int color;
		if (pulse)
		{
			int green = pulseState[0] + 100 < 255 ? pulseState[0] + 100 : 255;
			if (pulseState[0] + 10 < 255)
			{
				blue = pulseState[0] + 10;
			}
			pulseState[0] += pulseState[1];
			if ((pulseState[0] < 20) || (pulseState[0] > 195))
			{
				pulseState[1] *= -1;
			}
			// Green goes into bits 8 to 15 and blue into the low byte; adding -65536 sets the top
			// sixteen bits.
			color = ((green & 0xff) << 8) - 65536 + (blue & 0xff);
		}else
		{
			color = -16738616;
		}
		return color;
	}

	/**
	 * Routes one wrapped line: type 14 goes straight into the visible log, skipping the release
	 * queue and the filters; a type with bit 0x10000 has the bit removed and goes to extraEntries;
	 * any other type waits in pendingEntries.
	 */
	private void addEntry(int type, int senderId, String text, String senderName, int color) {
        ChatColors entry = new ChatColors(type, senderId, text, senderName, color);
        if (type == 14)
        {
            logEntries.add(entry);
        }else
        {
            if ((type & 0x10000) != 0)
            {
                entry.type = type & (~0x10000);
                extraEntries.add(entry);
            }else
            {
                pendingEntries.add(entry);
            }
        }
	}

	/**
	* 位置更新
	*/
	private void updatePartsPositions() {
		// Only the y of each row is re-read, so x values from load() stay as they are.
		for (int i = 0; i < logRects.length && i <= 18; i++) {
			if (i <= 18) {
				int[] pos = NativeUImanager.getPartsPosition(ssaPath, "log" + (i + 1) + "_str");
				logRects[i][1] = pos[1];
			}
		}
		int[] pos = NativeUImanager.getPartsPosition(ssaPath, "chat_str");
		// Slot 19 is chat_str, the same slot as PARTS_CHAT_STR.
		logRects[PARTS_LOG_NUMBER][1] = pos[1];
		pos = NativeUImanager.getPartsPosition(ssaPath, "e_lv_str");
		logRects[PARTS_LV_STR][1] = pos[1];
		pos = NativeUImanager.getPartsPosition(ssaPath, "e_name_str");
		logRects[PARTS_NAME_STR][1] = pos[1];
		pos = NativeUImanager.getPartsPosition(ssaPath, "e_hate_hit");
		// The gauge quads follow e_hate_hit; the shadow copies the bar's new position.
		hateBar.setPosition(pos[0], pos[1]);
		hateSubBar.setPosition(pos[0], pos[1] + gaugeHeight);
		hateShadow.setPosition(hateBar.x, hateBar.y);
	}

	/**
	* ssaファイルの破棄
	*/
	private void deleteSsaFiles() {
		if (ssaPath != null) {
			NativeUImanager.deleteSsaFile(ssaPath);
		}
		// The selector layouts are only deleted when chat mode is enabled, matching the case in
		// which load() created them.
		if (GameConfig.chatModeEnabled == 1) {
			for (int i = 0; i < modeSsaPaths.length; i++) {
				if (modeSsaPaths[i] != null) {
					NativeUImanager.deleteSsaFile(modeSsaPaths[i]);
				}
			}
		}
	}

    /**
     * ログに追加.
     *
     * @param type
     *            発言種別
     * @param senderId
     *            送信者ID(未使用)
     * @param message
     *            発言
     */
	public final void addMessage(int type, int senderId, String message)
	{
		addMessageLines(type, 0, message, null, 0);
	}

    /**
     * ログに追加.
     *
     * @param type
     *            発言種別
     * @param senderId
     *            送信者ID
     * @param message
     *            発言
     * @param color
     *            文字の色
     */

	public final void addMessage(int type, int senderId, String message, int color)
	{
		addMessageLines(type, senderId, message, null, color);
	}

    /**
     * 改行を行う追加処理.
     *
     * @param type
     *            発言種別
     * @param senderId
     *            送信者ID
     * @param message
     *            発言
     * @param senderName
     *            送信者の名前
     */

	public final void addMessageLines(int type, int senderId, String message, String senderName, int colorCode)
	{
		int offset = 0;
		String sp;
		if ((senderName != null) && (senderName.length() > 0))
		{
			if (PlayerAvatar.getInstance().getName().length() < 8)
			{
				sp = " :";
			}else
			{
				sp = " :";
			}
			sp = senderName + sp;
		}else
		{
			sp = "";
		}
		// Measurement depends on the current font size, so it must equal the size draw() uses.
		GlGraphics.setFontSize(lineHeight);
		String local = sp;
		if (type == 14)
		{
			// A type 14 message is also kept whole here for the top rows of draw(), besides being
			// added to the log.
			currentMessage = new ChatColors(type, senderId, local + message, senderName, colorCode);
		}
		// 幅を超えた位置で最大2回まで改行する
		int lines = 0;
		int next;
		// Each pass measures the prefix plus message[offset..i]; on overflow it emits up to but
		// not including i and restarts the next line at i with a one-space prefix, since next = i
		// - 1 followed by next++ revisits the same character.
		for (int i = 0; (i < message.length()) && (lines < 2); i = next)
		{
			message.charAt(i);
			int width = (int) GlGraphics.measureText(local + message.substring(offset, i + 1));
			if (textWidth < width)
			{
				// If the sender prefix alone is too wide at i = 0, this emits just the prefix and
				// retries the first character behind a space; the two-break limit ends the loop.
				addEntry(type, senderId, local + message.substring(offset, i), senderName, colorCode);
				next = i - 1;
				lines++;
				offset = i;
				local = " ";
			}else
			{
				next = i;
			}
			next++;
		}
		// The remainder, including anything after the second break, becomes the final entry.
		addEntry(type, senderId, local + message.substring(offset), senderName, colorCode);
	}

    /**
     * ログに追加(残り時間経過後に表示)
     *
     * @param type
     *            発言種別
     * @param senderId
     *            送信者ID
     * @param message
     *            発言
     * @param senderName
     *            送信者の名前
     * @param color
     *            表示までの時間
     */
    public final void addTimedEntry(int type, int senderId, String message, String senderName, int color)
    {
        ChatColors log = new ChatColors(type,senderId, message, senderName, 0);
        log.leftTime = color;
        timedEntries.add(log);
    }

    public final void addLog(int type, int senderId, String message)
    {
        addMessage(type, senderId, message);
    }

    /**
     * The delayed forms pass no sender name, so their lines have no "name :" prefix.
     */
    public final void addMessageDelayed(int type, int senderId, String message, int delay)
    {
        addTimedEntry(type, senderId, message, null, delay);
    }

    public final void addTimedMessage(int type, int senderId, String message, int delay)
    {
        addTimedEntry(type, senderId, message, null, delay);
    }

	/**
	* 中央位置合わせテキストを追記
	*
	* @param message
	* 対象文字列
	*/

	public final void addBracketedNote(String message)
	{
		// Only the text from the first opening code point through the first closing one after it
		// is kept; nothing happens unless an opening one is followed by a closing one.
		int start = message.indexOf(12304);
		int end = message.indexOf(12305, start + 1);
		if ((start != -1) && (end != -1))
		{
			float cc = GlGraphics.getBaseWidth() / 480.0f;
			GlGraphics.setFontSize(lineHeight);
			String check = message.substring(start, end + 1);
			float num = GlGraphics.measureText(check) / 2.0f;
			// Integer halving of textWidth before conversion to float, so an odd width rounds
			// down.
			float place = textWidth / 2;
			float spc = 8.0f * cc;
			float add = 12.0f * cc;
			String name = "";
			// Pads with n + 1 full-width spaces (12 px scaled from a 480 base) and one half-width
			// space when the remainder exceeds half of 8 px; at scale 1, place 100 and half-width
			// 30 give 6 full spaces and, since the remainder 10 / 8 = 1.25, one space.
			int n = (int)((place - num) / add);
			for (int i = 0; i <= n; i++)
			{
				name += "\u3000";
			}
			if (0.5f < ((place - num) % add) / spc)
			{
				name += " ";
			}
			message = name + check;
			// Centered notes are logged as type 7 through the normal wrapping and queue path.
			instance.addMessage(7, 0, message);
		}
	}
    
	/**
	 * Per-frame step: releases pending entries every 100 units, counts down timed entries, picks
	 * the layout from warp state and OVER_STATE, and refreshes the target's status icons.
	 */
	public final void update() 
	{
		tickAccum += FrameClock.getFrameDelta();
		if (DEFAULT_DISPLAY_DURATION <= tickAccum)
		{
			// Subtracting instead of zeroing carries any surplus into the next interval.
			tickAccum -= DEFAULT_DISPLAY_DURATION;
			int pendingSize = pendingEntries.size();
			if (pendingSize != 0)
			{
				for (int i = 0; i < pendingSize; i++)
				{
					ChatColors entry = pendingEntries.get(i);
					entry.leftTime = (int)(entry.leftTime - DEFAULT_DISPLAY_DURATION);
				}
                // Up to a tenth of the queue, rounded up, is released per interval: 1 to 10
                // entries release 1, 25 release 3.
                int batchSize = (pendingSize + 9) / 10;
                for (int i = 0; i < batchSize; i++)
				{
					// Release stops at the first entry still waiting, so entries never leave the
					// queue out of order.
					if (pendingEntries.get(0).leftTime > 0)
					{
						break;
					}
					Boolean filter = false;
					// At the cap, the oldest log entry is dropped; a type 4 or 5 entry moves to
					// extraEntries, where the first entry of that type is removed once 200 of them
					// are present.
					if (logEntries.size() >= MAX_CHAT_LOG_ENTRIES)
					{
						ChatColors log = logEntries.get(0);
						int type = log.type;
						if ((type == 5) || (type == 4))
						{
							int sameTypeCount = 0;
							ChatColors temp = null;
							for (ChatColors entry : extraEntries)
							{
								if (entry.type == type)
								{
									if (temp == null)
									{
										temp = entry;
									}
									sameTypeCount++;
								}
								if (sameTypeCount >= MAX_CHAT_LOG_ENTRIES)
								{
									break;
								}
							}
							if (sameTypeCount >= MAX_CHAT_LOG_ENTRIES)
							{
								extraEntries.remove(temp);
							}
							extraEntries.add(log);
						}
						logEntries.remove(0);
					}
					// The oldest tell is dropped whenever the list is full, before the new entry
					// is checked for type 18.
					if (tellEntries.size() >= MAX_CHAT_LOG_ENTRIES)
					{
						tellEntries.remove(0);
					}
					// With the chat filter enabled, the entry id is checked against FilterList and
					// the type bits are skipped; otherwise types 1 to 5 use bits 0 to 4, type 12
					// bit 5 and type 10 bit 6.
					if ((GameConfig.chatFilterEnabled == 1) && (FilterList.getInstance().isFiltered(pendingEntries.get(0).id)))
					{
						filter = true;
					}else
					{
						switch (pendingEntries.get(0).getType())
						{
							case 1:
								if (isFilterOn(0)) {
									filter = true;
								}
							break;
							case 2:
								if (isFilterOn(1)) {
									filter = true;
								}
							break;
							case 3:
								if (isFilterOn(2)) {
									filter = true;
								}
							break;
							case 4:
								if (isFilterOn(3)) {
									filter = true;
								}
							break;
							case 5:
								if (isFilterOn(4)) {
									filter = true;
								}
							break;
							case 10:
								if (isFilterOn(6)) {
									filter = true;
								}
							break;
							case 12:
								if (isFilterOn(5)) {
									filter = true;
								}
							break;
							default:
							break;
						}
					}
					if (!filter)
					{
						ChatColors log = pendingEntries.get(0);
						logEntries.add(log);
						if (pendingEntries.get(0).type == 18)
						{
							tellEntries.add(log);
						}
					}
					// The head is removed whether kept or filtered, so filtered lines are
					// discarded.
					pendingEntries.remove(0);
				}
			}
		}
		int delta = (int)FrameClock.getFrameDelta();
		// Stepping i back after a removal keeps the next entry from being skipped.
		for (int i = 0; i < timedEntries.size(); i++)
		{
			timedEntries.get(i).leftTime -= delta;
			if (timedEntries.get(i).leftTime <= 0)
			{
				addMessageLines(timedEntries.get(i).type, timedEntries.get(i).id, timedEntries.get(i).text, timedEntries.get(i).sender, 0);
				timedEntries.remove(i);
				i--;
			}
		}
		// Only while the warp controller is not running: an active warp selects state 1 in a
		// mid-level area and 2 elsewhere, and ending the warp returns states 1 and 2 to 0.
		if (!WarpController.getInstance().isRunning())
		{
			if (WarpController.getInstance().isWarpActive())
			{
				if (FieldMapManager.getInstance().isMidLevelArea())
				{
					OVER_STATE = 1;
				}else
				{
					OVER_STATE = 2;
				}
			}else if ((!WarpController.getInstance().isWarpActive()) && ((OVER_STATE == 1) || (OVER_STATE == 2)))
			{
				OVER_STATE = 0;
			}
		}
		switch (OVER_STATE)
		{
			// Applies the resting layout once, then state -1 stops it being reapplied each frame.
			case 0:
				lastAction = MIN_VISIBLE_ROWS;
				setVisibleRows(lineCount);
				instance.setFrame(4);
				OVER_STATE = -1;
				break;
			case 1:
				// Shows at most 2 rows during the warp layout.
				if (2 < lineCount)
				{
					setVisibleRows(2);
				}else
				{
					setVisibleRows(lineCount);
				}
				setInputMode(0);
				setFrame(4);
				break;
			case 2:
				setVisibleRows(4);
				if (WarpController.getInstance().getQValue() == 0)
				{
					setFrame(9);
				}else
				{
					setFrame(12);
				}
				break;
			case 3:
				setVisibleRows(4);
				setFrame(12);
				setInputMode(0);
				break;
			// ログ非表示状態
			case 4:
				setFrame(13);
				setInputMode(0);
				break;
			case 5:
				if (StringUtil.isInputActive())
				{
					refreshLayout();
				}else
				{
					instance.setVisibleRows(18);
					instance.setFrame(4);
				}
				setInputMode(0);
				break;
			// Slides the log down 56 px (four 14 px rows) per frame until the resting top 320 -
			// MIN_VISIBLE_ROWS * 14 is reached, for example 250 for 5 rows; each step hides four
			// rows and moves row y values by 56 scaled to view height.
			case 7:
			{
				int maxTop = 320 - MIN_VISIBLE_ROWS * 14;
				if (windowPos[1] < maxTop)
				{
					// 4行分(14 * 4)ずつ下へ戻す
					windowPos[1] += 56;
                    if (windowPos[1] > topVisibleRow)
					{
						firstLineIndex -= 4;
						lastAction = firstLineIndex;
                        topVisibleRow += 56;
						for (int i = 0; i < logRects.length - 3; i++)
						{
							logRects[i][1] += (int)(56.0f * (GlGraphics.getViewHeight() / 320.0f));
						}
					}
                    // On reaching rest, the top is clamped and rows reset to MIN_VISIBLE_ROWS; the
                    // next frame takes the else path and sets state 0.
                    if (windowPos[1] >= maxTop)
					{
						windowPos[1] = maxTop;
						lastAction = MIN_VISIBLE_ROWS;
						NativeUImanager.setPosition(ssaPath, windowPos[0], windowPos[1]);
						updatePartsPositions();
						if (GameConfig.chatModeEnabled == 1) {
							NativeUImanager.setPosition(modeSsaPaths[0], windowPos[0], windowPos[1] - sayModePos[1]);
							modeButtonPos[0] = windowPos[0];
							modeButtonPos[1] = windowPos[1] - 20;
						}
					}
				}else
				{
					lastAction = MIN_VISIBLE_ROWS;
					OVER_STATE = 0;
				}
				NativeUImanager.setPosition(ssaPath, windowPos[0], windowPos[1]);
				int[] pos = NativeUImanager.getPartsPosition(ssaPath, "chat_str");
				logRects[PARTS_CHAT_STR][1] = pos[1];
				pos = NativeUImanager.getPartsPosition(ssaPath, "e_lv_str");
				logRects[PARTS_LV_STR][1] = pos[1];
				pos = NativeUImanager.getPartsPosition(ssaPath, "e_name_str");
				logRects[PARTS_NAME_STR][1] = pos[1];
				pos = NativeUImanager.getPartsPosition(ssaPath, "e_hate_hit");
				hateBar.setPosition(pos[0], pos[1]);
				hateSubBar.setPosition(pos[0], pos[1] + gaugeHeight);
				hateShadow.setPosition(hateBar.x, hateBar.y);
				break;
			}
			case 8:
				if (3 < lineCount)
				{
					setVisibleRows(3);
				}else
				{
					setVisibleRows(lineCount);
				}
				setInputMode(0);
				setFrame(4);
				break;
			default:
				break;
		}

		// Icon slots come from the player's target monster, or from the TargetEffect target when
		// its mode is 1; with no monster found the previous slots stay.
		int pid = PlayerAvatar.getInstance().getTargetMonsterId();
		BattleUnit monster = MonsterManager.getInstance().getMonster(pid);
		Vector<Integer> sl = new Vector<Integer>();
		TargetEffect effect = TargetEffect.getInstance();
		if (effect.getMode() == 1 || monster != null)
		{
			if (monster == null)
			{
				monster = MonsterManager.getInstance().getMonster(effect.getTargetId());
			}
			if (monster != null)
			{
				// The order of checks sets the order of slots, so a monster with several statuses
				// shows them in this sequence.
				if (monster.hasStatusBit1())
				{
					sl.add(Integer.valueOf(1));
				}
				if (monster.hasStatusBit16())
				{
					sl.add(Integer.valueOf(3));
				}
				if (monster.hasStatusBit8())
				{
					sl.add(Integer.valueOf(5));
				}
				if (monster.hasStatusBit2())
				{
					sl.add(Integer.valueOf(2));
				}
				if (monster.hasStatusBit64())
				{
					sl.add(Integer.valueOf(7));
				}
				if (monster.hasStatusBit4())
				{
					sl.add(Integer.valueOf(4));
				}
				if (monster.hasStatusBit32())
				{
					sl.add(Integer.valueOf(6));
				}
				if (monster.hasStatusBit4096())
				{
					sl.add(Integer.valueOf(8));
				}
				if (monster.hasStatusBit8192())
				{
					sl.add(Integer.valueOf(9));
				}
				if (monster.hasStatusBit16384())
				{
					sl.add(Integer.valueOf(10));
				}
				if (monster.hasStatusBit32768())
				{
					sl.add(Integer.valueOf(11));
				}
				statusIcons.setSlots(sl);
			}
		}
		// While the player is dead, the mode selector is closed.
		if (!PlayerAvatar.getInstance().hasHpLeft())
		{
			inputMode = 2;
		}
	}

	/**
	 * Handles one pointer: tapping a sender name opens a menu for that name, tapping the enemy
	 * panel opens one for the target, and a touch inside the 220 by 320 box below windowPos marks
	 * the pointer as dragging the log and returns true.
	 */
	public final boolean handleTouch(int idx)
	{
		// Touches are refused while the log is pressed, while it slides back unless some pointer
		// is dragging it, and when settled while a pointer is already dragging.
		if ((OVER_STATE == 6) || ((OVER_STATE == 7) && (KeypadMenu.touchState[0] != 4) && (KeypadMenu.touchState[1] != 4)))
		{
			return false;
		}
		if ((OVER_STATE == -1) && ((KeypadMenu.touchState[0] == 4) || (KeypadMenu.touchState[1] == 4)))
		{
			return false;
		}
		if (touchEnabled)
		{
			// partNames holds pairs of part name and event, so the loop steps by 2.
			int size = NativeUImanager.updateTouchParts(ssaPath);
			int i = 0;
			while (i < size)
			{
				String partsName = NativeUImanager.partNames[i];
				String event = NativeUImanager.partNames[(i + 1)];
				if (event.equals("DOWN"))
				{
					if (partsName.equals("chat_log_hit"))
					{
						{
							ISFramework.consumeTouch(i);
							// Remembers the current top as the drag reference and enters state 6,
							// which setState() only leaves for 3.
							topVisibleRow = windowPos[1];
							firstLineIndex = MIN_VISIBLE_ROWS;
							OVER_STATE = 6;
							if (GameConfig.chatHitPopupEnabled == 1)
							{
								// Rebuilds the row layout used by draw(): counts the rows
								// currentMessage wraps into, then walks entries from newest,
								// skipping type 14, to find the row under the touch.
								int tempDisplayRow = lastAction;
								int skipLines = 0;
								if ((currentMessage != null) && (currentMessage.getText().length() > 0))
								{
									int startIndex = 0;
									for (int k = 0; (k < currentMessage.getText().length()) && (skipLines < 18); k++)
									{
										String substring = currentMessage.getText().substring(startIndex, k + 1);
										int gswidth = (int) GlGraphics.measureText(substring);
										if (textWidth < gswidth)
										{
											skipLines++;
											startIndex = k;
										}
									}
									skipLines++;
								}
								// 送信者名の上をタッチした行を探す
								for (int j = logEntries.size() - 1; (j >= 0) && (tempDisplayRow > skipLines); j--)
								{
									ChatColors temp = logEntries.get(j);
									if (temp.getType() == 14) {
										continue;
									}
									tempDisplayRow--;
									// partPositions holds x and y at idx and idx + 1; a hit needs
									// 0 <= dx <= sender width and 0 <= dy <= font size.
									int touchDx = NativeUImanager.partPositions[idx] - logRects[tempDisplayRow][0];
									int touchDy = NativeUImanager.partPositions[(idx + 1)] - logRects[tempDisplayRow][1];
									if (temp.sender != null)
									{
										if (touchDx <= GlGraphics.measureText(temp.sender))
										{
											if (touchDx >= 0)
											{
												if (touchDy <= GlGraphics.getFontSize())
												{
													if (touchDy >= 0)
													{
														// Island mode 0 hands the name to MenuScene; other
														// modes hand it to IslandMenu and request transition
														// 3.
														if (NativeConnection.getIslandMode() == 0)
														{
															MenuScene.setPendingScene(temp.sender);
														}else
														{
															IslandMenu.setPendingPath(temp.sender);
															IslandMenu2.requestTransition(3);
														}
														break;
													}
												}
											}
										}
									}
								}
							}
						}
					}else if (partsName.equals("enemy_hit") && (GameConfig.enemyHitEnabled == 1))
					{
						TargetEffect effect = TargetEffect.getInstance();
						// The panel is tappable only when frame 1 shows and the target effect is
						// in mode 2.
						if ((frame == 1) && (effect.getMode() == 2))
						{
							Character c = FigureManager.getInstance().getFigure(effect.getTargetId());
							ISFramework.consumeTouch(i);
							if (c != null)
							{
								if (NativeConnection.getIslandMode() == 0)
								{
									MenuScene.setPendingScene(c.getName());
								}else
								{
									IslandMenu.setPendingPath(c.getName());
									IslandMenu2.requestTransition(3);
								}
							}
						}
					}
				}
				i+=2;
			}
		}else
		{
			// With touch disabled, only the enemy panel tap is checked.
			int size = NativeUImanager.updateTouchParts(ssaPath);
			for (int i = 0; i < size; i+=2)
			{
				String partsName = NativeUImanager.partNames[i];
				String getstr = NativeUImanager.partNames[(i+1)];
				if (getstr.equals("DOWN"))
				{
					if (partsName.equals("enemy_hit") && (GameConfig.enemyHitEnabled == 1))
					{
						TargetEffect effect = TargetEffect.getInstance();
						if ((frame == 1) && (effect.getMode() == 2))
						{
							Character c = FigureManager.getInstance().getFigure(effect.getTargetId());
							ISFramework.consumeTouch(i);
							if (c != null)
							{
								if (NativeConnection.getIslandMode() == 0)
								{
									MenuScene.setPendingScene(c.getName());
								}else
								{
									IslandMenu.setPendingPath(c.getName());
									IslandMenu2.requestTransition(3);
								}
							}
						}
					}
				}
			}
		}
		// The pointer is scaled to 480 by 320 space before the window box test.
		float x = TouchState.getPointer(idx).x * (480.0f / GlGraphics.getViewWidth());
		float y = TouchState.getPointer(idx).y * (320.0f / GlGraphics.getViewHeight());
		if ((windowPos[1] < y) && (y < windowPos[1] + 320) && (windowPos[0] < x) && (x < windowPos[0] + 220))
		{
			// State 4 marks the pointer as dragging the log, and the grab offset lets
			// dragChatLog() move the window with the finger.
			KeypadMenu.touchState[idx] = 4;
			KeypadMenu.touchY[idx] = y;
			logScrollDelta = (int)(y - windowPos[1]);
			return true;
		}
		return false;
	}

    /**
     * 現在のチャット種別を取得.
     * 
     */
	public final int getChatType()
	{
		return chatType;
	}

    /**
	* ログ取得
	*
	* @return ログ
	*/
	public final ArrayList<ChatColors> getLogEntries()
	{
		return (ArrayList<ChatColors>) logEntries;
	}
    
    /**
     * グループチャットのログ取得.
     * 
     * @return ログ
     */
    public final ArrayList<ChatColors> getTellEntries()
    {
        return (ArrayList<ChatColors>) tellEntries;
    }

    /**
     * 追加ログから指定種別のログを除外.
     * @param type 除外する種別
     * 
     */
    public final void removeExtraByType(int type)
    {
        List<ChatColors> temp = new ArrayList<ChatColors>();
        for (int i = 0; i < extraEntries.size(); i++) {
            ChatColors e = extraEntries.get(i);
            if (e.getType() != type) {
                temp.add(e);
            }
        }
        extraEntries = temp;
    }

    /**
     * 追加ログと指定ログから指定種別のログを抽出.
     * @param logs ログ
     * @param type フィルターする種別
     * @return フィルター後のログ
     * 
     */
    public final ArrayList<ChatColors> filterEntries(ArrayList<ChatColors> logs, int type)
    {
        ArrayList<ChatColors> temp = new ArrayList<ChatColors>();
        for (int k = 0; k < extraEntries.size(); k++) {
            ChatColors e = extraEntries.get(k);
            if (e.getType() == type) {
                temp.add(e);
            }
        }
        for (int i = 0; i < logs.size(); i++) {
            ChatColors e = logs.get(i);
            if (e.getType() == type) {
                temp.add(e);
            }
        }
        return temp;
    }

    /**
     * Moves the log with the dragged pointer, revealing or hiding 14 px rows as it passes
     * topVisibleRow and clamping the top between 55 and the resting height.
     */
    public final void dragChatLog(int touchId)
    {
        // Ignored when settled, while sliding back, or with touch disabled, so it only works after
        // a press has set another state.
        if ((OVER_STATE == -1) || (OVER_STATE == 7) || !touchEnabled)
        {
                return;
        }
        windowPos[1] = (int)(KeypadMenu.touchY[touchId] - logScrollDelta);
        if ((windowPos[1] >= 55) && (windowPos[1] < 320 - MIN_VISIBLE_ROWS * 14))
        {
            if (windowPos[1] <= topVisibleRow - 14)
            {
                // Each 14 px above topVisibleRow reveals one row: topVisibleRow 250 and y 220 give
                // (250 - 14 - 220) / 14 + 1 = 2 rows, and topVisibleRow becomes 222.
                int num = (topVisibleRow - 14 - windowPos[1]) / 14 + 1;
                firstLineIndex += num * 1;
                lastAction = firstLineIndex;
                topVisibleRow -= num * 14;
                for (int i = 0; i < logRects.length - 3; i++)
                {
                    int shift = (int)(num * 14 * (GlGraphics.getViewHeight() / 320.0f));
                    logRects[i][1] -= shift;
                }
                
            }else if ((windowPos[1] > topVisibleRow) && (firstLineIndex > MIN_VISIBLE_ROWS))
            {
                int num = (windowPos[1] - topVisibleRow) / 14 + 1;
                firstLineIndex -= num * 1;
                lastAction = firstLineIndex;
                topVisibleRow += num * 14;
                for (int i = 0; i < logRects.length - 3; i++)
                {
                    int shift = (int)(num * 14 * (GlGraphics.getViewHeight() / 320.0f));
                    logRects[i][1] += shift;
                }
                
            }
        }else if (windowPos[1] < 55)
        {
            // At the top limit all nineteen rows are shown and row positions are re-read from the
            // layout.
            windowPos[1] = 55;
            topVisibleRow = 55;
            updatePartsPositions();
            lastAction = 19;
            firstLineIndex = 19;
        }else if (windowPos[1] > 320 - MIN_VISIBLE_ROWS * 14)
        {
            // At the lowest allowed top, the row count is reset to lineCount + 1.
            windowPos[1] = (320 - MIN_VISIBLE_ROWS * 14);
            topVisibleRow = (320 - MIN_VISIBLE_ROWS * 14);
            updatePartsPositions();
            lastAction = (lineCount + 1);
            firstLineIndex = lastAction;
        }
        // Stores the pointer's current y for the next call.
        KeypadMenu.touchY[touchId] = (TouchState.getPointer(touchId).y * (320.0f / GlGraphics.getViewHeight()));
        NativeUImanager.setPosition(ssaPath, windowPos[0], windowPos[1]);
        int[] pos = NativeUImanager.getPartsPosition(ssaPath, "chat_str");
        logRects[PARTS_CHAT_STR][1] = pos[1];
        pos = NativeUImanager.getPartsPosition(ssaPath, "e_lv_str");
        logRects[PARTS_LV_STR][1] = pos[1];
        pos = NativeUImanager.getPartsPosition(ssaPath, "e_name_str");
        logRects[PARTS_NAME_STR][1] = pos[1];
        pos = NativeUImanager.getPartsPosition(ssaPath, "e_hate_hit");
        hateBar.setPosition(pos[0], pos[1]);
        hateSubBar.setPosition(pos[0], pos[1] + gaugeHeight);
        hateShadow.setPosition(hateBar.x, hateBar.y);
        if (inputMode == 3)
        {
            // Dragging closes an open selector.
            setInputMode(2);
        }
    }

	/**
	* 表示状態の既定
	*
	* @param line
	* 対象枠数
	*/
	public final void setVisibleRows(int line)
	{
		MIN_VISIBLE_ROWS = (line + 1);
		windowPos[1] = 320 - MIN_VISIBLE_ROWS * 14;
		NativeUImanager.setPosition(ssaPath, windowPos[0], windowPos[1]);
		updatePartsPositions();
		if (GameConfig.chatModeEnabled == 1)
		{
			NativeUImanager.setPosition(modeSsaPaths[0], windowPos[0], windowPos[1] - sayModePos[1]);
			modeButtonPos[0] = windowPos[0];
			modeButtonPos[1] = (windowPos[1] - 20);
		}
	}
	
    /**
     * ログのクリア.
     * 
     */
    public final void clearAll()
    {
        logEntries = new ArrayList<ChatColors>();
        pendingEntries = new ArrayList<ChatColors>();
        timedEntries.clear();
        tellEntries.clear();
        extraEntries.clear();
        logRects = new int[PARTS_LOG_NUMBER + 3][2];
        deleteSsaFiles();
    }
    
    /**
     * Returns true on a DOWN over any selector button while the selector is open and the log is
     * shown, or over the mode toggle; no touch is consumed.
     */
    public final boolean checkModeButtonDown()
    {
        boolean down = false;
        
        if (GameConfig.chatModeEnabled != 0)
        {
            // モード選択ボタンの押下チェック
            if ((inputMode == 3) && (frame != 13))
            {
                int size = NativeUImanager.updateTouchParts(modeSsaPaths[0]);
                for (int i = 0; i < size; i += 2)
                {
                    String partsName = NativeUImanager.partNames[i];
                    String getstr = NativeUImanager.partNames[(i + 1)];
                    if (getstr.equals("DOWN"))
                    {
                        if (partsName.equals("saymode_hit"))
                        {
                            down = true;
                            continue;
                        }
                        if (partsName.equals("shoutmode_hit"))
                        {
                            down = true;
                            continue;
                        }
						if (partsName.equals("guildmode_hit"))
						{
							down = true;
                        }
                        else if (partsName.equals("partymode_hit"))
                        {
                            down = true;
                        }
                        else if (partsName.equals("trademode_hit"))
                        {
                            down = true;
                        }
                        else if (partsName.equals("groupmode_hit"))
                        {
                            down = true;
                        }
                        else if (partsName.equals("tellmode_hit"))
                        {
                            down = true;
                        }
                    }
                }
            }
            // モード表示ボタンの押下チェック
            int size = NativeUImanager.updateTouchParts(ssaPath);
            for (int i = 0; i < size; i += 2)
            {
                String partsName = NativeUImanager.partNames[i];
                String getstr = NativeUImanager.partNames[(i + 1)];
                if (getstr.equals("DOWN"))
                {
                    if (partsName.equals("chat_log_chat_mode_hit"))
                    {
                        down = true;
                    }
                }
            }
        }
        return down;
    }

    /**
     * From -1 a request for 0 is ignored because that layout is already applied; while pressed or
     * sliding back, only state 3 is accepted.
     */
    public final void setState(int state)
    {
    	switch (OVER_STATE)
    	{
    		case -1:
    			if (state == 0)
    			{
    				return;
    			}
    			break;
    		case 6:
    		case 7:
    			if (state != 3)
    			{
    				return;
    			}
    			break;
    		default:
    			break;
    	}
    	OVER_STATE = state;
    }
    
    /**
     * Switches the ssa frame between 1 (target panel) and 2 (no target) and sets level, name,
     * level color and HP scale from the targeted player or monster.
     */
    public final void updateLabels()
    {
        float zero = 0.0f;
        int pid = NativeConnection.getAvatarUUID();
        TargetEffect effect = TargetEffect.getInstance();
        int cid = PlayerAvatar.getInstance().getTargetMonsterId();
		BattleUnit monster = MonsterManager.getInstance().getMonster(cid);
		if (frame == 2)
		{
			// Frame 1 is used for a running target monster, effect mode 1, or mode 2 aimed at a
			// player other than this avatar.
			if (((monster != null) && (monster.isRunning())) || (effect.getMode() == 1) || ((effect.getMode() == 2) && (effect.getTargetId() != pid)))
			{
				frame = 1;
				NativeUImanager.gotoFrame(ssaPath, frame);
				updatePartsPositions();
			}
		}else if (frame == 1)
		{
			if (((monster == null) || (!monster.isRunning())) && (effect.getMode() != 1))
			{
				if ((effect.getMode() != 2) || (effect.getTargetId() == pid))
				{
					frame = 2;
					NativeUImanager.gotoFrame(ssaPath, frame);
				}
			}
		}
		if ((effect.getMode() == 2) && (effect.getTargetId() != pid))
		{
			Character temp = FigureManager.getInstance().getFigure(effect.getTargetId());
			if (temp == null)
			{
				levelText = "";
				targetName = "";
				levelColor = -1;
				NativeUImanager.changeScale(ssaPath, "e_hp_ber", 0.0f, 1.0f);
			}else
			{
				// The level is right-aligned in three places, for example 7 gives "Lv   7".
				levelText = String.format("Lv %3d", Integer.valueOf(temp.getPendingState()));
				if (GameConfig.hideTargetName == 1)
				{
					targetName = "";
				}else
				{
					targetName = temp.getName();
				}
				levelColor = -1;
				// For example HP 255 gives scale 255 / 255 * 1.32 = 1.32.
				NativeUImanager.changeScale(ssaPath, "e_hp_ber", temp.getHp() / 255.0f * hpScale, 1.0f);
			}
		}else if ((effect.getMode() == 1) || (monster != null))
		{
			if (monster == null)
			{
				monster = MonsterManager.getInstance().getMonster(effect.getTargetId());
			}
			if (monster == null)
			{
				levelText = "";
				targetName = "";
				levelColor = -1;
				hateBar.setSize(0, gaugeHeight);
				NativeUImanager.changeScale(ssaPath, "e_hp_ber", 0.0f, 1.0f);
			}else
			{
				levelText = String.format("Lv %3d", Integer.valueOf(monster.getLevel()));
				targetName = monster.getName();
				// The level color follows the first status bit found, in the same order used for
				// the icons.
				if (monster.hasStatusBit1())
				{
					levelColor = -1022846;
				}else if (monster.hasStatusBit16())
				{
					levelColor = -12829636;
				}else if (monster.hasStatusBit8())
				{
					levelColor = -24576;
				}else if (monster.hasStatusBit2())
				{
					levelColor = -987036;
				}else if (monster.hasStatusBit64())
				{
					levelColor = -16728321;
				}else if (monster.hasStatusBit4())
				{
					levelColor = -4960036;
				}else if (monster.hasStatusBit32())
				{
					levelColor = -52686;
				}else if (monster.hasStatusBit4096())
				{
					levelColor = -16765893;
				}else if (monster.hasStatusBit8192())
				{
					levelColor = -7412994;
				}else if (monster.hasStatusBit16384())
				{
					levelColor = -7405568;
				}else if (monster.hasStatusBit32768())
				{
					levelColor = -8388480;
				}else
				{
					levelColor = -1;
				}
				float rate;
				// The HP bar uses getAlpha2() only when the monster is running or fully opaque;
				// otherwise it shows empty.
				if ((monster.isRunning()) || (monster.getAlpha() >= 255))
				{
					rate = monster.getAlpha2();
				}else
				{
					rate = zero;
				}
				NativeUImanager.changeScale(ssaPath, "e_hp_ber", rate / 255.0f * hpScale, 1.0f);
			}
		}else
		{
			levelText = "";
			targetName = "";
			levelColor = -1;
			NativeUImanager.changeScale(ssaPath, "e_hp_ber", 0.0f, 1.0f);
			hateBar.setSize(0, gaugeHeight);
		}
    }
    
    /**
     * Ignored when chat mode is disabled; opening is refused when already open and closing is
     * refused when already closed.
     */
    public final void setInputMode(int mode)
    {
        if (GameConfig.chatModeEnabled == 0) {
			return;
		}
        switch (mode)
        {
            case 0:
                modeStep = 0;
                break;
            case 1:
                if (inputMode == 3)
                    return;
                break;
            case 2:
                if (inputMode == 0)
                    return;
                break;
            case 3:
                modeStep = 3;
                break;
            default:
                break;
        }
        inputMode = mode;
    }
	
	/**
	 * Returns the chat type of a released selector button (say 1, shout 2, tell 3, party 4, guild
	 * 5, trade 12, group 18), or 0; any choice starts closing and the slide back, and the mode
	 * toggle opens or closes the selector.
	 */
	public final int handleModeButtonTap()
	{
		int touchId = 0;
		if (GameConfig.chatModeEnabled != 0)
		{
			if ((inputMode == 3) && (frame != 13))
			{
				int size = NativeUImanager.updateTouchParts(modeSsaPaths[0]);
				for (int i = 0; i < size; i += 2)
				{
					String partsName = NativeUImanager.partNames[i];
					String getstr = NativeUImanager.partNames[(i + 1)];
					if (getstr.equals("UP"))
					{
						if (partsName.equals("saymode_hit"))
						{
							ISFramework.consumeTouch(i);
							OVER_STATE = 7;
							setInputMode(2);
							touchId = 1;
							continue;
						}
						if (partsName.equals("shoutmode_hit"))
						{
							ISFramework.consumeTouch(i);
							OVER_STATE = 7;
							setInputMode(2);
							touchId = 2;
							continue;
						}
						if (partsName.equals("guildmode_hit"))
						{
							ISFramework.consumeTouch(i);
							OVER_STATE = 7;
							setInputMode(2);
							touchId = 5;
							continue;
						}
						if (partsName.equals("partymode_hit"))
						{
							ISFramework.consumeTouch(i);
							OVER_STATE = 7;
							setInputMode(2);
							touchId = 4;
							continue;
						}
						if (partsName.equals("trademode_hit"))
						{
							ISFramework.consumeTouch(i);
							OVER_STATE = 7;
							setInputMode(2);
							touchId = 12;
							continue;
						}
						if (partsName.equals("groupmode_hit"))
						{
							ISFramework.consumeTouch(i);
							OVER_STATE = 7;
							setInputMode(2);
							touchId = 18;
							continue;
						}
						if (partsName.equals("tellmode_hit"))
						{
							ISFramework.consumeTouch(i);
							OVER_STATE = 7;
							setInputMode(2);
							touchId = 3;
						}
					}
				}
			}
            // モード表示ボタンのタッチ状態チェック("UP"のみ)
            int size = NativeUImanager.updateTouchParts(ssaPath);
			for (int j = 0; j < size; j += 2)
			{
				String partsName = NativeUImanager.partNames[j];
				String getstr = NativeUImanager.partNames[(j + 1)];
				if ((getstr.equals("UP")) && (partsName.equals("chat_log_chat_mode_hit")))
				{
					ISFramework.consumeTouch(j);
					if (inputMode == 3)
					{
						setInputMode(2);
					}else
					{
						setInputMode(1);
					}
					OVER_STATE = 7;
				}
			}
		}
		return touchId;
	}

	public final void setChatType(int type)
	{
		chatType = type;
	}

	public final void setLineCount(int count)
	{
		lineCount = count;
	}
	
	public final int getFrame()
	{
		return frame;
	}

	/**
	 * Releasing a pressed log starts the slide back to the resting height.
	 */
	public final void resumeDrag()
	{
		if (OVER_STATE == 6)
		{
			OVER_STATE = 7;
		}
	}

	public final int[] getLogCommentPosition()
	{
		return NativeUImanager.getPartsPosition(ssaPath, "log_comment_str");
	}

	/**
	* ログ領域表示初期化
	*/
	public final void refreshLayout()
	{
		if ((lineCount + 1 != MIN_VISIBLE_ROWS) || (frame != 13))
		{
			setVisibleRows(lineCount);
			instance.setFrame(4);
		}
	}

	public final boolean checkOldLogTap()
	{
		boolean tapped = false;
		int size = NativeUImanager.updateTouchParts(ssaPath);
		for (int i = 0; i < size; i += 2)
		{
			String partsName = NativeUImanager.partNames[i];
			String getstr = NativeUImanager.partNames[(i + 1)];
			// Consumes the first UP over oldlog_hit and stops scanning.
			if (getstr.equals("UP"))
			{
				if (partsName.equals("oldlog_hit"))
				{
					ISFramework.consumeTouch(i);
					tapped = true;
					break;
				}
			}
		}
		return tapped;
	}
	
	/**
	 * Maps logical frames to ssa frames: 4 to 1 and 9 to 2 (swapped according to the target
	 * effect), 12 to 3 and 13 to 0; other values are passed as they are. Each mapping also sets
	 * how many rows draw() fills.
	 */
	public final void setFrame(int newFrame)
	{
		if (openNoticeChat)
		{
			return;
		}
		TargetEffect effect = TargetEffect.getInstance();
		if (newFrame == 4)
		{
			// With no target effect or a player target the no-target frame is used, and frame 9
			// becomes 4 in modes 1 and 2.
			if ((effect.isTargetingPlayer()) || (effect.getMode() == 0)) {
				newFrame = 9;
			}
		}else if ((newFrame == 9) && ((effect.getMode() == 1) || (effect.getMode() == 2)))
		{
			newFrame = 4;
		}
		frame = newFrame;
		switch (frame)
		{
			case 9:
				lastAction = MIN_VISIBLE_ROWS;
				frame = 2;
				break;
			case 4:
				lastAction = MIN_VISIBLE_ROWS;
				frame = 1;
				break;
			case 12:
				lastAction = 5;
				frame = 3;
				break;
			case 13:
				frame = 0;
				break;
			case 10:
				lastAction = 2;
				break;
			default:
				break;
		}
		NativeUImanager.gotoFrame(ssaPath, frame);
		if (frame == 0)
		{
			// Stores 13 after sending frame 0, so draw() recognizes the hidden state.
			frame = 13;
		}
		updatePartsPositions();
	}

	/**
	 * Draws the selector animation, the layout, currentMessage rows, log rows from newest upward,
	 * the target labels, status icons and hate gauge, and the current chat mode label.
	 */
	public final void draw()
	{
		if (openNoticeChat || (frame == 13)) {
			return;
		}
		if ((GameConfig.chatModeEnabled == 1) && (inputMode != 0))
		{
			// 入力モード切り替え状態表示量更新
			switch (inputMode)
			{
				case 1:
					modeStep++;
					if (modeStep > 3)
					{
						modeStep = 3;
						setInputMode(3);
					}
					break;
				case 2:
					modeStep--;
					if (modeStep < 0)
					{
						modeStep = 0;
						setInputMode(0);
					}
					break;
				case 3:
					modeStep = 3;
					break;
				default:
					break;
			}
			if (inputMode != 0)
			{
				// Every button moves from modeButtonPos toward its part position by modeStep / 3,
				// for example a third of the way at step 1; one chat_mode part is moved and drawn
				// once per button.
				float rate = modeStep / 3.0f;

				int[] pos = NativeUImanager.getPartsPosition(modeSsaPaths[0], "say_mode");
				int diffX = (int)(modeButtonPos[0] + ((pos[0] * scaleX) - modeButtonPos[0]) * rate);
				int diffY = (int)(modeButtonPos[1] - (modeButtonPos[1] - (pos[1] * scaleY)) * rate);
				NativeUImanager.changePosition(modeSsaPaths[1], "chat_mode", diffX, diffY);
				NativeUImanager.drawSsaOne(modeSsaPaths[1]);
				pos = NativeUImanager.getPartsPosition(modeSsaPaths[1], "chat_str");
				GlGraphics.setDrawColor(ChatColors.typeColors[1]);
				GlGraphics.drawText("SAY", pos[0], pos[1]);
				pos = NativeUImanager.getPartsPosition(modeSsaPaths[0], "shout_mode");
				diffX = (int)(modeButtonPos[0] + ((pos[0] * scaleX) - modeButtonPos[0]) * rate);
				diffY = (int)(modeButtonPos[1] - (modeButtonPos[1] - (pos[1] * scaleY)) * rate);
				NativeUImanager.changePosition(modeSsaPaths[1], "chat_mode", diffX, diffY);
				NativeUImanager.drawSsaOne(modeSsaPaths[1]);
				pos = NativeUImanager.getPartsPosition(modeSsaPaths[1], "chat_str");
				GlGraphics.setDrawColor(ChatColors.typeColors[2]);
				GlGraphics.drawText("SHOUT", pos[0], pos[1]);
				pos = NativeUImanager.getPartsPosition(modeSsaPaths[0], "guild_mode");
				diffX = (int)(modeButtonPos[0] + ((pos[0] * scaleX) - modeButtonPos[0]) * rate);
				diffY = (int)(modeButtonPos[1] - (modeButtonPos[1] - (pos[1] * scaleY)) * rate);
				NativeUImanager.changePosition(modeSsaPaths[1], "chat_mode", diffX, diffY);
				NativeUImanager.drawSsaOne(modeSsaPaths[1]);
				pos = NativeUImanager.getPartsPosition(modeSsaPaths[1], "chat_str");
				GlGraphics.setDrawColor(ChatColors.typeColors[5]);
				GlGraphics.drawText("GUILD", pos[0], pos[1]);
				pos = NativeUImanager.getPartsPosition(modeSsaPaths[0], "party_mode");
				diffX = (int)(modeButtonPos[0] + ((pos[0] * scaleX) - modeButtonPos[0]) * rate);
				diffY = (int)(modeButtonPos[1] - (modeButtonPos[1] - (pos[1] * scaleY)) * rate);
				NativeUImanager.changePosition(modeSsaPaths[1], "chat_mode", diffX, diffY);
				NativeUImanager.drawSsaOne(modeSsaPaths[1]);
				pos = NativeUImanager.getPartsPosition(modeSsaPaths[1], "chat_str");
				GlGraphics.setDrawColor(ChatColors.typeColors[4]);
				GlGraphics.drawText("PARTY", pos[0], pos[1]);
				pos = NativeUImanager.getPartsPosition(modeSsaPaths[0], "trade_mode");
				diffX = (int)(modeButtonPos[0] + ((pos[0] * scaleX) - modeButtonPos[0]) * rate);
				diffY = (int)(modeButtonPos[1] - (modeButtonPos[1] - (pos[1] * scaleY)) * rate);
				NativeUImanager.changePosition(modeSsaPaths[1], "chat_mode", diffX, diffY);
				NativeUImanager.drawSsaOne(modeSsaPaths[1]);
				pos = NativeUImanager.getPartsPosition(modeSsaPaths[1], "chat_str");
				GlGraphics.setDrawColor(ChatColors.typeColors[12]);
				GlGraphics.drawText("TRADE", pos[0], pos[1]);
				pos = NativeUImanager.getPartsPosition(modeSsaPaths[0], "group_mode");
				diffX = (int)(modeButtonPos[0] + ((pos[0] * scaleX) - modeButtonPos[0]) * rate);
				diffY = (int)(modeButtonPos[1] - (modeButtonPos[1] - (pos[1] * scaleY)) * rate);
				NativeUImanager.changePosition(modeSsaPaths[1], "chat_mode", diffX, diffY);
				NativeUImanager.drawSsaOne(modeSsaPaths[1]);
				pos = NativeUImanager.getPartsPosition(modeSsaPaths[1], "chat_str");
				GlGraphics.setDrawColor(ChatColors.typeColors[18]);
				GlGraphics.drawText("GROUP", pos[0], pos[1]);
				pos = NativeUImanager.getPartsPosition(modeSsaPaths[0], "tell_mode");
				diffX = (int)(modeButtonPos[0] + ((pos[0] * scaleX) - modeButtonPos[0]) * rate);
				diffY = (int)(modeButtonPos[1] - rate * (modeButtonPos[1] - (pos[1] * scaleY)));
				NativeUImanager.changePosition(modeSsaPaths[1], "chat_mode", diffX, diffY);
				NativeUImanager.drawSsaOne(modeSsaPaths[1]);
				pos = NativeUImanager.getPartsPosition(modeSsaPaths[1], "chat_str");
				GlGraphics.setDrawColor(ChatColors.typeColors[3]);
				GlGraphics.drawText("TELL", pos[0], pos[1]);
				GlGraphics.setDrawColor(-1);
			}else
			{
				modeStep = 0;
			}
		}

		NativeUImanager.drawSsaOne(ssaPath);
		GlGraphics.setFontSize(lineHeight);
		int tempDisplayRow = lastAction;
		int num_size = 0;
		if ((currentMessage != null) && (currentMessage.getText().length() > 0))
		{
			GlGraphics.setDrawColor(currentMessage.getColor());
			int start = 0;
			// Uses the same width test as addMessageLines(), allowing up to 18 breaks, so
			// currentMessage takes rows 0 upward.
			for (int n = 0; (n < currentMessage.getText().length()) && (num_size < 18); n++)
			{
				String sub = currentMessage.getText().substring(start, n + 1);
				int gswidth = (int)GlGraphics.measureText(sub);
				if (textWidth < gswidth)
				{
					GlGraphics.drawText(currentMessage.getText().substring(start, n), logRects[num_size][0], logRects[num_size][1]);
					num_size++;
					start = n;
				}
			}
			GlGraphics.drawText(currentMessage.getText().substring(start), logRects[num_size][0], logRects[num_size][1]);
			num_size++;
		}else
		{
			num_size = 0;
		}
		// Fills rows downward from lastAction - 1 with the newest entries until it reaches the
		// rows used by currentMessage.
		for (int j = logEntries.size() - 1; (j >= 0) && (tempDisplayRow > num_size); j--)
		{
			ChatColors temp = logEntries.get(j);
			if (temp.getType() != 14)
			{
				tempDisplayRow--;
				int color = temp.getColor();
				String text = temp.getText();
				// Senders starting with "[GM]" get one fixed color for types 1 to 5 and 12.
				if ((temp.sender != null) && (temp.sender.indexOf("[GM]") == 0))
				{
					switch (temp.type)
					{
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 12:
							color = -21761;
                            break;
						default:
							break;
					}
				}
				GlGraphics.setDrawColor(color);
				GlGraphics.drawText(text, logRects[tempDisplayRow][0], logRects[tempDisplayRow][1]);
			}
		}
        Boolean drawExtraBg = false;
        if ((frame == 1) && (targetName.length() > 0))
        {
            GlGraphics.setDrawColor(levelColor);
            GlGraphics.drawText(levelText, logRects[PARTS_LV_STR][0], logRects[PARTS_LV_STR][1]);
            GlGraphics.drawText(targetName, logRects[PARTS_NAME_STR][0], logRects[PARTS_NAME_STR][1]);
            int pid = PlayerAvatar.getInstance().getTargetMonsterId();
            BattleUnit targetMonster = MonsterManager.getInstance().getMonster(pid);
            TargetEffect effect = TargetEffect.getInstance();
            // With a player target, the contact prompt is shown only when the menu or island
            // screen is in its base state.
            if ((effect.getMode() != 1) && (targetMonster == null))
            {
                if ((effect.getMode() == 2) && (GameConfig.enemyHitEnabled == 1) && (FigureManager.getInstance().getFigure(effect.getTargetId()) != null))
                {
                    if (NativeConnection.getIslandMode() == 0)
                    {
                        if (GameConfig.contactSplitMode == 1)
                        {
                            if (MenuScene2.getCurrentState() == 1) {
								GlGraphics.drawPartTextLeft(ISFramework.getLocalizedString("target_player_contact"), ssaPath, "contact_str");
							}
                        }else if (MenuScene.getCurrentScene() == 0) {
							GlGraphics.drawPartTextLeft(ISFramework.getLocalizedString("target_player_contact"), ssaPath, "contact_str");
						}
                    }else if (GameConfig.contactSplitMode == 1)
                    {
                        if (IslandDetail.getCurrentMode() == 0) {
							GlGraphics.drawPartTextLeft(ISFramework.getLocalizedString("target_player_contact"), ssaPath, "contact_str");
						}
                    }else if (IslandDetail.getCurrentMode() == 0) {
						GlGraphics.drawPartTextLeft(ISFramework.getLocalizedString("target_player_contact"), ssaPath, "contact_str");
					}
                }
            }else
            {
                if (((effect.getMode() != 2) || (FigureManager.getInstance().getFigure(effect.getTargetId()) == null)) &&
                    ((targetMonster != null ? targetMonster : MonsterManager.getInstance().getMonster(effect.getTargetId())) != null))
                {
                    int[] pos = NativeUImanager.getPartsPosition(ssaPath, "abnormal_start");
                    statusIcons.start(pos, 1);
                    statusIcons.draw();
                }
                if ((GameConfig.abnormalBarEnabled != 0) && (PlayerData.getInstance().hasSpAbnormal()))
                {
                    // The shadow is drawn here when the gauge is enabled, and drawExtraBg stops it
                    // from being drawn again below.
                    hateShadow.draw();
                    drawExtraBg = true;
                }
			}
		}
		if (((frame == 1) || (frame == 2)) && (GameConfig.abnormalBarEnabled != 0) && (PlayerData.getInstance().hasSpAbnormal()))
		{
			int pid = PlayerAvatar.getInstance().getTargetMonsterId();
			BattleUnit targetMonster;
			// When BattleEventHandler's value for 7276 is 0, the gauge follows the player's target
			// or, without one, the priority monster; otherwise it follows the monster stored in
			// targetId.
			if (BattleEventHandler.getInstance().getValueOf(7276) == 0)
			{
				if (pid != -1)
				{
					targetMonster = MonsterManager.getInstance().getMonster(pid);
				}else
				{
					targetMonster = MonsterManager.getInstance().findPriority();
				}
			}else
			{
				targetMonster = MonsterManager.getInstance().getMonster(targetId);
				if (TargetEffect.getInstance().getMode() == 1)
				{
					int tid = TargetEffect.getInstance().getTargetId();
					targetMonster = MonsterManager.getInstance().getMonster(tid);
					if ((targetMonster != null) && (targetMonster.getGauge() != targetId))
					{
						gaugeValue = targetMonster.getQueuedType();
						targetId = targetMonster.getGauge();
						holdTimer = holdDuration;
					}
				}
				BattleUnit monster = MonsterManager.getInstance().getMonster(targetId);
				if ((monster != null) && (!monster.isRunning())) {
					targetId = 0;
				}
			}
			boolean isTarget = false;
			if (targetMonster != null)
			{
				if (BattleEventHandler.getInstance().getValueOf(7276) == 0)
				{
					// A queued type above the queued count pins the gauge full and pulses its
					// color.
					if (targetMonster.getQueuedType() > targetMonster.getQueuedCount())
					{
						updateGauge(null, true);
						applyGaugeColor(true);
					}else
					{
						updateGauge(targetMonster);
						applyGaugeColor(false);
					}
				}else
				{
					updateGauge(targetMonster);
					if (FieldMapManager.getInstance().isHighLevelArea()) {
						// In a high-level area the gauge pulses while HateTargetState has no
						// target.
						applyGaugeColor(HateTargetState.getInstance().targetId == -1);
					} else if (targetMonster.getQueuedType() > targetMonster.getQueuedCount()) {
						applyGaugeColor(true);
					} else {
						applyGaugeColor(false);
					}
				}
				isTarget = true;
			}
			if (isTarget == true)
			{
				if (!drawExtraBg)
				{
					hateShadow.draw();
				}
				hateBar.draw();
			}
		}
		String text;
		if ((frame == 1) || (frame == 2))
		{
			GlGraphics.setDrawColor(ChatColors.typeColors[chatType]);
			// Types without their own label fall back to SAY.
			switch (chatType)
			{
				case 2:
					text = "SHOUT";
					break;
				case 3:
					text = "TELL";
					break;
				case 4:
					text = "PARTY";
					break;
				case 5:
					text = "GUILD";
					break;
				case 12:
					text = "TRADE";
					break;
				case 18:
					text = "GROUP";
					break;
				default:
					text = "SAY";
					break;
			}
			GlGraphics.drawText(text, logRects[PARTS_CHAT_STR][0], logRects[PARTS_CHAT_STR][1]);
            GlGraphics.setDrawColor(-1);
		}
	}
}
