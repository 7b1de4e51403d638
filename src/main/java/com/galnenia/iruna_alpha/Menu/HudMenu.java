/*
 * Runs the chat-channel selector on the game HUD: a chat button in the top-right corner that
 * slides out a row of channel buttons (SAY, SHOUT, GUILD, PARTY, TRADE, TELL and, when enabled,
 * GROUP) when dragged left, and opens text input for the remembered channel when tapped.
 * handleTouch turns pointer DOWN, MOVE and UP events into drag state and channel choices. update
 * advances the slide through menuState and, once StringUtil reports finished input, sends the text
 * over NativeConnection; draw then renders the buttons at the positions update left. The channel
 * lives in static fields shared with the static helpers and other screens: selectedChatType is the
 * remembered channel and chatType is nonzero only while an input session is pending. sendChat adds
 * a persisted spam cooldown and splits long text, and messages from an avatar with the status flag
 * also go through handleDebugCommand's slash-command table.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.SystemClock;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.BotDetector;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Scene.SceneChangeEvent;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.avatar.MotionManager;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.skill.BattleEventHandler;
import com.galnenia.iruna_alpha.skill.Buff;
import com.galnenia.iruna_alpha.skill.ChatHistoryPoller;
import com.galnenia.iruna_alpha.skill.GroupChat;
import com.galnenia.iruna_alpha.skill.Item;
import com.galnenia.iruna_alpha.skill.ItemData;
import com.galnenia.iruna_alpha.skill.ItemInventory;
import com.galnenia.iruna_alpha.skill.PlayerData;
import com.galnenia.iruna_alpha.skill.ChatTarget;
import com.galnenia.iruna_alpha.cultivation.CultivationManager;
import com.galnenia.iruna_alpha.input.StringUtil;
import com.galnenia.iruna_alpha.input.TouchAction;
import com.galnenia.iruna_alpha.input.TouchState;
import com.galnenia.iruna_alpha.island.IslandManager2;
import com.galnenia.iruna_alpha.island.ItemInfo;
import com.galnenia.iruna_alpha.island2.IslandDetail;
import com.galnenia.iruna_alpha.island2.IslandMainMenu;
import com.galnenia.iruna_alpha.island2.IslandMenu;
import com.galnenia.iruna_alpha.island2.IslandMenu2;
import com.galnenia.iruna_alpha.island2.IslandMenu3;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.island3.PetFoodScreen;
import com.galnenia.iruna_alpha.island3.PetManager;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.effect.ChatColors;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.ClickableSprite;
import com.galnenia.iruna_alpha.effect.EnvEffectManager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.NpcLogWindow;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

public final class HudMenu
{
  /**
   * True from a DOWN on a button until that pointer lifts or update's 200-unit timeout expires;
   * MOVE events reset the timeout, so a finger held still for longer loses the drag.
   */
  public boolean dragging;
  private ClickableSprite chatButton;
  /**
   * Index order matches the channel mapping in handleTouch: 0 SAY, 1 SHOUT, 2 GUILD, 3 PARTY, 4
   * TRADE, 5 TELL, 6 GROUP (only present when group chat is enabled).
   */
  private ClickableSprite[] chatButtons;
  /**
   * X position of button 0 while the row is dragged or sliding; the other buttons are laid out to
   * its right in draw. Clamped to at least slideLimit after every update.
   */
  private Point buttonPos;
  /**
   * Where the current drag began, shifted left by the pressed button's column offset so that
   * update can compare it directly with buttonPos in button-0 coordinates.
   */
  private Point touchStartPos;
  private int buttonStartX;
  /**
   * Pointer index that owns the drag; MOVE events from any other pointer are ignored.
   */
  private int dragPointerId;
  /**
   * Accumulates frame delta while dragging; reset to zero by every MOVE of the drag pointer and by
   * cancelSelection.
   */
  private int dragTimer;
  /**
   * 0 closed, 1 dragging the closed chat button, 2 auto-sliding open after the drag passed
   * slideThreshold, 3 open and at rest, 4 dragging a button of the open row, 5 sliding closed.
   */
  private int menuState;
  /**
   * Index of the button that started the drag, used in MOVE to apply the same column offset that
   * DOWN applied to touchStartPos.
   */
  private int pressedIndex;
  /**
   * Static, so constructing a HudMenu with group chat enabled raises it to 7 for every later use.
   */
  private static int buttonCount = 6;
  /**
   * Pixels the row moves per update while sliding: a sixth of the base width. For a base width of
   * 800 that is 133, against a slideLimit of 160 and a slideThreshold of 100.
   */
  private static int slideStep;
  private static int slideLimit;
  private static int slideThreshold;
  private static int buttonGap;
  private static int buttonY;
  private static int groupButtonY;
  /**
   * Channel of the pending input session; 0 means no input is open. update sends on this channel,
   * and canSendChannel and prepareOutgoing read it instead of taking a parameter.
   */
  private static int chatType;
  /**
   * Last channel the player chose, reused when the chat button is tapped; update writes the
   * channel actually used back into it after each send.
   */
  private static int selectedChatType;
  private static float scaleX;
  private static float scaleY;
  private static int textOffset;
  /**
   * Id looked up in PlayerData's tell targets; -1 means no target, and update then refuses to send
   * a tell.
   */
  private static int tellTargetId;
  /**
   * Nonzero hides the name plate drawn by drawTellTarget.
   */
  private static int drawSuppressed;
  private static final String[] partsFiles = { "/ui/parts01.dat" };
  /**
   * SharedPreferences key under which the remaining cooldown survives restarts; the constructor
   * reads it back, with -1 when absent.
   */
  private static String chatLimitTimeKey = "CHAT_LIMIT_TIME";
  /**
   * Cooldown length in milliseconds applied when chatLimitCount limited messages fall within
   * chatSpamWindow milliseconds.
   */
  private static int chatLimitMillis = 600000;
  private static int chatLimitCount = 3;
  private static int chatSpamWindow = 10000;
  /**
   * Uptime at which the current spam window started; -1 means no window has started yet, so the
   * expiry check is skipped for the first message.
   */
  private static long spamWindowStart = -1L;
  private static int spamCount = 0;
  private static int chatLimitRemaining = 0;

  /**
   * Pairs of half-width and full-width katakana and punctuation; voiced and semi-voiced half-width
   * forms are two characters long, their full-width forms one.
   */
  private static final String[][] halfToFullKana = { { "ｶﾞ", "ガ" }, { "ｷﾞ", "ギ" }, { "ｸﾞ", "グ" }, { "ｹﾞ", "ゲ" }, { "ｺﾞ", "ゴ" }, { "ｻﾞ", "ザ" }, { "ｼﾞ", "ジ" }, { "ｽﾞ", "ズ" }, { "ｾﾞ", "ゼ" }, { "ｿﾞ", "ゾ" }, { "ﾀﾞ", "ダ" }, { "ﾁﾞ", "ヂ" }, { "ﾂﾞ", "ヅ" }, { "ﾃﾞ", "デ" }, { "ﾄﾞ", "ド" }, { "ﾊﾞ", "バ" }, { "ﾋﾞ", "ビ" }, { "ﾌﾞ", "ブ" }, { "ﾍﾞ", "ベ" }, { "ﾎﾞ", "ボ" }, { "ﾊﾟ", "パ" }, { "ﾋﾟ", "ピ" }, { "ﾌﾟ", "プ" }, { "ﾍﾟ", "ペ" }, { "ﾎﾟ", "ポ" }, { "ｳﾞ", "ヴ" }, { "ｱ", "ア" }, { "ｲ", "イ" }, { "ｳ", "ウ" }, { "ｴ", "エ" }, { "ｵ", "オ" }, { "ｶ", "カ" }, { "ｷ", "キ" }, { "ｸ", "ク" }, { "ｹ", "ケ" }, { "ｺ", "コ" }, { "ｻ", "サ" }, { "ｼ", "シ" }, { "ｽ", "ス" }, { "ｾ", "セ" }, { "ｿ", "ソ" }, { "ﾀ", "タ" }, { "ﾁ", "チ" }, { "ﾂ", "ツ" }, { "ﾃ", "テ" }, { "ﾄ", "ト" }, { "ﾅ", "ナ" }, { "ﾆ", "ニ" }, { "ﾇ", "ヌ" }, { "ﾈ", "ネ" }, { "ﾉ", "ノ" }, { "ﾊ", "ハ" }, { "ﾋ", "ヒ" }, { "ﾌ", "フ" }, { "ﾍ", "ヘ" }, { "ﾎ", "ホ" }, { "ﾏ", "マ" }, { "ﾐ", "ミ" }, { "ﾑ", "ム" }, { "ﾒ", "メ" }, { "ﾓ", "モ" }, { "ﾔ", "ヤ" }, { "ﾕ", "ユ" }, { "ﾖ", "ヨ" }, { "ﾗ", "ラ" }, { "ﾘ", "リ" }, { "ﾙ", "ル" }, { "ﾚ", "レ" }, { "ﾛ", "ロ" }, { "ﾜ", "ワ" }, { "ｦ", "ヲ" }, { "ﾝ", "ン" }, { "ｧ", "ァ" }, { "ｨ", "ィ" }, { "ｩ", "ゥ" }, { "ｪ", "ェ" }, { "ｫ", "ォ" }, { "ｬ", "ャ" }, { "ｭ", "ュ" }, { "ｮ", "ョ" }, { "ｯ", "ッ" }, { "｡", "。" }, { "｢", "「" }, { "｣", "」" }, { "､", "、" }, { "･", "・" }, { "ｰ", "ー" }, { " ", "\u3000" } };

  /**
   * Sizes everything from a 480x320 layout scaled to GlGraphics' base size, then lays every
   * channel button at the origin; draw positions them each frame.
   */
  public HudMenu()
  {
    // Must run before the chatButtons array is allocated, because buttonCount sets its length.
    if (GameConfig.groupChatEnabled == 1) {
      buttonCount = 7;
    }
    scaleX = GlGraphics.getBaseWidth() / 480.0F;
    scaleY = GlGraphics.getBaseHeight() / 320.0F;

    this.chatButton = new ClickableSprite();
    this.chatButton.loadFromZip("ui.zip", "ui/icon/chat2.dat");
    this.chatButton.setSize((int)(64.0F * scaleX), (int)(32.0F * scaleY));
    this.chatButton.setPosition(GlGraphics.getBaseWidth() - (int)(48.0F * scaleX), 0);

    this.chatButtons = new ClickableSprite[buttonCount];

    for (int i = 0; i < buttonCount; i++) {
      this.chatButtons[i] = new ClickableSprite();
      // Buttons 5 and 6 sit on the second row and stay uncentered, so draw positions their labels
      // at x plus half the width rather than at getX.
      if ((i != 5) && (i != 6)) {
        this.chatButtons[i].setCentered(true);
      }
      this.chatButtons[i].loadFromZip("ui.zip", "ui/icon/select2.dat");
      this.chatButtons[i].setSize((int)(64.0F * scaleX), (int)(24.0F * scaleY));
      this.chatButtons[i].setPosition(0, 0);
    }
    // The chat button's resting x is both where a closed row returns to in state 5 and the anchor
    // of the fanned preview drawn in state 1.
    this.buttonStartX = this.chatButton.getX();
    this.buttonPos = new Point();
    this.buttonPos.x = this.chatButton.getX();
    this.buttonPos.y = this.chatButton.getY();
    this.touchStartPos = new Point();
    this.touchStartPos.x = this.buttonPos.x;
    this.touchStartPos.y = this.buttonPos.y;
    this.dragging = false;
    this.dragTimer = 0;
    this.dragPointerId = 0;
    selectedChatType = 1;
    this.pressedIndex = 0;
    chatType = 0;
    this.menuState = 0;
    textOffset = (int)(12.0F * scaleY);
    slideStep = GlGraphics.getBaseWidth() / 6;
    slideLimit = GlGraphics.getBaseWidth() / 5;
    slideThreshold = GlGraphics.getBaseWidth() / 8;
    buttonGap = (int)(8.0F * scaleX);
    buttonY = (int)(16.0F * scaleY);
    // Second-row y for TELL and GROUP: four button gaps, e.g. 52 pixels when scaleX is 800/480.
    groupButtonY = buttonGap * 4;

    // Loads the name-plate layout that drawTellTarget draws and reads the "name_str" part position
    // from.
    NativeUImanager.loadSsaFileB(AppConstants.dataDir, "/ui/chat_tell.dat", partsFiles[0], 5.0F);
    NativeUImanager.gotoFrame("/ui/chat_tell.dat", 1);

    drawSuppressed = 0;

    if (GameConfig.chatHistoryEnabled == 1)
    {
      ChatHistoryPoller.getInstance().reset();
    }
    // Restores a cooldown still running from an earlier session; -1 (no stored value) counts as
    // none because only positive values are enforced.
    if (GameConfig.chatLimitEnabled == 1)
      chatLimitRemaining = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0).getInt(chatLimitTimeKey, -1);
  }

  /**
   * Called once per frame before draw: it polls chat history, drops a group channel the player has
   * left, advances the slide state machine, drives a pending input session to completion, and
   * counts down the chat cooldown.
   */
  public final void update()
  {
    if (GameConfig.chatHistoryEnabled == 1) {
      ChatHistoryPoller.getInstance().update();
    }
    // A player who leaves their group while group chat (type 18) is shown falls back to SAY, and
    // any pending input is dropped.
    if ((ChatLogView.getInstance().getChatType() == 18) && (PlayerData.getInstance().getGroupId() == 0)) {
      chatType = 0;
      selectedChatType = 1;
      ChatLogView.getInstance().setChatType(selectedChatType);
    }

    // The drag expires after more than 200 units of frame delta without a MOVE, and a drag that
    // begins while closed moves the menu into state 1.
    if (this.dragging) {
      this.dragTimer =(int)(this.dragTimer+FrameClock.getFrameDelta());
      if (this.dragTimer > 200) {
        this.dragTimer = 0;
        this.dragging = false;
      }
      if (this.menuState == 0) {
        this.menuState = 1;
      }

    }

    switch (this.menuState)
    {
    case 1:
      // Entering state 2 needs the finger to have pulled the button more than slideThreshold to
      // the left while the drag is still live; if the drag has ended this same frame, the state
      // falls back to 0 below and the button snaps home.
      if (this.touchStartPos.x - this.buttonPos.x > slideThreshold) {
        this.menuState = 2;
      }
      if (this.dragging) break;
      this.buttonPos.x = this.chatButton.getX();
      this.menuState = 0;

      break;
    case 2:
      // The slide continues on its own from here; clearing dragging stops further MOVE events from
      // repositioning the row.
      this.dragging = false;
      if (this.buttonPos.x > slideLimit) {
        this.buttonPos.x -= slideStep;
        break;
      }
      this.menuState = 3;

      break;
    // When the row reaches slideLimit it is pinned there and stays open until a tap on the chat
    // button or a rightward drag closes it.
    case 3:
      if (this.buttonPos.x > slideLimit) {
        this.buttonPos.x -= slideStep;
        break;
      }
      this.dragging = false;
      this.buttonPos.x = slideLimit;

      break;
    case 4:
      // Dragging the open row more than slideThreshold to the right starts closing it; a shorter
      // drag that ends springs back to slideLimit and returns to state 3.
      if (this.buttonPos.x - this.touchStartPos.x > slideThreshold) {
        this.menuState = 5;
      }
      if (this.dragging) break;
      if (this.buttonPos.x > slideLimit) {
        this.buttonPos.x -= slideStep;
      }
      else {
        this.buttonPos.x = slideLimit;
        this.menuState = 3;
      }

      break;
    // Slides right one step per frame until the row reaches the chat button's x, then the menu
    // reports idle again.
    case 5:
      this.dragging = false;
      if (this.buttonPos.x < this.chatButton.getX()) {
        this.buttonPos.x += slideStep;
      }
      else {
        this.buttonPos.x = this.chatButton.getX();
        this.menuState = 0;
      }
    }if (this.buttonPos.x < slideLimit) {
      // Keeps the row from being dragged past its open position at any state.
      this.buttonPos.x = slideLimit;
    }
    // While an input session is pending, the channel is rechecked every frame so a filter switched
    // on mid-input cancels it; state 5 on ChatLogView is requested only for channels that pass.
    if (chatType != 0) {
      int filter = FilterMenu.readFilterSetting();

      // Frame 13 of the chat log view and a disabled chat input both skip the recheck, but a
      // finished input is still collected below.
      if ((ChatLogView.getInstance().getFrame() != 13) && (GameConfig.chatInputEnabled == 1)) {
        switch (chatType) {
        case 1:
          if (FilterMenu.isFilterOn(filter, 0)) {
            chatType = 0;
          } else {
            ChatLogView.getInstance().setState(5);
          }
          break;
        // SHOUT and TRADE are only reopened for players for whom GameSettings.canAccess is true;
        // otherwise the session stays pending without the view state change.
        case 2:
          if (GameSettings.getInstance().canAccess()) {
            if (FilterMenu.isFilterOn(filter, 1))
              chatType = 0;
            else {
              ChatLogView.getInstance().setState(5);
            }

          }

          break;
        case 3:
          if (FilterMenu.isFilterOn(filter, 2)) {
            chatType = 0;
          }
          break;
        // PARTY needs at least two members and GUILD at least one; short of that the session
        // simply waits without changing the view.
        case 4:
          if (FilterMenu.isFilterOn(filter, 3)) {
            chatType = 0;
          } else if (PlayerData.getInstance().getParty().getMembers().size() <  2) {
            break;
          }
          else
          {
            ChatLogView.getInstance().setState(5);
          }break;
        case 5:
          if (FilterMenu.isFilterOn(filter, 4)) {
            chatType = 0;
          } else if (PlayerData.getInstance().getGuild().getMembers().size() == 0) {
            break;
          }
          else
          {
            ChatLogView.getInstance().setState(5);
          }break;
        case 12:
          if (GameSettings.getInstance().canAccess()) {
            if (FilterMenu.isFilterOn(filter, 5))
              chatType = 0;
            else
              ChatLogView.getInstance().setState(5);
          }
          break;
        default:
          ChatLogView.getInstance().setState(5);
        }

      }

      // Runs once when StringUtil's input closes; an empty message still resets the menu and
      // records the channel but sends nothing.
      if (StringUtil.isInputFinished()) {
        String message = StringUtil.getInputText();

        ChatLogView.getInstance().setChatType(chatType);
        this.menuState = 0;
        this.buttonPos.x = this.chatButton.getX();

        if ((message != null) && (message.length() > 0)) {
          message = prepareOutgoing(message);
          switch (chatType) {
          // SAY is the only channel checked for chat-buff keywords, and for a status-flagged
          // avatar the text is also tried as a debug command, with any slash-prefixed text kept
          // off the channel.
          case 1:
            checkKeywordTrigger(chatType,  message);
            if (PlayerAvatar.getInstance().hasStatusFlag())
            {
              handleDebugCommand(message);

              if (!(message.startsWith("/")))
                NativeConnection.sayChat(chatType, message);
            }
            else {
              NativeConnection.sayChat(chatType, message);
            }
            break;
          // A tell without a target prints a localized notice and switches to SAY, so
          // selectedChatType becomes SAY as well.
          case 3:
            if (tellTargetId != -1) {
              NativeConnection.sendChat(chatType, message, tellTargetId);
            }
            else {
              ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("tell_target_lost"));
              chatType = 1;
              ChatLogView.getInstance().setChatType(chatType);
            }
            break;
          // Group text is dropped silently if the player has no group by the time input finishes.
          case 18:
            if (PlayerData.getInstance().getGroupId() > 0) {
              NativeConnection.sayChat(chatType, message);
            }
            break;
          default:
            NativeConnection.sayChat(chatType, message);
          }

        }

        // Remembers the channel actually used and ends the session; chatType 0 stops this block
        // from running next frame.
        selectedChatType = chatType;
        ChatLogView.getInstance().setState(0);
        chatType = 0;
      }
    }if ((GameConfig.chatLimitEnabled == 1) && (chatLimitRemaining > 0))
    {
      // Counted down by the last frame's length in milliseconds each update and written back to
      // preferences on every update while positive.
      chatLimitRemaining -= (int)FrameClock.getFrameDelta();

      // Writing every frame keeps the stored cooldown close to the in-memory one if the process is
      // killed.
      SharedPreferences.Editor editor = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0).edit();

      editor.putInt(chatLimitTimeKey, chatLimitRemaining);
      editor.commit();
    }
  }

  /**
   * Renders from the state update left: in state 1 the buttons fan out in small gap-sized steps
   * from the chat button, and in states 2 to 5 they form a row starting at buttonPos.x. The chat
   * button and its label are drawn last so they sit on top.
   */
  public final void draw()
  {
    GlGraphics.setupOrtho();
    GlGraphics.setFontSize(textOffset);

    if (this.menuState == 1) {
      for (int i = 0; i < buttonCount; i++) {
        int buttonX = this.buttonStartX + buttonGap * i;
        this.chatButtons[i].setPosition(buttonX, buttonY);
        this.chatButtons[i].draw();
      }

    }
    else if (this.menuState > 1) {
      // Buttons 1 to 4 appear only as the gap between button 0 and the chat button widens. With
      // btnWidth 106 and button 0 pinned at 160 below a chat button at 720, the gap is 560, which
      // exceeds 4 times 106, so all four appear.
      this.chatButtons[0].setPosition(this.buttonPos.x, buttonY);
      this.chatButtons[0].draw();
      int labelY = this.chatButtons[0].getY() - textOffset / 2;

      GlGraphics.setDrawColor(ChatColors.colors[1]);
      GlGraphics.drawTextCentered("SAY", this.chatButtons[0].getX(), labelY);

      // The gap between button 0 and the chat button decides how many further buttons fit.
      int remaining = this.chatButton.getX() - this.chatButtons[0].getX();
      int btnWidth = (int)(64.0F * scaleX);

      if (remaining > btnWidth * 1) {
        int btnX = this.chatButtons[0].getX() + btnWidth + buttonGap;
        this.chatButtons[1].setPosition(btnX, buttonY);
        this.chatButtons[1].draw();
        GlGraphics.setDrawColor(ChatColors.colors[2]);
        GlGraphics.drawTextCentered("SHOUT", this.chatButtons[1].getX(), labelY);
        // GROUP shares SHOUT's column on the second row and TELL shares GUILD's, so each appears
        // together with its top-row partner.
        if (GameConfig.groupChatEnabled == 1) {
          this.chatButtons[6].setPosition(btnX, groupButtonY);
          this.chatButtons[6].draw();
          GlGraphics.setDrawColor(ChatColors.colors[18]);
          GlGraphics.drawTextCentered("GROUP", this.chatButtons[6].getX() + this.chatButtons[6].getWidth() / 2, this.chatButtons[6].getY() + textOffset / 2);
        }
      }

      if (remaining > btnWidth * 2) {
        int btnX = this.chatButtons[1].getX() + btnWidth + buttonGap;
        this.chatButtons[2].setPosition(btnX, buttonY);
        this.chatButtons[2].draw();
        this.chatButtons[5].setPosition(btnX, groupButtonY);
        this.chatButtons[5].draw();
        GlGraphics.setDrawColor(ChatColors.colors[5]);
        GlGraphics.drawTextCentered("GUILD", this.chatButtons[2].getX(), labelY);
        GlGraphics.setDrawColor(ChatColors.colors[3]);
        GlGraphics.drawTextCentered("TELL", this.chatButtons[5].getX() + this.chatButtons[5].getWidth() / 2, this.chatButtons[5].getY() + textOffset / 2);
      }

      if (remaining > btnWidth * 3) {
        int btnX = this.chatButtons[2].getX() + btnWidth + buttonGap;
        this.chatButtons[3].setPosition(btnX, buttonY);
        this.chatButtons[3].draw();
        GlGraphics.setDrawColor(ChatColors.colors[4]);
        GlGraphics.drawTextCentered("PARTY", this.chatButtons[3].getX(), labelY);
      }

      if (remaining > btnWidth * 4) {
        int btnX = this.chatButtons[3].getX() + btnWidth + buttonGap;
        this.chatButtons[4].setPosition(btnX, buttonY);
        this.chatButtons[4].draw();
        GlGraphics.setDrawColor(ChatColors.colors[12]);
        GlGraphics.drawTextCentered("TRADE", this.chatButtons[4].getX(), labelY);
      }
    }

    // The label picks one of SKIP, CLOSE or CHAT; nothing is written on the button in
    // isSpecialMode areas, or when none of the CHAT conditions hold.
    this.chatButton.draw();
    GlGraphics.setDrawColor(-1);
    if (WarpController.getInstance().canMove()) {
      GlGraphics.drawTextCentered("SKIP", this.chatButton.getX() + (int)(24.0F * scaleX), (int)(16.0F * scaleY - textOffset / 2));
    }
    else if (!isSpecialMode())
    {
      // CLOSE shows only while the row is open and at rest, matching the tap that cancels the
      // selection in handleTouch.
      if (this.menuState == 3) {
        GlGraphics.drawTextCentered("CLOSE", this.chatButton.getX() + (int)(24.0F * scaleX), (int)(16.0F * scaleY - textOffset / 2));

      }
      else if (GameConfig.altChatLabelMode == 1) {
        // In this label mode CHAT also needs no NPC log window and no active warp, then a
        // mode-specific menu check depending on data version 0, the island detail mode, or
        // cultivation and pet state both being 0.
        if ((!NpcLogWindow.getInstance().isActive()) && (!WarpController.getInstance().isWarpActive()))
        {
          if (NativeConnection.getDataVersion() == 0) {
            if (MenuScene2.getCurrentState() == 1 || MenuScene2.getCurrentState() == 17
                    || MenuScene2.getCurrentState() == 35)
            {
              GlGraphics.drawTextCentered("CHAT", this.chatButton.getX() + (int)(24.0F * scaleX), (int)(16.0F * scaleY - textOffset / 2));
            }
          }
          else if (IslandDetail.getCurrentMode() != 0)
          {
            if ((IslandMainMenu.getPrevState() == 6) || (IslandMenu3.getCurrentState() == 10))
            {
              GlGraphics.drawTextCentered("CHAT", this.chatButton.getX() + (int)(24.0F * scaleX), (int)(16.0F * scaleY - textOffset / 2));
            }
          }
          else if ((CultivationManager.getInstance().getPhase() == 0) && (PetManager.getInstance().getState() == 0))
          {
            GlGraphics.drawTextCentered("CHAT", this.chatButton.getX() + (int)(24.0F * scaleX), (int)(16.0F * scaleY - textOffset / 2));
          }
        }
      }
      else if (NativeConnection.getDataVersion() == 0) {
        // Returns without a label unless the scene is 17 or 35, or unless the scene is 0 with no
        // NPC log window and no active warp; scenes 17 and 35 show CHAT even when either of those
        // is active.
        if (((NpcLogWindow.getInstance().isActive()) || (WarpController.getInstance().isWarpActive()) || (MenuScene.getCurrentScene() != 0)) &&
                        (MenuScene.getCurrentScene() != 17) && (MenuScene.getCurrentScene() != 35))
          return;
        GlGraphics.drawTextCentered("CHAT", this.chatButton.getX() + (int)(24.0F * scaleX), (int)(16.0F * scaleY - textOffset / 2));

      }
      else if (IslandDetail.getCurrentMode() != 0) {
        // In island mode CHAT only shows when the island menu is in state 6.
        if (IslandMenu.getState() != 6)
          return;
        GlGraphics.drawTextCentered("CHAT", this.chatButton.getX() + (int)(24.0F * scaleX), (int)(16.0F * scaleY - textOffset / 2));

      }
      else if ((CultivationManager.getInstance().getPhase() == 0) && (PetManager.getInstance().getState() == 0))
      {
        GlGraphics.drawTextCentered("CHAT", this.chatButton.getX() + (int)(24.0F * scaleX), (int)(16.0F * scaleY - textOffset / 2));
      }
    }
  }

  // Draws the "To:" name plate for tell and group chat targets.
  public static void drawTellTarget()
  {
    // The plate is drawn in black 2 pixels down and right first, then in the channel colour on
    // top, to give the name a shadow.
    if (drawSuppressed == 0) {
      GlGraphics.setupOrtho();
      GlGraphics.setFontSize(textOffset);
      if ((ChatLogView.getInstance().getChatType() == 3) && (tellTargetId != -1)) {
        NativeUImanager.drawSsaOne("/ui/chat_tell.dat");
        ChatTarget target = PlayerData.getInstance().getTellTargets().findById(tellTargetId);
        if (target != null) {
          int[] partsPosition = NativeUImanager.getPartsPosition("/ui/chat_tell.dat", "name_str");
          GlGraphics.setDrawColor(-16777216);
          GlGraphics.drawText("To:" + target.getName(), partsPosition[0] + 2, partsPosition[1] + 2);
          GlGraphics.setDrawColor(-1);
          GlGraphics.drawText("To:" + target.getName(), partsPosition[0], partsPosition[1]);
        }
        else {
          // A target no longer in the tell list is forgotten, so later frames and update treat the
          // tell as having no target.
          tellTargetId = -1;
        }
      }
      // Uses the same plate as the tell target, but labelled with the group name, and only while
      // the player is in a group.
      if (ChatLogView.getInstance().getChatType() == 18) {
        GroupChat group = PlayerData.getInstance().getGroupInfo();
        if (group.groupId > 0) {
          NativeUImanager.drawSsaOne("/ui/chat_tell.dat");
          int[] partsPosition = NativeUImanager.getPartsPosition("/ui/chat_tell.dat", "name_str");
          GlGraphics.setDrawColor(-16777216);
          GlGraphics.drawText("To:" + group.groupName, partsPosition[0] + 2, partsPosition[1] + 2);
          GlGraphics.setDrawColor(ChatColors.colors[18]);
          GlGraphics.drawText("To:" + group.groupName, partsPosition[0], partsPosition[1]);
        }
      }
    }
  }

  /**
   * Frees the chat button and every channel button; the instance must not be drawn afterwards.
   */
  public final void release() {
    this.chatButton.release();
    for (int i = 0; i < buttonCount; i++)
      this.chatButtons[i].release();
  }

  /**
   * Starts the closing slide when the row is in any open or moving state and drops the drag
   * timeout; it leaves the dragging flag itself for update to clear.
   */
  public final void cancelSelection()
  {
    if (this.menuState != 0) {
      this.menuState = 5;
    }
    this.dragTimer = 0;
    ChatLogView.getInstance().setInputMode(2);
  }

  /**
   * Scans up to 15 pointers and handles the first one that opens input, selects a channel, moves a
   * drag or starts one, returning false at once for any of these. It returns true only when no
   * pointer was handled and the menu is closed.
   */
  public final boolean handleTouch()
  {
    int pointerIndex = 0;
    int filter;

    int previousType = 0;

    for (pointerIndex = 0; pointerIndex < 15; pointerIndex++) {
      // A release counts as a tap on the chat button only if both the release point and the stored
      // start point lie on it, so a drag that merely ends over the button is not a tap.
      if (TouchState.getState(pointerIndex) == TouchAction.UP) {
        Vector2 touchpos = TouchState.getPointer(pointerIndex);
        Vector2 startPos = new Vector2();
        startPos.x = this.touchStartPos.x;
        startPos.y = this.touchStartPos.y;
        if ((this.chatButton.hitTestPoint(touchpos)) && (this.chatButton.hitTestPoint(startPos)))
        {
          ISFramework.showTouchEffect((int)touchpos.x, (int)touchpos.y);

          // Tapping while the row is open closes it; tapping while closed opens input for the
          // remembered channel.
          if ((this.menuState == 3) || (this.menuState == 4)) {
            cancelSelection();
          } else {
            ISFramework.showTouchEffect((int)touchpos.x, (int)touchpos.y);

            chatType = selectedChatType;
            // A refused channel (canSendChannel has already printed why) opens the row instead so
            // another channel can be picked.
            if (!(canSendChannel(chatType))) {
              chatType = 0;
              this.menuState = 3;
            }
          }
          return false;
        }

        // Releases over the row are honoured only while a drag started on one of its buttons is
        // live and the row is open or being dragged.
        if ((!this.dragging) || ((this.menuState != 3) && (this.menuState != 4))) continue;
        for (int i = 0; i < buttonCount; i++) {
          if (!(this.chatButtons[i].hitTestPoint(touchpos))) continue;

          ISFramework.showTouchEffect((int)touchpos.x, (int)touchpos.y);

          // Buttons 0 to 4 only record the channel; TELL and GROUP first open a menu scene (43 for
          // tell, 44 when there is no group), by MenuScene on data version 0 and by the island
          // menus otherwise.
          switch (i) {
          case 0:
            selectedChatType = 1;
            break;
          case 1:
            selectedChatType = 2;
            break;
          case 2:
            selectedChatType = 5;
            break;
          case 3:
            selectedChatType = 4;
            break;
          case 4:
            selectedChatType = 12;
            break;
          // Choosing TELL never opens input here; the tell menu is expected to pick a target, so
          // the row closes and false is returned.
          case 5:
            filter = FilterMenu.readFilterSetting();

            if (FilterMenu.isFilterOn(filter, 2)) {
              ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("tell_chat_error"));

              return false;
            }
            if (NativeConnection.getDataVersion() == 0) {
              MenuScene.setNextScene(43);
            }
            else {
              IslandMenu.openMenu(43);
              IslandMenu2.requestTransition(3);
            }

            cancelSelection();
            return false;
          // With a group, GROUP selects channel 18 and falls through to open input like the other
          // channels.
          case 6:
            if (PlayerData.getInstance().getGroupId() == 0)
            {
              if (NativeConnection.getDataVersion() == 0) {
                MenuScene.setNextScene(44);
              }
              else {
                IslandMenu.openMenu(44);
                IslandMenu2.requestTransition(3);
              }
              cancelSelection();
              return false;
            }
            selectedChatType = 18;
          }

          // Captured before canSendChannel, which sets the chat log's type to the new channel when
          // it succeeds.
          previousType = ChatLogView.getInstance().getChatType();
          chatType = selectedChatType;
          if (!(canSendChannel(chatType))) {
            // On refusal the remembered channel reverts to what the log showed before, or to SAY
            // if that was 0.
            selectedChatType = (previousType == 0 ? 1 : previousType);
            chatType = 0;
          }

          return false;
        }
      } else if (TouchState.getState(pointerIndex) == TouchAction.MOVE) {
        if ((this.dragging) && (this.dragPointerId == pointerIndex)) {
          Vector2 touchpos = TouchState.getPointer(pointerIndex);
          // Button 0 follows the finger, shifted left by the pressed button's column. For
          // pressedIndex 3 with btnWidth 106 and gap 13 the shift is 3*106 + 3*13 = 357.
          this.buttonPos.x = (int)touchpos.x;
          this.buttonPos.y = (int)touchpos.y;
          // Index 5 uses 3 and index 6 uses 2 as their column counts, in both this offset and the
          // matching one on DOWN.
          if (this.pressedIndex > 0) {
            int colw = this.pressedIndex;
            if (colw == 5)
              colw = 3;
            if (colw == 6)
              colw = 2;
            int btnw = (int)(64.0F * scaleX) * colw + buttonGap * colw;
            this.buttonPos.x -= btnw;
          }
          this.dragTimer = 0;
          return false;
        }
      } else if ((TouchState.getState(pointerIndex) == TouchAction.DOWN) && (!WarpController.getInstance().isRunning())) {
        // A second finger cannot start another drag while one is live; nothing at all is touched
        // while the warp controller is running.
        if (this.dragging) continue;
        Vector2 touchpos = TouchState.getPointer(pointerIndex);
        // Every new DOWN records its start point, including one that misses the buttons, so later
        // UP tap tests use the latest press.
        this.touchStartPos.x = (int)touchpos.x;
        this.touchStartPos.y = (int)touchpos.y;

        // With the row open, pressing any channel button grabs the whole row, moving it to state 4
        // and shifting the start point by the same column offset that MOVE applies.
        if (this.menuState != 0) {
          for (int i = 0; i < buttonCount; i++) {
            if (this.chatButtons[i].hitTestPoint(touchpos)) {
              ISFramework.showTouchEffect(this.touchStartPos.x, this.touchStartPos.y);
              this.dragging = true;
              this.dragPointerId = pointerIndex;
              if (i > 0) {
                int colw = i;
                if (colw == 5)
                  colw = 3;
                if (colw == 6)
                  colw = 2;
                int btnw = (int)(64.0F * scaleX) * colw + buttonGap * colw;
                this.touchStartPos.x -= btnw;
              }
              this.pressedIndex = i;
              this.menuState = 4;
              ChatLogView.getInstance().setInputMode(2);
              return false;
            }
          }

        }
        else if (this.chatButton.hitTestPoint(touchpos)) {
          // With the row closed only the chat button can start a drag; update turns that into
          // state 1 on the next frame.
          ISFramework.showTouchEffect(this.touchStartPos.x, this.touchStartPos.y);
          this.dragging = true;
          this.dragPointerId = pointerIndex;
          this.pressedIndex = 0;
          ChatLogView.getInstance().setInputMode(2);
          return false;
        }

      }

    }

    // Reached when no pointer was handled: a closed menu lets the touch through, an open one still
    // swallows it.
    if (this.menuState <= 0) {
      return true;
    }
    return false;
  }

  public final boolean isIdle() {
    return this.menuState <= 0;
  }

  public final boolean isActive() {
    return this.menuState > 0;
  }

  /**
   * The id is not checked against the tell list here; drawTellTarget clears it once lookup fails.
   */
  public static void setTellTarget(int target) {
    tellTargetId = target;
  }

  public static void clearTellTarget() {
    tellTargetId = -1;
  }

  public static void setDrawSuppressed(int suppress) {
    drawSuppressed = suppress;
  }

  /**
   * Also abandons any pending input session, so update stops checking and sending.
   */
  public static void setSelectedChatType(int type) {
    selectedChatType = type;
    chatType = 0;
  }

  /**
   * Interprets slash and # commands typed by an avatar with the status flag; update and sendChat
   * call it before deciding whether to say the text. Most commands split on single spaces and need
   * an exact argument count, and branches without a try block let a non-numeric argument throw
   * NumberFormatException to the caller.
   */
  private static void handleDebugCommand(String message)
  {
    int i;
    // Sets the seal flag from a 0 or non-0 argument, then reloads items, equipment, skills, buffs
    // and inventory from the native side so the change shows at once.
    if (message.startsWith("#sealcheck"))
    {
      String[] details = message.split(" ");

      // Any other argument count, such as "#sealcheck" alone, is ignored.
      if (details.length == 2) {
        if (Integer.valueOf(details[1]).intValue() == 0)
          NativeConnection.setSealFlag(false);
        else {
          NativeConnection.setSealFlag(true);
        }
        NativeConnection.ItemSetInOrder();
        NativeConnection.updateItemList();
        NativeConnection.loadEquipList();
        NativeConnection.refreshSkillList();
        NativeConnection.loadBuffList();
        NativeConnection.refreshInventory();
        NativeConnection.loadPlayerFigures();
        NativeConnection.refreshInventory();
        NativeConnection.StatusReset();
        WarpController.getInstance().clearGameFlag();
        NativeConnection.skillList();
      }

    }
    else if (message.startsWith("/islobj"))
    {
      String[] details = message.split(" ");

      if (details.length == 2) {
        IslandManager2.getInstance().setGroupId(Integer.valueOf(details[1]).intValue());

        return ;
      }

    }
    else if (message.startsWith("/startsc"))
    {
      String[] details = message.split(" ");

      if (details.length == 2) {
        WarpController.getInstance().requestScene(Integer.valueOf(details[1]).intValue());

        return ;
      }

    }
    else if (message.startsWith("/sall"))
    {
      // "/sall N" sends six stat commands on SAY, each carrying the same value N.
      String[] details = message.split(" ");
      if (details.length == 2) {
        NativeConnection.sayChat(1, "#str " + details[1]);

        NativeConnection.sayChat(1, "#vit " + details[1]);

        NativeConnection.sayChat(1, "#int " + details[1]);

        NativeConnection.sayChat(1, "#agi " + details[1]);

        NativeConnection.sayChat(1, "#dex " + details[1]);

        NativeConnection.sayChat(1, "#luk " + details[1]);

        return ;
      }

    }
    else if (message.startsWith("/getsupp")) {
      // Sends a fixed list of item grant commands on SAY, each requesting 30 of one item id.
      NativeConnection.sayChat(1, "#getitem 19900 30");

      NativeConnection.sayChat(1, "#getitem 19901 30");

      NativeConnection.sayChat(1, "#getitem 19902 30");

      NativeConnection.sayChat(1, "#getitem 19903 30");

      NativeConnection.sayChat(1, "#getitem 19904 30");

      NativeConnection.sayChat(1, "#getitem 19905 30");

      NativeConnection.sayChat(1, "#getitem 19950 30");

      NativeConnection.sayChat(1, "#getitem 19951 30");

      NativeConnection.sayChat(1, "#getitem 19952 30");

      NativeConnection.sayChat(1, "#getitem 19953 30");

      NativeConnection.sayChat(1, "#getitem 19954 30");

      NativeConnection.sayChat(1, "#getitem 19955 30");

      return ;
    }

    // A second if-chain: commands in the first chain that do not return also reach the "/dlog"
    // check and this chain, though none of their prefixes matches here.
    if (message.startsWith("/getmaterial"))
    {
      String[] details = message.split(" ");

      if (details.length == 2) {
        try {
          // Parses the argument into GameSettings.loginMode and echoes the value; a non-numeric
          // argument prints an error instead of throwing.
          i = GameSettings.loginMode = Integer.valueOf(details[1]).intValue();
          ChatLogView.getInstance().addMessage(8, 0, "getmaterial = " + i);

          return ;
        } catch (Exception e) {
          ChatLogView.getInstance().addMessage(8, 0, "不正な値です");

          return ;
        }
      }

    }
    else if (message.startsWith("/petst"))
    {
      String[] details = message.split(" ");

      if (details.length == 3) {
        int petId = Integer.valueOf(details[1]).intValue();
        int evo = Integer.valueOf(details[2]).intValue();

        PetManager.getInstance().setTrainingResult(petId, evo);
      }
    }
    else if (message.startsWith("/name")) {
      // Flips GameConfig.showNames between 0 and 1 on each use.
      GameConfig.showNames = (GameConfig.showNames == 1 ? 0 : 1);
    }
    else if (message.startsWith("/magical"))
    {
      String[] details = message.split(" ");

      if (details.length == 2) {
        i = Integer.valueOf(details[1]).intValue();
        PlayerAvatar.getInstance().setPetTransform(i);

        return ;
      }
    }
    else if (message.startsWith("/scval"))
    {
      BalanceDebugMenu.getInstance().toggle();

      return ;
    }
    if (message.equals("/dlog")) {
      ChatLogView.getInstance().release();
    }

    if (message.startsWith("/savelog"))
    {
      String[] details = message.split(" ");

      if (details.length == 2) {
        try {
          Integer.valueOf(details[1]).intValue();
        } catch (Exception e) {
          ChatLogView.getInstance().addMessage(8, 0, "不正な値です ログを全部書き出します");
        }

      }

    }
    else if (message.startsWith("/sealfood"))
    {
      String[] details = message.split(" ");

      if (details.length == 2) {
        // Only the exact argument "1" seals; any other argument unseals, and the resulting state
        // is printed even with no argument.
        if (details[1].matches("1"))
          GameConfig.sealNewFood = 1;
        else
          GameConfig.sealNewFood = 0;
      }

      if (GameConfig.sealNewFood == 1)
        ChatLogView.getInstance().addMessage(5, 0, "新規エサ・肥料\u3000封印");
      else
        ChatLogView.getInstance().addMessage(5, 0, "新規エサ・肥料\u3000開放");
    }
    else if (message.startsWith("/showsealfood"))
    {
      GameSettings.logSealFoodList();
    }
    else if (message.startsWith("/getmitem"))
    {
      String[] details = message.split(" ");

      if (details.length == 2) {
        try {
          int itemId = Integer.valueOf(details[1]).intValue();
          // Ids below 80001 and ids with no item data are ignored silently; the item is added only
          // to the local inventory's added list, with a suffix on its name.
          if (itemId < 80001) {
            return ;
          }
          ItemData data = NativeConnection.getItem(itemId);
          if (data == null) {
            return ;
          }
          Item item = new Item(data);
          item.setName(item.getNameWithRefine() + "もどき");

          ItemInventory.getInstance().addToAddedList(item);

          return ;
        } catch (Exception e) {
          ChatLogView.getInstance().addMessage(8, 0, "/getmitem:不正な値です。");

          return ;
        }
      }

    }
    else if (message.startsWith("/chatbuff")) {
      // Lists each configured keyword set on its own line, quoting each keyword, so the sets
      // checkKeywordTrigger matches can be inspected.
      if (GameConfig.chatBuffKeywords.size() > 0) {
        ChatLogView.getInstance().addMessage(8, 0, "チャットバフイベントキーワード:");

        String keywordLine = "";

        for (i = 0; i < GameConfig.chatBuffKeywords.size(); i++) {
          keywordLine = "";
          for (int j = 0; j < GameConfig.chatBuffKeywords.get(i).length; j++)
            keywordLine = keywordLine + "「" + GameConfig.chatBuffKeywords.get(i)[j] + "」";
          ChatLogView.getInstance().addMessage(8, 0, keywordLine + ",");
        }
      }
      else {
        ChatLogView.getInstance().addMessage(8, 0, "キーワードが１つも設定されていません");
      }

    }
    else if (message.startsWith("/debugemotion"))
    {
      MotionManager.getInstance().enableAllShortcuts();
    }
    else if (message.startsWith("/ce")) {
      // Argument "2" clears environment effects and adds the default fog, "3" adds the default
      // effect; both are prefix tests, so "25" counts as "2".
      String[] details = message.split(" ");
      if (details.length == 2)
        if (details[1].startsWith("2"))
        {
          EnvEffectManager.getInstance().clearEffects();
          EnvEffectManager.getInstance().addDefaultFog();
        }
        else if (details[1].startsWith("3"))
        {
          EnvEffectManager.getInstance().addDefaultEffect();
        }
    }
    else if (message.startsWith("/water")) {
      if (!(CultivationManager.getInstance().quickMode)) {
        CultivationManager.getInstance().quickMode = true;
        ChatLogView.getInstance().addMessage(7, 0, "プランターの水やりを無制限状態にしました");
      }
      else {
        CultivationManager.getInstance().quickMode = false;
        ChatLogView.getInstance().addMessage(7, 0, "プランターの水やりを通常状態にしました");
      }
    }
    else if (message.startsWith("/food")) {
      if (!(PetFoodScreen.feedAllowed)) {
        PetFoodScreen.feedAllowed = true;
        ChatLogView.getInstance().addMessage(7, 0, "ペットの餌やりを無制限状態にしました");
      }
      else {
        PetFoodScreen.feedAllowed = false;
        ChatLogView.getInstance().addMessage(7, 0, "ペットの餌やりを通常状態にしました");
      }

    }
    else if (message.startsWith("/testfriend")) {
      if (InviteHandler.friendListLocked == 1) {
        InviteHandler.friendListLocked = 0;
        ChatLogView.getInstance().addMessage(7, 0, "迷惑行為対策UIのフレンド上限判定を元に戻しました");
      }
      else {
        InviteHandler.friendListLocked = 1;
        ChatLogView.getInstance().addMessage(7, 0, "迷惑行為対策UIのフレンド上限判定をテスト用にしました");
      }

    }
    else if (message.startsWith("/testblacklist")) {
      if (InviteHandler.blacklistLocked == 1) {
        InviteHandler.blacklistLocked = 0;
        ChatLogView.getInstance().addMessage(7, 0, "迷惑行為対策UIのブラックリスト上限判定を元に戻しました");
      }
      else {
        InviteHandler.blacklistLocked = 1;
        ChatLogView.getInstance().addMessage(7, 0, "迷惑行為対策UIのブラックリスト上限判定をテスト用にしました");
      }

    }
    else if (message.startsWith("/shortcut ")) {
      // Accepts only 0 or 1; the switch is refused while any monster is attacking, and an existing
      // group is left first when group chat is enabled.
      String[] param = message.split(" ");

      if (param.length == 2) {
        try {
          if ((Integer.parseInt(param[1]) != 0) && (Integer.parseInt(param[1]) != 1)) {
            ChatLogView.getInstance().addMessage(8, 0, "不正数値入力" + message);

          }
          else if (MonsterManager.getInstance().hasAttacking()) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("cant_logout_when_fight"));

          }
          else {
            if ((GameConfig.groupChatEnabled == 1) && (PlayerData.getInstance().getGroupId() > 0)) {
              NativeConnection.requestGroupRemove();
            }
            // The mode is stored before switching, so the new default scene can read it during
            // creation.
            SceneChangeEvent.sceneMode = Integer.parseInt(param[1]);
            SceneManager.getInstance().switchScene(SceneManager.getInstance().createDefaultScene());
          }
        }
        catch (Exception e) {
          ChatLogView.getInstance().addMessage(8, 0, "不正文字入力" + message);
        }
      }
    }
    else if (message.startsWith("/camera")) {
      GlGraphics.drawColorTest();
    }
    else if (message.startsWith("/setsize ")) {
      String[] param = message.split(" ");

      if (param.length == 4) {
        try {
          int itemId = Integer.parseInt(param[1]);
          int sizeX = Integer.parseInt(param[2]);
          int sizeZ = Integer.parseInt(param[3]);

          // Resizes every placed island object of the given item id and reports how many were
          // changed.
          int itemNum = IslandManager2.getInstance().placeObjectsOfType(itemId, sizeX, sizeZ);
          ChatLogView.getInstance().addMessage(7, 0, "itemID=" + itemId + " " + itemNum + "件書き換えました。");
          ChatLogView.getInstance().addMessage(7, 0, "size_x=" + sizeX + " size_z=" + sizeZ);
        }
        catch (Exception e) {
          ChatLogView.getInstance().addMessage(8, 0, "不正文字入力" + message);
        }
      }
    }
    else if (message.startsWith("/randobj ")) {
      String[] param = message.split(" ");

      if (param.length == 3) {
        try {
          int itemId = Integer.parseInt(param[1]);
          int num = Integer.parseInt(param[2]);
          // Places up to num copies at random from the island items; num is capped at the list
          // size, so asking for 50 with 12 items places 12.
          Vector<ItemInfo> items = com.galnenia.iruna_alpha.island.ItemInventory.getInstance().getIslandItems();
          num = Math.min(num, items.size());
          com.galnenia.iruna_alpha.island.ItemInventory.getInstance().placeRandomly(items, itemId, num);
        }
        catch (Exception e) {
          ChatLogView.getInstance().addMessage(8, 0, "不正文字入力" + message);
        }
      }
    }
    else if (message.startsWith("/randobjn ")) {
      String[] param = message.split(" ");

      if (param.length == 3) {
        try {
          int itemId = Integer.parseInt(param[1]);
          int num = Integer.parseInt(param[2]);
          // Same as "/randobj " but draws from the bag items.
          Vector<ItemInfo> items = com.galnenia.iruna_alpha.island.ItemInventory.getInstance().getBagItems();
          num = Math.min(num, items.size());
          com.galnenia.iruna_alpha.island.ItemInventory.getInstance().placeRandomly(items, itemId, num);
        }
        catch (Exception e) {
          ChatLogView.getInstance().addMessage(8, 0, "不正文字入力" + message);
        }
      }
    }
  }

  /**
   * Checks whether the static chatType may open input and, if so, opens a text field in that
   * channel's colour and switches the chat log to it. Callers must set chatType to the same
   * channel first, because the input colour and log type come from chatType rather than the
   * parameter.
   */
  private static boolean canSendChannel(int channel)
  {
    // SHOUT and TRADE are refused outright for players for whom canAccess is false, before any
    // filter is read.
    if ((!GameSettings.getInstance().canAccess()) && ((channel == 12) || (channel == 2)))
    {
      ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("charged_unavailable_for_free_course"));

      return false;
    }

    // Each channel has its own filter bit (0 SAY, 1 SHOUT, 2 TELL, 3 PARTY, 4 GUILD, 5 TRADE); a
    // set bit refuses the channel with a channel-specific localized message. Channel 18 has no
    // check here.
    int filter = FilterMenu.readFilterSetting();
    switch (channel) {
    case 2:
      if (FilterMenu.isFilterOn(filter, 1)) {
        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("shout_chat_error"));

        return false;
      }
      break;
    case 3:
      if (FilterMenu.isFilterOn(filter, 2)) {
        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("tell_chat_error"));

        return false;
      }
      break;
    case 1:
      if (FilterMenu.isFilterOn(filter, 0)) {
        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("say_chat_error"));

        return false;
      }
      break;
    case 4:
      if (FilterMenu.isFilterOn(filter, 3)) {
        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("party_chat_error"));

        return false;
      }if (PlayerData.getInstance().getParty().getMembers().size() >=  2) break;
      // Party chat needs at least two members, guild chat at least one, each reported with its own
      // message when missing.
      ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("party_chat_error2"));

      return false;
    case 5:
      if (FilterMenu.isFilterOn(filter, 4)) {
        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("guild_chat_error"));

        return false;
      }if (PlayerData.getInstance().getGuild().getMembers().size() != 0) break;
      ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("guild_chat_error2"));

      return false;
    case 12:
      if (FilterMenu.isFilterOn(filter, 5)) {
        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("trade_chat_error"));

        return false;
      }
      break;
    }

    // The 26 here is the same length sendChat cuts outgoing text at.
    StringUtil.openInput("", 1, 26, ChatColors.colors[chatType]);
    ChatLogView.getInstance().setChatType(chatType);
    return true;
  }

  /**
   * True only when restricted areas are enabled and the current field area is 160 or 261; draw
   * then leaves the chat button without a label.
   */
  public static boolean isSpecialMode()
  {
    if ((GameConfig.restrictedAreaEnabled == 1) && 
      ((FieldMapManager.getInstance().getAreaId() == 160) || (FieldMapManager.getInstance().getAreaId() == 261)))
    {
      return true;
    }

    return false;
  }

  /**
   * Lets other screens choose a channel with the same rules as tapping a row button: 0 is ignored,
   * TELL opens the tell menu (43), and GROUP without a group opens menu 44 instead of selecting.
   */
  public final void selectChatType(int type)
  {
    if (type == 0) {
      return;
    }
    switch (type) {
    case 1:
      selectedChatType = 1;
      break;
    case 2:
      selectedChatType = 2;
      break;
    case 12:
      selectedChatType = 12;
      break;
    case 4:
      selectedChatType = 4;
      break;
    case 5:
      selectedChatType = 5;
      break;
    case 3:
      // A filtered TELL is refused here before any menu opens, matching the check on the TELL row
      // button.
      int filter = FilterMenu.readFilterSetting();

      if (FilterMenu.isFilterOn(filter, 2)) {
        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("tell_chat_error"));

        return;
      }

      if (NativeConnection.getDataVersion() == 0) {
        MenuScene.setNextScene(43);
      }
      else {
        IslandMenu.openMenu(43);
        IslandMenu2.requestTransition(3);
      }

      cancelSelection();
      return;
    case 18:
      if (PlayerData.getInstance().getGroupId() == 0) {
        if (NativeConnection.getDataVersion() == 0) {
          MenuScene.setNextScene(44);
        }
        else {
          IslandMenu.openMenu(44);
          IslandMenu2.requestTransition(3);
        }
        cancelSelection();
        return;
      }
      selectedChatType = 18;
    }

    // Any type not in the switch keeps the previous selectedChatType and retries it as the
    // channel.
    int previousType = ChatLogView.getInstance().getChatType();

    chatType = selectedChatType;
    if (!(canSendChannel(chatType))) {
      // On refusal, the remembered channel falls back to the one the log was showing, or SAY if
      // none.
      selectedChatType = (previousType == 0 ? 1 : previousType);
      chatType = 0;
    }
  }

  /**
   * Sends one piece of text on the given channel and returns whatever lies beyond the first 26
   * characters, so the caller can send long text in 26-character pieces. An empty return means
   * everything was sent, the text was a consumed debug command, or the cooldown blocked it.
   */
  public static String sendChat(int chattype, String message)
  {
    // Only SAY, SHOUT and TRADE are rate-limited, and never for an avatar with the status flag.
    if ((GameConfig.chatLimitEnabled == 1) && (((chattype == 1) || (chattype == 2) || (chattype == 12)))
        && (!PlayerAvatar.getInstance().hasStatusFlag()))
    {
      // Blocked text is not counted toward the spam window; the notice shows whole seconds left,
      // e.g. 125400 ms as 125.
      if (chatLimitRemaining > 0)
      {
        ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getLocalizedString("chat_limit_message"), chatLimitRemaining / 1000 + ISFramework.getLocalizedString("sec")));

        return "";
      }

      // Too many messages within the spam window start a chat cooldown.
      long now = SystemClock.uptimeMillis();
      // Messages at uptime 1000, 4000 and 8000 all fall within 10000 ms of the first, so the third
      // reaches chatLimitCount and starts the 600000 ms cooldown. A message at 12000 instead would
      // find the window 11000 old, reset the count and start a new window.
      if ((spamWindowStart >= 0L) && (now - spamWindowStart > chatSpamWindow))
      {
        spamCount = 0;
      }
      // The first message after a reset opens the window at its own uptime.
      if (spamCount++ == 0)
        spamWindowStart = now;
      // The message that triggers the cooldown is still sent below; only later ones are blocked.
      if (spamCount == chatLimitCount)
      {
        SharedPreferences.Editor editor = ISFramework.getContext().getSharedPreferences("IRUNA_ALPHA", 0).edit();

        chatLimitRemaining = chatLimitMillis;
        editor.putInt(chatLimitTimeKey, chatLimitRemaining);
        editor.commit();
        spamCount = 0;
        // Starting the next window at 0 means the next message normally finds it expired and
        // begins counting afresh.
        spamWindowStart = 0L;
      }
    }
    String rest = "";
    // For a 30-character message, the first 26 are sent now and the last 4 are returned.
    if (message.length() > 26) {
      rest = message.substring(26, message.length());
      message = message.substring(0, 26);
    }
    checkKeywordTrigger(chattype, message);
    // A slash-prefixed debug command is not said and its remainder is dropped; other text from the
    // flagged avatar is still sent after the command check.
    if (PlayerAvatar.getInstance().hasStatusFlag()) {
      handleDebugCommand(message);
      if (message.startsWith("/"))
        return "";
    }
    NativeConnection.sayChat(chattype, message);

    return rest;
  }

  /**
   * Runs on every finished input before it is sent: text from avatars without the status flag is
   * filtered and reformatted through StringUtil.
   */
  public static String prepareOutgoing(String message)
  {
    if (!(PlayerAvatar.getInstance().hasStatusFlag())) {
      message = StringUtil.filterText(message, 1);
      message = StringUtil.formatText(message, 0);
    }
    // Any non-empty outgoing text resets the bot detector's score.
    if (message.length() > 0) {
      BotDetector.getInstance().clearScore();
    }
    // Pets react only to SAY and SHOUT on data versions 1 and 3, and the channel is read from the
    // static chatType, so update must still hold the session's channel when this runs.
    if ((GameConfig.petChatEnabled == 1) && (((NativeConnection.getDataVersion() == 1) || (NativeConnection.getDataVersion() == 3))))
    {
      switch (chatType) {
      case 1:
      case 2:
        PetManager.getInstance().onChatMessage(message);
        break;
      }
    }
    return message;
  }

  // Replaces full-width katakana and punctuation with their half-width forms.
  public static String convertHalfWidthKana(String base)
  {
    // The contains check skips the replace for pairs absent from the text; every pair is still
    // scanned once per call.
    for (int i = 0; i < halfToFullKana.length; i++) {
      if (!(base.contains(halfToFullKana[i][1]))) {
        continue;
      }

      base = base.replace(halfToFullKana[i][1], halfToFullKana[i][0]);
    }

    return base;
  }

  // Uses the chat buff skill when a say message contains every keyword of a set in order.
  private static void checkKeywordTrigger(int chattype, String message)
  {
    // Only SAY messages can trigger the buff.
    if (chattype != 1) {
      return ;
    }

    boolean valid = false;
    if ((GameConfig.chatBuffKeywords != null) && (GameConfig.chatBuffKeywords.size() != 0)) {
      // Lowercasing and width conversion apply to the message only, so the keywords are compared
      // as stored in GameConfig.
      String base = message.toLowerCase(Locale.ENGLISH);

      base = convertHalfWidthKana(base);

      for (int i = 0; i < GameConfig.chatBuffKeywords.size(); i++) {
        int matchCount = 0;
        String remaining = base;

        for (int j = 0; j < GameConfig.chatBuffKeywords.get(i).length; j++) {
          int pos = remaining.indexOf(GameConfig.chatBuffKeywords.get(i)[j]);
          if (pos < 0) {
            break;
          }
          matchCount++;
          // The remaining text starts at the match itself rather than after it, so keywords must
          // appear in order but may overlap. With keywords "hello" and "world", "hello world"
          // matches while "world hello" does not; a set with no keywords never matches.
          remaining = remaining.substring(pos, remaining.length());

          if (matchCount == GameConfig.chatBuffKeywords.get(i).length)
          {
            AppConstants.getZeroValue();
            valid = true;
            break;
          }
        }
        if (valid) {
          break;
        }
      }
    }
    if (valid) {
      // If several buffs of type 74 exist, the last one in the list sets the remaining time.
      List buffList = BattleEventHandler.getInstance().getBuffs();
      int battime = 0;
      for (int i = 0; i < buffList.size(); i++) {
        Buff buff = (Buff)buffList.get(i);
        if (buff.getType() != 74) continue;
        // Whole minutes left, rounded down: 899 seconds gives 14, 900 gives 15.
        battime = buff.getRemainingSeconds() / 60;
      }

      // The skill is used only when no such buff exists or fewer than 15 whole minutes remain, so
      // repeating the keywords does not re-cast a fresh buff.
      if (battime < 15)
        NativeConnection.skillUse(PlayerAvatar.getInstance().getAvatarUuid(), 0, 8500, 1);
    }
  }

}
