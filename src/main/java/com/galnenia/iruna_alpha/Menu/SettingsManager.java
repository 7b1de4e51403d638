/*
 * Stores the game's user settings as one int per key in the private SharedPreferences file
 * "IRUNA_ALPHA", where a setting's numeric id is its index into settingKeys. applySavedSettings
 * reads the stored values with per-setting defaults, pushes them into the audio, drawing,
 * shortcut, chat-log and input subsystems, and writes them back. resetToDefaults does the same
 * with fixed defaults. At runtime a change takes two separate calls: updateSetting persists the
 * value and applySetting pushes it into its subsystem, so a caller needs both for the change to
 * take effect now and to survive a restart. Every preference read or write goes through
 * ISFramework.getActivity(), so that activity must be available.
 */
package com.galnenia.iruna_alpha.Menu;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.effect.ButtonEffect;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.effect.SpriteSequence;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.sound.BgmPlayer;
import com.galnenia.iruna_alpha.sound.SePlayer;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.settings.GameSettings;

/** Manages application-wide user settings. Handles persistent
 *  storage of preferences using SharedPreferences and applies
 *  setting changes to the appropriate game subsystems (audio,
 *  display, input, etc.). */
public final class SettingsManager {

    /**
     * Maps a setting id to its preference key by array index. updateSetting's upper bound of 26
     * and each numeric case in applySetting depend on this order, so inserting or reordering an
     * entry changes which stored key every later id reads and writes.
     */
    public static final String[] settingKeys = {
            "V_FLAG",
            "BGM_VOLUME",
            "SE_VOLUME",
            "BUTTON_EFFECT_FLAG",
            "DAMAGE_DRAW_FLAG",
            "MAP_DRAW_FLAG",
            "DRAW_PARTY_ONLY",
            "PLAYER_DRAW_FLAG",
            "PLAYER_DRAW_TYPE",
            "PLAYER_DRAW_COUNT",
            "PLAYER_ISL_AVATER",
            "SHORTCUT",
            "SHORTCUT_EXTEND",
            "BUFF_DRAW_FLAG",
            "LOG_MOVE_FLAG",
            "LOG_LENGTH_GAUGE",
            "MAP_MISSION_ASSIST",
            "ABNORMAL",
            "DRAWTELL",
            "SPBUFF_DRAW",
            "RESOLUTION",
            "BACK_KEY",
            "BACK_DOWNLOAD",
            "BONE_EFFECT",
            "UV_ANIMATION",
            "REVERSE_WINDOW"};

    /**
     * The instance is created eagerly when the class loads, so the null check in getInstance
     * matters only if this field is cleared.
     */
    private static SettingsManager instance = new SettingsManager();

    public static SettingsManager getInstance() {
        if (instance == null)
            instance = new SettingsManager();
        return instance;
    }

    /**
     * Reads the stored value for an id without applying it. The first read defaults to 0. Ids 6
     * (DRAW_PARTY_ONLY) and 22 (BACK_DOWNLOAD) are read again with default 1, so a missing key
     * reports 1 for them. A negative result becomes 0; for example, a stored -3 returns 0. An id
     * outside 0..25 throws ArrayIndexOutOfBoundsException from settingKeys.
     */
    public static int getSettingValue(int _setting_id) {
        int _def_val = 0;
        SharedPreferences _prefs = ISFramework
                .getActivity().getSharedPreferences("IRUNA_ALPHA", Activity.MODE_PRIVATE);
        int _val = _prefs.getInt(settingKeys[_setting_id], 0);
        if (_setting_id == 6 || _setting_id == 22)
            _val = _prefs.getInt(settingKeys[_setting_id], 1);
        if (0 > _val)
            _val = _def_val;
        return _val;
    }

    /**
     * Pushes a value into the subsystem that owns the setting but never writes preferences. Ids
     * 20, 22, 23 and 24, like any unknown id, reach default and change nothing.
     */
    public static void applySetting(int _setting_id, int _setting_value) {
        switch (_setting_id) {
            case 0:
                // A stored 0 turns the V flag off and any other value turns it on, matching
                // resetToDefaults, which stores 1 alongside setVFlagOff(false).
                if (_setting_value == 0) {
                    ISFramework.setVFlagOff(true);
                } else {
                    ISFramework.setVFlagOff(false);
                }
                break;

            case 1:  // BGM volume
                // Volumes are stored as percentages and scaled to a float, so 50 becomes 0.5F. No
                // range check is made here, unlike in applySavedSettings.
                BgmPlayer.getInstance().setVolume(0.01F * _setting_value);
                break;

            case 2:  // SE volume
            {
                float _level = 0.01F * _setting_value;
                SePlayer.getInstance().setVolumes(_level, _level);
            }
                break;

            case 3:
                if (_setting_value == 1) {
                    ButtonEffect.setEnabled(true);
                } else {
                    ButtonEffect.setEnabled(false);
                }
                break;

            case 4: // DAMAGE_DRAW_FLAG
                // Only 0, 1 and 2 are mapped, to flags 15, 2 and 1. Any other value leaves the
                // current flag unchanged, whereas applySavedSettings falls back to 15.
                if (_setting_value == 0) {
                    DamageTextManager.setDrawFlag((byte) 15);
                } else if (_setting_value == 1) {
                    DamageTextManager.setDrawFlag((byte) 2);
                } else if (_setting_value == 2) {
                    DamageTextManager.setDrawFlag((byte) 1);
                }
                break;

            case 5: // MAP_DRAW_FLAG
                if (_setting_value == 1) {
                    FieldMapManager.setMapDrawEnabled(true);
                } else {
                    FieldMapManager.setMapDrawEnabled(false);
                }
                break;

            case 6: // DRAW_PARTY_ONLY
                GameSettings.getInstance();
                GameSettings.isAlwaysEnabled();
                // The native side receives the inverse of the stored value: 1 sends n(0), and
                // anything else sends n(1).
                if (_setting_value == 1) {
                    NativeConnection.n(0);
                    FigureManager.getInstance().setPartyOnly(true);
                } else {
                    NativeConnection.n(1);
                    FigureManager.getInstance().setPartyOnly(false);
                }
                break;

            case 7: // PLAYER_DRAW_FLAG
                if (_setting_value == 1) {
                    FigureManager.getInstance().setPlayerDrawFlag(true);
                } else {
                    FigureManager.getInstance().setPlayerDrawFlag(false);
                }
                break;

            case 8: // PLAYER_DRAW_TYPE
                // The int is narrowed to a byte without the 0..2 clamp that applySavedSettings
                // applies.
                FigureManager.getInstance().setMode((byte)_setting_value);
                break;

            case 9: // PLAYER_DRAW_COUNT
                FigureManager.getInstance().setDrawLevel(_setting_value);
                break;

            case 10: // PLAYER_ISL_AVATER
                FigureManager.getInstance().setSlot(_setting_value);
                break;

            case 11: // SHORTCUT
            {
                // The layout change is followed by markDirty(1) and save(), the same pair used for
                // SHORTCUT_EXTEND and in resetToDefaults.
                ShortcutManager _m = ShortcutManager.getInstance();
                _m.setLayoutType(_setting_value);
                ShortcutManager.getInstance().markDirty(1);
                ShortcutManager.getInstance().save();
            }
                break;

            case 12: // SHORTCUT_EXTEND
                // When shortcutExtendFlag is not 1, the value is swapped before it reaches
                // ShortcutManager: 0 becomes 1, 1 becomes 0, and other values pass through. For
                // example, a stored 0 gives setExMode(1). applySavedSettings applies the same swap
                // when copying the mode back to preferences, so the two directions agree.
                if (GameConfig.shortcutExtendFlag != 1) {
                    if (_setting_value == 0) {
                        _setting_value = 1;
                    } else if (_setting_value == 1) {
                        _setting_value = 0;
                    }
                }
                ShortcutManager.getInstance().setExMode(_setting_value);
                ShortcutManager.getInstance().markDirty(1);
                ShortcutManager.getInstance().save();
                break;

            case 13: // BUFF_DRAW_FLAG
                SubMenuPanel.setLevelLimit(_setting_value);
                break;

            case 14: // LOG_MOVE_FLAG
                // The flag is inverted: a stored 1 disables touch on the chat log, and any other
                // value enables it.
                if (_setting_value == 1) {
                    ChatLogView.getInstance().setTouchEnabled(false);
                } else {
                    ChatLogView.getInstance().setTouchEnabled(true);
                }
                break;

            case 15: // LOG_LENGTH_GAUGE
                // One value drives both the visible row count and the line count.
                ChatLogView.getInstance().setVisibleRows(_setting_value);
                ChatLogView.getInstance().setLineCount(_setting_value);
                break;

            case 16: // MAP_MISSION_ASSIST
                // Ignored unless missionAssistFlag is 1, the same gate used when loading and
                // resetting.
                if (GameConfig.missionAssistFlag == 1) {
                    FieldMapManager.getInstance().setDrawMode(_setting_value);
                }
                break;

            case 17: // ABNORMAL
                SpriteSequence.setLockState(_setting_value);
                break;

            case 18: // DRAWTELL
                HudMenu.setDrawSuppressed(_setting_value);
                break;

            case 19: // SPBUFF_DRAW
                SubMenuPanel.setFilterMode(_setting_value);
                break;

            case 21: // BACK_KEY
                KeyState.setLock(_setting_value);
                break;

            case 25: // REVERSE_WINDOW (orientation)
                // These are Android's ActivityInfo orientation constants: 0 requests reverse
                // landscape (8) and 1 requests landscape (0). Other values leave the orientation
                // as it is. applySavedSettings only writes this key back and makes no orientation
                // request.
                if (_setting_value == 0) {
                    ISFramework.getActivity().setRequestedOrientation(8);
                } else if (_setting_value == 1) {
                    ISFramework.getActivity().setRequestedOrientation(0);
                }
                break;

            default:
                break;
        }
    }

    /**
     * commit() writes synchronously on the calling thread, so the value is stored before this
     * method returns.
     */
    private static void saveSetting(String _key, int _value) {
        SharedPreferences _prefs = ISFramework
                .getActivity()
                .getSharedPreferences("IRUNA_ALPHA", Activity.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.putInt(_key, _value);
        _editor.commit();
    }

    /**
     * For each setting it reads the stored int with that setting's own default, applies it, and
     * writes it back, so after the first run those keys exist explicitly. These defaults differ
     * from getSettingValue's; for example, a fresh install gets volume 100 and map drawing on. A
     * setting gated by a GameConfig flag is neither read nor written while that flag is off.
     */
    public final void applySavedSettings() {
        SharedPreferences _prefs = ISFramework
                .getActivity().getSharedPreferences("IRUNA_ALPHA", Activity.MODE_PRIVATE);

        // 0: V flag
        {
            // Default 1 leaves the V flag on for a fresh install.
            int _val = _prefs.getInt(settingKeys[0], 1);
            if (_val == 0) {
                ISFramework.setVFlagOff(true);
            } else {
                ISFramework.setVFlagOff(false);
            }
            saveSetting(settingKeys[0], _val);
        }

        // 1: BGM volume
        {
            int _val = _prefs.getInt(settingKeys[1], 100);
            // An out-of-range stored volume such as 150 or -5 becomes 0, which mutes the channel,
            // rather than the default 100.
            if (_val < 0 || _val > 100)
                _val = 0;
            BgmPlayer.getInstance().setVolume(0.01F * _val);
            saveSetting(settingKeys[1], _val);
        }

        // 2: SE volume
        {
            int _val = _prefs.getInt(settingKeys[2], 100);
            if (_val < 0 || _val > 100)
                _val = 0;
            float _level = 0.01F * _val;
            SePlayer.getInstance().setVolumes(_level, _level);
            saveSetting(settingKeys[2], _val);
        }

        // 3: BUTTON_EFFECT_FLAG
        {
            int _val = _prefs.getInt(settingKeys[3], 0);
            if (_val == 1) {
                ButtonEffect.setEnabled(true);
            } else {
                ButtonEffect.setEnabled(false);
            }
            saveSetting(settingKeys[3], _val);
        }

        // 5: MAP_DRAW_FLAG
        {
            int _val = _prefs.getInt(settingKeys[5], 1);
            if (_val == 1) {
                FieldMapManager.setMapDrawEnabled(true);
            } else {
                FieldMapManager.setMapDrawEnabled(false);
            }
            saveSetting(settingKeys[5], _val);
        }

        // 16: MAP_MISSION_ASSIST (only if feature enabled)
        if (GameConfig.missionAssistFlag == 1) {
            // Default 2 matches applyMissionAssistDefault and resetToDefaults.
            int _val = _prefs.getInt(settingKeys[16], 2);
            FieldMapManager.getInstance().setDrawMode(_val);
            saveSetting(settingKeys[16], _val);
        }

        // 4: DAMAGE_DRAW_FLAG
        {
            // Default 2 maps to flag 1. An unknown value falls back to flag 15, the same flag as
            // 0, and the value itself is written back unchanged.
            int _val = _prefs.getInt(settingKeys[4], 2);
            if (_val == 0) {
                DamageTextManager.setDrawFlag((byte) 15);
            } else if (_val == 1) {
                DamageTextManager.setDrawFlag((byte) 2);
            } else if (_val == 2) {
                DamageTextManager.setDrawFlag((byte) 1);
            } else {
                DamageTextManager.setDrawFlag((byte) 15);
            }
            saveSetting(settingKeys[4], _val);
        }

        // 6: DRAW_PARTY_ONLY
        GameSettings.getInstance();
        GameSettings.isAlwaysEnabled();
        {
            int _val = _prefs.getInt(settingKeys[6], 1);
            if (_val == 1) {
                FigureManager.getInstance().setPartyOnly(true);
            } else {
                FigureManager.getInstance().setPartyOnly(false);
            }
            saveSetting(settingKeys[6], _val);
        }

        // 7: PLAYER_DRAW_FLAG
        {
            int _val = _prefs.getInt(settingKeys[7], 0);
            if (_val == 1) {
                FigureManager.getInstance().setPlayerDrawFlag(true);
            } else {
                FigureManager.getInstance().setPlayerDrawFlag(false);
            }
            saveSetting(settingKeys[7], _val);
        }

        // 8: PLAYER_DRAW_TYPE
        {
            int _val = _prefs.getInt(settingKeys[8], 0);
            // The value is narrowed to a byte before the 0..2 check, so 258 becomes 2 and passes.
            // Anything still outside 0..2 after narrowing becomes mode 0.
            byte _b = (byte) _val;
            if ((0 > _b) || (2 < _b))
                _b = 0;
            FigureManager.getInstance().setMode(_b);
            saveSetting(settingKeys[8], _val);
        }

        // 9: PLAYER_DRAW_COUNT
        {
            int _val = _prefs.getInt(settingKeys[9], 5);
            // The draw count must be 0..5. A stored 7 or -1 becomes 0, not the default 5, and the
            // clamped value is the one saved.
            if ((0 > _val) || (5 < _val))
                _val = 0;
            FigureManager.getInstance().setDrawLevel(_val);
            saveSetting(settingKeys[9], _val);
        }

        // 10: PLAYER_ISL_AVATER
        {
            int _val = _prefs.getInt(settingKeys[10], 0);
            FigureManager.getInstance().setSlot(_val);
            saveSetting(settingKeys[10], _val);
        }

        // 11: SHORTCUT
        {
            // Shortcut layout and extended mode come from ShortcutManager's current state, not
            // from preferences, so this pass only mirrors them into their keys and applies
            // nothing.
            ShortcutManager _m = ShortcutManager.getInstance();
            int _val = _m.getLayoutType();
            saveSetting(settingKeys[11], _val);
        }

        // 12: SHORTCUT_EXTEND
        {
            ShortcutManager _m = ShortcutManager.getInstance();
            int _val = _m.getExMode();
            // This is the same 0/1 swap as applySetting case 12, turning the live mode back into
            // its stored form.
            if (GameConfig.shortcutExtendFlag != 1) {
                if (_val == 0) {
                    _val = 1;
                } else if (_val == 1) {
                    _val = 0;
                }
            }
            saveSetting(settingKeys[12], _val);
        }

        // 13: BUFF_DRAW_FLAG
        {
            int _val = _prefs.getInt(settingKeys[13], 0);
            SubMenuPanel.setLevelLimit(_val);
            saveSetting(settingKeys[13], _val);
        }

        // 19: SPBUFF_DRAW
        {
            int _val = _prefs.getInt(settingKeys[19], 0);
            SubMenuPanel.setFilterMode(_val);
            saveSetting(settingKeys[19], _val);
        }

        // 14: LOG_MOVE_FLAG
        {
            int _val = _prefs.getInt(settingKeys[14], 0);
            if (_val == 1) {
                ChatLogView.getInstance().setTouchEnabled(false);
            } else {
                ChatLogView.getInstance().setTouchEnabled(true);
            }
            saveSetting(settingKeys[14], _val);
        }

        // 15: LOG_LENGTH_GAUGE
        {
            int _val = _prefs.getInt(settingKeys[15], 4);
            ChatLogView.getInstance().setVisibleRows(_val);
            ChatLogView.getInstance().setLineCount(_val);
            saveSetting(settingKeys[15], _val);
        }

        // 17: ABNORMAL
        {
            int _val = _prefs.getInt(settingKeys[17], 0);
            saveSetting(settingKeys[17], _val);
            SpriteSequence.setLockState(_val);
        }

        // 18: DRAWTELL
        {
            int _val = _prefs.getInt(settingKeys[18], 0);
            saveSetting(settingKeys[18], _val);
            HudMenu.setDrawSuppressed(_val);
        }

        // 20: RESOLUTION (only for compact layout)
        if (GlGraphics.isCompactLayout()) {
            // RESOLUTION, BACK_DOWNLOAD, BONE_EFFECT, UV_ANIMATION and REVERSE_WINDOW are only
            // copied back by this method; no subsystem call is made for them.
            int _val = _prefs.getInt(settingKeys[20], 0);
            saveSetting(settingKeys[20], _val);
        }

        // 21: BACK_KEY (only if feature enabled)
        if (GameConfig.backKeyFlag == 1) {
            int _val = _prefs.getInt(settingKeys[21], 0);
            // KeyState is touched only while backKeyFlag is 1.
            KeyState.setLock(_val);
            saveSetting(settingKeys[21], _val);
        }

        // 22: BACK_DOWNLOAD (only if feature enabled)
        if (GameConfig.backDownloadFlag == 1) {
            int _val = _prefs.getInt(settingKeys[22], 1);
            saveSetting(settingKeys[22], _val);
        }

        // 23: BONE_EFFECT (only if feature enabled)
        if (GameConfig.boneEffectFlag == 1) {
            int _val = _prefs.getInt(settingKeys[23], 0);
            saveSetting(settingKeys[23], _val);
        }

        // 24: UV_ANIMATION (only if feature enabled)
        if (GameConfig.uvAnimationLevel > 0) {
            int _val = _prefs.getInt(settingKeys[24], 0);
            saveSetting(settingKeys[24], _val);
        }

        // 25: REVERSE_WINDOW (only if feature enabled and API >= 9)
        if (GameConfig.reverseWindowFlag == 1 && Build.VERSION.SDK_INT >= 9) {
            // Default 1 is the value applySetting case 25 turns into a landscape request.
            int _val = _prefs.getInt(settingKeys[25], 1);
            saveSetting(settingKeys[25], _val);
        }
    }

    /**
     * Persists a value only if it differs from what getSettingValue reports, which treats a
     * missing key as its default and a negative value as 0. For example, with no DRAW_PARTY_ONLY
     * key, updateSetting(6, 1) writes nothing. It never calls applySetting, and an id outside
     * 0..25 returns without effect.
     */
    public final void updateSetting(int _setting_id, int _setting_value) {
        if (0 > _setting_id || _setting_id >= 26)
            return;
        if (getSettingValue(_setting_id) != _setting_value) {
            saveSetting(settingKeys[_setting_id], _setting_value);
            // A change to PLAYER_ISL_AVATER also goes to native code: 0 calls
            // DisplayIslandEquip(true), 1 calls DisplayIslandEquip(false), and other values are
            // only saved.
            if (_setting_id == 10) {
                if (_setting_value == 0) {
                    NativeConnection.DisplayIslandEquip(true);
                } else if (_setting_value == 1) {
                    NativeConnection.DisplayIslandEquip(false);
                }
            }
        }
    }

    /**
     * Sets mission assist to draw mode 2 and stores 2, but only when missionAssistFlag is 1.
     */
    public final void applyMissionAssistDefault() {
        if (GameConfig.missionAssistFlag != 1)
            return;
        FieldMapManager.getInstance().setDrawMode(2);
        saveSetting(settingKeys[16], 2);
    }

    /**
     * Each value written follows the encoding applySetting decodes: V_FLAG is stored as 1 with the
     * flag left on, and DAMAGE_DRAW is stored as 1 with draw flag 2. Feature-gated keys are reset
     * only while their GameConfig flag is on.
     */
    public final void resetToDefaults() {
        // 0: V flag -> disabled
        ISFramework.setVFlagOff(false);
        saveSetting(settingKeys[0], 1);

        // 1: BGM volume -> 100%
        BgmPlayer.getInstance().setVolume(1.0F);
        saveSetting(settingKeys[1], 100);

        // 2: SE volume -> 100%
        SePlayer.getInstance().setVolumes(1.0F, 1.0F);
        saveSetting(settingKeys[2], 100);

        // 3: BUTTON_EFFECT -> disabled
        ButtonEffect.setEnabled(false);
        saveSetting(settingKeys[3], 0);

        // 4: DAMAGE_DRAW -> normal (1)
        DamageTextManager.setDrawFlag((byte) 2);
        saveSetting(settingKeys[4], 1);

        // 5: MAP_DRAW -> enabled
        FieldMapManager.setMapDrawEnabled(true);
        saveSetting(settingKeys[5], 1);

        // 16: MAP_MISSION_ASSIST -> 2 (if feature)
        if (GameConfig.missionAssistFlag == 1) {
            FieldMapManager.getInstance().setDrawMode(2);
            saveSetting(settingKeys[16], 2);
        }

        // 6: DRAW_PARTY_ONLY -> enabled
        FigureManager.getInstance().setPartyOnly(true);
        saveSetting(settingKeys[6], 1);

        // 7: PLAYER_DRAW_FLAG -> disabled
        FigureManager.getInstance().setPlayerDrawFlag(false);
        saveSetting(settingKeys[7], 0);

        // 9: PLAYER_DRAW_COUNT -> max (5)
        FigureManager.getInstance().setDrawLevel(5);
        saveSetting(settingKeys[9], 5);

        // 8: PLAYER_DRAW_TYPE -> default (0)
        FigureManager.getInstance().setMode((byte) 0);
        saveSetting(settingKeys[8], 0);

        // 10: PLAYER_ISL_AVATER -> reset island equip if was set
        SharedPreferences _prefs = ISFramework
                .getActivity().getSharedPreferences("IRUNA_ALPHA", Activity.MODE_PRIVATE);
        // The old value is read before it is overwritten. If it was 1, DisplayIslandEquip(true) is
        // sent, the same call updateSetting makes when this setting changes to 0.
        int _islSet = _prefs.getInt(settingKeys[10], 0);
        if (_islSet == 1) {
            NativeConnection.DisplayIslandEquip(true);
        }
        FigureManager.getInstance().setSlot(0);
        saveSetting(settingKeys[10], 0);

        // 11: SHORTCUT -> layout type 0
        ShortcutManager.getInstance().setLayoutType(0);
        saveSetting(settingKeys[11], 0);

        // 12: SHORTCUT_EXTEND -> mode 0
        ShortcutManager.getInstance().setExMode(0);
        // ShortcutManager gets mode 0, but the stored form follows the swap in applySetting case
        // 12: when shortcutExtendFlag is not 1, mode 0 is stored as 1.
        if (GameConfig.shortcutExtendFlag == 1) {
            saveSetting(settingKeys[12], 0);
        } else {
            saveSetting(settingKeys[12], 1);
        }
        // markDirty and save run once, after both the layout and mode changes.
        ShortcutManager.getInstance().markDirty(1);
        ShortcutManager.getInstance().save();

        // 13: BUFF_DRAW -> 0
        SubMenuPanel.setLevelLimit(0);
        saveSetting(settingKeys[13], 0);

        // 19: SPBUFF_DRAW -> 0
        SubMenuPanel.setFilterMode(0);
        saveSetting(settingKeys[19], 0);

        // 14: LOG_MOVE_FLAG -> enabled (touch on)
        ChatLogView.getInstance().setTouchEnabled(true);
        // 0 is the touch-enabled state because applySetting disables touch only for 1.
        saveSetting(settingKeys[14], 0);

        // 15: LOG_LENGTH_GAUGE -> 4
        ChatLogView.getInstance().setVisibleRows(4);
        ChatLogView.getInstance().setLineCount(4);
        saveSetting(settingKeys[15], 4);

        // 17: ABNORMAL -> 0
        saveSetting(settingKeys[17], 0);
        SpriteSequence.setLockState(0);

        // 18: DRAWTELL -> 0
        saveSetting(settingKeys[18], 0);
        HudMenu.setDrawSuppressed(0);

        // 20: RESOLUTION (compact layout only)
        if (GlGraphics.isCompactLayout()) {
            saveSetting(settingKeys[20], 0);
        }

        // 21: BACK_KEY (if feature)
        if (GameConfig.backKeyFlag == 1) {
            KeyState.setLock(0);
            saveSetting(settingKeys[21], 0);
        }

        // 22: BACK_DOWNLOAD -> enabled
        if (GameConfig.backDownloadFlag == 1) {
            saveSetting(settingKeys[22], 1);
        }

        // 23: BONE_EFFECT -> reset if feature
        if (GameConfig.boneEffectFlag == 1) {
            saveSetting(settingKeys[23], 0);
        }

        // 24: UV_ANIMATION -> reset if feature
        if (GameConfig.uvAnimationLevel > 0) {
            saveSetting(settingKeys[24], 0);
        }

        // 25: REVERSE_WINDOW -> reset if feature
        if (GameConfig.reverseWindowFlag == 1 && Build.VERSION.SDK_INT >= 9) {
            // 1 matches the default in applySavedSettings and is the value applySetting case 25
            // maps to a landscape request.
            saveSetting(settingKeys[25], 1);
        }
    }
}
