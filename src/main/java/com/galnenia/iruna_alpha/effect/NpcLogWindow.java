/*
 * A singleton NPC dialogue log panel drawn from a native SSA UI file. load opens the file, reads
 * text anchors for five log lines and a next label, and sets the font size from the view width.
 * When the window is idle, addLogLine starts a session and feeds both the visible logLines and the
 * deduplicated messages history. draw prints the newest lines. checkHits turns touches into a
 * pending hit that consumeHit reads once. hideLog, showLog, suspend and scrollToBottom switch the
 * state and the UI frame, and release deletes the UI file.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Scene.GameScene;

import java.util.ArrayList;
import java.util.List;

public final class NpcLogWindow {
    /**
     * These are frame indexes into the UI file. load reassigns frameLog to 2 and frameNextButton
     * to 3, and changeFrame refuses any frame at or above frameHidden.
     */
    public static int frameLog = 0;
    public static int frameNextButton = 1;
    public static int frameEnd = 2;
    public static int frameFinal = 3;
    public static int frameSkip = 4;
    public static int frameHidden = 5;
    static NpcLogWindow instance = new NpcLogWindow();
    /**
     * The number of log lines drawn at once, taken from the end of logLines.
     */
    private static int columnCount = 3;
    /**
     * The first file is the base bitmap passed to loadSsaFileB; the rest are added with
     * AddBmpFile.
     */
    private static final String[] PART_FILES = {"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    /**
     * The font size, set in load to a fortieth of the view width.
     */
    private static int lineHeight = 0;
    String partFile = null;
    private int frame;
    private int savedFrame;
    /**
     * A state of 0 means idle, so isActive is false and checkHits does nothing. addLogLine sets 1,
     * hideLog and showLog set 2 or 4, suspend sets 3 and scrollToBottom sets 5, and draw skips log
     * text in state 4.
     */
    private int state;
    private int savedState;
    /**
     * A value of 1 blocks log_area_hit touches; hideLog and scrollToBottom set it, while showLog
     * and suspend clear it.
     */
    private int inputLocked;
    private int pendingHit;
    /**
     * A cooldown of 300 after a hit, decremented by the frame delta in draw.
     */
    private int hitTimer;
    /**
     * The wrap width used by getMessages.
     */
    private int textWidth;
    private final int logLimit = 300;
    /**
     * Screen x and y for each anchor: entries 0-4 are the log lines and entry 5 is the next label.
     */
    private int[][] positions = new int[6][2];
    /**
     * The message history, capped at 100 entries by dropping the oldest.
     */
    private List<ChatColors> messages = new ArrayList<>();
    /**
     * Lines of the current session; they are cleared when addLogLine starts a new one.
     */
    private List<ChatColors> logLines = new ArrayList<>();

    private NpcLogWindow() {
    }

    public static NpcLogWindow getInstance() {
        return instance;
    }

    private void changeFrame(int newFrame) {
        // The native call is skipped when the window is already on that frame.
        if (this.frame != newFrame && newFrame < frameHidden) {
            this.frame = newFrame;
            NativeUImanager.gotoFrame(this.partFile, this.frame);
        }
    }

    public final void addLogLine(int msgId, String text) {
        // The first line after idle begins a session: old lines are cleared, any pending hit is
        // dropped, and the window switches to the log frame.
        if (this.state == 0) {
            this.logLines.clear();
            this.pendingHit = 0;
            this.state = 1;
            changeFrame(frameLog);
        }
        this.logLines.add(new ChatColors(msgId, 0, text, null));
        addMessage(text);
    }

    public final void addMessage(String msg) {
        boolean addNew;
        ChatColors entry;
        // An empty string, a single ideographic space or a single space is ignored.
        if (msg.length() == 0 || msg.equals("\u3000") || msg.equals(" ")) {
            return;
        }
        // Duplicates are checked only against the last three entries, so a repeat of an older
        // message is stored again.
        int i = 0;
        while (i < 3 && this.messages.size() > i) {
            if (this.messages.get((this.messages.size() - 1) - i).getText().equals(msg)) {
                return;
            }
            i++;
        }
        addNew = true;
        if (this.messages.size() > 0) {
            int last = this.messages.size() - 1;
            // a message that extends the last line replaces it
            if (this.messages.get(last).getText().length() != 0 && msg.startsWith(this.messages.get(last).getText())) {
                // For example, a last entry "Hello" followed by "Hello there" leaves a single
                // entry "Hello there".
                entry = new ChatColors(10000, 0, msg, null);
                this.messages.remove(last);
                this.messages.add(last, entry);
                addNew = false;
            }
        }
        if (addNew) {
            // At 100 entries the oldest is dropped before the new one is appended.
            if (this.messages.size() >= 100) {
                this.messages.remove(0);
            }
            entry = new ChatColors(10000, 0, msg, null);
            this.messages.add(entry);
        }
    }

    public final void draw(boolean force) {
        // hitTimer only counts down here, so the checkHits cooldown elapses only while draw is
        // being called.
        if (this.hitTimer > 0) {
            this.hitTimer -= (int) FrameClock.getFrameDelta();
        }
        // The panel is drawn while active, or always when force is true.
        if (force || this.state != 0) {
            NativeUImanager.drawSsaOne(this.partFile);
            GlGraphics.setFontSize(lineHeight);
            GlGraphics.setDrawColor(-1);
            if (this.frame == frameNextButton || this.frame == frameFinal) {
                GlGraphics.drawText(ISFramework.getString("next"), this.positions[5][0], this.positions[5][1]);
            } else if (this.frame == frameSkip) {
                // On the skip frame only the next label is drawn, with no log text.
                GlGraphics.drawText(ISFramework.getString("next"), this.positions[5][0], this.positions[5][1]);
                return;
            }
            if (this.state != 4) {
                if (GameConfig.logPageMode == 1) {
                    int diff = this.logLines.size() % columnCount;
                    if (diff != 0) {
                        int column = 0;
                        int j = Math.max(0, (this.logLines.size() - columnCount) + (columnCount - diff));
                        while (true) {
                            int j2 = j;
                            if (j2 < this.logLines.size()) {
                                GlGraphics.drawText(this.logLines.get(j2).getText(), this.positions[column][0], this.positions[column][1]);
                                column++;
                                j = j2 + 1;
                            } else {
                                return;
                            }
                        }
                    } else {
                        int column2 = 0;
                        // A full page shows the last columnCount lines; for example, 6 lines start
                        // at 3 and draw 3, 4 and 5.
                        int j3 = Math.max(0, this.logLines.size() - columnCount);
                        while (true) {
                            int j4 = j3;
                            if (j4 < this.logLines.size()) {
                                GlGraphics.drawText(this.logLines.get(j4).getText(), this.positions[column2][0], this.positions[column2][1]);
                                column2++;
                                j3 = j4 + 1;
                            } else {
                                return;
                            }
                        }
                    }
                } else {
                    int column3 = 0;
                    // When the mode is not 1, the last three lines are always drawn; for example,
                    // 7 lines start at 4.
                    int j5 = Math.max(0, this.logLines.size() - columnCount);
                    while (true) {
                        int j6 = j5;
                        if (j6 < this.logLines.size()) {
                            GlGraphics.drawText(this.logLines.get(j6).getText(), this.positions[column3][0], this.positions[column3][1]);
                            column3++;
                            j5 = j6 + 1;
                        } else {
                            return;
                        }
                    }
                }
            }
        }
    }

    public final void load() {
        // The frame numbers are remapped before the gotoFrame calls below use them.
        frameLog = 2;
        frameNextButton = 3;
        this.partFile = "/ui/npc_log_en.dat";
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, this.partFile, PART_FILES[0], 0.0f);
        for (int i = 1; i < PART_FILES.length; i++) {
            NativeUImanager.AddBmpFile(AppConstants.externalDataDir, this.partFile, PART_FILES[i]);
        }
        NativeUImanager.gotoFrame(this.partFile, frameLog);
        // The log anchors are read while frameLog is current, and next_str is read after switching
        // to frameNextButton.
        int[][] pos = new int[8][4];
        pos[0] = NativeUImanager.getPartsPosition(this.partFile, "log1_str");
        pos[1] = NativeUImanager.getPartsPosition(this.partFile, "log2_str");
        pos[2] = NativeUImanager.getPartsPosition(this.partFile, "log3_str");
        pos[3] = NativeUImanager.getPartsPosition(this.partFile, "log4_str");
        pos[4] = NativeUImanager.getPartsPosition(this.partFile, "log5_str");
        NativeUImanager.gotoFrame(this.partFile, frameNextButton);
        pos[5] = NativeUImanager.getPartsPosition(this.partFile, "next_str");
        // Only elements 0 and 1 of the first six anchors are kept.
        for (int i2 = 0; i2 < this.positions.length; i2++) {
            this.positions[i2][0] = pos[i2][0];
            this.positions[i2][1] = pos[i2][1];
        }
        // The wrap width is element 2 minus element 0 of the first anchor, less an eighth of the
        // view width; for example, 700 - 100 - 800/8 = 500.
        this.textWidth = pos[0][2] - pos[0][0] - (GlGraphics.getViewWidth() / 8);
        this.frame = frameLog;
        NativeUImanager.gotoFrame(this.partFile, this.frame);
        // For example, an 800-wide view gives 20.
        lineHeight = GlGraphics.getViewWidth() / 40;
        this.state = 0;
        this.pendingHit = 0;
        this.inputLocked = 0;
        this.hitTimer = 0;
    }

    public final void hideLog() {
        // From idle the state goes to 4 with the skip frame; from any state other than 2 or 4 it
        // goes to 2 with the next button. savedState and savedFrame are recorded only on those
        // changes, and input is locked in every case.
        if (this.state == 0) {
            this.savedState = this.state;
            this.savedFrame = this.frame;
            this.state = 4;
            changeFrame(frameSkip);
        } else if (this.state != 2 && this.state != 4) {
            this.savedState = this.state;
            this.savedFrame = this.frame;
            this.state = 2;
            changeFrame(frameNextButton);
        }
        this.inputLocked = 1;
    }

    public final void showLog() {
        // Unlike hideLog, state 4 also moves to 2 here, nothing is saved, and input is unlocked.
        if (this.state == 0) {
            this.state = 4;
            changeFrame(frameSkip);
        } else if (this.state != 2) {
            this.state = 2;
            changeFrame(frameNextButton);
        }
        this.inputLocked = 0;
    }

    public final void suspend() {
        if (this.state != 3) {
            this.state = 3;
            changeFrame(frameNextButton);
            this.inputLocked = 0;
        }
    }

    public final void scrollToBottom() {
        if (this.state != 5) {
            this.state = 5;
            changeFrame(frameLog);
            this.inputLocked = 1;
        }
    }

    public final int consumeHit() {
        // This reads and clears the flag, so each hit is reported once.
        int hit = this.pendingHit;
        this.pendingHit = 0;
        return hit;
    }

    public final void reset() {
        // The window returns to idle; changeFrame skips the native call if it is already on
        // frameLog.
        this.state = 0;
        changeFrame(frameLog);
    }

    public final ArrayList<ChatColors> getMessages() {
        // When fontWidthScale is nonzero, an over-long entry is split at its last space within
        // maxChars, or hard at maxChars if that portion has no space. The tail is inserted right
        // after and revisited by the loop, so long text is split repeatedly. For example,
        // textWidth 500, lineHeight 20 and scale 1.0 give 25 characters. The returned list is the
        // internal one.
        if (GameConfig.fontWidthScale != 0.0f) {
            for (int i = 0; i < this.messages.size(); i++) {
                String msg = this.messages.get(i).getText();
                int maxChars = (int) (((float) this.textWidth) / (((float) lineHeight) * GameConfig.fontWidthScale));
                if (msg.length() > maxChars) {
                    // The last piece is dropped because it may be a word cut at the limit; the
                    // kept words are rejoined, each followed by a space.
                    String[] parts = msg.substring(0, maxChars).split(" ");
                    String truncated = "";
                    for (int j = 0; j < parts.length - 1; j++) {
                        truncated = truncated + parts[j] + " ";
                    }
                    if (truncated.length() == 0) {
                        truncated = msg.substring(0, maxChars);
                    }
                    String remainder = msg.substring(truncated.length());
                    ChatColors head = new ChatColors(10000, 0, truncated, null);
                    ChatColors tail = new ChatColors(10000, 0, remainder, null);
                    this.messages.set(i, head);
                    this.messages.add(i + 1, tail);
                    if (this.messages.size() >= 100) {
                        this.messages.remove(0);
                    }
                }
            }
        }
        return (ArrayList<ChatColors>) this.messages;
    }

    public final void checkHits() {
        // Touches are ignored while idle, and during the hit cooldown when the scene is visible.
        if ((this.hitTimer > 0 && GameScene.sceneVisible) || this.state == 0) {
            return;
        }
        int total = NativeUImanager.updateTouchParts(this.partFile);
        // partNames is read as pairs of part name and event, stepping by two.
        for (int i = 0; i < total; i += 2) {
            String name = NativeUImanager.partNames[i];
            if (NativeUImanager.partNames[i + 1].equals("DOWN")) {
                // && binds tighter than ||, so a DOWN on hittest 1 always registers, while
                // log_area_hit needs input unlocked and a state other than 1.
                if (this.inputLocked == 0 && this.state != 1 && name.equals("log_area_hit") || name.equals("hittest 1")) {
                    ISFramework.consumeTouch(i);
                    this.pendingHit = 1;
                    this.hitTimer = 300;
                    // A hit in state 4 returns the window to idle.
                    if (this.state == 4) {
                        this.state = 0;
                    }
                } else {
                    name.equals("skip_hit");
                }
            }
        }
    }

    public final boolean isActive() {
        return this.state != 0;
    }

    public final void release() {
        // Deletes the UI file if load has set partFile, then returns to idle.
        if (this.partFile != null) {
            NativeUImanager.deleteSsaFile(this.partFile);
        }
        reset();
    }
}
