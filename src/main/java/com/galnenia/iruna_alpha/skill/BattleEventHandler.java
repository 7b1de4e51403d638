/*
 * Turns the server's skill action packets into what the player sees and hears, and holds the
 * player's buff lists and skill formulas in one shared singleton. handlePacket is the entry point:
 * it clears the five per-packet slots, filters the packet by caster, fills the slots and sometimes
 * rewrites the id, then hands each target entry to applySkillEffect, the multi-hit helpers or a
 * SkillEffectApplier method, which post chat lines, floating numbers, effects, sounds and
 * BalanceDebugMenu records. applySkillEffect reads the slots written earlier in the same call and
 * returns a first-message flag that the caller threads through every entry, so a headline is
 * printed once per packet. addBuff, endBuff and tick keep four buff lists that the many has…
 * queries scan, and calcCastTime, computeCost and calcEffectValue derive cast time, MP cost and
 * effect values from player stats and those buffs.
 */
package com.galnenia.iruna_alpha.skill;

import android.util.SparseArray;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.avatar.RenderObject;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.DamageKind;
import com.galnenia.iruna_alpha.effect.DamageTextManager;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.BalanceDebugMenu;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.monster.MonsterManager;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.sound.SePlayer;
import java.util.Iterator;
import java.util.Vector;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.avatar.ActionType;
import com.galnenia.iruna_alpha.avatar.TargetEffect;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.settings.GameSettings;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Menu.EquipMenu;
import com.galnenia.iruna_alpha.Menu.ShortcutMenu;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.monster.BattleUnit;
import com.galnenia.iruna_alpha.ark.WarpController;
import java.util.Collections;

public final class BattleEventHandler
{
	/**
	 * Created when the class loads. The constructor is private and nothing here reassigns this
	 * field, so getInstance hands every caller the same object, and all callers share its lists,
	 * counters and slots.
	 */
	private static BattleEventHandler instance = new BattleEventHandler();

    /**
     * Five scratch slots for the packet being handled. handlePacket clears them through tickStates
     * before anything else, fills them from the packet's entries through setState or direct
     * writes, and applySkillEffect reads them later in the same call. Slot 0 can override the
     * skill id through its index and carries counters in row and column; slot 1's column holds a
     * hit count, an extra heal or a counter; slot 2's row holds a counter for 17136.
     */
    private SelectionState[] effectSlots = new SelectionState[5];
    /**
     * Set to true only by the 7133 branch of applySkillEffect, when slot 0 has column 0 and a row
     * other than 2. The constructor sets it false and clearAll does not touch it, so once set it
     * stays set until some outside code writes it.
     */
    public boolean active = false;

    /**
     * Four plain counters, each with one setter and one getter: count through setLevel and
     * getCount, baseLevel through setLevel2 and getLevel, castCount through setLimit and getLimit
     * (fed by type-20 entries of 7232 packets), hitCount through setSkillCount and getTotal (fed
     * by type-24 entries of 7362 packets). clearAll sets all four back to 0.
     */
    private int count = 0;
    private int baseLevel = 0;
    private int castCount = 0;
    private int hitCount = 0;

    /**
     * Items kept unique by item id: addItemIfAbsent refuses a second item with an id already
     * present, findItem returns copy() of the first match, removeItem drops the first match, and
     * getPrimaryTargets returns this live vector itself, so anything a caller does to it is seen
     * by the others.
     */
    private Vector<ItemData2> items = new Vector<ItemData2>();
    /**
     * A second id-keyed list with the same no-duplicate rule, filled through addPending and
     * searched through findPending; getSecondaryTargets returns the live vector.
     */
    private Vector<ItemData2> activeSkills = new Vector<ItemData2>();
    /**
     * Default buff list. addBuff and endBuff choose among the four buff vectors with the same
     * predicate chain; this one receives magic buffs and every buff for which isLowKind,
     * isPartyBuff or one of the isKind1000 to isKind2000 checks is true. Most hasKind and
     * hasEffect queries scan it, and tick counts its buffs down.
     */
    private Vector<Buff> activeEffects = new Vector<Buff>();
    /**
     * Buffs for which isRange251 is true, whatever their other flags. hasActiveSkill searches only
     * this list by type, so every hasStateN, hasPermanentStateN and hasStatusN answer comes from
     * here; tick counts these down and fires the periodic effects for types 252 and 257 to 260.
     */
    private Vector<Buff> activeTimers = new Vector<Buff>();
    /**
     * Buffs for which isSkillBuff is true and isRange251 false. hasState200 and getActiveStates
     * read it; tick never counts these down, it only clamps an entry once its seconds have gone
     * negative.
     */
    private Vector<Buff> activeStates = new Vector<Buff>();
    /**
     * Buffs that no earlier predicate in the chain claims; tick leaves them alone and only
     * addBuff, endBuff and clearAll change the list.
     */
    private Vector<Buff> otherBuffs = new Vector<Buff>();

    /**
     * Pairs of vectors stored under an int key by putSlotPair. SparseArray.get returns null for an
     * absent key, so getSkillFirst and getSkillSecond may only be called for keys that were stored
     * and not yet removed by removeSkillSlot.
     */
    private SparseArray<Vector3[]> effectsByKey;

    private BattleEventHandler()
    {
        // Each slot is built with a reference back to this handler.
        for(int i = 0; i < 5; i++)
            this.effectSlots[i] = new SelectionState(this);

        this.active = false;
        this.effectsByKey = new SparseArray<Vector3[]>();
    }

    /**
     * Called first in every handlePacket, so slot values written for one packet are never read
     * while handling the next one.
     */
    private void tickStates()
    {
        for(int i = 0; i < 5; i++)
            this.effectSlots[i].reset();
    }

	/**
	 * Adds base and skill delay, then adds parameter 38 divided by divisor; a divisor of 0 skips
	 * that bonus entirely rather than dividing by zero. The sum is raised to minDelay. Example
	 * from computeCost for 7340 with dexterity 100 and state value 4 at 20, so a skill delay of
	 * -10 + -2 = -12, and parameter 38 at 5: 30 - 12 + 5 = 23, and max(10, 23) = 23.
	 */
	public static int calcDelay(int baseDelay, int skillDelay, int minDelay, int divisor)
    {
        int totalDelay = baseDelay + skillDelay;
        int bonus = 0;
        bonus = WarpController.getInstance().getParam(38);
        if(divisor != 0)
        {
            bonus /= divisor;
            totalDelay += bonus;
        }

        return Math.max(minDelay, totalDelay);
    }

    /**
     * Gives the cast units for the skills calcCastTime routes here. Dexterity plus stat 4, divided
     * by statDivisor, is taken off baseRange (at least 1), then stat 42 percent of that is taken
     * off (again at least 1). A nonzero skillRange is cut by half that percentage with a floor of
     * 10; a zero skillRange instead raises the first part to at least 10. Example (20, 6, 20,
     * false), total 60, stat 42 at 10: 20 - 10 = 10, 10 - 1 = 9; 20 - 1 = 19, plus 10 is 29;
     * result 38.
     */
    private static int calcRange(int baseRange, int statDivisor, int skillRange, boolean hasRange2)
    {
        short dex = PlayerAvatar.getInstance().dexterity;
        int bonusDex = WarpController.getInstance().getGameState().getStatValue(4);
        int result = dex + bonusDex;
        int cdPercent = WarpController.getInstance().getGameState().getStatValue(42);
        int bonusRange = Math.max(1, baseRange - result / statDivisor);
        bonusRange = Math.max(1, bonusRange - (bonusRange * cdPercent / 100));
        int castRange = 0;
        if(skillRange != 0)
        {
            castRange = Math.max(10, skillRange - (skillRange * cdPercent / 200));
        }
        else
        {
            bonusRange = Math.max(10, bonusRange);
        }

        // calcCastTime passes whether weapon type 0x53 or 0x83 is held, so with that weapon these
        // ten units are not added.
        if(!hasRange2)
        {
            castRange += 10;
        }

        return castRange + bonusRange;
    }

    /**
     * Returns an ARGB colour for levels 1 to 6; any other level keeps the light grey default
     * 0xFFF0F0F0. With isDarker true the base colour comes back unchanged; with false it is
     * blended as below.
     */
    public static int levelColor(int level, boolean isDarker)
    {
        int color = 0xFFF0F0F0;

        switch(level)
        {
	        case 1:
	            color = 0xFFFF1000;
	            break;
	        case 2:
	            color = 0xFF1010FF;
	            break;
	        case 3:
	            color = 0xFF82FA00;
	            break;
	        case 4:
	            color = 0xFFFFA028;
	            break;
	        case 5:
	            color = 0xFF64FFFF;
	            break;
	        case 6:
	            color = 0xFFD800FF;
	            break;
            default:
            	break;
        }

        // Each channel becomes (channel + 7 * tint) / 8 with tints 132, 112 and 90 for red, green
        // and blue, since 924 = 7 * 132, 784 = 7 * 112 and 630 = 7 * 90. Level 1 (0xFFFF1000)
        // gives (255 + 924) / 8 = 147, (16 + 784) / 8 = 100 and (0 + 630) / 8 = 78, so the method
        // returns 0xFF93644E.
        int r, g, b;
        if(!isDarker)
        {
            // Mix each channel with a fixed light tint
            r = (((color >>> 16) & 0xff) * 1 + 924) / (1 + 7);
            g = (((color >>>  8) & 0xff) * 1 + 784) / (1 + 7);
            b = (((color >>>  0) & 0xff) * 1 + 630) / (1 + 7);

            // 0xff << 24 is negative as an int, but adding the three non-negative channels to it
            // still produces the intended bit pattern with alpha 0xFF.
            color = (0xff << 24) + (r << 16) + (g << 8) + (b);
        }

        return color;
    }

    public static BattleEventHandler getInstance()
    {
        return instance;
    }

    /**
     * Looks at every entry, without stopping at the first hit, and reports whether any has the
     * given type; an empty entry list gives false. handlePacket uses type 7 to detect critical
     * hits and type 6 to suppress the closing sound.
     */
    private static Boolean containsEffectType(ActionList actionList, int type)
    {
        Boolean contains = false;

        for(ActionEntry entry : actionList.entries)
        {
            if(entry.type == type)
                contains = true;
        }

        return contains;
    }

    /**
     * Fills the localized use format with the one name given; every caller passes the skill's
     * name.
     */
    private static String formatSkillUse(String skillName)
    {
        String useText = ISFramework.getString("format_skill_use_skill_exclamation");
        return String.format(useText, skillName);
    }

    /**
     * The format receives the amount first and the name second; callers here pass the name of the
     * unit that took the damage.
     */
    private static String formatSkillDamage(String skillName, int damage)
    {
        String damageText = ISFramework.getString("format_skill_give_damage");
        return String.format(damageText, damage, skillName);
    }

    /**
     * The format receives the second parameter before the first; callers here pass the skill name
     * first and the defender's name second, so the text gets the defender's name followed by the
     * skill name.
     */
    static String formatSkillUseOn(String target, String skillName)
    {
        String useOnText = ISFramework.getString("format_skill_use_on");
        return String.format(useOnText, skillName, target);
    }

    /**
     * Parameters reach the format in their own order; callers pass the attacker's name first, then
     * the defender's name, then the amount.
     */
    private static String formatSkillDamageToFrom(String target, String attacker, int damage)
    {
        String damageToFromText = ISFramework.getString("format_skill_give_damage_to_from");
        return String.format(damageToFromText, target, attacker, damage);
    }

    /**
     * Marks slot type as selected and stores value in index, extra in row and index in column.
     * Types of 5 or more are ignored; callers here pass only 0, 1 and 2. Slot 0 with an index of
     * -1 leaves the skill id alone in applySkillEffect, while 17136 makes the skill read as 17136
     * there.
     */
    private void setState(int type, boolean enabled, int value, int extra, int index)
    {
        if(type < 5)
        {
            this.effectSlots[type].selected = true;
            this.effectSlots[type].index = value;
            this.effectSlots[type].row = extra;
            this.effectSlots[type].column = index;
        }
    }

    /**
     * Handles the item-driven actions that handlePacket sends here, ids 27004 and above. It
     * resolves the caster, queues and strips sound entries, reports the player's own values to
     * ServerMessages, then draws effects and floating numbers for each target entry. A caster that
     * is neither the player nor a known figure ends the call before anything is shown or sent.
     */
    private static void applySkillResult(ItemData skillResult, ActionList action)
    {
        RenderObject object = null;
        boolean isSelfTarget = false;
        boolean isSummon = false;

        // A caster equal to the player marks a self-cast, which is the only case that sends values
        // to ServerMessages, writes chat lines and records damage.
        if(action.param == PlayerAvatar.getInstance().getAvatarUuid())
        {
            object = PlayerAvatar.getInstance();
            isSelfTarget = true;
            isSummon = false;
        }
        else
        {
            // Any other caster must be a known figure; the lookup's null result returns at once.
            object = FigureManager.getInstance().getFigure(action.param);

            if(object == null)
            {
                return;
            }

            if(action.entries.size() > 0)
            {
                if(action.entries.get(0).type == 1)
                {
                    MonsterManager.getInstance().getMonster(action.entries.get(0).arg);
                }
                else if(action.entries.get(0).type == 0)
                {
                    if(action.entries.get(0).arg == PlayerAvatar.getInstance().getAvatarUuid())
                    {
                        PlayerAvatar.getInstance();
                    }
                    else
                    {
                        FigureManager.getInstance().getFigure(action.entries.get(0).arg);
                    }
                }
            }

            // isSummon becomes true only for a caster found in the member list; it only chooses
            // floating-number style 2 instead of 15 for casters other than the player.
            if(PlayerData.getInstance().getMembers().find(action.param) != null)
            {
                isSummon = true;
            }
        }

        // Entry types 0 and 1 name a figure and a monster target, and type 9 asks for a sound with
        // arg as id and value as argument.
        final byte TYPE_FIGURE = 0;
        final byte TYPE_MONSTER = 1;
        final byte TYPE_SE = 9;
        // The list is built fresh on each call, so clear has nothing to remove.
        Vector<Integer> damageValues = new Vector<Integer>();
        damageValues.clear();
        for(Iterator<ActionEntry> iterator = action.entries.iterator(); iterator.hasNext();)
        {
            ActionEntry entry = iterator.next();
            switch(entry.type)
            {
            case TYPE_FIGURE:
            case TYPE_MONSTER:
                break;

            case TYPE_SE:
                // Each sound entry is queued and then removed through the iterator, which avoids a
                // ConcurrentModificationException; the size checks and the target loop below
                // therefore see only non-sound entries.
                int entryId = entry.arg;
                int entryValue = entry.value;
                SePlayer.getInstance().enqueue(entryId, entryValue);
                iterator.remove();
                break;

            // Any other entry type contributes its value to the list for ServerMessages, but only
            // for a self-cast; for other casters the values are dropped.
            default:
                if(isSelfTarget)
                {
                    damageValues.add(entry.value);
                }
                break;
            }
        }

        // The values go out in entry order together with the action id; nothing is sent when the
        // list is empty.
        if(damageValues.size() > 0)
        {
            int[] aiDammage = new int[damageValues.size()];
            for(int i = 0; i < damageValues.size(); i++)
                aiDammage[i] = damageValues.get(i);

            ServerMessages.triggerMessage(action.id, aiDammage);
        }

        // With no entries left after the sounds were removed, kind 1 plays emotion 50 on the
        // player's body for a self-cast and nothing for others, while every other kind draws the
        // effect at the caster's own position.
        if(action.entries.size() == 0)
        {
            if(skillResult.kind == 1)
            {
                if(isSelfTarget)
                {
                    PlayerAvatar.getInstance().body.startEmotion(50);
                }
            }
            else
            {
                EffectManager.getInstance().addEffect(skillResult.kind, 2, 2, object.getPosition(), object.getPosition(), 700f);
            }

            // 27046 additionally logs the endure-damage string, and only for a self-cast.
            switch(action.id)
            {
            case 27046:
                if(isSelfTarget)
                {
                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_gp_endure_damage"), 0);
                }
                break;
            }
        }
        else
        {
            RenderObject targetObject = null;

            // Each entry is resolved to the player, a figure or a monster; entries of other types,
            // and ids that do not resolve, are skipped without output.
            for(int i = 0; i < action.entries.size(); i++)
            {
                targetObject = null;
                if(action.entries.get(i).type == TYPE_FIGURE)
                {
                    if(action.entries.get(i).arg == PlayerAvatar.getInstance().getAvatarUuid())
                    {
                        targetObject = PlayerAvatar.getInstance();
                    }
                    else
                    {
                        targetObject = FigureManager.getInstance().getFigure(action.entries.get(i).arg);
                        if(PlayerData.getInstance().getMembers().find(action.entries.get(i).arg) != null)
                        {
                        }
                    }
                }
                else if(action.entries.get(i).type == TYPE_MONSTER)
                {
                    targetObject = MonsterManager.getInstance().getMonster(action.entries.get(i).arg);
                }

                if(targetObject == null)
                {
                    continue;
                }

                // Kind 0 shows the number after 200 and draws no projectile; other kinds wait 700
                // and draw an effect from caster to target, with direction 2 for skill 27076 and 3
                // otherwise.
                int hitDelay = 700;
                if(skillResult.kind == 0)
                {
                    hitDelay = 200;
                }
                else
                {
                    int direction = 3;
                    if(skillResult.skillId == 27076)
                        direction = 2;
                    EffectManager.getInstance().addEffect(skillResult.kind, 2, direction, object.getPosition(), targetObject.getPosition(), 700f);
                }

                if(isSelfTarget)
                {
                    String message = "";
                    // Bits 24 to 27 of flags choose the feedback. Dividing the masked value by
                    // 2^24 - 1 gives the same result as shifting for these four bits: 0x01000000 /
                    // 0x00FFFFFF is 1 and 0x0F000000 / 0x00FFFFFF is 15. Type 0 hides both chat
                    // line and number, types 1 and 4 pick a message and record the damage, type 2
                    // only picks a message, and other types keep the defaults: a number, no
                    // message, no record.
                    int effectType = (skillResult.flags & (0xF << 24)) / ((1 << 24) - 1);
                    boolean addNumber = true;
                    boolean remoteAttack = true;
                    boolean recordDamage = false;
                    int numberColor = -1;

                    switch(effectType)
                    {
                    case 0:
                        addNumber = false;
                        remoteAttack = false;
                        break;
                    case 1:
                    {
                        // Bits 20 to 23 choose the wording, extracted the same way; flags
                        // 0x01700000 give type 1 and value 7, which selects the skill_gp_pmag
                        // string. Values without a case leave the message empty, so only the
                        // number appears.
                        int bag = (skillResult.flags & (0xF << 20)) / ((1 << 20) - 1);
                        switch(bag)
                        {
                        case 0:
                        case 6:
                            message = ISFramework.getString("skill_gp_patk");
                            break;
                        case 1:
                        case 7:
                            message = ISFramework.getString("skill_gp_pmag");
                            break;
                        }
                        recordDamage = true;
                        break;
                    }
                    case 2:
                    {
                        int bag = (skillResult.flags & (0xF << 20)) / ((1 << 20) - 1);
                        switch(bag)
                        {
                        case 5:
                            message = ISFramework.getString("skill_gp_reduce_physical_dmg");
                            break;
                        }
                        break;
                    }
                    case 4:
                    {
                        int bag = (skillResult.flags & (0xF << 20)) / ((1 << 20) - 1);
                        switch(bag)
                        {
                        case 0:
                        case 6:
                            message = ISFramework.getString("skill_gp_counter_patk");
                            break;
                        case 1:
                        case 7:
                            message = ISFramework.getString("skill_gp_counter_pmag");
                            break;
                        }
                        recordDamage = true;
                        break;
                    }
                    }

                    // 27168 never writes a chat line and shows its number in 0xFF00FF00 instead of
                    // the default -1, whatever its flags chose above.
                    if(skillResult.skillId == 27168)
                    {
                        message = "";
                        numberColor = 0xFF00FF00;
                    }

                    // The message is a format that takes the entry's value; addNumber is only
                    // false for type 0, where the message is already empty.
                    if(message.length() > 0 && addNumber)
                    {
                        String text = String.format(message, action.entries.get(i).value);
                        ChatLogView.getInstance().addMessage(10, 0, text, 0);
                    }

                    // The player's own results use style 1 at the hit delay; the record is keyed
                    // by the target's id with the action id, logged as AUTO_SKILL_DAMAGE and never
                    // as critical.
                    if(remoteAttack)
                    {
                        DamageTextManager.addDamageWithOffset(targetObject.getPosition(), numberColor, action.entries.get(i).value, hitDelay, (byte)1);
                    }

                    if(recordDamage)
                    {
                        BalanceDebugMenu.getInstance().addRecord(action.entries.get(i).arg, DamageKind.AUTO_SKILL_DAMAGE, action.id, false, action.entries.get(i).value);
                    }
                }
                else
                {
                    // For other casters only a number is shown: style 2 when the caster is in the
                    // member list, 15 otherwise, with no chat line and no record.
                    if(isSummon)
                    {
                        DamageTextManager.addDamageWithOffset(targetObject.getPosition(), -1, action.entries.get(i).value, hitDelay, (byte)2);
                    }
                    else
                    {
                        DamageTextManager.addDamageWithOffset(targetObject.getPosition(), -1, action.entries.get(i).value, hitDelay, (byte)15);
                    }
                }
            }
        }
    }

    /**
     * Posts only when isActive is true; this is how the first-message flag threaded through
     * applySkillEffect silences repeated headlines. The int goes unchanged into addMessage's last
     * argument; most callers hand in their delay value here.
     */
    private static void showMessage(String message, int color, boolean isActive)
    {
        if(isActive)
        {
            ChatLogView.getInstance().addMessage(10, 0, message, color);
        }
    }

    /**
     * A target type of 0 matches every kind; otherwise the kind must be one more than the target
     * type, so type 1 matches kind 2 and type 2 matches kind 3.
     */
    public static boolean matchesTarget(ItemData2 skillData, int targetKind)
    {
        boolean match = false;

        if(skillData.getTargetType() == 0 || skillData.getTargetType() == targetKind - 1)
        {
            match = true;
        }

        return match;
    }





    /**
     * Shows the chat lines, floating numbers and records for one target of one skill. Most cases
     * are three-way: isMyEvent (the player is involved) writes first-person text, style-1 numbers
     * and a BalanceDebugMenu record; showMsg (a party member is involved) writes 'X uses Y' and 'X
     * hit Y' text with style 2; otherwise only a style-15 number appears. Lines to be posted
     * together gather in buf and go out once at the end. The return value is the caller's
     * first-message flag: branches that printed a headline return false so later entries of the
     * packet stay quiet.
     */
    private boolean applySkillEffect(
            ItemData2 skill,
            boolean isMyEvent, boolean showMsg, int targetID,
            RenderObject attacker, int attackerID,
            RenderObject defender, int damage,
            boolean showFgMsg, int timer) {
        // A null skill returns the flag untouched, so a missing item never clears the caller's
        // headline state and no text is posted.
        if (skill == null) {
            return showFgMsg;
        }
        StringBuffer buf = new StringBuffer(30);

        // When slot 0 holds an index other than -1, that index replaces the skill's id on the
        // passed object before either switch reads it. All dispatch below and every id logged from
        // skill.getItemId() then use that index, and the skill's original id is put back before
        // this returns.
        int originalItemId = skill.getItemId();
        if (effectSlots[0].index != -1) {
            skill.setItemId(effectSlots[0].index);
        }

        // Runs before the display switch: for these ids a player-involved event clears flag 0 on
        // the state object, whatever text follows. 1002, 3002 and 4002 then also match cases in
        // the display switch below.
        switch (skill.getItemId()) {
            case 1002:
            case 3002:
            case 4002:
            case 7090:
            case 7265:
                if (isMyEvent) {
                    WarpController.getInstance().getStateCopy().setFlag(0);
                }
                break;
            default:
                break;
        }

        // Basic damage skills. Each branch only touches buf and the floating numbers, so the
        // damage line is posted at the end of the method together with anything else buffered.
        switch (skill.getItemId()) {
            case 1001:
            case 2001:
            case 3001:
            case 3002:
            case 4001:
            case 6001:
            case 6002:
            case 7246:
            case 7501:
            case 7502:
            case 9013:
                if (isMyEvent) {
                    // Among these ids only 7502 is logged as AUTO_SKILL_DAMAGE; all others count
                    // as SKILL_DAMAGE, and none is marked critical.
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    if (skill.getItemId() == 7502) {
                        BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.AUTO_SKILL_DAMAGE, skill.getItemId(), false, damage);
                    } else {
                        BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                    }
                } else if (showMsg) {
                    // For party-visible casts the use headline goes out at once while the damage
                    // line waits in buf. The flag is not cleared in this group, so a later entry
                    // of the same packet can show the headline again.
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // 4002 runs applyDefaultStatus for player-involved events and then falls through into
            // 1002's display code, so both ids share it; unlike the group above, the party branch
            // here also clears the headline flag.
            case 4002:
                if (isMyEvent) {
                    EffectManager.getInstance().applyDefaultStatus();
                }
                // falls through
            case 1002:
                if (isMyEvent) {
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // These ids report with the skill_A_skill_weapon format, which receives only the
            // amount and no name.
            case 1003:
            case 2003:
            case 3003:
            case 4003:
            case 7225:
            case 7226:
                if (isMyEvent) {
                    buf.append(String.format(ISFramework.getString("skill_A_skill_weapon"), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // 2002 shows the same text as the basic group without a record here; its per-target
            // hits in handlePacket go to applyMultiHitDamage, which records them, and it only
            // reaches this case through the no-entry path with 0 damage.
            case 2002:
                if (isMyEvent) {
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // Heals: the amount is drawn in -16711936, which is 0xFF00FF00 as a signed int, and is
            // recorded as SKILL_RECOVERY without a target id. The text names the caster first and
            // then the healed target with the amount, for own and party-visible events alike.
            case 5001:
            case 5002:
                if (isMyEvent) {
                    buf.append(String.format(ISFramework.getString("format_skill_cast_heal_hp"), attacker.getName())
                            + String.format(ISFramework.getString("format_skill_heal_hp"), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, skill.getItemId(), damage);
                } else if (showMsg) {
                    buf.append(String.format(ISFramework.getString("format_skill_cast_heal_hp"), attacker.getName())
                            + String.format(ISFramework.getString("format_skill_heal_hp"), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 15);
                }
                break;

            // When the player is involved and is also the caster, two fixed lines are shown and
            // the flag cleared; when the player is involved only as the target of someone else's
            // cast, one line naming the target is buffered instead. Uninvolved casts show nothing.
            case 5003:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(ISFramework.getString("skill_breath"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_up_hp_mp"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(String.format(ISFramework.getString("format_skill_ni_breath"), defender.getName()));
                    }
                }
                break;

            // Same caster test as 5003; the headline is the skill name followed by the
            // skill_bikkuri string, and a player-targeted cast from someone else buffers the
            // use-on line naming the defender.
            case 6003:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_reflection_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatSkillUseOn(skill.getName(), defender.getName()));
                    }
                }
                break;

            // 7011 only shows the use headline, first-person or 'X uses Y', and clears the flag in
            // both cases.
            case 7011:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 7012:
            case 7013:
            case 7039:
            case 9004:
            case 9006:
                // These ids replace the passed delay with 200, and 7013 with 66. timer is a
                // parameter, so the new value also decides when the buffered line is posted at the
                // end of the method.
                timer = 200;
                if (skill.getItemId() == 7013) {
                    timer = 66;
                }
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // When the player cast 7014, the amount is drawn as a heal on the defender and the
            // case ends early through break. Otherwise a player-involved event is treated as
            // damage and written straight to the chat log rather than through buf. A party-visible
            // cast is shown only when the attacker is absent from the party list.
            case 7014:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        buf.append(formatHealHpMessage(defender.getName(), damage));
                        DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 1);
                        BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, skill.getItemId(), damage);
                        break;
                    }
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    ChatLogView.getInstance().addMessage(10, 0, formatSkillDamage(defender.getName(), damage), 0);
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    if (PlayerData.getInstance().getPartyList().findById(attackerID) == null) {
                        showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                        ChatLogView.getInstance().addMessage(10, 0, formatSkillDamage(defender.getName(), damage), 0);
                        DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    }
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // Buff pattern shared by 7019, 7023, 7025, 7026, 7030, 7035, 7037 and 7084: the
            // player's own cast shows the name with the skill_bikkuri string plus a skill-specific
            // log line and clears the flag; a cast by someone else on the player buffers the
            // cast-on line.
            case 7019:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_gloria_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            // 7021 uses 200 for every delay, ignoring the passed one, prints the critical-damage
            // formats, draws -32768 (0xFFFF8000 as a signed int) numbers and records the hit as
            // critical.
            case 7021:
                timer = 200;
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), 200, showFgMsg);
                    buf.append(String.format(ISFramework.getString("format_native_me_critical_damage"),
                            defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, 200, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), true, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), 200, showFgMsg);
                    buf.append(String.format(ISFramework.getString("format_native_other_critical_damage"),
                            attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, 200, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, 200, (byte) 15);
                }
                break;

            case 7023:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_sence_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7025:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_invisible_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7026:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_darkness_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7030:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_draw_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            // 7033 has no caster test: any player-involved event prints both lines, even when
            // someone else cast it.
            case 7033:
                if (isMyEvent) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_divinebreath_log"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 7035:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_chakra_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7037:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_magicbarrier_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            // Headline-only skills: first-person text for player-involved events, and 'X uses Y'
            // for party-visible casts without clearing the flag.
            case 7038:
            case 7044:
            case 7048:
            case 7062:
            case 7063:
            case 7064:
            case 7070:
            case 7207:
            case 7208:
            case 7211:
            case 7214:
            case 7221:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            // Same as the group above, except the player's headline is just the name with the
            // skill_bikkuri string.
            case 7041:
                if (isMyEvent) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            // 7043 and 7103 print the name for the player's own cast and the skill_counter_other
            // format naming the defender otherwise; both branches clear the flag. Their counter
            // damage is reported by handlePacket's type-6 path, not here.
            case 7043:
            case 7103:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        showMessage(String.format(ISFramework.getString("skill_counter_other"), defender.getName()), timer, showFgMsg);
                        showFgMsg = false;
                    }
                }
                break;

            // 7045 adds the skill_paralysis line after the use headline, only for player-involved
            // events.
            case 7045:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_paralysis"), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            // 7046 has no branch for other players, so only player-involved events produce its two
            // lines.
            case 7046:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_nacht_eye_invalid"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            // For 20000 and 20001 handlePacket stored entry 1's arg in slot 0 row and its value in
            // column, and the slot's index makes getItemId read 20000 or 20001 here. When the slot
            // was filled, row 1 swaps the shown name for ap entry 7093 on player-involved events.
            case 7047:
            case 20000:
            case 20001: {
                String baseMsg = skill.getName();
                if (effectSlots[0].selected) {
                    if (effectSlots[0].row == 1) {
                        ItemData2 skill2 = NativeConnection.getApEntry(7093);
                        if (isMyEvent) {
                            baseMsg = skill2.getName();
                        }
                    }
                    // With weapon type 131 and a slot-0 column of 0 or 1, that column is written
                    // into the state object as the first argument of setValue.
                    int weaponType = PlayerAvatar.getInstance().getWeaponType();
                    if ((effectSlots[0].column == 0 || effectSlots[0].column == 1) && weaponType == 131) {
                        WarpController.getInstance().getStateCopy().setValue((byte) effectSlots[0].column, 64, (byte) 10);
                    }
                }
                if (isMyEvent) {
                    // attack direction suffix
                    String directionSuffix = "";
                    // The suffix string depends on which of the three ids is in effect after the
                    // slot-0 override; the record below always uses 7047 and is marked critical.
                    if (skill.getItemId() == 7047) {
                        directionSuffix = ISFramework.getString("skill_backstab_front_attack");
                    }
                    if (skill.getItemId() == 20000) {
                        directionSuffix = ISFramework.getString("skill_backstab_side_attack");
                    }
                    if (skill.getItemId() == 20001) {
                        directionSuffix = ISFramework.getString("skill_backstab_back_attack");
                    }

                    showMessage(baseMsg
                            + ISFramework.getString("skill_bikkuri") + " " + directionSuffix, timer, showFgMsg);
                    buf.append(String.format(ISFramework.getString("format_native_me_critical_damage"),
                            defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, 7047, true, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), baseMsg), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                }
                break;
            }

            // 7049 uses -32768 numbers in all three branches and records the hit as non-critical.
            case 7049:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 15);
                }
                break;

            // 7051 matches the 5003 caster pattern but with the skill name and the skill_bikkuri
            // string as the player's headline.
            case 7051:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatSkillUseOn(skill.getName(), defender.getName()));
                    }
                }
                break;

            // 7052 and 7054 show their extra lines only for player-involved events; other players'
            // casts leave no trace.
            case 7052:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_quick"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 7054:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_priere"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 7055:
            case 7076:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            // Headline-only, like the larger group above, with the party branch leaving the flag
            // set.
            case 7057:
            case 7067:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            // 7058 uses the skill_guardian format and format_skill_give_damage_to_from2 for party
            // casts instead of the usual 'uses' and 'hit' formats.
            case 7058:
                if (isMyEvent) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(String.format(ISFramework.getString("skill_guardian"), attacker.getName())
                            + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    buf.append(String.format(ISFramework.getString("format_skill_give_damage_to_from2"),
                            attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // Standard damage group: use headline, damage line in buf, style-1 number and record
            // for the player; headline, to-from line and style 2 for party casts; style 15
            // otherwise.
            case 7066:
            case 7073:
            case 7074:
            case 7134:
            case 7135:
            case 7253:
            case 7264:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(),
                            skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // 7068 matches the standard group except for -32768 numbers and a record marked
            // critical.
            case 7068:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), true, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 15);
                }
                break;

            case 7075:
            case 7220:
                if (isMyEvent) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            // 7079 shows the use headline and a heal number for both player and party casts,
            // always in style 1; only the player's cast is recorded.
            case 7079:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, skill.getItemId(), damage);
                } else if (showMsg) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 1);
                }
                // The flag is cleared whichever branch ran, even when neither flag was set and
                // nothing was shown.
                showFgMsg = false;
                break;

            // 7081 uses the critical formats and -32768 numbers, but records the hit as
            // non-critical.
            case 7081:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(String.format(ISFramework.getString("format_native_me_critical_damage"),
                            defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(String.format(ISFramework.getString("format_native_other_critical_damage"),
                            attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 15);
                }
                break;

            // 7083 uses formatCrossfireDamageMessage for the player's line and records the hit as
            // critical.
            case 7083:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatCrossfireDamageMessage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), true, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -32768, damage, timer, (byte) 15);
                }
                break;

            case 7084:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_miraju_log"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            // 7085 is not gated on isMyEvent: its two lines depend only on showFgMsg, and the flag
            // is left as it was.
            case 7085:
                showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                showMessage(ISFramework.getString("magic_blade_up"), timer, showFgMsg);
                break;

            // 7087 matches the standard damage group and additionally writes a state value for the
            // player-involved case.
            case 7087:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    WarpController.getInstance().getStateCopy().setValue((byte) 1, 128, (byte) 50);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // For 7090 the caster test comes before isMyEvent: the player's own cast buffers a
            // heal line naming the attacker, records recovery and skips every damage display.
            case 7090:
                if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                    buf.append(formatHealHpMessage(attacker.getName(), damage));
                    BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, skill.getItemId(), damage);
                    break;
                }

                if (isMyEvent) {
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // For the player's own 7092 the case breaks early without clearing the flag; when
            // another caster targets the player, the cast-on line is shown at once instead of
            // being buffered.
            case 7092:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_banakea"), timer, showFgMsg);
                        break;
                    }
                    if (targetID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(formatCastOnMessage(skill.getName(), defender.getName()), timer, showFgMsg);
                    }
                }
                break;

            // A positive amount for 7096 is written as a timed entry 50 after the delay and plays
            // skill 1001's effect on the player 500 after it; zero or less shows only the use
            // headline. Other players' casts are reported only when the amount is not positive.
            case 7096:
                if (isMyEvent) {
                    if (damage > 0) {
                        ChatLogView.getInstance().addTimedEntry(8,
                                0, String.format(ISFramework.getString("skill_shintoumekkyaku"),
                                damage), null, timer + 50);
                        ItemData2 skill2 = NativeConnection.getApEntry(1001);
                        PlayerAvatar pa = PlayerAvatar.getInstance();
                        EffectManager.getInstance().addSkillEffectAt(skill2,
                                pa.getPosition(), pa.getPosition(), pa.getAvatarUuid(), timer + 500);
                    } else {
                        showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    }
                } else if (showMsg && damage <= 0) {
                    showMessage(formatTargetUseMessage(attacker.getName(),
                            skill.getName()), timer, showFgMsg);
                }
                break;

            // 7101 shows the use headline without clearing the flag.
            case 7101:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                }
                break;

            case 7105:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            // Headline-only ids; the party branch keeps the flag so later entries can still show
            // theirs.
            case 7106:
            case 9003:
            case 9017:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            // 7132 reaches this generic form only when handlePacket did not route it to
            // SkillEffectApplier; it matches the standard damage group except that the party
            // branch keeps the flag.
            case 7132:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(),
                            skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // handlePacket's type-3 entry for 7133 put the entry's arg in slot 0 row and its value
            // in column. The column becomes the state counter. Row 2 reports either that none were
            // left (column 0) or how many were used; any other row sets active when the column is
            // 0, or logs the remaining count otherwise.
            case 7133:
                if (isMyEvent) {
                    WarpController.getInstance().getStateCopy().setCounter(effectSlots[0].column);
                    if (effectSlots[0].row != 2) {
                        if (effectSlots[0].column == 0) {
                            active = true;
                        } else {
                            String message = String.format(ISFramework
                                    .getString("format_skill_bunshin_left"), effectSlots[0].column);
                            // The suffix is added when state 252 is active; the line is posted
                            // only while the first-message flag allows it.
                            if (getInstance().hasState252()) {
                                message += ISFramework.getString("format_skill_while_paralyzed_minus");
                            }
                            if (showFgMsg) {
                                ChatLogView.getInstance().addMessage(8, 0,
                                        formatSkillUse(skill.getName()) + message, timer);
                            }
                        }
                    } else {
                        // This branch posts whatever showFgMsg says, since it writes to the chat
                        // log directly.
                        String message = "";
                        if (effectSlots[0].column == 0) {
                            message = ISFramework
                                    .getString("format_skill_bunshin_none");
                        } else {
                            message = String.format(ISFramework
                                    .getString("format_skill_bunshin_used_bunshin"), effectSlots[0].column);
                        }
                        ChatLogView.getInstance().addMessage(8, 0, message);
                    }
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(),
                            skill.getName()), timer, showFgMsg);
                }
                break;

            // A three-entry 7136 packet sets slot 0's index to 17136, so getItemId reads 17136
            // here; a one-entry packet leaves the index at -1 and 7136 stays. The healed amounts
            // come from the slots, and the damage parameter is not used.
            case 7136:
            case 17136:
                if (isMyEvent) {
                    if (skill.getItemId() == 7136) {
                        // Entry 0's value, kept in slot 0 column, is the heal shown and recorded;
                        // the case ends with break.
                        int healed = effectSlots[0].column;
                        showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                        showMessage(String.format(ISFramework
                                .getString("format_skill_cast_heal_hp"), attacker.getName())
                                + String.format(ISFramework
                                        .getString("format_skill_heal_hp"), attacker.getName(), healed),
                                timer, showFgMsg);
                        DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, effectSlots[0].column, timer, (byte) 1);
                        BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, skill.getItemId(), healed);
                        break;
                    }
                    if (skill.getItemId() == 17136) {
                        // Entry 2's arg becomes the state counter; entry 0's value is the first
                        // heal and entry 1's value, in slot 1 column, the extra heal drawn 200
                        // later. Both are recorded together under 7136, and the closing line reads
                        // the counter back from the state object.
                        WarpController.getInstance().getStateCopy().setCounter(effectSlots[2].row);
                        int tmp1 = effectSlots[0].column;
                        int tmp2 = 0;
                        int tmp3 = 0;
                        showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                        showMessage(String.format(ISFramework
                                .getString("format_skill_cast_heal_hp"), attacker.getName())
                                + String.format(ISFramework
                                        .getString("format_skill_heal_hp"), attacker.getName(), tmp1), timer, showFgMsg);
                        DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, tmp1, timer, (byte) 1);
                        tmp3 = effectSlots[1].column;
                        showMessage(String.format(ISFramework
                                .getString("format_skill_cast_extra_heal_hp"), attacker.getName())
                                + String.format(ISFramework
                                        .getString("format_skill_heal_hp"), attacker.getName(), tmp3), timer, showFgMsg);
                        DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, tmp3, timer + 200, (byte) 1);
                        BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, 7136, tmp1 + tmp2 + tmp3);
                        ChatLogView.getInstance().addMessage(8, 0,
                                String.format(ISFramework.getString("format_skill_shichuukyuukatsu_bunshin_left"),
                                WarpController.getInstance().getStateCopy().getCounter()));
                    }
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            // Parsed as (!isMyEvent && !showMsg) || the attacker is not the player, so the lines
            // appear only for the player's own cast when the event is player-involved or
            // party-visible.
            case 7191:
                if (!isMyEvent && !showMsg || attackerID != PlayerAvatar.getInstance().getAvatarUuid()) {
                    break;
                }
                showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                showMessage(ISFramework.getString("skill_heal_pt"), timer, showFgMsg);
                showFgMsg = false;
                break;

            case 7192:
            case 7193:
            case 7194:
            case 7195:
            case 7196:
            case 7202:
            case 7203:
            case 7224:
            case 7227:
            case 7261:
            case 7262:
                // Same guard as 7191; these ids show only the name with the skill_bikkuri string.
                if (!isMyEvent && !showMsg || attackerID != PlayerAvatar.getInstance().getAvatarUuid()) {
                    break;
                }
                showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                showFgMsg = false;
                break;

            // 7197 writes a state value for the player-involved case besides the headline.
            case 7197:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    WarpController.getInstance().getStateCopy().setValue((byte) 0, 128, (byte) 50);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                }
                break;

            case 7198: {
                // Slot 1 column, taken from entry 1's value of a two-entry 7198 packet, is the hit
                // count. Each part is the remaining damage divided by the hits left, so the parts
                // sum to the total: 100 over 3 hits gives 33, 33 and 34. The buffered chat line is
                // built first because the loop consumes damage. A count of 0 or less draws no
                // numbers.
                int hitCount = effectSlots[1].column;
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamage(defender.getName(), damage));
                    // Numbers start 400 before the delay and step by 50 for the player and 60 for
                    // party casts.
                    timer -= 400;
                    // split the total damage over the hits
                    for (int hit = 0; hit < hitCount; hit++) {
                        int part = damage / (hitCount - hit);
                        DamageTextManager.addFloatingDamage(defender.getPosition(), -1, part, timer, (byte) 1, true);
                        damage -= part;
                        timer += 50;
                    }
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    timer -= 400;
                    for (int hit = 0; hit < hitCount; hit++) {
                        int part = damage / (hitCount - hit);
                        DamageTextManager.addFloatingDamage(defender.getPosition(), -1, part, timer, (byte) 2, true);
                        damage -= part;
                        timer += 60;
                    }
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;
            }

            // Both branches print the same name-with-skill_bikkuri line and clear the flag.
            case 7199:
                if (isMyEvent) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    showFgMsg = false;
                } else if (showMsg) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            // The player's own 7200 also runs applyDefaultStatus; a cast by someone else on the
            // player buffers the cast-on line.
            case 7200:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_revation"), timer, showFgMsg);
                        EffectManager.getInstance().applyDefaultStatus();
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            // Same self-cast versus cast-on-player split, with only the name line for the player.
            case 7205:
            case 7206:
            case 7209:
            case 7213:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatCastOnMessage(skill.getName(), defender.getName()));
                    }
                }
                break;

            // 7215 uses formatSkillUseOn instead of formatCastOnMessage when someone else cast it
            // on the player.
            case 7215:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_ORDERPANE"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(formatSkillUseOn(skill.getName(), defender.getName()));
                    }
                }
                break;

            case 7218:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_yoaregu"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            // Slot 1 column holds the arg of the packet's type-3 entry. A value other than -1
            // becomes the state counter and, while the flag allows, adds the skill_kassatsujizai
            // line.
            case 7245:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    int counter = effectSlots[1].column;
                    if (counter != -1) {
                        WarpController.getInstance().getStateCopy().setCounter(counter);
                        if (showFgMsg) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_kassatsujizai"), timer);
                        }
                    }
                    showMessage(formatSkillDamage(defender.getName(), damage), timer, showFgMsg);
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 1);
                    showFgMsg = false;
                    BalanceDebugMenu.getInstance().logEvent(attackerID, DamageKind.SKILL_DAMAGE, skill.getItemId(), false, damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    buf.append(formatSkillDamageToFrom(attacker.getName(), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 2);
                    showFgMsg = false;
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, damage, timer, (byte) 15);
                }
                break;

            // A damage of exactly 1 acts as a flag selecting the extra skill_log_smoke_drop line
            // rather than an amount.
            case 7248:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        if (damage == 1) {
                            showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                            showMessage(ISFramework.getString("skill_log_smoke_drop"), timer, showFgMsg);
                        } else {
                            showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        }
                    } else {
                        showMessage(formatSkillUseOn(skill.getName(), defender.getName()), timer, showFgMsg);
                    }
                    showFgMsg = false;
                }
                break;

            // 7249 reads damage 1 the same way, as the switch for the skill_log_blame line.
            case 7249:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                        if (damage == 1) {
                            showMessage(ISFramework.getString("skill_log_blame"), timer, showFgMsg);
                        }
                    } else {
                        showMessage(formatSkillUseOn(skill.getName(), defender.getName()), timer, showFgMsg);
                    }
                    showFgMsg = false;
                }
                break;

            // These cases show lines only for the player's own cast in a player-involved event.
            case 7251:
                if (isMyEvent && attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_log_power_enhance"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            // 8500 shows the event announcement for player-involved events only.
            case 8500:
                if (isMyEvent) {
                    showMessage(ISFramework.getString("announce_chat_buff_event"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            // 9001 restores MP: drawn in -16776961, which is 0xFF0000FF as a signed int, with the
            // caster and amount text buffered and no record.
            case 9001:
                if (isMyEvent) {
                    buf.append(formatCastHealMessage(attacker.getName())
                            + formatHealMpMessage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16776961, damage, timer, (byte) 1);
                } else if (showMsg) {
                    buf.append(formatCastHealMessage(attacker.getName())
                            + formatHealMpMessage(defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16776961, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16776961, damage, timer, (byte) 15);
                }
                break;

            case 9002:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showMessage(ISFramework.getString("format_skill_reduce_atk"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            // Same caster split as 5003 with fixed strings.
            case 9005:
                if (isMyEvent) {
                    if (attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                        showMessage(ISFramework.getString("skill_ivation"), timer, showFgMsg);
                        showMessage(ISFramework.getString("skill_up_agi"), timer, showFgMsg);
                        showFgMsg = false;
                    } else {
                        buf.append(String.format(ISFramework.getString("format_skill_ni_ivasion"), defender.getName()));
                    }
                }
                break;

            // 9007, 9008, 9012 and 9014 show their two lines only for the player's own cast.
            case 9007:
                if (isMyEvent && attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                    showMessage(ISFramework.getString("skill_sielam"), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_poizen_shield"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 9008:
                if (isMyEvent && attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                    showMessage(ISFramework.getString("skill_Egis"), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_reduce_magic"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 9010:
                if (isMyEvent) {
                    showMessage(ISFramework.getString("skill_warcry"), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_up_str_hp"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 9011:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    showMessage(ISFramework.getString("format_skill_crytical_up"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 9012:
                if (isMyEvent && attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                    showMessage(skill.getName() + ISFramework.getString("skill_bikkuri"), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_guard_log"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            case 9014:
                if (isMyEvent && attackerID == PlayerAvatar.getInstance().getAvatarUuid()) {
                    showMessage(ISFramework.getString("skill_eneshisu"), timer, showFgMsg);
                    showMessage(ISFramework.getString("skill_paralyze_resist"), timer, showFgMsg);
                    showFgMsg = false;
                }
                break;

            // 9016 buffers the heal line, records recovery and draws a heal number for the player;
            // party casts get only the headline and the number.
            case 9016:
                if (isMyEvent) {
                    showMessage(formatSkillUse(skill.getName()), timer, showFgMsg);
                    buf.append(String.format(ISFramework.getString("format_skill_heal_hp"), defender.getName(), damage));
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 1);
                    BalanceDebugMenu.getInstance().logRecovery(DamageKind.SKILL_RECOVERY, skill.getItemId(), damage);
                } else if (showMsg) {
                    showMessage(formatTargetUseMessage(attacker.getName(), skill.getName()), timer, showFgMsg);
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 2);
                } else {
                    DamageTextManager.addDamageWithOffset(defender.getPosition(), -16711936, damage, timer, (byte) 15);
                }
                break;

            default:
                break;
        }

        // Buffered text is posted only when some branch wrote to buf, using the timer as the case
        // left it.
        if (buf.length() != 0) {
            ChatLogView.getInstance().addMessage(10, 0, buf.toString(), timer);
        }
        // The id is put back after every read of it above, whichever case ran; returning earlier
        // would leave the slot-0 override in place.
        skill.setItemId(originalItemId);
        return showFgMsg;
    }

	/**
	 * Written only by setStateValue.
	 */
	private int stateValue = 0;

	/**
	 * Interpolates from baseValue down toward calId as dexterity plus stat 4 rises, reaching calId
	 * at a total of 256, and never returns less than calId. Example calcDrainAmount(20, 40) with a
	 * total of 128: 40 - 128 * 20 / 256 = 30.
	 */
	private static int calcDrainAmount(int calId, int baseValue) {
		int drainValue = baseValue
				- (int) ((PlayerAvatar.getInstance().dexterity
						+ WarpController.getInstance().getStateCopy().getStatValue(4))
						* ((baseValue - calId) / 256.0F));
		return drainValue >= calId ? drainValue : calId;
	}

	/**
	 * Like calcDrainAmount, but the span val2 - val1 is spread over divisor points of dexterity
	 * plus stat 4 instead of 256, and the result never drops below val1. calcCastTime uses it for
	 * cast units: (20, 60, 1, 255) with a total of 102 gives 60 - 102 * 40 / 255 = 44.
	 */
	private static int calcDrainAmountScaled(int val1, int val2, int val3, int divisor) {
		int drainValue = val2
				- (int) ((PlayerAvatar.getInstance().dexterity
						+ WarpController.getInstance().getStateCopy().getStatValue(4))
						* ((float) (val2 - val1) / divisor));
		return drainValue >= val1 ? drainValue : val1;
	}

	/**
	 * Same interpolation over 256 points, with the product taken before the division in float and
	 * then truncated, floored at val1. computeCost uses it for MP: (10, 30) with a total of 64
	 * gives 30 - 64 * 20 / 256 = 25.
	 */
	private static int calcCrossfireDamage(int val1, int val2) {
		return Math.max(val2
				- (int) ((float) (PlayerAvatar.getInstance().dexterity
						+ WarpController.getInstance().getStateCopy().getStatValue(4)) * (val2 - val1)
						/ 256.0F), val1);
	}

	/**
	 * Adds stat 38, baseValue and calId, subtracts dexterity / 32, then scales by stat 199 as a
	 * percentage; a stat 199 of -100 or less gives 10 instead. The result is raised to baseValue.
	 * Example (10, 10) with stat 38 at 0, dexterity 64 and stat 199 at 0: 0 + 20 - 2 = 18.
	 */
	private static int calcHealMpAmount(int calId, int baseValue) {
		short statBase = PlayerAvatar.getInstance().dexterity;
		int baseDamage = WarpController.getInstance().getStateCopy().getStatValue(38);
		int damageRate = WarpController.getInstance().getStateCopy().getStatValue(199);

		int calVal = (baseDamage + (baseValue + calId)) - statBase / 32;
		if (damageRate <= -100) {
			damageRate = 10;
		} else {
			damageRate = (calVal * (damageRate + 100)) / 100;
		}

		Math.max(damageRate, 10);
		return Math.max(baseValue, damageRate);
	}

	/**
	 * Only assignment to stateValue.
	 */
	private void setStateValue(int value) {
		stateValue = value;
	}

	/**
	 * Returns hundredths. Without stat 42 the cost is baseMP * 100; otherwise baseMP * stat42 /
	 * 200 is taken off as an integer, with a floor of 10 before scaling. Example baseMP 30 with
	 * stat 42 at 20: condSum 30000, 30000 / 100 / 100 = 3, so 27 * 100 = 2700. calcCastTime adds
	 * this to several cast times.
	 */
	private static int calcSkillCost(int baseMP) {
		int condSum = WarpController.getInstance().getStateCopy().getStatValue(42) * baseMP * 50;
		int cost = 0;
		if (condSum == 0)
			cost = baseMP * 100;
		else {
			cost = Math.max(baseMP - condSum / 100 / 100, 10) * 100;
		}
		return cost;
	}

	/**
	 * Subtracts dexterity / baseDiv * baseMul from baseValue and adds stat 38 back, then applies
	 * stat 199 as a percentage (10 when it is -100 or less) and raises the result to baseAdd.
	 * Example (35, 10, 1, 10) with dexterity 100 and both stats 0: 35 - 10 = 25, which is
	 * returned.
	 */
	private static int calcPhysicalDamage(int baseValue, int baseDiv, int baseMul, int baseAdd) {
		short statBase = PlayerAvatar.getInstance().dexterity;
		int baseDamage = WarpController.getInstance().getStateCopy().getStatValue(38);
		int damageRate = WarpController.getInstance().getStateCopy().getStatValue(199);
		baseValue = baseValue - (statBase / baseDiv * baseMul - baseDamage);
		if (damageRate <= -100)
			damageRate = 10;
		else {
			damageRate = baseValue * (damageRate + 100) / 100;
		}
		Math.max(damageRate, 10);
		return Math.max(damageRate, baseAdd);
	}

	/**
	 * Reports whether activeTimers holds a buff of the given type. ignorePartyCheck true skips the
	 * area gate below; the hasPermanentState and hasStatus methods pass true, the hasState methods
	 * false, so the same type can read differently through the two families.
	 */
	private boolean hasActiveSkill(int skillCode, boolean ignorePartyCheck) {
		boolean skillFound = false;
		if (!ignorePartyCheck) {
			// In these areas only skill 253 is checked, and only where the area is listed
			if (FieldMapManager.getInstance().isMidLevelArea()
					&& WarpController.getInstance().isWarpActive()
					|| (WarpController.getInstance().isWarpActive() && WarpController.getInstance().getCeValue() == 1)) {
				boolean pi = GameSettings.isInAhList(FieldMapManager.getInstance().getAreaId());
				if (skillCode != 253 || !pi) {
					return skillFound;
				}
			}
		}
		// Stops at the first buff whose type equals the code; an empty list gives false.
		for (int i = 0; i < activeTimers.size(); ++i) {
			if (activeTimers.get(i).getType() == skillCode) {
				skillFound = true;
				break;
			}
		}
		return skillFound;
	}

	/**
	 * Amount first and name second, like formatSkillDamage; used for 7082 hits that are followed
	 * by a type-7 entry.
	 */
	private static String formatCritDamageMessage(String targetName, int damage) {
		String message = ISFramework.getString("format_skill_give_crtdamage");
		message = String.format(message, new Object[] { Integer.valueOf(damage), targetName });
		return message;
	}

	/**
	 * Name first and amount second.
	 */
	private static String formatHealHpMessage(String targetName, int amount) {
		String message = ISFramework.getString("format_skill_heal_hp");
		message = String.format(message, new Object[] { targetName, Integer.valueOf(amount) });
		return message;
	}

	/**
	 * Same argument order as formatHealHpMessage, with the MP format; 9001 uses it.
	 */
	private static String formatHealMpMessage(String targetName, int amount) {
		String message = ISFramework.getString("format_skill_heal_mp");
		message = String.format(message, new Object[] { targetName, Integer.valueOf(amount) });
		return message;
	}

	/**
	 * The format receives the second parameter first; with the callers here that is the defender's
	 * name, followed by the skill name.
	 */
	private static String formatCastOnMessage(String targetName, String skillName) {
		String message = ISFramework.getString("format_skill_cast_on");
		message = String.format(message, new Object[] { skillName, targetName });
		return message;
	}

	/**
	 * Caller's name first, skill name second; every caller passes the attacker's or source unit's
	 * name as targetName.
	 */
	private static String formatTargetUseMessage(String targetName, String skillName) {
		String message = ISFramework.getString("format_skill_target_use_exclamation");
		message = String.format(message, new Object[] { targetName, skillName });
		return message;
	}

	/**
	 * Fills the single name into the heal-cast format; 9001 pairs it with formatHealMpMessage.
	 */
	private static String formatCastHealMessage(String targetName) {
		String message = ISFramework.getString("format_skill_cast_heal_hp");
		message = String.format(message, new Object[] { targetName });
		return message;
	}

	/**
	 * Fills the single name into the drain format.
	 */
	private static String formatDrainHpMessage(String targetName) {
		String message = ISFramework.getString("format_skill_cast_drain_hp");
		message = String.format(message, new Object[] { targetName });
		return message;
	}

	/**
	 * Amount first, then name; 7083 uses it for the player's damage line.
	 */
	private static String formatCrossfireDamageMessage(String targetName, int damage) {
		String message = ISFramework.getString("format_skill_give_crossfiredamage");
		message = String.format(message, new Object[] { Integer.valueOf(damage), targetName });
		return message;
	}

	/**
	 * Spreads one damage value over several floating numbers for 2002. handlePacket passes the
	 * entry index as skillId, the spell-burst offset (0 or 1) as attackerId, the hit count from
	 * entry 1 or 2 as hitCount and its delay as baseCount; isCritical carries the player-involved
	 * flag and isAoe the party-visible flag. It always returns false, so the caller's
	 * first-message flag is cleared after every call.
	 */
	private boolean applyMultiHitDamage(ItemData2 target, boolean isCritical, boolean isAoe,
			RenderObject attacker, RenderObject defender, int skillId, int attackerId, int damage,
			int hitCount, boolean showSkillFeedback, int baseCount) {
		StringBuffer msgBuffer = new StringBuffer(30);
		int critType = 15;
		if (isCritical) {
			// The 'N HIT' line appears only for the entry whose index equals the offset: index 0
			// without a spell burst, index 1 with one. Player-involved hits also reset the combo
			// count to 0.
			if ((attackerId == 0 && skillId == 0) || (attackerId != 0 && skillId == 1))
				ChatLogView.getInstance().addMessage(10, 0, hitCount + " HIT", baseCount);
			msgBuffer.append(String.format(ISFramework.getString("format_skill_give_damage"), damage,
					defender.getName()));
			critType = 1;
			WarpController.getInstance().getStateCopy().setComboCount(0);
		} else {
			if (isAoe) {
				showMessage(formatTargetUseMessage(attacker.getName(), target.getName()).toString(),
						baseCount, showSkillFeedback);
				msgBuffer.append(String.format(ISFramework.getString("format_skill_give_damage_to_from"),
						attacker.getName(), defender.getName(), damage));
				critType = 2;
			}
		}
		// At most 10 numbers are drawn and the whole damage is split across the clamped count.
		// Example 250 over 3 hits: 83, 83 and 84 at baseCount - 400, - 200 and + 0, then the chat
		// line at baseCount + 200.
		if (hitCount > 10)
			hitCount = 10;
		// Split the damage over the hits, showing each one 200 later than the last
		int offsetY = baseCount - 400;
		for (int i = 0; i < hitCount; ++i) {
			int hitDamage = damage / (hitCount - i);
			DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, hitDamage, offsetY,
					(byte) critType);
			damage -= hitDamage;
			offsetY += 200;
		}
		if (msgBuffer.length() != 0) {
			ChatLogView.getInstance().addMessage(10, 0, msgBuffer.toString(), offsetY);
		}
		return false;
	}

	/**
	 * Same splitting as applyMultiHitDamage without the 10-hit cap, used for 9013 with the hit
	 * count taken from entry 1's arg. It also always returns false.
	 */
	private boolean applySkillHitDamage(ItemData2 target, boolean isCritical, boolean isAoe,
			RenderObject attacker, RenderObject defender, int damage, int hitCount,
			boolean showSkillFeedback, int baseCount) {
		StringBuffer msgBuffer = new StringBuffer(30);
		int critType = 15;
		// For player-involved hits the headline is the skill name, '!! ', the count and HIT or
		// HITS with no space, for example 'Name!! 3HITS', posted at baseCount without the
		// first-message check.
		if (isCritical) {
			String hitWord;
			hitWord = hitCount > 1 ? "HITS" : "HIT";
			ChatLogView.getInstance().addMessage(10, 0, target.getName() + "!! " + hitCount
					+ hitWord, baseCount);
			msgBuffer.append(String.format(ISFramework.getString("format_skill_give_damage"), damage,
					defender.getName()));
			critType = 1;
		} else {
			if (isAoe) {
				showMessage(formatTargetUseMessage(attacker.getName(), target.getName()).toString(),
						baseCount, showSkillFeedback);
				msgBuffer.append(String.format(ISFramework.getString("format_skill_give_damage_to_from"),
						attacker.getName(), defender.getName(), damage));
				critType = 2;
			}
		}
		// Numbers start 400 before baseCount and step by 200; a count of 0 or less draws none, and
		// the chat line then goes out 400 early.
		int offsetY = baseCount - 400;
		for (int i = 0; i < hitCount; ++i) {
			int hitDamage = damage / (hitCount - i);
			DamageTextManager.addDamageWithOffset(defender.getPosition(), -1, hitDamage, offsetY,
					(byte) critType);
			damage -= hitDamage;
			offsetY += 200;
		}
		if (msgBuffer.length() != 0) {
			ChatLogView.getInstance().addMessage(10, 0, msgBuffer.toString(), offsetY);
		}
		return false;
	}

	/**
	 * The listed ids return fixed values; any other value is truncated to a multiple of 1000
	 * toward zero, so 12345 gives 12000 and -1500 gives -1000, because Java's % keeps the sign of
	 * the dividend.
	 */
	public static int getBaseSkillValue(int skillCode, int rawValue) {
		int normalized = 0;
		switch (skillCode) {
			case 7311:
			case 7354:
			case 7356:
				normalized = 6000;
				break;
			case 7314:
				normalized = 7000;
				break;
			default:
				normalized = rawValue - rawValue % 1000;
		}
		return normalized;
	}

	/**
	 * Returns 2 for every listed id, 1 for 7249 and 0 for all other ids.
	 */
	public static int getSkillTargetType(int skillCode) {
		int targetType = 0;
		switch (skillCode) {
			case 7046:
			case 7085:
			case 7099:
			case 7192:
			case 7193:
			case 7194:
			case 7195:
			case 7196:
			case 7201:
			case 7202:
			case 7203:
			case 7217:
			case 7218:
			case 7224:
			case 7227:
			case 7261:
			case 7262:
			case 7277:
			case 7279:
			case 7281:
			case 7309:
			case 9008:
			case 9014:
			case 9012:
			case 9007:
				targetType = 2;
				break;
			case 7249:
				targetType = 1;
				break;
		}
		return targetType;
	}

	/**
	 * Returns false for every listed id and true for every other id, unknown ids included.
	 */
	public static Boolean isNonDamagingSkill(int skillCode) {
		Boolean isNonDamaging = true;
		switch (skillCode) {
			case 7011:
			case 7019:
			case 7023:
			case 7026:
			case 7030:
			case 7033:
			case 7035:
			case 7037:
			case 7038:
			case 7041:
			case 7043:
			case 7045:
			case 7046:
			case 7055:
			case 7076:
			case 7099:
			case 7192:
			case 7193:
			case 7194:
			case 7195:
			case 7196:
			case 7199:
			case 7202:
			case 7203:
			case 7205:
			case 7217:
			case 7218:
			case 7224:
			case 7227:
			case 7260:
			case 7261:
			case 7262:
			case 7277:
			case 7279:
			case 7281:
			case 7309:
			case 7329:
			case 7342:
			case 7345:
			case 7365:
			case 9001:
			case 9003:
			case 9005:
			case 9007:
			case 9008:
			case 9010:
			case 9012:
			case 9014:
			case 5001:
			case 5002:
			case 5003:
			case 5004:
			case 5006:
			case 6003:
			case 7051:
			case 7052:
			case 7054:
			case 7057:
			case 7062:
			case 7063:
			case 7067:
			case 7072:
			case 7079:
			case 7092:
			case 7096:
			case 7103:
			case 7105:
			case 7136:
			case 7191:
			case 7197:
			case 7200:
			case 7206:
			case 7208:
			case 7209:
			case 7211:
			case 7213:
			case 7214:
			case 7216:
			case 7222:
			case 7229:
			case 7269:
			case 7272:
			case 7273:
			case 7274:
			case 7280:
			case 7312:
			case 7315:
			case 7316:
			case 7317:
			case 7319:
			case 7320:
			case 7322:
			case 7326:
			case 7327:
			case 7331:
			case 7344:
			case 7358:
				isNonDamaging = false;
		}
		return isNonDamaging;
	}

	/**
	 * Only these ids have an HP test; every other id is castable. Each test uses <=, so HP exactly
	 * at the limit blocks the cast.
	 */
	public static Boolean isSkillCastable(int skillId) {
		Boolean castable = true;
		switch (skillId) {
			case 7081: {
				// 7081 needs more HP than SP regen + 44 + 1% of max HP: with max HP 5000 and regen
				// 6 the limit is 100, so 100 HP blocks it and 101 allows it.
				int spUse = PlayerAvatar.getInstance().getSpRegen();
				int hp = 44;
				int baseHp = PlayerAvatar.getInstance().getMaxHp();
				if (PlayerAvatar.getInstance().getHpCurrent() <= spUse + hp + baseHp / 100) {
					castable = false;
				}
				break;
			}
			case 7099: {
				// 7099's limit is 5% of max HP plus 100, so 5000 max HP blocks it at 350 or less.
				if (PlayerAvatar.getInstance().getHpCurrent() <= PlayerAvatar.getInstance().getMaxHp() / 20 + 100) {
					castable = false;
				}
				break;
			}
			case 7224:
			case 7261:
			case 7227:
			case 7262:
			case 7192:
			case 7193:
			case 7194:
			case 7195:
			case 7196:
			case 7202:
			case 7203: {
				// 10% of max HP by integer division: 5000 blocks at 500 or less.
				if (PlayerAvatar.getInstance().getHpCurrent() <= PlayerAvatar.getInstance().getMaxHp() / 10) {
					castable = false;
				}
				break;
			}
			// For 7200 the half-HP limit is checked only when the target id equals the player's
			// own id.
			case 7200: {
				// The HP limit only applies when the player targets itself
				if (TargetEffect.getInstance().getTargetId() == PlayerAvatar.getInstance()
						.getAvatarUuid()) {
					if (PlayerAvatar.getInstance().getHpCurrent() <= PlayerAvatar.getInstance().getMaxHp() / 2) {
						castable = false;
					}
				}
				break;
			}
			case 7208: {
				// 5% of max HP: 5000 blocks at 250 or less.
				if (PlayerAvatar.getInstance().getHpCurrent() <= PlayerAvatar.getInstance().getMaxHp() / 20) {
					castable = false;
				}
				break;
			}
		}
		return castable;
	}

	/**
	 * Returns false for the listed ids and true for all others. handlePacket runs a figure's
	 * facing or attack animation only when this is true, so the listed ids play no animation for
	 * other players' casts.
	 */
	private static boolean isExcludedSkill(int skillID) {
		boolean bol = true;
		switch (skillID) {
			case 2003:
			case 8501:
			case 7065:
			case 8502:
			case 1003:
			case 7225:
			case 4003:
			case 7226:
			case 7363:
			case 8500:
			case 3003:
			case 7364:
			case 7097:
				bol = false;
				break;
		}
		return bol;
	}

	/**
	 * Gives an ActionType ordinal: CRITICAL1 for the listed ids, ATTACK for 7210 and USE_SKILL for
	 * every other id.
	 */
	public static int getSkillActionType(int skillID) {
		int actionType;
		switch (skillID) {
			case 7012:
			case 7066:
			case 7087:
			case 9006:
			case 9009:
			case 7318:
			case 7259:
			case 7014:
			case 7013:
			case 7342:
			case 7074:
			case 7073:
			case 20000:
			case 7250:
			case 7252:
			case 7077:
			case 7049:
			case 7047:
			case 7039:
			case 7021:
			case 7104:
			case 7198:
			case 7058:
			case 9013:
			case 7268:
			case 9004:
			case 7271:
			case 7102:
			case 7253:
			case 7244:
			case 7264:
			case 7068:
			case 7082:
			case 7083:
			case 7081:
			case 20001:
				actionType = ActionType.CRITICAL1.ordinal();
				break;
			case 7210:
				actionType = ActionType.ATTACK.ordinal();
				break;
			default:
				actionType = ActionType.USE_SKILL.ordinal();
		}
		return actionType;
	}

	/**
	 * Needs itemCode * 2 + 1 points, one fewer while state 252 is active: itemCode 3 needs 7, or 6
	 * under that state.
	 */
	public static boolean hasEnoughPoints(int itemCode) {
		boolean enough = false;
		int required = (itemCode * 2) + 1;
		// The method is static, so it reaches the buff lists through the singleton.
		if (instance.hasState252())
			required--;
		if (WarpController.getInstance().getStateCopy().getPoints() >= required)
			enough = true;
		return enough;
	}

	/**
	 * These pass true to hasActiveSkill and therefore skip the area gate; the matching hasState
	 * methods can report false for the same buff inside gated areas.
	 */
	public final boolean hasStatus255() {
		return hasActiveSkill(255, true);
	}

	public final boolean hasStatus256() {
		return hasActiveSkill(256, true);
	}

	public final boolean hasStatus257() {
		return hasActiveSkill(257, true);
	}

	public final boolean hasStatus258() {
		return hasActiveSkill(258, true);
	}

	public final boolean hasStatus259() {
		return hasActiveSkill(259, true);
	}

	public final boolean hasStatus260() {
		return hasActiveSkill(260, true);
	}

	/**
	 * A positive stat 62 means restricted without looking at buffs; otherwise the first active
	 * effect that is effect 7011 or has the special id decides it, and an empty list gives false.
	 */
	public final boolean hasActiveRestriction() {
		boolean restricted = false;
		if (WarpController.getInstance().getStateCopy().getStatValue(62) <= 0) {
			for (int i = 0; i < activeEffects.size(); ++i) {
				if (activeEffects.get(i).isEffect7011()) {
					restricted = true;
					break;
				}
				if (activeEffects.get(i).isSpecialId()) {
					restricted = true;
					break;
				}
			}
		} else {
			restricted = true;
		}
		return restricted;
	}

	/**
	 * This and the following queries scan activeEffects and stop at the first match; an empty list
	 * gives false.
	 */
	public final boolean hasEffect7011() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isEffect7011()) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasEffect7314() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isEffect7314()) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	/**
	 * hasMatchingBuff relies on the same kind-88 check.
	 */
	public final boolean hasKind88Effect() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind88()) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	/**
	 * Returns the live vector, so changes made through it are seen by findItem, removeItem and
	 * getItemAt.
	 */
	public final Vector<ItemData2> getPrimaryTargets() {
		return items;
	}

	/**
	 * Live vector as well; addPending and findPending work on the same object.
	 */
	public final Vector<ItemData2> getSecondaryTargets() {
		return activeSkills;
	}

	public final boolean hasKind45Effect() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind45()) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind46Effect() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind46()) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind56Effect() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind56()) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	/**
	 * Both the kind and the base id must match on the same buff; a kind-19 buff from another skill
	 * does not count.
	 */
	public final boolean hasKind19Skill7067() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind19() && activeEffects.get(i).getBaseId() == 7067) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind54Skill7082() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind54() && activeEffects.get(i).getBaseId() == 7082) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind54Skill7078() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind54() && activeEffects.get(i).getBaseId() == 7078) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind54Skill7049() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind54() && activeEffects.get(i).getBaseId() == 7049) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind1Skill7214() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind1() && activeEffects.get(i).getBaseId() == 7214) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind58Skill7096() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind58() && activeEffects.get(i).getBaseId() == 7096) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	public final boolean hasKind90Skill7320() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isKind90() && activeEffects.get(i).getBaseId() == 7320) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	/**
	 * isSingBuff buffs are also announced by name when endBuff removes them.
	 */
	public final boolean hasSingBuff() {
		boolean hasEffect = false;
		for (int i = 0; i < activeEffects.size(); ++i) {
			if (activeEffects.get(i).isSingBuff()) {
				hasEffect = true;
				break;
			}
		}
		return hasEffect;
	}

	/**
	 * Delegates with checkAbsoluteHit false; the first argument is used as the skill id and the
	 * second as the sub level.
	 */
	public final int calcSkillDamage(int baseDamage, int hitCount) {
		return calcEffectValue(baseDamage, hitCount, false);
	}


    private int level = 0;
    private SparseArray<Vector3[]> skillDamageEffectKeys;
	private Vector<ItemData2> itemList = new Vector<ItemData2>();

	//スキルの威力の計算
	public final int calcEffectValue(int skillId, int subLv, boolean checkAbsoluteHit) {
		int effectValue = 200; //未指定のスキルはこの値のまま
		int result = 1;
		int effectSleepTime = 0;
		// The table picks a base value from skillId and subLv; 1002 at subLv 3 gives 3 * 140 + 240
		// = 660. Ids whose case only breaks (7192 to 7196, 7202, 7203, 7224, 7227, 7261, 7262)
		// keep the starting 200, and unknown ids get 0 and return 0 below.
		switch(skillId) {
			case 1001: effectValue = (subLv * 24 + 24); break;
			case 1002: effectValue = (subLv * 140 + 240); break;
			case 2001: effectValue = (subLv * 24 + 24); break;
			case 2002: effectValue = (subLv * 120 + 290); break;
			case 3001: effectValue = (subLv * 16 + 24); break;
			case 3002: effectValue = (subLv * 110 + 200); break;
			case 4001: effectValue = (subLv * 32 + 32); break;
			case 4002: effectValue = (subLv * 200 + 300); break;
			case 5001: effectValue = (subLv * 18); break;
			case 5002: effectValue = (subLv * 30 + 30); break;
			case 5003: effectValue = (subLv * 120 + 120); break;
			case 5004: effectValue = (subLv * 64 + 64); break;
			case 5005: effectValue = (subLv * 8 + 56); break;
			case 5006: effectValue = (subLv * 60 + 260); break;
			case 5007: effectValue = (120); break;
			case 6001: effectValue = (subLv * 36); break;
			case 6002: effectValue = (subLv * 40 + 40); break;
			case 6003: effectValue = (subLv * 64 + 64); break;
			case 7011: effectValue = (150); break;
			case 7012: effectValue = (subLv * 20 + 80); break;
			case 7013: effectValue = (subLv * 12 + 12); break;
			case 7014: effectValue = (subLv * 28 + 28); break;
			case 7019: effectValue = (subLv * 64 + 24); break;
			case 7021: effectValue = (subLv * 16 + 16); break;
			case 7023: effectValue = (subLv * 32 + 24); break;
			case 7025: effectValue = (subLv * 24 + 24); break;
			case 7026: effectValue = (subLv * 64 + 24); break;
			case 7030: effectValue = (subLv * 64 + 24); break;
			case 7033: effectValue = (subLv * 120 + 360); break;
			case 7035: effectValue = (subLv * 64 + 24); break;
			case 7037: effectValue = (subLv * 240 + 240); break;
			// 7038 is a fifth of the player's magic attack: 500 gives 100.
			case 7038: effectValue = (PlayerAvatar.getInstance().getMagicAttack() * 20 / 100); break;
			case 7039: effectValue = (subLv * 42 + 42); break;
			case 7041: effectValue = (subLv * 16 + 16); break;
			// 7043, 9007 and 9014 fall as subLv rises; 7043 at subLv 6 gives -4, which passes the
			// zero check and, with no percentage changes, ends as 1.
			case 7043: effectValue = (44 - subLv * 8); break;
			case 7044: effectValue = (subLv * 13 + 39); break;
			case 7045: effectValue = (subLv * 16 + 112); break;
			case 7046: effectValue = (subLv * 24 + 24); break;
			case 7047: effectValue = (subLv * 40 + 60); break;
			case 7048: effectValue = (subLv * 12 + 36); break;
			case 7049:
				// 7049 reads current HP here to pass the zero check; the second switch reads it
				// again and returns before the percentages take effect.
				effectValue = PlayerAvatar.getInstance().getHpCurrent();
				if (effectValue <= 1) {
					effectValue = 1;
				}
			break;
			case 7051: effectValue = (subLv * 160 + 160); break;
			case 7052: effectValue = (744); break;
			case 7054: effectValue = (subLv * 64 + 64); break;
			case 7055: effectValue = (subLv * 128 + 128); break;
			case 7057: effectValue = (subLv * 45 + 315); break;
			case 7058: effectValue = (subLv * 20 + 30); break;
			case 7059: effectValue = (subLv * 30 + 70 + PlayerAvatar.getInstance().getMagicAttack() * 5 / 100); break;
			case 7062: effectValue = (subLv * 6 + 6); break;
			case 7063: effectValue = (subLv * 30 + 270); break;
			case 7064:
				if (SkillManager.getInstance().getSkillLevel(9299) > 0) {
					effectValue = 1;
				} else {
					effectValue = 100;
				}
			break;
			case 7066: effectValue = (42); break;
			case 7067: effectValue = (subLv * 40 + 60); break;
			case 7068: effectValue = (120); break;
			case 7070: effectValue = (50); break;
			case 7072: effectValue = (100); break;
			case 7073: effectValue = (1000); break;
			case 7074: effectValue = (subLv * 32 + 32); break;
			case 7075: effectValue = (160); break;
			case 7076: effectValue = (100); break;
			case 7077: effectValue = (subLv * 52 + 32); break;
			case 7079: effectValue = (subLv * 30 + 70); break;
			case 7081: effectValue = (10); break;
			case 7082: effectValue = (subLv * 50 + 50); break;
			case 7083: effectValue = 1; break;
			case 7084: effectValue = (64); break;
			case 7085: effectValue = (0); break;
			case 7087: effectValue = (subLv * 125); break;
			// 7092 uses the larger formula when checkAbsoluteHit is set or the current target is
			// the player: magic attack 500 gives 500 * 20 / 100 + 100 = 200 then, or 500 * 10 /
			// 100 + 200 = 250 otherwise.
			case 7092: {
				//対象が自分自身かどうか
				boolean isOwnTarget = TargetEffect.getInstance() != null && PlayerAvatar.getInstance() != null
						&& TargetEffect.getInstance().isTargetingPlayer();
				if (checkAbsoluteHit || isOwnTarget) {
					effectValue = (PlayerAvatar.getInstance().getMagicAttack() * 20 / 100 + 100);
				} else {
					effectValue = (PlayerAvatar.getInstance().getMagicAttack() * 10 / 100 + 200);
				}
			}
			break;
			case 7094: effectValue = (subLv * 128 + PlayerAvatar.getInstance().getMagicAttack() / 20); break;
			case 7096: effectValue = 1; break;
			case 7099: effectValue = (300); break;
			case 7102: effectValue = (subLv * 16 + 16); break;
			case 7103: effectValue = (subLv * 30 + 50); break;
			case 7104: effectValue = 1; break;
			case 7105: effectValue = (subLv * 16 + 48); break;
			case 7106: effectValue = (subLv * 20 + 30); break;
			case 7132: effectValue = (subLv * 16 + 16); break;
			case 7133: effectValue = (subLv * 64 + 64); break;
			case 7134: effectValue = (subLv * 32 + 32); break;
			case 7135: effectValue = (subLv * 64 + 32); break;
			case 7136: effectValue = (subLv * 12 + 12); break;
			case 7191: effectValue = (30); break;
			case 7192: break;
			case 7193: break;
			case 7194: break;
			case 7195: break;
			case 7196: break;
			case 7197: effectValue = (subLv * 80 + 80); break;
			case 7198: effectValue = (subLv * 24 + 24); break;
			case 7199: effectValue = (subLv * 32 + 192); break;
			case 7200: effectValue = (1200); break;
			case 7202: break;
			case 7203: break;
			case 7205: effectValue = (24); break;
			case 7206: effectValue = (120); break;
			case 7207: effectValue = 1; break;
			case 7208: effectValue = (50); break;
			case 7209: effectValue = (96); break;
			case 7210: effectValue = (32); break;
			case 7211: effectValue = (10); break;
			case 7212: effectValue = (0); break;
			// 7213 falls as the player's level rises: level 13 gives 500.
			case 7213: effectValue = (513 - PlayerAvatar.getInstance().getLevel()); break;
			case 7214: effectValue = (12); break;
			case 7217: effectValue = (subLv * 32 + 32); break;
			case 7218: effectValue = (subLv * 32 + 32); break;
			case 7222: effectValue = (300); break;
			case 7223: effectValue = (1000); break;
			case 7224: break;
			case 7227: break;
			case 7228: effectValue = (64); break;
			case 7229: effectValue = (175); break;
			case 7231: effectValue = (100); break;
			case 7244: effectValue = (12); break;
			case 7245: effectValue = (16); break;
			case 7246: effectValue = (50); break;
			case 7247: effectValue = (100); break;
			case 7248: effectValue = (82); break;
			case 7249: effectValue = (164); break;
			case 7250: effectValue = (16); break;
			case 7251: effectValue = (8); break;
			case 7252: effectValue = (72); break;
			case 7253: effectValue = (8); break;
			case 7259: effectValue = (subLv * 48 + 24); break;
			case 7260: effectValue = 1; break;
			case 7261: break;
			case 7262: break;
			case 7264: effectValue = (subLv * 25 + 75); break;
			case 7265: effectValue = (1000); break;
			case 7268: effectValue = (subLv * 8 + 16); break;
			case 7269: effectValue = (subLv * 4 + 38); break;
			case 7271: effectValue = (subLv * 48 + 48); break;
			case 7272: effectValue = subLv; break;
			case 7273: effectValue = (subLv * 15 + 15); break;
			case 7274: effectValue = (subLv * 15 + 15); break;
			case 7277: effectValue = (subLv * 32 + 32); break;
			case 7278: effectValue = (30); break;
			case 7279: effectValue = (subLv * 32 + 64); break;
			case 7280: effectValue = (100); break;
			case 7281: effectValue = (subLv * 70 + 130); break;
			case 7287: effectValue = 1; break;
			case 7308: effectValue = 1; break;
			case 7309: effectValue = 1; break;
			case 7310: effectValue = 1; break;
			case 7311: effectValue = 1; break;
			case 7312: effectValue = 1; break;
			case 7313: effectValue = 1; break;
			case 7314: effectValue = 1; break;
			case 7315: effectValue = (subLv * 56); break;
			case 7316: effectValue = (666); break;
			case 7317: effectValue = (int) (PlayerAvatar.getInstance().getMaxHp() * 0.6F); break;
			case 7318: effectValue = (subLv * 42 + 28); break;
			case 7319: effectValue = (64); break;
			case 7320: effectValue = (subLv * 25 + 50); break;
			case 7322: effectValue = (100); break;
			case 7323: effectValue = (subLv * 50 + 50); break;
			case 7326: effectValue = 1; break;
			case 7327: effectValue = (300); break;
			case 7329: effectValue = (500); break;
			case 7330: effectValue = (PlayerAvatar.getInstance().getMaxHp() * 5 / 100 + 400); break;
			case 7331: effectValue = (120); break;
			case 7340:
				// 7340 divides current HP by subLv + 9 with a floor of 1: 1000 HP at subLv 1 gives
				// 100.
				effectValue = PlayerAvatar.getInstance().getHpCurrent() / (subLv + 9);
				if (effectValue <= 0) {
					effectValue = 1;
				}
			break;
			case 7342: effectValue = (subLv * 24 + 12); break;
			case 7343: effectValue = (subLv * 150 + 250); break;
			case 7344: effectValue = (subLv * 128); break;
			case 7345:
				effectValue = (int) (PlayerAvatar.getInstance().getMaxHp() * 0.25F);
				// effectSleepTime only matters for the zero check below, letting 7345 continue
				// when its base value is 0.
				effectSleepTime = 1;
			break;
			case 7350: effectValue = 1; break;
			case 7353: effectValue = (subLv * 30 + 90); break;
			case 7354: effectValue = (subLv * 20 + 20); break;
			case 7356: effectValue = 1; break;
			case 7357: effectValue = (subLv * 50 + 100); break;
			// 7358 returns 10% of max HP directly, skipping the percentage adjustments and the
			// floor of 1.
			case 7358: return (int) (PlayerAvatar.getInstance().getMaxHp() * 0.1F);
			case 7365: effectValue = (88); break;
			case 7501: effectValue = (subLv * 12); break;
			case 8501: effectValue = 1; break;
			case 9001: effectValue = 1; break;
			case 9002: effectValue = (subLv * 20 + 10); break;
			case 9003: effectValue = (subLv * 2 + 2); break;
			case 9004: effectValue = (subLv * 12 + 12); break;
			case 9005: effectValue = (subLv * 24 + 24); break;
			case 9006: effectValue = (subLv * 16 + 16); break;
			case 9007: effectValue = (80 - subLv * 16); break;
			case 9008: effectValue = (subLv * 64 + 64); break;
			case 9009: effectValue = (subLv * 24 + 24); break;
			case 9010: effectValue = (subLv * 32 + 32); break;
			case 9011: effectValue = (subLv * 32 + 32); break;
			case 9012: effectValue = (subLv * 32 + 64); break;
			case 9013: effectValue = (subLv * 16 + 32); break;
			case 9014: effectValue = (128 - subLv * 16); break;
			case 9016: effectValue = (PlayerAvatar.getInstance().getMagicAttack() / 10); break;
			default: effectValue = (0); break;
		}
		// Ids whose value is 0 stop here with 0, before the percentages; this covers unknown ids,
		// 7085 and 7212.
		if (effectValue == 0 && effectSleepTime == 0) return 0;

		//効果値の増加（％）
		int eff = WarpController.getInstance().getGameState().getAbilityValue(34);
		//効果値の減少（％）
		int effDown = WarpController.getInstance().getGameState().getAbilityValue(106);
		// Ability 34 adds and ability 106 removes a percentage, applied in that order with integer
		// maths: 100 with +20 and -10 becomes 120 and then 108.
		if (eff != 0) {
			effectValue += eff * effectValue / 100;
		}
		if (effDown != 0) {
			effectValue -= effectValue * effDown / 100;
		}
		// Read once for the 7210, 7278 and 7345 adjustments below.
		int magicAttack = PlayerAvatar.getInstance().getMagicAttack();
		switch(skillId) {
			// 7049 returns current HP when it is above 1 and 1 otherwise, ignoring the percentage
			// adjustments.
			case 7049: {
				int point = PlayerAvatar.getInstance().getHpCurrent();
				if (point > 1) {
					result = point;
				}
				return result;
			}
			case 7052:
				// A value of zero or less counts as 1 before weapon power times subLv is added.
				effectValue = (effectValue <= 0 ? 1 : effectValue) + PlayerAvatar.getInstance().getWeaponPower() * subLv;
			break;
			case 7068:
				if (effectValue > 0) {
					result = effectValue;
				}
				// 7068 is halved while effect list 10458 is not empty and returns directly; a
				// non-positive value becomes 1 and then halves to 0.
				if (SkillManager.getInstance().getEffectList(10458).size() > 0) {
					result /= 2;
				}
				return result;
			case 7210:
				effectValue = (effectValue <= 0 ? 1 : effectValue) + magicAttack / 50;
			break;
			case 7265:
				// 7265 is capped at 100 when it was also the player's last skill and
				// checkAbsoluteHit is false.
				if (PlayerAvatar.getInstance().getLastSkillId() == 7265 && !checkAbsoluteHit && effectValue > 100) {
					effectValue = 100;
				}
			break;
			case 7278:
				effectValue = (effectValue <= 0 ? 1 : effectValue) + magicAttack / 20;
			break;
			// 7345 adds subLv * 15 percent of magic attack and has a floor of 50: subLv 2 with
			// magic attack 300 adds 90.
			case 7345:
				if (effectValue < 0) {
					effectValue = 0;
				}
				effectValue += subLv * 15 * magicAttack / 100;
				if (effectValue < 50) {
					effectValue = 50;
				}
			break;
			default:
			break;
		}
		// Nothing below 1 leaves this point: a value of 0 or less returns the starting 1.
		if (effectValue > 0) {
			result = effectValue;
		}

		return result;
	}

		/**
		 * Stores into count, which getCount returns and clearAll zeroes; getLevel reads baseLevel
		 * instead.
		 */
		public final void setLevel(int level) {
			this.count = level;
		}

		/**
		 * Replaces any pair already stored under index.
		 */
		public final void putSlotPair(int index, Vector3 firstEffectKey, Vector3 secondEffectKey) {
			Vector3[] keys = {firstEffectKey, secondEffectKey};
			effectsByKey.put(index, keys);
		}

	/**
	 * Compares by item id through findItem; the item passed in is what gets stored.
	 */
	public final void addItemIfAbsent(ItemData2 item) {
		if (findItem(item.getItemId()) == null) {
			items.add(item);
		}
	}
	

    private Vector<ItemData2> primarySkills = new Vector<>();
    private Vector<ItemData2> secondarySkills = new Vector<>();

    /**
     * Entry point for one skill action packet. After clearing the slots it drops packets whose
     * caster is not relevant, sends item ids of 27004 and above to applySkillResult, resolves
     * caster and delay from data.kind, lets a per-id switch fill slots and rewrite data.id, then
     * dispatches: dedicated SkillEffectApplier methods, a no-entry path, the 7265 and 7082 paths,
     * the generic per-entry loop, or the shield paths for two-entry and one-entry packets.
     */
    public final void handlePacket(ActionList data) {
        // Threaded through applySkillEffect and the helpers as the first-message flag: it starts
        // true and each call that printed a headline hands back false.
        boolean firstMessage = true;
        byte packetCategory = data.kind;
        // Must run before any slot is written for this packet.
        tickStates();
        int specialEffectType;
        // Flags a 5006 packet whose first entry has type 5; such packets later get ap entry 5002's
        // effect instead of the normal dispatch.
        if (data.id == 5006 && data.entries.size() > 0 && data.entries.get(0).type == 5) {
            specialEffectType = 1;
        } else {
            specialEffectType = 0;
        }
        // The packet is handled only when getPartyOnly returns true, when the player cast it, or
        // when the caster is in the member list; anything else is ignored.
        if (FigureManager.getInstance().getPartyOnly() || data.param == PlayerAvatar.getInstance().getAvatarUuid()
                || PlayerData.getInstance().getMembers().getMember(data.param) != null) {
            // Ids of 27004 and above bypass everything below; a spell-burst headline is printed
            // once per type-4 entry when the player cast it.
            if (27004 <= data.id) {
                ItemData itemData = NativeConnection.getItem(data.id);
                if (itemData != null) {
                    for (int i = 0; i < data.entries.size(); i++) {
                        if (data.entries.get(i).type == 4
                                && data.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                            showMessage(ISFramework.getString("skill_spellburst") + ISFramework.getString("skill_bikkuri"), 0, true);
                        }
                    }
                    // Only reached when getItem finds the id; otherwise the packet produces
                    // nothing.
                    applySkillResult(itemData, data);
                }
            } else {
                // Every path that leaves the kind switch through break assigns all four of these;
                // every other path returns.
                RenderObject sourceUnit;
                boolean categoryFlag;
                boolean isSelf;
                int delay;
                // data.kind selects how the caster is found: 0 for the player or another figure, 1
                // for a monster, 3 for a few messages handled in place; any other kind is ignored.
                switch (packetCategory) {
                    case 0: {
                        // The player's own cast uses delay 700 and sets isSelf, which makes later
                        // code use first-person text and style 1.
                        if (data.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                            sourceUnit = PlayerAvatar.getInstance();
                            delay = 700;
                            categoryFlag = false;
                            isSelf = true;
                            break;
                        }
                        Character figure = FigureManager.getInstance().getFigure(data.param);
                        sourceUnit = figure;
                        if (sourceUnit != null) {
                            // For other figures with an ordinary packet, the first entry's target
                            // is resolved: a monster for type 1, the player or a figure for type
                            // 0.
                            if (specialEffectType == 0) {
                                RenderObject effectTarget = null;
                                if (data.entries.size() > 0) {
                                    if (data.entries.get(0).type == 1) {
                                        effectTarget = MonsterManager.getInstance().getMonsterById(data.entries.get(0).arg);
                                    } else if (data.entries.get(0).type == 0) {
                                        if (data.entries.get(0).arg == PlayerAvatar.getInstance().getAvatarUuid()) {
                                            effectTarget = PlayerAvatar.getInstance();
                                        } else {
                                            effectTarget = FigureManager.getInstance().getFigure(data.entries.get(0).arg);
                                        }
                                    }
                                }
                                // Only ids for which isExcludedSkill returns true play an
                                // animation; the figure faces its target and acts, or plays a
                                // plain attack when no target was found.
                                if (isExcludedSkill(data.id)) {
                                    boolean shouldDoAction = true;
                                    int actionValue;
                                    switch (data.id) {
                                        // 7075 without entries drops the whole packet; with
                                        // entries the first value goes to the animation.
                                        case 7075:
                                            if (data.entries.size() != 0) {
                                                actionValue = data.entries.get(0).value;
                                                break;
                                            }
                                            return;
                                        // 7078 never animates.
                                        case 7078:
                                            shouldDoAction = false;
                                            actionValue = 0;
                                            break;
                                        // 7228 skips the animation when there are no entries or
                                        // any entry targets a monster.
                                        case 7228:
                                            if (data.entries.size() == 0) {
                                                shouldDoAction = false;
                                            }
                                            for (int entryIndex = 0; entryIndex < data.entries.size(); entryIndex++) {
                                                if (data.entries.get(entryIndex).type == 1) {
                                                    shouldDoAction = false;
                                                    break;
                                                }
                                            }
                                            actionValue = 0;
                                            break;
                                        default:
                                            actionValue = 0;
                                            break;
                                    }
                                    // shouldDoAction only controls the animation; the packet
                                    // continues either way.
                                    if (shouldDoAction) {
                                        if (effectTarget != null) {
                                            figure.faceAndAct(data.id, effectTarget, actionValue);
                                        } else {
                                            figure.performAttack(data.id, actionValue);
                                        }
                                    }
                                }
                            }
                            // Other figures get the party flag from the member list and the same
                            // 700 delay.
                            categoryFlag = PlayerData.getInstance().getMembers().getMember(data.param) != null;
                            delay = 700;
                            isSelf = false;
                            break;
                        }
                        // A figure id that does not resolve ends the packet.
                        return;
                    }
                    case 1:
                        // A monster caster shows at once with delay 0 and neither self nor party
                        // flag; an unknown monster ends the packet.
                        sourceUnit = MonsterManager.getInstance().getMonsterById(data.param);
                        if (sourceUnit != null) {
                            delay = 0;
                            categoryFlag = false;
                            isSelf = false;
                            break;
                        }
                        return;
                    case 3:
                        switch (data.id) {
                            // 6002 with exactly one entry only draws a style-1 number on the hit
                            // monster at delay 0; any other entry count shows nothing.
                            case 6002:
                                if (data.entries.size() == 1) {
                                    BattleUnit hitMonster = MonsterManager.getInstance().getMonsterById(data.entries.get(0).arg);
                                    if (hitMonster != null) {
                                        DamageTextManager.addDamageWithOffset(
                                                hitMonster.getPosition(),
                                                -1, data.entries.get(0).value, 0, (byte) 1);
                                    }
                                }
                                return;
                            // 7232 entries of type 20 aimed at the player store their value
                            // through setLimit; -100 or less prints the death message and stores 0
                            // instead.
                            case 7232:
                                for (int lifeIndex = 0; lifeIndex < data.entries.size(); lifeIndex++) {
                                    ActionEntry lifeEntry = data.entries.get(lifeIndex);
                                    if (lifeEntry.type == 20
                                            && lifeEntry.arg == PlayerAvatar.getInstance().getAvatarUuid()) {
                                        if (lifeEntry.value <= -100) {
                                            ChatLogView.getInstance().addMessage(10, 0,
                                                    ISFramework.getString("judgement_on_dead_message"));
                                            lifeEntry.value = 0;
                                        }
                                        setLimit(lifeEntry.value);
                                    }
                                }
                                return;
                            // 7362 does the same with type-24 entries, a different death message
                            // and setSkillCount.
                            case 7362:
                                for (int spIndex = 0; spIndex < data.entries.size(); spIndex++) {
                                    ActionEntry spEntry = data.entries.get(spIndex);
                                    if (spEntry.type == 24
                                            && spEntry.arg == PlayerAvatar.getInstance().getAvatarUuid()) {
                                        if (spEntry.value <= -100) {
                                            ChatLogView.getInstance().addMessage(10, 0,
                                                    ISFramework.getString("asura_realm_on_dead_message"));
                                            spEntry.value = 0;
                                        }
                                        setSkillCount(spEntry.value);
                                    }
                                }
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }

                // Per-id preparation before dispatch: fills the slots that applySkillEffect reads,
                // adjusts the delay, and may rewrite data.id.
                switch (data.id) {
                    case 7136:
                        // Three entries: slot 0 gets index 17136 with entry 0's arg and value,
                        // slots 1 and 2 get entries 1 and 2, and the ap entry's id is set to 17136
                        // with a short effect on the caster.
                        if (data.entries.size() == 3) {
                            setState(0, true, 17136, data.entries.get(0).arg, data.entries.get(0).value);
                            setState(1, true, -1, data.entries.get(1).arg, data.entries.get(1).value);
                            setState(2, true, -1, data.entries.get(2).arg, data.entries.get(2).value);
                            NativeConnection.getApEntry(data.id).setItemId(17136);
                            EffectManager.getInstance().addShortEffect(data.param, delay);
                            break;
                        }
                        // One entry: slot 0 keeps index -1 and the ap entry's id is set back to
                        // 7136 when the entry exists.
                        if (data.entries.size() == 1) {
                            setState(0, true, -1, data.entries.get(0).arg, data.entries.get(0).value);
                            ItemData2 plainEntry = NativeConnection.getApEntry(data.id);
                            if (plainEntry != null) {
                                plainEntry.setItemId(7136);
                            }
                        }
                        break;
                    case 7198:
                        // Entry 1's value becomes the hit count that applySkillEffect reads from
                        // slot 1 column.
                        if (data.entries.size() == 2) {
                            setState(1, true, -1, 0, data.entries.get(1).value);
                        }
                        break;
                    case 7244:
                    case 7250:
                    case 7252:
                    case 7253:
                        // These ids show with no delay for the rest of the packet.
                        delay = 0;
                        break;
                    case 7245:
                        // Each type-3 entry's arg is stored in slot 1 column as the counter for
                        // 7245, and a short effect plays on the caster for each such entry when
                        // the ap entry exists.
                        for (int si = 0; si < data.entries.size(); si++) {
                            if (data.entries.get(si).type == 3) {
                                setState(1, true, -1, 0, data.entries.get(si).arg);
                                ItemData2 skillData = NativeConnection.getApEntry(data.id);
                                if (skillData != null) {
                                    skillData.setItemId(7245);
                                    EffectManager.getInstance().addShortEffect(data.param, delay);
                                }
                            }
                        }
                        break;
                    case 20000:
                    case 20001:
                        // both ids are played as skill 7047; the original id is kept in the slot
                        if (data.entries.size() >= 2) {
                            this.effectSlots[0].selected = true;
                            this.effectSlots[0].row = data.entries.get(1).arg;
                            this.effectSlots[0].column = data.entries.get(1).value;
                        }
                        // The index is set even when there were fewer than two entries, so the
                        // 7047 display always reads 20000 or 20001; row and column then keep their
                        // reset values.
                        this.effectSlots[0].index = data.id;
                        data.id = 7047;
                        break;
                    default:
                        break;
                }

                // Looks up the ap entry for the possibly rewritten id; without one nothing more
                // happens.
                ItemData2 item = NativeConnection.getApEntry(data.id);
                if (item != null) {
                    // An item whose durability reads 7003 shows with no delay.
                    if (item.getDurability() == 7003) {
                        delay = 0;
                    }
                    // Every 7047 entry except the one reached from 20001 gets durability 5, level
                    // 31 and sell price 3 written before dispatch.
                    if (item.getItemId() == 7047 && this.effectSlots[0].index != 20001) {
                        item.setDurability(5);
                        item.setLevel(31);
                        item.setSellPrice(3);
                    }
                    // Flagged 5006 packets play ap entry 5002 on the caster, or on the caster
                    // figure keyed by entry 0's arg, plus its sound; nothing else is shown.
                    if (specialEffectType == 1) {
                        ItemData2 effectItem = NativeConnection.getApEntry(5002);
                        if (data.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                            EffectManager.getInstance().addSkillEffectTimed(effectItem,
                                    sourceUnit.getPosition(), sourceUnit.getPosition(), data.param, delay);
                        } else {
                            Character targetUnit = FigureManager.getInstance().getFigure(data.param);
                            if (targetUnit != null) {
                                EffectManager.getInstance().addSkillEffectTimed(effectItem,
                                        targetUnit.getPosition(), targetUnit.getPosition(),
                                        data.entries.get(0).arg, delay);
                            }
                        }
                        SePlayer.getInstance().play(effectItem, delay);
                    } else {
                        // Ids with a dedicated SkillEffectApplier method go there and skip
                        // everything below.
                        if (data.id == 7271) {
                            SkillEffectApplier.getInstance().applySurpriseSkill(isSelf, categoryFlag, delay, item, sourceUnit, data);
                        } else if (data.id == 7268) {
                            SkillEffectApplier.getInstance().applyPairedSkill(isSelf, categoryFlag, delay, item, sourceUnit, data);
                        } else if (data.id == 7269) {
                            SkillEffectApplier.getInstance().applyUseSkill(delay, item, data);
                        } else if (data.id == 7272) {
                            SkillEffectApplier.getInstance().applyCastSkill(delay, item, data);
                        } else if (data.id == 7273) {
                            SkillEffectApplier.getInstance().applyHealSkill(delay, item, data);
                        } else if (data.id == 7274) {
                            SkillEffectApplier.getInstance().applyRageDownSkill(delay, item, data);
                        } else if (data.id == 7277) {
                            SkillEffectApplier.getInstance().applySkillUseMessage(delay, item, data);
                        } else if (data.id == 7278) {
                            SkillEffectApplier.getInstance().applyElementSkill(delay, item, data);
                        } else if (data.id == 7279) {
                            SkillEffectApplier.getInstance().applyStoneSkinSkill(delay, item, data);
                        } else if (data.id == 7280) {
                            SkillEffectApplier.getInstance().applyBunshinSkill3(delay, item, data);
                        } else if (data.id == 7281) {
                            SkillEffectApplier.getInstance().applyStarkBuffSkill(delay, item, data);
                        } else if (data.id == 7308) {
                            SkillEffectApplier.getInstance().applyChainDamageSkill(delay, item, data);
                        } else if (data.id == 7309) {
                            SkillEffectApplier.getInstance().applyHealSkill(delay, item, sourceUnit, data);
                        } else if (data.id == 7310) {
                            SkillEffectApplier.getInstance().applyDamageMessages(delay, item, data);
                        } else if (data.id == 7311) {
                            SkillEffectApplier.getInstance().applyElementalDamageMessages(delay, item, data);
                        } else if (data.id == 7312) {
                            SkillEffectApplier.getInstance().applyAttackDamage(delay, item, data);
                        } else if (data.id == 7313) {
                            SkillEffectApplier.getInstance().applyMultiHitDamage(delay, item, data);
                        } else if (data.id == 7094) {
                            SkillEffectApplier.getInstance().applySupportSkill(delay, item, data);
                        } else if (data.id == 7314) {
                            SkillEffectApplier.getInstance().applyHitAndRecoil(delay, item, data);
                        } else if (data.id == 7315) {
                            SkillEffectApplier.getInstance().applyHitEffects(delay, item, data);
                        } else if (data.id == 7316) {
                            SkillEffectApplier.getInstance().applyHitWithScreenEffect(delay, item, data);
                        } else if (data.id == 7317) {
                            SkillEffectApplier.getInstance().applyPlainHitEffects(delay, item, data);
                        } else if (data.id == 7318) {
                            SkillEffectApplier.getInstance().applyDamageWithAngle(delay, item, data);
                        } else if (data.id == 7319) {
                            SkillEffectApplier.getInstance().applyPlainHitEffectsWithPosition(delay, item, data);
                        } else if (data.id == 7320) {
                            SkillEffectApplier.getInstance().applyScaledHitEffects(delay, item, data);
                        } else if (data.id == 7217) {
                            SkillEffectApplier.getInstance().applyAnesthesiaEffects(delay, item, data);
                        } else if (data.id == 7218) {
                            SkillEffectApplier.getInstance().applyYoareguEffects(delay, item, data);
                        } else if (data.id == 7222) {
                            SkillEffectApplier.getInstance().applyHealEffects2(delay, item, data);
                        } else if (data.id == 7223) {
                            SkillEffectApplier.getInstance().applyBuffEffects(delay, item, data);
                        } else if (data.id == 7228) {
                            SkillEffectApplier.getInstance().applyDamageSkill(delay, item, sourceUnit, data);
                        } else if (data.id == 7229) {
                            SkillEffectApplier.getInstance().applyBasicEffects(delay, item, data);
                        } else if (data.id == 7350) {
                            SkillEffectApplier.getInstance().logSkillUse(delay, item);
                        } else if (data.id == 8501) {
                            SkillEffectApplier.getInstance().applyCastReset(data);
                        } else if (data.id == 7322) {
                            SkillEffectApplier.getInstance().applyAssistSkill(delay, item, data);
                        } else if (data.id == 7323) {
                            SkillEffectApplier.getInstance().applyMonsterDamageSkill(delay, item, data);
                        } else if (data.id == 7326) {
                            SkillEffectApplier.getInstance().applyBuffSkill(delay, item, data);
                        } else if (data.id == 7327) {
                            SkillEffectApplier.getInstance().applyBlow(delay, item, data);
                        } else if (data.id == 7329) {
                            SkillEffectApplier.getInstance().applyStatusSkill(delay, item, data);
                        } else if (data.id == 7330) {
                            SkillEffectApplier.getInstance().applyAttackSkill(delay, item, data);
                        } else if (data.id == 7331) {
                            SkillEffectApplier.getInstance().applyPartySkill(delay, item, data);
                        } else if (data.id == 7231) {
                            SkillEffectApplier.getInstance().applyOverClockSkill(delay, item, data);
                        } else if (data.id == 7260) {
                            SkillEffectApplier.getInstance().applyHeal(delay, item, data);
                        } else if (data.id == 7340) {
                            SkillEffectApplier.getInstance().applyDirectEffects(delay, item, data);
                        } else if (data.id == 7342) {
                            SkillEffectApplier.getInstance().applyDamageWithEffects(delay, item, data);
                        } else if (data.id == 7343) {
                            SkillEffectApplier.getInstance().applyDamageWithCameraEffects(delay, item, data);
                        } else if (data.id == 7344) {
                            SkillEffectApplier.getInstance().applyInstantEffects(delay, item, data);
                        } else if (data.id == 7345) {
                            SkillEffectApplier.getInstance().applyAngledEffects(delay, item, data);
                        } else if (data.id == 7232) {
                            SkillEffectApplier.getInstance().prepareSkill(data);
                        } else if (data.id == 5004) {
                            SkillEffectApplier.getInstance().applyHealEffects(delay, item, data);
                        } else if (data.id == 5005) {
                            SkillEffectApplier.getInstance().applyDamageEffects(delay, item, data);
                        } else if (data.id == 5006) {
                            SkillEffectApplier.getInstance().applyResurrectionEffects(delay, item, data);
                        } else if (data.id == 5007) {
                            SkillEffectApplier.getInstance().applyRecoverySkill(delay, item, sourceUnit, data);
                        } else if (data.id == 8502) {
                            SkillEffectApplier.getInstance().applyValentineSkill(item, data);
                        } else if (data.id == 7353) {
                            SkillEffectApplier.getInstance().applyDirectionalDamageSkill(delay, item, data);
                        } else if (data.id == 7354) {
                            SkillEffectApplier.getInstance().applyBloodThrow(delay, item, data);
                        } else if (data.id == 7356) {
                            SkillEffectApplier.getInstance().applyTargetDamageSkill(delay, item, data);
                        } else if (data.id == 7357) {
                            SkillEffectApplier.getInstance().applyAccelerate(delay, item, data);
                        } else if (data.id == 7358) {
                            SkillEffectApplier.getInstance().applyDash(delay, item, data);
                        } else if (data.id == 7259) {
                            SkillEffectApplier.getInstance().applyBunshinSkill(delay, item, data);
                        } else if (data.id == 7365) {
                            SkillEffectApplier.getInstance().applyBunshin(delay, item, data);
                        } else if (data.id == 7132 && GameConfig.skillEffectMode == 1) {
                            SkillEffectApplier.getInstance().applyPhantomFlameSkill(delay, item, data);
                        } else if (data.id == 7134 && GameConfig.skillEffectMode == 1) {
                            SkillEffectApplier.getInstance().applyFireArtAura(delay, item, data);
                        } else if (data.id == 7198 && GameConfig.skillEffectMode == 1) {
                            SkillEffectApplier.getInstance().applyLimitBreakSkill(delay, item, data);
                        } else if (data.id == 7363) {
                            SkillEffectApplier.getInstance().applyBloodPaintSkill(delay, item, data);
                        } else if (data.id == 7364) {
                            SkillEffectApplier.getInstance().applyBunshinSkill2(delay, item, data);
                        } else if (data.id == 10001) {
                            SkillEffectApplier.getInstance().applySkeletonKickSkill(delay, item, data);
                        } else if (data.id == 10002) {
                            SkillEffectApplier.getInstance().applyBoneKnightSkill(delay, item, data);
                        } else if (data.id == 10003) {
                            SkillEffectApplier.getInstance().applyPhantomSkill(delay, item, data);
                        } else if (data.entries.size() == 0 && item.getItemId() != 7210) {
                            boolean visualEffectEnabled = true;
                            boolean soundEffectEnabled = true;
                            boolean skillInfoEnabled = true;
                            switch (item.getItemId()) {
                                case 7084:
                                    skillInfoEnabled = false;
                                    break;
                                // 7096 hides effect and sound for the player's own cast and uses
                                // no delay for others; 7084 keeps effect and sound but hides the
                                // text.
                                case 7096:
                                    if (isSelf) {
                                        visualEffectEnabled = false;
                                        soundEffectEnabled = false;
                                        break;
                                    }
                                    delay = 0;
                                    break;
                                default:
                                    break;
                            }
                            if (visualEffectEnabled) {
                                EffectManager.getInstance().addSkillEffectTimed(
                                        item, sourceUnit.getPosition(), sourceUnit.getPosition(), data.param, delay);
                            }
                            if (soundEffectEnabled) {
                                SePlayer.getInstance().play(item, delay);
                            }
                            // Passes true as the first-message flag, since no other entry of this
                            // packet can have printed a headline.
                            if (skillInfoEnabled) {
                                applySkillEffect(item, isSelf, categoryFlag, data.param,
                                        sourceUnit, data.param, sourceUnit, 0, true, delay);
                            }
                        } else if (data.id != 7059 && data.id != 7247) {
                            // 7265 entries are split at the first type-12 entry: its value picks
                            // one of six names (unknown values use the first), type-4 entries
                            // before it mark a spell burst, and entries after it are extra hits.
                            // With no type-12 entry the split is 0, so no main hit is found and
                            // target id 0 is looked up.
                            if (data.id == 7265) {
                                int splitIndex = 0;
                                int imperialNameIndex = 0;
                                int imperialDamage = 0;
                                String imperialMsg = ISFramework.getString("skill_spellburst") + ISFramework.getString("skill_bikkuri");
                                boolean imperialHasSpBurst = false;
                                for (int ii = 0; ii < data.entries.size(); ii++) {
                                    if (data.entries.get(ii).type == 4) {
                                        imperialHasSpBurst = true;
                                    }
                                    if (data.entries.get(ii).type == 12) {
                                        imperialNameIndex = data.entries.get(ii).value;
                                        splitIndex = ii;
                                        break;
                                    }
                                }
                                String imperialSkillName;
                                switch (imperialNameIndex) {
                                    case 0:
                                        imperialSkillName = ISFramework.getString("skill_imperialray");
                                        break;
                                    case 1:
                                        imperialSkillName = ISFramework.getString("skill_imperialblast");
                                        break;
                                    case 2:
                                        imperialSkillName = ISFramework.getString("skill_imperialfire");
                                        break;
                                    case 3:
                                        imperialSkillName = ISFramework.getString("skill_imperialfreeze");
                                        break;
                                    case 4:
                                        imperialSkillName = ISFramework.getString("skill_imperialgrom");
                                        break;
                                    case 5:
                                        imperialSkillName = ISFramework.getString("skill_imperialpetra");
                                        break;
                                    default:
                                        imperialSkillName = ISFramework.getString("skill_imperialray");
                                        break;
                                }
                                int imperialTargetId = 0;
                                // The last type-1 entry before the split is the main hit.
                                for (int ii = 0; ii < splitIndex; ii++) {
                                    if (data.entries.get(ii).type == 1) {
                                        imperialDamage = data.entries.get(ii).value;
                                        imperialTargetId = data.entries.get(ii).arg;
                                    }
                                }
                                // An unknown main target ends the packet with nothing shown.
                                BattleUnit imperialTarget = MonsterManager.getInstance().getMonsterById(imperialTargetId);
                                if (imperialTarget != null) {
                                    // Name index 0 plays the item's own sound and effect from
                                    // caster to target; other indices play sound 202 and effect
                                    // 17265 on the target.
                                    if (imperialNameIndex == 0) {
                                        SePlayer.getInstance().play(item, delay);
                                        EffectManager.getInstance().addSkillEffectTimed(item, sourceUnit.getPosition(),
                                                imperialTarget.getPosition(), data.param, delay);
                                    } else {
                                        SePlayer.getInstance().enqueue(202, delay);
                                        EffectManager.getInstance().addEffect(17265, 2, 1,
                                                imperialTarget.getPosition(), imperialTarget.getPosition(), 0.0F);
                                    }
                                    // For the player the counter value is reset to 0, the main hit
                                    // is shown and recorded, then the remaining entries are walked
                                    // and the method returns.
                                    if (isSelf) {
                                        WarpController.getInstance().getStateCopy().setCounterValue(0);
                                        if (imperialHasSpBurst) {
                                            showMessage(imperialMsg, delay, true);
                                        }
                                        showMessage(imperialSkillName + ISFramework.getString("skill_bikkuri"), delay, true);
                                        showMessage(formatSkillDamage(imperialTarget.getName(), imperialDamage), delay, true);
                                        DamageTextManager.addDamageWithOffset(imperialTarget.getPosition(), -1, imperialDamage, delay, (byte) 1);
                                        BalanceDebugMenu.getInstance().logEvent(imperialTargetId, DamageKind.SKILL_DAMAGE,
                                                item.getItemId(), false, imperialDamage);
                                        // From the split onward, type 4 adds another burst line
                                        // and type 1 adds a hit with text, number, sound 202,
                                        // effect and record; unknown monsters are skipped.
                                        for (; splitIndex < data.entries.size(); splitIndex++) {
                                            if (data.entries.get(splitIndex).type == 4) {
                                                showMessage(imperialMsg, delay, true);
                                            }
                                            if (data.entries.get(splitIndex).type == 1) {
                                                int hitDamage = data.entries.get(splitIndex).value;
                                                int hitTargetId = data.entries.get(splitIndex).arg;
                                                BattleUnit nextImperialTarget = MonsterManager.getInstance().getMonsterById(hitTargetId);
                                                if (nextImperialTarget != null) {
                                                    showMessage(formatSkillDamage(nextImperialTarget.getName(), hitDamage), delay, true);
                                                    DamageTextManager.addDamageWithOffset(nextImperialTarget.getPosition(), -1, hitDamage, delay, (byte) 1);
                                                    SePlayer.getInstance().enqueue(202, delay);
                                                    EffectManager.getInstance().addSkillEffectTimed(item, sourceUnit.getPosition(),
                                                            nextImperialTarget.getPosition(), data.param, delay);
                                                    BalanceDebugMenu.getInstance().logEvent(hitTargetId, DamageKind.SKILL_DAMAGE,
                                                            item.getItemId(), false, hitDamage);
                                                }
                                            }
                                        }
                                        return;
                                    }
                                    // Party casts show the hits in 'X hit Y' form with style 2 and
                                    // no records.
                                    if (categoryFlag) {
                                        showMessage(formatTargetUseMessage(sourceUnit.getName(), imperialSkillName), delay, true);
                                        showMessage(formatSkillDamageToFrom(sourceUnit.getName(), imperialTarget.getName(), imperialDamage), delay, true);
                                        DamageTextManager.addDamageWithOffset(imperialTarget.getPosition(), -1, imperialDamage, delay, (byte) 2);
                                        for (; splitIndex < data.entries.size(); splitIndex++) {
                                            if (data.entries.get(splitIndex).type == 1) {
                                                int hitDamage = data.entries.get(splitIndex).value;
                                                int hitTargetId = data.entries.get(splitIndex).arg;
                                                BattleUnit nextImperialTarget = MonsterManager.getInstance().getMonsterById(hitTargetId);
                                                if (nextImperialTarget != null) {
                                                    String damageMsg = formatSkillDamageToFrom(sourceUnit.getName(), nextImperialTarget.getName(), hitDamage);
                                                    ChatLogView.getInstance().addMessageDelayed(10, 0, damageMsg, delay);
                                                    DamageTextManager.addDamageWithOffset(nextImperialTarget.getPosition(), -1, hitDamage, delay, (byte) 2);
                                                    SePlayer.getInstance().enqueue(202, delay);
                                                    EffectManager.getInstance().addSkillEffectTimed(item, sourceUnit.getPosition(),
                                                            nextImperialTarget.getPosition(), data.param, delay);
                                                }
                                            }
                                        }
                                        return;
                                    }
                                    // Uninvolved casts only draw style-15 numbers with sound and
                                    // effect for the extra hits.
                                    DamageTextManager.addDamageWithOffset(imperialTarget.getPosition(), -1, imperialDamage, delay, (byte) 15);
                                    for (; splitIndex < data.entries.size(); splitIndex++) {
                                        int hitTargetId = data.entries.get(splitIndex).arg;
                                        BattleUnit nextImperialTarget = MonsterManager.getInstance().getMonsterById(hitTargetId);
                                        if (nextImperialTarget != null && data.entries.get(splitIndex).type == 1) {
                                            int hitDamage = data.entries.get(splitIndex).value;
                                            DamageTextManager.addDamageWithOffset(nextImperialTarget.getPosition(), -1, hitDamage, delay, (byte) 15);
                                            SePlayer.getInstance().enqueue(202, delay);
                                            EffectManager.getInstance().addSkillEffectTimed(item, sourceUnit.getPosition(),
                                                    nextImperialTarget.getPosition(), data.param, delay);
                                        }
                                    }
                                }
                                return;
                            }
                            // 7082 skips the per-entry loop and uses the hit list after it.
                            if (data.id != 7082) {
                                // The loop stops after entry 0 for 7136, so its extra entries,
                                // already stored in the slots, never draw effects or text.
                                for (int entryIdx = 0; entryIdx < data.entries.size() && (entryIdx <= 0 || data.id != 7136); entryIdx++) {
                                    int monsterId;
                                    RenderObject targetCharacter;
                                    boolean shouldShowMessage;
                                    boolean effectConsumed;
                                    // Entries other than type 0 are split by type: 1 names a
                                    // monster, 3 carries numbers, 4 marks a spell burst, 6 a
                                    // counter, 5 a figure; other types are skipped.
                                    if (data.entries.get(entryIdx).type != 0) {
                                        if (data.entries.get(entryIdx).type == 1) {
                                            targetCharacter = MonsterManager.getInstance().getMonsterById(data.entries.get(entryIdx).arg);
                                            if (targetCharacter == null) {
                                                continue;
                                            }
                                            monsterId = data.entries.get(entryIdx).arg;
                                            // For 7099 the previous entry names who struck: the
                                            // player gets the decoy effect, damage, record and an
                                            // effect rotated toward the monster; another figure
                                            // only gets the effect at its position. With no
                                            // previous entry nothing is drawn.
                                            if (data.id == 7099) {
                                                if (entryIdx - 1 >= 0 && entryIdx - 1 < data.entries.size()) {
                                                    if (data.entries.get(entryIdx - 1).arg == PlayerAvatar.getInstance().getAvatarUuid()) {
                                                        showMessage(item.getName() + ISFramework.getString("skill_bikkuri"), delay, firstMessage);
                                                        ItemData2 decoyItem = NativeConnection.getApEntry(7206);
                                                        decoyItem.setDurability(17099);
                                                        EffectManager.getInstance().addSkillEffectTimed(decoyItem,
                                                                targetCharacter.getPosition(), targetCharacter.getPosition(), data.param, 0.0F);
                                                        DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1,
                                                                data.entries.get(entryIdx).value, delay, (byte) 1);
                                                        showMessage(formatSkillDamage(targetCharacter.getName(),
                                                                data.entries.get(entryIdx).getValue()), delay, firstMessage);
                                                        ItemData2 rannkenboItem = NativeConnection.getApEntry(7099);
                                                        // atan2 of the x and z differences gives the heading
                                                        // from the player to the monster; 180 degrees are
                                                        // added for the rotation about y.
                                                        double angle = (float) Math.atan2(
                                                                targetCharacter.getPosition().x - PlayerAvatar.getInstance().getPosition().x,
                                                                targetCharacter.getPosition().z - PlayerAvatar.getInstance().getPosition().z);
                                                        Vector3 localRotation = new Vector3(0.0F, (float) Math.toDegrees(angle) + 180.0F, 0.0F);
                                                        EffectManager.getInstance().addSkillEffectWithTarget(rannkenboItem,
                                                                PlayerAvatar.getInstance().getPosition(),
                                                                PlayerAvatar.getInstance().getPosition(),
                                                                localRotation, data.param, 0.0F);
                                                        int hitValue = data.entries.get(entryIdx).getValue();
                                                        BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                item.getItemId(), false, hitValue);
                                                    } else {
                                                        ItemData2 rannkenboItem2 = NativeConnection.getApEntry(7099);
                                                        int decoyIndex = data.entries.get(entryIdx - 1).arg;
                                                        if (FigureManager.getInstance().getFigure(decoyIndex) != null) {
                                                            Vector3 decoyPos = FigureManager.getInstance().getFigure(decoyIndex).getPosition();
                                                            EffectManager.getInstance().addSkillEffectTimed(rannkenboItem2,
                                                                    decoyPos, decoyPos, data.param, 0.0F);
                                                        }
                                                    }
                                                }
                                                // targetCharacter is cleared so the generic effect
                                                // and text below are skipped for 7099.
                                                targetCharacter = null;
                                            }
                                            // A monster target keeps the party flag and counts as
                                            // player-involved only when the player cast it.
                                            shouldShowMessage = categoryFlag;
                                            effectConsumed = isSelf;
                                        } else {
                                            // Type-3 entries carry numbers rather than targets and
                                            // always end with continue.
                                            if (data.entries.get(entryIdx).type == 3) {
                                                // 7072 shows the value out of 3 for the player and
                                                // stores it as the counter value, then plays the
                                                // effect from the source to the caster.
                                                if (data.id == 7072) {
                                                    if (isSelf) {
                                                        String skillMsg = item.getName() + ISFramework.getString("skill_bikkuri");
                                                        String counterMsg = skillMsg + "[" + data.entries.get(entryIdx).value + "/3]";
                                                        WarpController.getInstance().getStateCopy().setCounterValue(data.entries.get(entryIdx).value);
                                                        showMessage(counterMsg, delay, firstMessage);
                                                    } else if (categoryFlag) {
                                                        showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), delay, firstMessage);
                                                    }
                                                    RenderObject caster;
                                                    if (data.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                                                        caster = PlayerAvatar.getInstance();
                                                    } else {
                                                        caster = FigureManager.getInstance().getFigure(data.param);
                                                    }
                                                    if (caster != null) {
                                                        EffectManager.getInstance().addSkillEffectTimed(item,
                                                                sourceUnit.getPosition(), caster.getPosition(), data.param, delay);
                                                    }
                                                } else {
                                                    // 7050 and 7044 each show one formatted line per
                                                    // entry and nothing else.
                                                    if (data.id == 7050) {
                                                        showMessage(String.format(ISFramework.getString("skill_castbarrier"),
                                                                Integer.valueOf(data.entries.get(entryIdx).arg)), delay, firstMessage);
                                                        continue;
                                                    }
                                                    if (data.id == 7044) {
                                                        showMessage(String.format(ISFramework.getString("skill_penetrait"),
                                                                Integer.valueOf(data.entries.get(entryIdx).value)), delay, firstMessage);
                                                        continue;
                                                    }
                                                    // For 7133 the entry's value and arg go into slot 0
                                                    // column and row before applySkillEffect reads them;
                                                    // the effect plays only when the row is not 2 and
                                                    // the column is positive.
                                                    if (data.id == 7133) {
                                                        this.effectSlots[0].column = data.entries.get(entryIdx).value;
                                                        this.effectSlots[0].row = data.entries.get(entryIdx).arg;
                                                        if (this.effectSlots[0].row != 2 && this.effectSlots[0].column > 0) {
                                                            EffectManager.getInstance().addSkillEffectTimed(item,
                                                                    sourceUnit.getPosition(), sourceUnit.getPosition(), data.param, delay);
                                                        }
                                                        firstMessage = applySkillEffect(item, isSelf, categoryFlag, data.param,
                                                                sourceUnit, data.param, sourceUnit, 0, firstMessage, delay);
                                                        continue;
                                                    }
                                                    // A type-3 entry of 7099 only plays the sound.
                                                    if (data.id == 7099) {
                                                        SePlayer.getInstance().play(item, delay);
                                                        continue;
                                                    }
                                                    // 7092's entry holds a heal amount in arg and a
                                                    // count in value, shown with no delay.
                                                    if (data.id == 7092) {
                                                        int healAmount = data.entries.get(entryIdx).arg;
                                                        int healTurns = data.entries.get(entryIdx).value;
                                                        showMessage(String.format(ISFramework.getString("skill_panakea_heal_value"),
                                                                Integer.valueOf(healAmount), Integer.valueOf(healTurns)), 0, firstMessage);
                                                    }
                                                }
                                                continue;
                                            }
                                            // Type-4 entries print the spell-burst headline for
                                            // the player and continue as a generic entry with the
                                            // monster named by arg.
                                            if (data.entries.get(entryIdx).type == 4) {
                                                targetCharacter = MonsterManager.getInstance().getMonsterById(data.entries.get(entryIdx).arg);
                                                if (isSelf) {
                                                    showMessage(ISFramework.getString("skill_spellburst") + ISFramework.getString("skill_bikkuri"),
                                                            delay, firstMessage);
                                                }
                                                monsterId = -1;
                                                shouldShowMessage = categoryFlag;
                                                effectConsumed = isSelf;
                                            } else if (data.entries.get(entryIdx).type == 6) {
                                                // Counter-type entries are wrapped so that an
                                                // exception is reported with the skill id and the
                                                // entry continues with no target, which the null
                                                // check below then skips.
                                                try {
                                                    targetCharacter = MonsterManager.getInstance().getMonsterById(data.entries.get(entryIdx).arg);
                                                    if (targetCharacter == null) {
                                                        continue;
                                                    }
                                                    // For 7069 the amount shown is entry 0's value. With
                                                    // exactly two entries the second decides: type 7
                                                    // gives the critical text and -32768 colour,
                                                    // anything else an empty line; other counts use the
                                                    // plain counter text.
                                                    if (data.id == 7069) {
                                                        int counterDamage = data.entries.get(0).value;
                                                        String targetName = targetCharacter.getName();
                                                        if (isSelf) {
                                                            String counterMsg;
                                                            int damageStyle;
                                                            if (data.entries.size() == 2) {
                                                                if (data.entries.get(1).type == 7) {
                                                                    counterMsg = String.format(ISFramework.getString("skill_counter_crytical"),
                                                                            targetName, Integer.valueOf(counterDamage));
                                                                    BalanceDebugMenu.getInstance().logEvent(data.entries.get(entryIdx).arg,
                                                                            DamageKind.SKILL_DAMAGE, item.getItemId(), true, counterDamage);
                                                                } else {
                                                                    counterMsg = "";
                                                                }
                                                                damageStyle = -32768;
                                                            } else {
                                                                counterMsg = String.format(ISFramework.getString("skill_counter"),
                                                                        targetName, Integer.valueOf(counterDamage));
                                                                BalanceDebugMenu.getInstance().logEvent(data.entries.get(entryIdx).arg,
                                                                        DamageKind.SKILL_DAMAGE, item.getItemId(), false, counterDamage);
                                                                damageStyle = -1;
                                                            }
                                                            showMessage(counterMsg, delay, firstMessage);
                                                            DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), damageStyle,
                                                                    data.entries.get(entryIdx).value, delay, (byte) 1);
                                                        }
                                                        firstMessage = false;
                                                        continue;
                                                    }
                                                    // 7043 reports a critical when any entry has type 7.
                                                    if (data.id == 7043) {
                                                        if (isSelf) {
                                                            String counterMsg;
                                                            if (containsEffectType(data, 7)) {
                                                                counterMsg = String.format(ISFramework.getString("skill_counter_crytical"),
                                                                        targetCharacter.getName(), Integer.valueOf(data.entries.get(0).value));
                                                                DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -32768,
                                                                        data.entries.get(entryIdx).value, delay, (byte) 1);
                                                                int hitValue = data.entries.get(0).value;
                                                                BalanceDebugMenu.getInstance().logEvent(data.entries.get(entryIdx).arg,
                                                                        DamageKind.SKILL_DAMAGE, item.getItemId(), false, hitValue);
                                                            } else {
                                                                counterMsg = String.format(ISFramework.getString("skill_counter"),
                                                                        targetCharacter.getName(), Integer.valueOf(data.entries.get(entryIdx).value));
                                                                DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1,
                                                                        data.entries.get(entryIdx).value, delay, (byte) 1);
                                                                int hitValue = data.entries.get(entryIdx).value;
                                                                BalanceDebugMenu.getInstance().logEvent(data.entries.get(entryIdx).arg,
                                                                        DamageKind.SKILL_DAMAGE, item.getItemId(), false, hitValue);
                                                            }
                                                            showMessage(counterMsg, delay, firstMessage);
                                                            firstMessage = false;
                                                        }
                                                        continue;
                                                    }
                                                    // For 7103 a positive value shows the critical
                                                    // counter line; the end lines follow either way.
                                                    if (data.id == 7103) {
                                                        if (isSelf) {
                                                            int reflectDamage = data.entries.get(entryIdx).value;
                                                            if (reflectDamage > 0) {
                                                                showMessage(String.format(ISFramework.getString("skill_tsubame_gaeshi_crytical"),
                                                                        targetCharacter.getName(), Integer.valueOf(data.entries.get(0).value)), delay, firstMessage);
                                                                DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -32768,
                                                                        data.entries.get(entryIdx).value, delay, (byte) 1);
                                                            }
                                                            String skillInfo = String.format(ISFramework.getString("skill_reflect"));
                                                            ChatLogView.getInstance().addMessage(8, 0, skillInfo + ISFramework.getString("skill_end_effect"));
                                                            String endMsg = String.format(ISFramework.getString("format_skill_end"), item.getName());
                                                            ChatLogView.getInstance().addMessage(10, 0, endMsg);
                                                            if (reflectDamage > 0) {
                                                                if (PlayerAvatar.getInstance().getState() == ActionType.ATTACK.ordinal()) {
                                                                    String parryMsg = String.format(ISFramework.getString("skill_ukenagashi"));
                                                                    ChatLogView.getInstance().addMessage(10, 0, parryMsg);
                                                                }
                                                                // From here item is ap entry 7043 for the rest of
                                                                // the packet, including the closing sound and any
                                                                // later applySkillEffect call.
                                                                item = NativeConnection.getApEntry(7043);
                                                                item.setSellPrice(1);
                                                                EffectManager.getInstance().addEffectWithDirection(item.getDurability(), item.getStock(), 1,
                                                                        PlayerAvatar.getInstance().getPosition(),
                                                                        PlayerAvatar.getInstance().getPosition(),
                                                                        new Vector3(0.0F, PlayerAvatar.getInstance().getRotation().y, 0.0F),
                                                                        0.0F, -1.0F);
                                                                SePlayer.getInstance().play(item, delay);
                                                                EffectManager.getInstance().addEffect(101, 2, 2, targetCharacter.getPosition(),
                                                                        PlayerAvatar.getInstance().getPosition(), 500.0F);
                                                                int hitValue = data.entries.get(0).value;
                                                                BalanceDebugMenu.getInstance().logEvent(data.entries.get(entryIdx).arg,
                                                                        DamageKind.SKILL_DAMAGE, item.getItemId(), false, hitValue);
                                                            }
                                                            firstMessage = false;
                                                            continue;
                                                        }
                                                        if (categoryFlag) {
                                                            showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), delay, firstMessage);
                                                        }
                                                        continue;
                                                    }
                                                    // 7132 only reports the player's own hits, with no
                                                    // number.
                                                    if (data.id == 7132) {
                                                        if (isSelf) {
                                                            showMessage(String.format(ISFramework.getString("format_skill_fire_art_aura_damage"),
                                                                    targetCharacter.getName(), Integer.valueOf(data.entries.get(entryIdx).value)), delay, firstMessage);
                                                            firstMessage = false;
                                                            int hitValue = data.entries.get(entryIdx).value;
                                                            BalanceDebugMenu.getInstance().logEvent(data.entries.get(entryIdx).arg,
                                                                    DamageKind.SKILL_DAMAGE, item.getItemId(), false, hitValue);
                                                        }
                                                        continue;
                                                    }
                                                    // 7060 writes its line directly to the chat log and
                                                    // records the hit as critical.
                                                    if (data.id == 7060) {
                                                        if (isSelf) {
                                                            ChatLogView.getInstance().addMessage(10, 0,
                                                                    String.format(ISFramework.getString("skill_stamparring"),
                                                                    targetCharacter.getName(), Integer.valueOf(data.entries.get(entryIdx).value)));
                                                            DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -32768,
                                                                    data.entries.get(entryIdx).value, delay, (byte) 1);
                                                            int hitValue = data.entries.get(entryIdx).value;
                                                            BalanceDebugMenu.getInstance().logEvent(data.entries.get(entryIdx).arg,
                                                                    DamageKind.SKILL_DAMAGE, item.getItemId(), true, hitValue);
                                                        }
                                                        continue;
                                                    }
                                                    // Type-6 entries of other ids fall through to the
                                                    // generic code.
                                                    monsterId = -1;
                                                    shouldShowMessage = categoryFlag;
                                                    effectConsumed = isSelf;
                                                } catch (Exception ex) {
                                                    CrashReporter.reportExceptionWithNote(ex, "SkillID = " + data.id);
                                                    monsterId = -1;
                                                    targetCharacter = null;
                                                    shouldShowMessage = categoryFlag;
                                                    effectConsumed = isSelf;
                                                }
                                            } else {
                                                // Only type-5 figure entries reach here; other types
                                                // are skipped.
                                                if (data.entries.get(entryIdx).type != 5) {
                                                    continue;
                                                }
                                                targetCharacter = FigureManager.getInstance().getFigure(data.entries.get(entryIdx).arg);
                                                // 7078 plays effect 5001 on the caster, with a use
                                                // headline only for the player's own cast; an
                                                // unknown caster skips the entry.
                                                if (data.id == 7078) {
                                                    if (data.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                                                        targetCharacter = PlayerAvatar.getInstance();
                                                        EffectManager.getInstance().addEffectWithDirection(5001, 1, 1,
                                                                targetCharacter.getPosition(), targetCharacter.getPosition(),
                                                                targetCharacter.getRotation(), 0.0F, -1.0F);
                                                        showMessage(formatSkillUse(item.getName()), delay, firstMessage);
                                                    } else {
                                                        targetCharacter = FigureManager.getInstance().getFigure(data.param);
                                                        if (targetCharacter == null) {
                                                            continue;
                                                        }
                                                        EffectManager.getInstance().addEffectWithDirection(5001, 1, 1,
                                                                targetCharacter.getPosition(), targetCharacter.getPosition(),
                                                                targetCharacter.getRotation(), 0.0F, -1.0F);
                                                    }
                                                }
                                                // 7065 and 7097 add a headline and an effect only
                                                // when the player cast them.
                                                if (data.id == 7065 && data.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                                                    showMessage(ISFramework.getString("skill_loserpain_endure_enemy_dmg"), delay, firstMessage);
                                                    firstMessage = false;
                                                    EffectManager.getInstance().addEffect(5000, 9, 1,
                                                            PlayerAvatar.getInstance().getPosition(),
                                                            PlayerAvatar.getInstance().getPosition(), 0.0F);
                                                }
                                                if (data.id == 7097 && data.param == PlayerAvatar.getInstance().getAvatarUuid()) {
                                                    showMessage(formatSkillUse(item.getName()), 0, firstMessage);
                                                    firstMessage = false;
                                                    EffectManager.getInstance().addEffect(3000, 9, 1,
                                                            PlayerAvatar.getInstance().getPosition(),
                                                            PlayerAvatar.getInstance().getPosition(), 0.0F);
                                                }
                                                monsterId = -1;
                                                shouldShowMessage = categoryFlag;
                                                effectConsumed = isSelf;
                                            }
                                        }
                                    } else if (data.entries.get(entryIdx).arg == PlayerAvatar.getInstance().getAvatarUuid()) {
                                        targetCharacter = PlayerAvatar.getInstance();
                                        monsterId = -1;
                                        shouldShowMessage = categoryFlag;
                                        effectConsumed = true;
                                    } else {
                                        targetCharacter = FigureManager.getInstance().getFigure(data.entries.get(entryIdx).arg);
                                        // A member target is always party-visible, even when the
                                        // caster is not.
                                        if (PlayerData.getInstance().getMembers().getMember(data.entries.get(entryIdx).arg) != null) {
                                            shouldShowMessage = true;
                                        } else {
                                            shouldShowMessage = categoryFlag;
                                        }
                                        monsterId = -1;
                                        effectConsumed = isSelf;
                                    }
                                    // An unresolved target skips both the effect and all text for
                                    // the entry.
                                    if (targetCharacter != null) {
                                        // For entries after the first, these ids do not draw the
                                        // effect again.
                                        int[] exclusionSkillTable = {5004, 7081, 7244, 7253};
                                        boolean isSkillOnly = true;
                                        if (entryIdx != 0) {
                                            for (int ti = 0; ti < exclusionSkillTable.length; ti++) {
                                                if (data.id == exclusionSkillTable[ti]) {
                                                    isSkillOnly = false;
                                                    break;
                                                }
                                            }
                                        }
                                        if (isSkillOnly) {
                                            switch (data.id) {
                                                case 7019:
                                                case 7023:
                                                case 7092:
                                                case 9005:
                                                    // The condition reduces to the player casting on
                                                    // itself: only then is the effect skipped for these
                                                    // ids.
                                                    if (data.param == PlayerAvatar.getInstance().getAvatarUuid() && (data.param
                                                            != PlayerAvatar.getInstance().getAvatarUuid()
                                                            || data.entries.get(entryIdx).arg == PlayerAvatar.getInstance().getAvatarUuid())) {
                                                        break;
                                                    }
                                                    EffectManager.getInstance().addSkillEffectTimed(item, sourceUnit.getPosition(),
                                                            targetCharacter.getPosition(), data.entries.get(entryIdx).arg, delay);
                                                    break;
                                                // 7075 stores entry 0's value as the item category,
                                                // then draws the same effect as the default.
                                                case 7075:
                                                    item.setCategory(data.entries.get(0).value);
                                                    // falls through to the default effect
                                                default:
                                                    EffectManager.getInstance().addSkillEffectTimed(item, sourceUnit.getPosition(),
                                                            targetCharacter.getPosition(), data.entries.get(entryIdx).arg, delay);
                                                    break;
                                                // 7096 draws no effect per target.
                                                case 7096:
                                                    break;
                                                // 7264 sets the delay to 250 for this and every
                                                // later use in the packet, the sound included, and
                                                // draws a directional effect instead.
                                                case 7264:
                                                    delay = 250;
                                                    EffectManager.getInstance().addEffectWithDirection(item.getDurability(), item.getStock(), 2,
                                                            sourceUnit.getPosition(), targetCharacter.getPosition(),
                                                            new Vector3(0.0F, sourceUnit.getRotation().y, 0.0F), 250.0F, -1.0F);
                                                    break;
                                            }
                                            // 7013 gives the monster a delayed target of 66,
                                            // matching the 66 delay applySkillEffect uses for
                                            // 7013.
                                            if (item.getItemId() == 7013) {
                                                MonsterManager.getInstance().getMonsterById(data.entries.get(entryIdx).arg).setDelayedTarget(7013, 66);
                                            }
                                        }
                                        // 9001 reports only odd-indexed entries.
                                        if (data.id == 9001) {
                                            if (entryIdx % 2 == 1) {
                                                firstMessage = applySkillEffect(item, effectConsumed, shouldShowMessage, data.param, sourceUnit,
                                                        data.entries.get(entryIdx).arg, targetCharacter, data.entries.get(entryIdx).value,
                                                        firstMessage, delay);
                                            }
                                        } else {
                                            if (data.id == 9013) {
                                                // only the first target is handled
                                                try {
                                                    // Entry 1's arg is the hit count; a packet without
                                                    // it throws and the catch ends the loop.
                                                    ActionEntry hEntry = data.entries.get(1);
                                                    applySkillHitDamage(item, effectConsumed, shouldShowMessage, sourceUnit, targetCharacter,
                                                            data.entries.get(entryIdx).value, hEntry.arg, firstMessage, delay);
                                                    if (effectConsumed) {
                                                        int hitValue = data.entries.get(entryIdx).value;
                                                        BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                item.getItemId(), false, hitValue);
                                                    }
                                                    break;
                                                } catch (Exception ex) {
                                                    break;
                                                }
                                            }
                                            // 5004 reports only for the player or a member.
                                            if (data.id == 5004) {
                                                if (PlayerAvatar.getInstance().getAvatarUuid() == data.entries.get(entryIdx).arg
                                                        || PlayerData.getInstance().getMembers().getMember(data.entries.get(entryIdx).arg) != null) {
                                                    firstMessage = applySkillEffect(item, effectConsumed, shouldShowMessage, data.param, sourceUnit,
                                                            data.entries.get(entryIdx).arg, targetCharacter, data.entries.get(entryIdx).value,
                                                            firstMessage, delay);
                                                }
                                            } else if (data.id == 7014) {
                                                firstMessage = applySkillEffect(item, effectConsumed, shouldShowMessage, data.param, sourceUnit,
                                                        data.entries.get(entryIdx).arg, targetCharacter, data.entries.get(entryIdx).value,
                                                        firstMessage, delay);
                                            } else if (data.id == 2002) {
                                                // 2002 takes the hit count from entry 1, or from
                                                // entry 2 with offset 1 when any entry is a spell
                                                // burst and there are more than two entries.
                                                // Exceptions are dropped without output.
                                                try {
                                                    int spellBurstOffset = 0;
                                                    ActionEntry hEntry = data.entries.get(1);
                                                    for (int j = 0; j < data.entries.size(); j++) {
                                                        if (data.entries.get(j).type == 4 && data.entries.size() > 2) {
                                                            hEntry = data.entries.get(2);
                                                            spellBurstOffset = 1;
                                                            break;
                                                        }
                                                    }
                                                    firstMessage = applyMultiHitDamage(item, effectConsumed, shouldShowMessage, sourceUnit,
                                                            targetCharacter, entryIdx, spellBurstOffset, data.entries.get(entryIdx).value,
                                                            hEntry.value, firstMessage, delay);
                                                    if (effectConsumed) {
                                                        int hitValue = data.entries.get(entryIdx).value;
                                                        BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                item.getItemId(), false, hitValue);
                                                    }
                                                } catch (Exception ex) {
                                                }
                                            } else if (data.id == 7077) {
                                                // 7077 shows the use headline only on the first
                                                // entry and picks critical text and colour when any
                                                // entry is type 7; the numbers always wait 200.
                                                if (isSelf) {
                                                    if (entryIdx == 0) {
                                                        showMessage(formatSkillUse(item.getName()), 200, firstMessage);
                                                    }
                                                    String attackMsg;
                                                    if (containsEffectType(data, 7)) {
                                                        attackMsg = String.format(ISFramework.getString("format_native_me_critical_damage"),
                                                                targetCharacter.getName(), Integer.valueOf(data.entries.get(entryIdx).value));
                                                        DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -32768,
                                                                data.entries.get(entryIdx).value, 200, (byte) 1);
                                                        int hitValue = data.entries.get(entryIdx).value;
                                                        BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                item.getItemId(), true, hitValue);
                                                    } else {
                                                        attackMsg = String.format(ISFramework.getString("format_native_me_normal_damage"),
                                                                targetCharacter.getName(), Integer.valueOf(data.entries.get(entryIdx).value));
                                                        DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1,
                                                                data.entries.get(entryIdx).value, 200, (byte) 1);
                                                        int hitValue = data.entries.get(entryIdx).value;
                                                        BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                item.getItemId(), false, hitValue);
                                                    }
                                                    showMessage(attackMsg, delay, firstMessage);
                                                } else if (categoryFlag) {
                                                    if (entryIdx == 0) {
                                                        showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), 200, firstMessage);
                                                    }
                                                    showMessage(String.format(ISFramework.getString("format_native_other_normal_damage"),
                                                            sourceUnit.getName(), targetCharacter.getName(),
                                                            Integer.valueOf(data.entries.get(entryIdx).value)), delay, firstMessage);
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1,
                                                            data.entries.get(entryIdx).value, 200, (byte) 2);
                                                } else {
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1,
                                                            data.entries.get(entryIdx).value, 200, (byte) 15);
                                                }
                                            } else if (data.id == 7102) {
                                                // 7102 reports entry 0's amount as the number for
                                                // every target; animationTime is 66 only when the
                                                // item id is 7013.
                                                int animationTime;
                                                if (item.getItemId() == 7013) {
                                                    animationTime = 66;
                                                } else {
                                                    animationTime = 200;
                                                }
                                                // Stays -1 unless a type-7 entry turns it into
                                                // -32768 for party or uninvolved casts.
                                                int critType = -1;
                                                if (isSelf) {
                                                    showMessage(formatSkillUse(item.getName()), animationTime, firstMessage);
                                                    int selfCritType;
                                                    String attackMsg;
                                                    if (containsEffectType(data, 7)) {
                                                        attackMsg = String.format(ISFramework.getString("format_native_me_critical_damage"),
                                                                targetCharacter.getName(), Integer.valueOf(data.entries.get(0).value));
                                                        int targetDam = data.entries.get(0).value;
                                                        BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                item.getItemId(), true, targetDam);
                                                        selfCritType = -32768;
                                                    } else {
                                                        attackMsg = String.format(ISFramework.getString("format_native_me_normal_damage"),
                                                                targetCharacter.getName(), Integer.valueOf(data.entries.get(entryIdx).value));
                                                        int targetDam = data.entries.get(entryIdx).value;
                                                        BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                item.getItemId(), false, targetDam);
                                                        selfCritType = -1;
                                                    }
                                                    showMessage(attackMsg, delay, firstMessage);
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), selfCritType,
                                                            data.entries.get(0).value, animationTime, (byte) 1);
                                                    firstMessage = false;
                                                } else if (categoryFlag) {
                                                    showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), animationTime, firstMessage);
                                                    String attackMsg;
                                                    if (containsEffectType(data, 7)) {
                                                        attackMsg = String.format(ISFramework.getString("format_native_other_critical_damage"),
                                                                sourceUnit.getName(), targetCharacter.getName(), Integer.valueOf(data.entries.get(0).value));
                                                        critType = -32768;
                                                    } else {
                                                        attackMsg = String.format(ISFramework.getString("format_native_other_normal_damage"),
                                                                sourceUnit.getName(), targetCharacter.getName(), Integer.valueOf(data.entries.get(entryIdx).value));
                                                    }
                                                    showMessage(attackMsg, delay, firstMessage);
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType,
                                                            data.entries.get(0).value, animationTime, (byte) 2);
                                                } else {
                                                    if (containsEffectType(data, 7)) {
                                                        critType = -32768;
                                                    }
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType,
                                                            data.entries.get(0).value, animationTime, (byte) 15);
                                                }
                                            } else if (data.id == 7104) {
                                                // 7104 always draws -32768 numbers at animationTime.
                                                int animationTime;
                                                if (item.getItemId() == 7013) {
                                                    animationTime = 66;
                                                } else {
                                                    animationTime = 200;
                                                }
                                                if (isSelf) {
                                                    // The tired line appears when a kind-88 buff is
                                                    // active.
                                                    if (hasMatchingBuff(7197)) {
                                                        showMessage(ISFramework.getString("skill_garyuutennsei_tired"), animationTime, firstMessage);
                                                    }
                                                    showMessage(formatSkillUse(item.getName()), animationTime, firstMessage);
                                                    showMessage(String.format(String.format(ISFramework.getString("format_native_me_normal_damage"),
                                                            targetCharacter.getName(), Integer.valueOf(data.entries.get(0).value))), animationTime, firstMessage);
                                                    int effectValue = data.entries.get(0).value;
                                                    BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                            item.getItemId(), false, effectValue);
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -32768,
                                                            data.entries.get(0).value, animationTime, (byte) 1);
                                                    // With a weapon in slot 2: refine 0 adds the
                                                    // exhaustion line, otherwise entry 1's arg of 1 adds
                                                    // the weapon-break line; the equipment menus are
                                                    // then reloaded and state values set. Without a
                                                    // weapon the flag stays set.
                                                    Item weapon = ItemInventory.getInstance().findById(PlayerAvatar.getInstance().getEquipSlot2());
                                                    if (weapon != null) {
                                                        if (weapon.getRefineLevel() == 0) {
                                                            String exhaustionMsg = String.format(ISFramework.getString("skill_garyuutennsei_exhaustion"),
                                                                    Integer.valueOf(PlayerAvatar.getInstance().getMaxHp() / 10));
                                                            ChatLogView.getInstance().addMessage(8, 0, exhaustionMsg);
                                                        } else if (data.entries.size() > 1 && data.entries.get(1).arg == 1) {
                                                            String weaponBreakMsg = String.format(ISFramework.getString("skill_garyuutennsei_weapon_break"));
                                                            ChatLogView.getInstance().addMessage(8, 0, weaponBreakMsg);
                                                        }
                                                        EquipMenu.reloadItems();
                                                        ShortcutMenu.refreshEquipEntries();
                                                        WarpController.getInstance().getStateCopy().setStateValues((byte) 1, 128, (byte) 70);
                                                        firstMessage = false;
                                                    }
                                                } else if (categoryFlag) {
                                                    showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), animationTime, firstMessage);
                                                    showMessage(String.format(ISFramework.getString("format_native_other_normal_damage"),
                                                            sourceUnit.getName(), targetCharacter.getName(),
                                                            Integer.valueOf(data.entries.get(entryIdx).value)), delay, firstMessage);
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -32768,
                                                            data.entries.get(0).value, animationTime, (byte) 2);
                                                } else {
                                                    DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -32768,
                                                            data.entries.get(0).value, animationTime, (byte) 15);
                                                }
                                            } else {
                                                // 7079 reports only odd-indexed entries.
                                                if (data.id == 7079) {
                                                    if (entryIdx % 2 != 1) {
                                                        continue;
                                                    }
                                                } else {
                                                    // 7244 checks whether the next entry is type 7 to
                                                    // choose critical text; non-monster entries show
                                                    // nothing and every 7244 entry ends here.
                                                    if (data.id == 7244) {
                                                        int dam = data.entries.get(entryIdx).value;
                                                        boolean critical;
                                                        int critType;
                                                        if (data.entries.get(entryIdx).type == 1) {
                                                            if (entryIdx + 1 < data.entries.size() && data.entries.get(entryIdx + 1).type == 7) {
                                                                critical = true;
                                                            } else {
                                                                critical = false;
                                                            }
                                                            critType = critical ? -32768 : -1;
                                                        } else {
                                                            critType = -1;
                                                            critical = false;
                                                        }
                                                        // Player text always passes true as the flag, so
                                                        // each monster hit gets its own damage line.
                                                        if (data.entries.get(entryIdx).type == 1) {
                                                            if (isSelf) {
                                                                showMessage(formatSkillUse(item.getName()), 200, firstMessage);
                                                                String attackMsg;
                                                                if (critical) {
                                                                    attackMsg = String.format(ISFramework.getString("format_native_me_critical_damage"),
                                                                            targetCharacter.getName(), Integer.valueOf(dam));
                                                                    BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                            item.getItemId(), true, dam);
                                                                } else {
                                                                    attackMsg = String.format(ISFramework.getString("format_native_me_normal_damage"),
                                                                            targetCharacter.getName(), Integer.valueOf(dam));
                                                                    BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                            item.getItemId(), false, dam);
                                                                }
                                                                showMessage(attackMsg, delay, true);
                                                                DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType, dam, 200, (byte) 1);
                                                                firstMessage = false;
                                                                continue;
                                                            }
                                                            if (categoryFlag) {
                                                                showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), 200, firstMessage);
                                                                showMessage(critical
                                                                        ? String.format(ISFramework.getString("format_native_other_critical_damage"),
                                                                        sourceUnit.getName(), targetCharacter.getName(), Integer.valueOf(dam))
                                                                        : String.format(ISFramework.getString("format_native_other_normal_damage"),
                                                                        sourceUnit.getName(), targetCharacter.getName(), Integer.valueOf(dam)), delay, true);
                                                                DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType, dam, 200, (byte) 2);
                                                                firstMessage = false;
                                                                continue;
                                                            }
                                                            DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType, dam, 200, (byte) 15);
                                                            continue;
                                                        }
                                                        continue;
                                                    }
                                                    // 7245 and 7264 space their entries 200 apart by
                                                    // adding entryIdx * 200 to the delay.
                                                    if (data.id == 7245 || data.id == 7264) {
                                                        firstMessage = applySkillEffect(item, effectConsumed, shouldShowMessage, data.param, sourceUnit,
                                                                data.entries.get(entryIdx).arg, targetCharacter, data.entries.get(entryIdx).value,
                                                                firstMessage, delay + entryIdx * 200);
                                                        continue;
                                                    }
                                                    // 7250 counts as critical whenever the packet has
                                                    // exactly two entries and reports entry 0's amount;
                                                    // break leaves the entry loop after the first
                                                    // target.
                                                    if (data.id == 7250) {
                                                        boolean critical;
                                                        if (data.entries.size() == 2) {
                                                            critical = true;
                                                        } else {
                                                            critical = false;
                                                        }
                                                        int critType;
                                                        if (critical) {
                                                            critType = -32768;
                                                        } else {
                                                            critType = -1;
                                                        }
                                                        int dam = data.entries.get(0).value;
                                                        if (isSelf) {
                                                            showMessage(formatSkillUse(item.getName()), 200, firstMessage);
                                                            showMessage(critical
                                                                    ? String.format(ISFramework.getString("format_native_me_critical_damage"),
                                                                    targetCharacter.getName(), Integer.valueOf(dam))
                                                                    : String.format(ISFramework.getString("format_native_me_normal_damage"),
                                                                    targetCharacter.getName(), Integer.valueOf(dam)), 200, firstMessage);
                                                            DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType, dam, 200, (byte) 1);
                                                            BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                    item.getItemId(), critical, dam);
                                                            break;
                                                        }
                                                        if (categoryFlag) {
                                                            showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), 200, firstMessage);
                                                            showMessage(critical
                                                                    ? String.format(ISFramework.getString("format_native_other_critical_damage"),
                                                                    sourceUnit.getName(), targetCharacter.getName(), Integer.valueOf(dam))
                                                                    : String.format(ISFramework.getString("format_native_other_normal_damage"),
                                                                    sourceUnit.getName(), targetCharacter.getName(), Integer.valueOf(dam)), 200, firstMessage);
                                                            DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType, dam, 200, (byte) 2);
                                                            break;
                                                        }
                                                        DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), critType, dam, 200, (byte) 15);
                                                        break;
                                                    }
                                                    // 7252 adds the native_state_element_dark line when
                                                    // the second of two entries is type 11 with value 6;
                                                    // it also leaves the loop after one target.
                                                    if (data.id == 7252) {
                                                        boolean darkElement;
                                                        if (data.entries.size() == 2 && data.entries.get(1).type == 11
                                                                && data.entries.get(1).value == 6) {
                                                            darkElement = true;
                                                        } else {
                                                            darkElement = false;
                                                        }
                                                        int dam = data.entries.get(0).value;
                                                        if (isSelf) {
                                                            showMessage(formatSkillUse(item.getName()), 200, firstMessage);
                                                            showMessage(formatSkillDamage(targetCharacter.getName(), dam), 200, firstMessage);
                                                            DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1, dam, 200, (byte) 1);
                                                            if (darkElement) {
                                                                showMessage(String.format(ISFramework.getString("native_state_element_dark"),
                                                                        targetCharacter.getName()), 200, firstMessage);
                                                            }
                                                            BalanceDebugMenu.getInstance().logEvent(monsterId, DamageKind.SKILL_DAMAGE,
                                                                    item.getItemId(), false, dam);
                                                            break;
                                                        }
                                                        if (categoryFlag) {
                                                            showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), 200, firstMessage);
                                                            showMessage(formatSkillDamageToFrom(sourceUnit.getName(), targetCharacter.getName(), dam), 200, firstMessage);
                                                            DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1, dam, 200, (byte) 2);
                                                            if (darkElement) {
                                                                showMessage(String.format(ISFramework.getString("native_state_element_dark"),
                                                                        targetCharacter.getName()), 200, firstMessage);
                                                            }
                                                            break;
                                                        }
                                                        DamageTextManager.addDamageWithOffset(targetCharacter.getPosition(), -1, dam, 200, (byte) 15);
                                                        break;
                                                    }
                                                }
                                                // Every other id reports through applySkillEffect,
                                                // which returns the updated first-message flag.
                                                firstMessage = applySkillEffect(item, effectConsumed, shouldShowMessage, data.param, sourceUnit,
                                                        data.entries.get(entryIdx).arg, targetCharacter, data.entries.get(entryIdx).value,
                                                        firstMessage, delay);
                                            }
                                        }
                                    }
                                }
                                // After the loop: these ids play no sound for the player's own
                                // cast and use no delay; 7065 plays only for the player's own
                                // cast; 7210 never plays.
                                boolean playSound = true;
                                switch (item.getItemId()) {
                                    case 7019:
                                    case 7023:
                                    case 7092:
                                    case 7096:
                                    case 9005:
                                        if (isSelf) {
                                            playSound = false;
                                        }
                                        delay = 0;
                                        break;
                                    case 7065:
                                        if (!isSelf) {
                                            playSound = false;
                                        }
                                        break;
                                    case 7210:
                                        playSound = false;
                                        break;
                                    default:
                                        break;
                                }
                                // Any type-6 entry also suppresses the sound.
                                if (!containsEffectType(data, 6) && playSound) {
                                    SePlayer.getInstance().play(item, delay);
                                }
                                return;
                            }
                            // 7082 path: the sound plays first, then each type-1 entry is drawn
                            // with -32768 numbers and an effect.
                            SePlayer.getInstance().play(item, delay);
                            // Limits the use headline to the first shown hit.
                            boolean sannDannkoEnd = true;
                            for (int i = 0; i < data.entries.size(); i++) {
                                if (data.entries.get(i).type == 1) {
                                    int hitDamage = data.entries.get(i).value;
                                    int entryNum = data.entries.size();
                                    RenderObject nearMonster = MonsterManager.getInstance().getMonsterById(data.entries.get(i).arg);
                                    int mid = data.entries.get(i).arg;
                                    if (nearMonster != null) {
                                        byte nextType = 0;
                                        // A type-7 entry right after a hit selects the critical
                                        // text for the player's own cast.
                                        if (i + 1 < entryNum) {
                                            nextType = data.entries.get(i + 1).type;
                                        }
                                        if (isSelf) {
                                            showMessage(formatSkillUse(item.getName()), delay, sannDannkoEnd);
                                            String usedSkillMessage;
                                            if (nextType == 7) {
                                                usedSkillMessage = formatCritDamageMessage(nearMonster.getName(), hitDamage);
                                                BalanceDebugMenu.getInstance().logEvent(mid, DamageKind.SKILL_DAMAGE, item.getItemId(), true, hitDamage);
                                            } else {
                                                usedSkillMessage = formatSkillDamage(nearMonster.getName(), hitDamage);
                                                BalanceDebugMenu.getInstance().logEvent(mid, DamageKind.SKILL_DAMAGE, item.getItemId(), false, hitDamage);
                                            }
                                            ChatLogView.getInstance().addMessage(10, 0, usedSkillMessage);
                                            DamageTextManager.addDamageWithOffset(nearMonster.getPosition(), -32768, hitDamage, delay, (byte) 1);
                                            sannDannkoEnd = false;
                                        } else if (categoryFlag) {
                                            showMessage(formatTargetUseMessage(sourceUnit.getName(), item.getName()), delay, sannDannkoEnd);
                                            String usedSkillMessage = formatSkillDamageToFrom(sourceUnit.getName(), nearMonster.getName(), hitDamage);
                                            ChatLogView.getInstance().addMessage(10, 0, usedSkillMessage);
                                            DamageTextManager.addDamageWithOffset(nearMonster.getPosition(), -32768, hitDamage, delay, (byte) 2);
                                            sannDannkoEnd = false;
                                        } else {
                                            DamageTextManager.addDamageWithOffset(nearMonster.getPosition(), -32768, hitDamage, delay, (byte) 15);
                                        }
                                        EffectManager.getInstance().addSkillEffectTimed(item, sourceUnit.getPosition(),
                                                nearMonster.getPosition(), data.entries.get(i).arg, delay);
                                    }
                                }
                            }
                        } else if (data.entries.size() == 2) {
                            if (data.entries.get(0).arg == PlayerAvatar.getInstance().getAvatarUuid()) {
                                PlayerAvatar.getInstance().setShieldState(data.entries.get(1).value, data.entries.get(1).arg);
                                // With the status flag set, a GM line with entry 1's arg is also
                                // logged.
                                if (PlayerAvatar.getInstance().hasStatusFlag()) {
                                    ChatLogView.getInstance().addMessage(4, 0,
                                            "GM: \uff7d\uff84\uff70\uff9d\uff7d\uff77\uff9d\u3000" + data.entries.get(1).arg);
                                }
                                showMessage(item.getName() + ISFramework.getString("skill_bikkuri"), delay, true);
                                SePlayer.getInstance().play(item, delay);
                            } else if (isSelf) {
                                Character character = FigureManager.getInstance().getFigure(data.entries.get(0).arg);
                                if (character != null) {
                                    StringBuffer buffer = new StringBuffer(30).append(formatSkillUseOn(item.getName(), character.getName()));
                                    ChatLogView.getInstance().addMessageDelayed(10, 0, buffer.toString(), delay);
                                    SePlayer.getInstance().play(item, delay);
                                }
                            }
                        } else if (data.entries.size() == 1) {
                            if (PlayerAvatar.getInstance().hasStatusFlag()) {
                                int stoneSkinFlag = data.entries.get(0).arg;
                                int remaining = data.entries.get(0).value;
                                if (stoneSkinFlag > 0 && remaining == 0) {
                                    ChatLogView.getInstance().addMessage(4, 0,
                                            "GM: \uff7d\uff84\uff70\uff9d\uff7d\uff77\uff9d\u3067\u306f\u8010\u3048\u5207\u308c\u307e\u305b\u3093\u3067\u3057\u305f\u3000");
                                } else if (stoneSkinFlag > 0) {
                                    // When arg is positive and value nonzero, the difference
                                    // between getExpToNextLevel and the value is logged, then the
                                    // value itself.
                                    int absorbed = PlayerAvatar.getInstance().getExpToNextLevel() - remaining;
                                    ChatLogView.getInstance().addMessage(4, 0,
                                            "GM: \uff7d\uff84\uff70\uff9d\uff7d\uff77\uff9d\u3078\u306e\uff80\uff9e\uff92\uff70\uff7c\uff9e\u3000"
                                            + absorbed);
                                    ChatLogView.getInstance().addMessage(4, 0,
                                            "GM: \uff7d\uff84\uff70\uff9d\uff7d\uff77\uff9d\u6b8b\u308a\u3000" + remaining);
                                }
                            }
                            PlayerAvatar.getInstance().setShieldState(data.entries.get(0).value, data.entries.get(0).arg);
                        }
                    }
                }
            }
        }
    }



    /**
     * Removes the first buff of the same type from the list addBuff would have chosen and logs a
     * matching end message. Type -1 logs the all-deleted line and removes nothing. The list is
     * sorted afterwards with BuffRemainingOrderComparator, not the comparator addBuff uses.
     */
    public final void endBuff(Buff buff) {
        if (buff.getType() == -1) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_buff_alldelete"));
            return;
        }
        // A buff for which isEffect7011 is true is never removed here.
        if (buff.isEffect7011()) {
            return;
        }
        // Same predicate chain as addBuff, so a buff is looked up in the list it was added to.
        Vector buffList;
        if (buff.isRange251()) {
            buffList = this.activeTimers;
        } else {
            if (buff.isSkillBuff()) {
                buffList = activeStates;
            } else if (buff.isMagicBuff()) {
                buffList = activeEffects;
            } else if (!buff.isLowKind() && !buff.isPartyBuff() && !buff.isKind1001() && !buff.isKind1000() && !buff.isKind2000() && !buff.isKind1003() && !buff.isKind1004()) {
                buffList = this.otherBuffs;
            } else {
                buffList = activeEffects;
            }
        }

        int index = 0;

        while(index < buffList.size()) {
            Buff buffEntry = (Buff)buffList.get(index);
            // Only the first buff of a matching type is handled; break ends the search.
            if (buffEntry.getType() == buff.getType()) {
                if (buffEntry.isPartyBuff()) {
                    String partyBuffEndMsg = String.format(ISFramework.getString("format_skill_end"), buffEntry.getDisplayName());
                    ChatLogView.getInstance().addMessage(8, 0, partyBuffEndMsg);
                } else {
                    // A 7103 buff with time left is removed with no message and without the
                    // fortune and shield handling below.
                    if (buffEntry.getBaseId() == 7103 && buffEntry.getRemainingSeconds() > 0) {
                        buffList.remove(index);
                        break;
                    }

                    if (buffEntry.isSingBuff()) {
                        String singBuffEndMsg = String.format(ISFramework.getString("format_skill_end"), buffEntry.getDisplayName());
                        ChatLogView.getInstance().addMessage(8, 0, singBuffEndMsg);
                    } else if (buffEntry.isKind73()) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("buff_treasure_end"));
                    } else if (buffEntry.getBaseId() == 9999) {
                        ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_ignite_end"));
                    } else if (buffEntry.getBaseId() == 7279) {
                        ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("format_skill_end"), ISFramework.getString("shine_shield_buff")));
                    } else {
                        // Other buffs are described by type: most append an end word or a
                        // return-to-default word to a type-specific string; the types that build
                        // endMessage use the format instead and are posted after the switch. Types
                        // without a case post nothing.
                        short buffType = buffEntry.getType();
                        String endEffectText = ISFramework.getString("skill_end_effect");
                        String returnDefaultText = ISFramework.getString("skill_return_default");
                        String breakText = ISFramework.getString("skill_break");
                        String endMessage = "";
                        String endEffectFormat = ISFramework.getString("format_skill_buff_end_effect");
                        ISFramework.getString("format_skill_buff_return_normal");
                        ISFramework.getString("format_skill_buff_run_out");

                        // An exception from the strings is swallowed so the removal below still
                        // happens.
                        try {
                            switch (buffType) {
                                case 1:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_in_up_hp") + endEffectText);
                                    break;
                                case 2:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_in_up_mp") + endEffectText);
                                    break;
                                case 3:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_get_exp") + returnDefaultText);
                                    break;
                                case 4:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_power") + returnDefaultText);
                                    break;
                                case 5:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_defense") + returnDefaultText);
                                    break;
                                case 6:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_attack_space") + returnDefaultText);
                                    break;
                                case 7:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_maxhp") + returnDefaultText);
                                    break;
                                case 8:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_maxmp") + returnDefaultText);
                                    break;
                                case 9:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_magic_speed") + returnDefaultText);
                                    break;
                                case 10:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_poizen") + endEffectText);
                                    break;
                                case 11:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_str") + returnDefaultText);
                                    break;
                                case 12:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_int") + returnDefaultText);
                                    break;
                                case 13:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_dex") + returnDefaultText);
                                    break;
                                case 14:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_vit") + returnDefaultText);
                                    break;
                                case 15:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_agi") + returnDefaultText);
                                    break;
                                case 16:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_luk") + returnDefaultText);
                                    break;
                                case 17:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_magic_defense") + returnDefaultText);
                                    break;
                                case 18:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cryticaldamage") + returnDefaultText);
                                    break;
                                case 19:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_attack_speed") + returnDefaultText);
                                    break;
                                case 20:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_drain") + endEffectText);
                                    break;
                                case 21:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_reflect") + endEffectText);
                                    break;
                                case 22:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_guard") + endEffectText);
                                    break;
                                case 23:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_paralisys") + endEffectText);
                                    break;
                                case 24:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_food") + endEffectText);
                                    break;
                                case 25:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_dodge") + returnDefaultText);
                                    break;
                                case 26:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_hit") + returnDefaultText);
                                    break;
                                case 27:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_revival_effect") + breakText);
                                    break;
                                case 28:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_auto_skill") + returnDefaultText);
                                    break;
                                case 29:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_hate") + returnDefaultText);
                                    break;
                                case 30:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_fire") + endEffectText);
                                    break;
                                case 31:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_water") + endEffectText);
                                    break;
                                case 32:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_wind") + endEffectText);
                                    break;
                                case 33:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_earth") + endEffectText);
                                    break;
                                case 34:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_shine") + endEffectText);
                                    break;
                                case 35:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_dark") + endEffectText);
                                    break;
                                case 36:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_cover") + endEffectText);
                                    break;
                                case 37:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_sutemi") + endEffectText);
                                    break;
                                case 38:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_dark") + endEffectText);
                                    break;
                                case 39:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_special") + endEffectText);
                                    break;
                                case 40:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_skill") + endEffectText);
                                    break;
                                case 41:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_magic_attack") + returnDefaultText);
                                    break;
                                case 42:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_mp_cost") + returnDefaultText);
                                    break;
                                case 43:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_stoneskin") + endEffectText);
                                    break;
                                case 44:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_attribution_defense") + endEffectText);
                                    break;
                                case 45:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_power_up") + endEffectText);
                                    break;
                                case 46:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tired") + returnDefaultText);
                                    break;
                                case 47:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_care_up").concat(endEffectText));
                                    break;
                                case 48:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_attribution_attack").concat(endEffectText));
                                    break;
                                case 49:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_range_protect").concat(endEffectText));
                                    break;
                                case 50:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_delay_name").concat(endEffectText));
                                    break;
                                case 51:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_faint_protect").concat(endEffectText));
                                    break;
                                case 52:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_limit_break").concat(endEffectText));
                                    break;
                                case 53:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_song").concat(endEffectText));
                                    break;
                                case 54:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_special_state").concat(endEffectText));
                                    break;
                                case 55:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_mirage").concat(endEffectText));
                                    break;
                                case 56:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_no_tired").concat(endEffectText));
                                    break;
                                case 57:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_range").concat(endEffectText));
                                    break;
                                case 58:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_heart_head").concat(endEffectText));
                                    break;
                                case 59:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_frozen") + endEffectText);
                                    break;
                                case 60:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_ignition") + endEffectText);
                                    break;
                                case 62:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_makibishi"));
                                    break;
                                case 63:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("buff_drop").concat(endEffectText));
                                    break;
                                case 74:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("skill_chat_buff_event"));
                                    break;
                                case 76:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_enhance").concat(endEffectText));
                                    break;
                                case 77:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("buff_encourage").concat(endEffectText));
                                    break;
                                case 78:
                                case 79:
                                    // Types 78 and 79 also release the effects on the player's
                                    // highlight target and clear it.
                                    EffectManager.getInstance().releaseEffects(PlayerAvatar.getInstance().getHighlightTarget());
                                    PlayerAvatar.getInstance().clearHighlightTarget();
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("buff_soulconnect").concat(endEffectText));
                                    break;
                                case 80:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("buff_toughness").concat(endEffectText));
                                    break;
                                case 81:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_enervation") + endEffectText);
                                    break;
                                case 82:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_dizziness") + endEffectText);
                                    break;
                                case 83:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_bleed") + endEffectText);
                                    break;
                                case 84:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_tolerant_terror") + endEffectText);
                                    break;
                                case 85:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_oath"));
                                    break;
                                case 86:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_combative"));
                                    break;
                                case 87:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_grigori"));
                                    break;
                                case 88:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_limit_break"));
                                    break;
                                case 89:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_zanshin"));
                                    break;
                                case 90:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_shippu_jinrai"));
                                    break;
                                case 92:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_outflow"));
                                    break;
                                case 93:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_holy_cross"));
                                    break;
                                case 94:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_assault"));
                                    break;
                                case 95:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_blood_lust"));
                                    break;
                                case 96:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_dash"));
                                    break;
                                case 97:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_category_blood_paint"));
                                    break;
                                case 98:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_category_phantom_flame"));
                                    break;
                                case 1001:
                                    ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_power_up") + endEffectText);
                                    break;
                                case 1003:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_log_spot_up"));
                                    break;
                                case 1004:
                                    endMessage = String.format(endEffectFormat, ISFramework.getString("buff_party_bonus"));
                                    break;
                                default:
                                    break;
                            }

                            if (endMessage.length() > 0) {
                                ChatLogView.getInstance().addMessage(8, 0, endMessage);
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // Type 200 logs the fortune end unless the fortune state is 3.
                if (buffEntry.getType() == 200 && NativeConnection.getFortuneState() != 3) {
                    ChatLogView.getInstance().addMessage(10, 0, ISFramework.getString("fortune_end"), 0);
                }

                // Ending 7059, 7247 or 7279 clears the shield state set in handlePacket.
                if (buffEntry.getBaseId() == 7059 || buffEntry.getBaseId() == 7247 || buffEntry.getBaseId() == 7279) {
                    PlayerAvatar.getInstance().setShieldState(0, 0);
                }

                // Removal happens after the messages, which still read the buff's name and ids.
                buffList.remove(index);
                break;
            }

            ++index;
        }

        // Sorting runs whether or not a buff was removed.
        Collections.sort(buffList, new BuffRemainingOrderComparator(this));
    }

    /**
     * Puts the buff in one of the four lists, replacing the first buff of the same type, and
     * re-sorts that list with BuffRemainingComparator. notify only matters in the fallback branch,
     * where a normal effect logs the skill_over line.
     */
    public final void addBuff(Buff buff, boolean notify) {
        Vector buffList;
        boolean isEffectList = false;
        if (buff.isRange251()) {
            buffList = this.activeTimers;
        } else if (buff.isSkillBuff()) {
            buffList = activeStates;
        } else if (buff.isMagicBuff()) {
            buffList = activeEffects;
        } else if (!buff.isLowKind() && !buff.isPartyBuff() && !buff.isKind1001() && !buff.isKind1000() && !buff.isKind2000() && !buff.isKind1003() && !buff.isKind1004()) {
            buffList = this.otherBuffs;
        } else {
            // Only this branch runs the magic-buff move below; magic buffs themselves enter
            // activeEffects through the earlier branch, where isEffectList stays false.
            buffList = activeEffects;
            isEffectList = true;
            if (notify && buff.isNormalEffect()) {
                ChatLogView.getInstance().addMessage(10, 0, ISFramework.getString("skill_over"));
            }
        }

        // At most one buff of the same type is removed, so a list can keep one buff per type.
        int index = 0;

        while(index < buffList.size()) {
            if (((Buff)buffList.get(index)).getType() == buff.getType()) {
                buffList.remove(index);
                break;
            }
            ++index;
        }

        // The new buff is added before sorting, so its place comes from the comparator alone.
        buffList.add(buff);
        Collections.sort(buffList, new BuffRemainingComparator(this));
        if (isEffectList) {
            // keep the first magic buff at the front of the effect list
            index = 0;

            Buff magicBuff;
            while(true) {
                if (index >= activeEffects.size()) {
                    magicBuff = null;
                    break;
                }

                if (activeEffects.get(index).isMagicBuff()) {
                    magicBuff = activeEffects.get(index);
                    activeEffects.remove(index);
                    break;
                }
                ++index;
            }

            // The move comes after sorting, so every other buff keeps its sorted order.
            if (magicBuff != null) {
                activeEffects.add(0, magicBuff);
            }

        }
    }


    /**
     * Works in per-skill units, scales them by 100 or by the stat-42 reduction, then adds
     * paralysis time, calcSkillCost amounts and penalties in that order. A null skill gives 0;
     * unknown ids start at 0.
     */
    public final int calcCastTime(ItemData2 skill, int maxCastTime) {
        if (skill == null) {
            return 0;
        }

        short dex = PlayerAvatar.getInstance().dexterity;
        int dexAddition = WarpController.getInstance().getStateCopy().getStat(4);
        // Weapon types 0x53 and 0x83 count as the special weapon: they avoid the 10-unit penalty
        // of several skills and get calcRange values 10 lower.
        boolean isSpecialWeapon = (PlayerAvatar.getInstance().getWeaponType() == 0x53) || (PlayerAvatar.getInstance().getWeaponType() == 0x83);

        int castTime = maxCastTime;
        boolean ignoreParalysis = false;
        boolean applyWeaponReduction = true;
        // -1 means no minimum; the ids that set it get at least minCast * 100 at the end.
        int minCast = -1;
        int socketTypePenalty = 0;

        switch (skill.getItemId()) {
            case 1001:
                castTime = 10;
                break;
            case 1002:
                // 1002: 60 minus a quarter of dexterity plus stat 4, at least 1; a total of 80
                // gives 40.
                castTime = Math.max(60 - (dex + dexAddition) / 4, 1);
                if (!isSpecialWeapon) socketTypePenalty = 10;
                break;
            case 2001:
                castTime += skill.getCastBonus();
                break;
            case 2002:
                castTime = Math.max(50 - (int) ((dex + dexAddition) / 4.5F), 1);
                if (!isSpecialWeapon) socketTypePenalty = 10;
                break;
            case 3001: {
                // 3001 caps dexterity at 256 before adding stat 4 and takes 20 percent of its
                // share of 255 off 20: dexterity 100 with no bonus gives 100 * 100 / 255 = 39, 39
                // * 20 / 100 = 7, so 13, plus 10 without weapon 0x53, plus the cast bonus.
                int baseCast = 20 - (((dex > 256) ? (short) 256 : dex) + dexAddition) * 100 / 255 * 20 / 100;
                castTime = (PlayerAvatar.getInstance().getWeaponType() != 0x53 ? baseCast + 10 : baseCast) + skill.getCastBonus();
                break;
            }
            case 3002:
                if (isSpecialWeapon) {
                    castTime = 10;
                } else {
                    castTime = 20;
                }
                break;
            case 4001:
                // 2001, 4001, 6002 and 7501 build on maxCastTime; every other id replaces it.
                castTime = castTime * 2 + 5;
                break;
            case 4002:
                castTime = Math.max(50 - (dex + dexAddition) / 5, 1);
                if (!isSpecialWeapon) socketTypePenalty = 10;
                break;
            // No cast time
            case 5001:
            case 5002:
            case 5003:
            case 5004:
            case 5006:
            case 6003:
            case 7019:
            case 7023:
            case 7025:
            case 7026:
            case 7030:
            case 7033:
            case 7035:
            case 7037:
            case 7043:
            case 7046:
            case 7051:
            case 7052:
            case 7054:
            case 7055:
            case 7059:
            case 7075:
            case 7076:
            case 7079:
            case 7085:
            case 7092:
            case 7096:
            case 7191:
            case 7192:
            case 7193:
            case 7194:
            case 7195:
            case 7196:
            case 7200:
            case 7204:
            case 7205:
            case 7206:
            case 7209:
            case 7213:
            case 7224:
            case 7227:
            case 7248:
            case 7249:
            case 7261:
            case 7262:
            case 7272:
            case 7273:
            case 7274:
            case 9001:
            case 9005:
            case 9007:
            case 9008:
            case 9010:
            case 9012:
            case 9014:
            case 9015:
            case 7217:
            case 7218:
            case 7222:
            case 7223:
            case 7229:
            case 7309:
            case 7322:
            case 7326:
            case 7327:
            case 7329:
            case 7331:
            case 7340:
            case 7342:
            case 7344:
            case 7345:
            case 7358:
                castTime = 0;
                break;
            // Minimal cast time
            case 5005:
            case 6001:
            case 7011:
            case 7012:
            case 7013:
            case 7014:
            case 7021:
            case 7038:
            case 7039:
            case 7041:
            case 7044:
            case 7045:
            case 7047:
            case 7048:
            case 7049:
            case 7057:
            case 7058:
            case 7062:
            case 7063:
            case 7064:
            case 7066:
            case 7067:
            case 7068:
            case 7070:
            case 7072:
            case 7073:
            case 7074:
            case 7077:
            case 7082:
            case 7083:
            case 7087:
            case 7102:
            case 7103:
            case 7105:
            case 7106:
            case 7133:
            case 7136:
            case 7197:
            case 7198:
            case 7199:
            case 7207:
            case 7208:
            case 7210:
            case 7211:
            case 7214:
            case 7221:
            case 7228:
            case 7231:
            case 7244:
            case 7247:
            case 7250:
            case 7251:
            case 7252:
            case 7253:
            case 7259:
            case 7260:
            case 7277:
            case 7280:
            case 7281:
            case 7287:
            case 9002:
            case 9003:
            case 9004:
            case 9006:
            case 9009:
            case 9011:
            case 9013:
            case 9016:
            case 9100:
                castTime = 1;
                break;
            case 5007:
                // 5007 divides dexterity plus stat 4 by 2.6 and takes an 8-unit penalty; its
                // scaled time is doubled below.
                castTime = Math.max(96 - (int) ((WarpController.getInstance().getStateCopy().getStat(4) + dex) / 2.6F), 1);
                socketTypePenalty = 8;
                break;
            case 6002:
            case 7501:
                break;
            case 7090:
                castTime = Math.max(50 - (dex + dexAddition) / 6, 1);
                if (!isSpecialWeapon) socketTypePenalty = 10;
                break;
            case 7094:
                // 7094 also counts intellect and cannot go below 0 here; the minimum of 100 is
                // applied after scaling.
                castTime = 30 - (PlayerAvatar.getInstance().intellect + 3 + dex + dexAddition) / 8;
                if (castTime < 0) castTime = 0;
                break;
            case 7132:
                // These use calcDrainAmountScaled, and minCast keeps the final result at no less
                // than minCast * 100.
                castTime = calcDrainAmountScaled(20, 60, 1, 255);
                minCast = 20;
                break;
            case 7134:
                castTime = calcDrainAmountScaled(10, 30, 1, 250);
                minCast = 10;
                break;
            case 7135:
                castTime = calcDrainAmountScaled(10, 20, 1, 250);
                minCast = 10;
                break;
            case 7245:
                castTime = calcDrainAmountScaled(10, 20, 1, 256);
                minCast = 10;
                break;
            case 7246:
                castTime = calcDrainAmountScaled(10, 50, 1, 256);
                minCast = 10;
                break;
            case 7264:
                castTime = calcDrainAmountScaled(0, 20, 1, 256);
                break;
            case 7265:
                castTime = Math.max(50 - (dex + dexAddition) / 5, 1);
                break;
            case 7278:
                castTime = calcDrainAmountScaled(15, 30, 1, 256);
                minCast = 15;
                break;
            case 7308:
                // calcRange results skip the stat-42 reduction and are only multiplied by 100;
                // 7311, 7312 and 7314 also ignore paralysis.
                castTime = calcRange(20, 6, 20, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            case 7310:
                castTime = calcRange(40, 5, 30, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            case 7311:
                castTime = calcRange(20, 4, 10, isSpecialWeapon);
                ignoreParalysis = true;
                applyWeaponReduction = false;
                break;
            case 7312:
                castTime = 0;
                ignoreParalysis = true;
                break;
            case 7313:
                castTime = calcRange(50, 3, 10, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            case 7314:
                castTime = 1;
                ignoreParalysis = true;
                applyWeaponReduction = false;
                break;
            case 7315:
            case 7316:
            case 7317:
            case 7318:
            case 7319:
            case 7320:
                castTime = 1;
                applyWeaponReduction = false;
                break;
            case 7323:
                castTime = calcDrainAmountScaled(10, 20, 1, 256);
                break;
            case 7330:
                castTime = calcDrainAmountScaled(20, 40, 1, 256);
                break;
            case 7343:
                castTime = calcRange(50, 8, 0, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            case 7353:
                castTime = calcRange(20, 3, 10, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            case 7354:
                castTime = calcRange(10, 1, 10, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            case 7356:
                castTime = calcRange(60, 6, 20, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            case 7357:
                castTime = calcRange(40, 6, 20, isSpecialWeapon);
                applyWeaponReduction = false;
                break;
            default:
                castTime = 0;
                break;
        }

        // An active effect may remove the cast time of these skills
        boolean instantCast = false;
        // Any kind-61 active effect makes the listed ids instant; the paralysis, cost, penalty and
        // minimum steps below can still add time.
        for (int index = 0; index < activeEffects.size(); index++) {
            if (activeEffects.get(index).isKind61()) {
                instantCast = true;
                break;
            }
        }
        if (instantCast) {
            switch (skill.getItemId()) {
                case 1001:
                case 1002:
                case 2001:
                case 2002:
                case 3001:
                case 3002:
                case 4001:
                case 4002:
                case 5005:
                case 5007:
                case 6001:
                case 6002:
                case 7090:
                case 7132:
                case 7134:
                case 7135:
                case 7245:
                case 7246:
                case 7264:
                case 7308:
                case 7310:
                case 7311:
                case 7313:
                case 7501:
                    castTime = 0;
                    break;
                default:
                    break;
            }
        }

        // Nonzero times that allow the reduction become (100 - stat 42) * units with a floor of
        // 100; everything else is units * 100. Example 40 units with stat 42 at 10: 90 * 40 =
        // 3600.
        if (castTime != 0 && applyWeaponReduction) {
            castTime = Math.max(100, (100 - WarpController.getInstance().getStateCopy().getStat(42)) * castTime);
            if (skill.getItemId() == 5007) {
                castTime *= 2;
            }
        } else {
            castTime = castTime * 100;
        }

        // Paralysis may randomly lengthen the cast
        if (hasState252() && !ignoreParalysis && skill.getSpeed() == 3) {
            // The chance is 50 percent minus a tenth each of intellect and vitality, at least 10,
            // and only skills with speed 3 are affected.
            int probability = 50 - PlayerAvatar.getInstance().intellect / 10 - PlayerAvatar.getInstance().vitality / 10;

            if (probability < 10) {
                probability = 10;
            }

            ChatLogView.getInstance();
            String message = "\u9ebb\u75fa\u306b\u3088\u308b\u8a60\u5531\u5897\u52a0\u5224\u5b9a:" + probability
                    + "%\u306e\u767a\u751f\u7387";
            ChatLogView.init();
            if (Math.random() * 100.0 < probability) {
                // (int)(Math.random() * 11) is 0 to 10, so a hit adds 1000 to 2000 in steps of
                // 100.
                int addCastTime = (int) (Math.random() * 11.0) * 100 + 1000;

                ChatLogView.getInstance();
                String addMessage = "\u9ebb\u75fa\u306b\u3088\u308b\u8a60\u5531\u5897\u52a0\u767a\u751f:" + addCastTime + " msec";
                ChatLogView.init();
                castTime += addCastTime;
            }
        }

        // Some ids add a calcSkillCost amount; 3002 is raised to at least 1000, 7104 is fixed at
        // 1000 and 7094 is raised to 100 before its cost is added.
        switch (skill.getItemId()) {
            case 1002:
                castTime += calcSkillCost(30);
                break;
            case 2002:
                castTime += calcSkillCost(20);
                break;
            case 3002:
                if (castTime < 1000) {
                    castTime = 1000;
                }
                break;
            case 4002:
                castTime += calcSkillCost(10);
                break;
            case 7090:
                castTime += calcSkillCost(40);
                break;
            case 7094:
                if (castTime < 100) {
                    castTime = 100;
                }
                castTime += calcSkillCost(10);
                break;
            case 7104:
                castTime = 1000;
                break;
            case 7265:
                castTime += calcSkillCost(40);
                break;
            case 7330:
                castTime += calcSkillCost(20);
                break;
            default:
                break;
        }

        // Penalty units are scaled by 100 last. Full example for 1002 with a total of 80, both
        // stat-42 reads at 10 and no special weapon: 3600 + 2900 + 1000 = 7500.
        castTime += socketTypePenalty * 100;

        // Minimum cast cap
        if (minCast != -1 && minCast * 100 > castTime) {
            castTime = minCast * 100;
        }

        // For 7264, results from 100 to 1000 inclusive become 1000; values outside that range and
        // every other id pass through.
        return (skill.getItemId() != 7264 || 100 > castTime || castTime > 1000) ? castTime : 1000;
    }


	/**
	 * Resets the four counters and empties all six vectors; the slots, effectsByKey, active and
	 * stateValue stay as they are.
	 */
	public final void clearAll() {
		// 初期化
		this.count = 0;
		this.baseLevel = 0;
		this.castCount = 0;
		this.hitCount = 0;
		this.items.clear();
		this.activeSkills.clear();
		this.activeEffects.clear();
		this.activeTimers.clear();
		this.activeStates.clear();
		this.otherBuffs.clear();
	}

	/**
	 * getLevel returns this value; setLevel writes count instead.
	 */
	public final void setLevel2(int level) {
		// 設定レベル
		this.baseLevel = level;
	}

	/**
	 * アイテムの追加
	 */
	public final void addPending(ItemData2 skillItem) {
		// Adds the item itself only when findPending finds no entry with its id.
		boolean bItemFound = false;

		// 既に持っているアイテムがあるか検索
		if (findPending(skillItem.getItemId()) != null) {
			// 既に登録されている場合
			bItemFound = true;
		}

		if (!bItemFound) {
			// 新規の場合
			activeSkills.add(skillItem);
		}
	}

	public final int getCount() {
		return this.count;
	}

	/**
	 * 使用MPを算出
	 */
	public final int computeCost(ItemData2 skillItem, int itemType) {

		// rateMod 1 applies state values 38 and 199 at the end; cases that set it to 0 return
		// their value times 100 unchanged. Example with value 20, value 38 at 5 and value 199 at
		// 0: max(1000, 25 * 100) = 2500.
		int rateMod = 1;
		int ret = 0;
		int minCost = 10;
		if (skillItem != null) {
			// 以降、キャラクターの状態を元に計算
			short skillLv = PlayerAvatar.getInstance().dexterity;
			int into = WarpController.getInstance().getStateCopy().getValueAt(4);
			int defaultValue = skillItem.getMagic();
			int mulDefault = WarpController.getInstance().getStateCopy().getValueAt(38);
			int mulDefault2 = WarpController.getInstance().getStateCopy().getValueAt(199);

			switch (skillItem.getItemId()) {
				case 1001:
				case 1002:
				case 2002:
				case 4001:
				case 4002:
				case 5007:
				case 6002:
				case 7013:
				case 7014:
				case 7052:
				case 7058:
				case 7082:
				case 7087:
				case 7090:
				case 7094:
				case 7132:
				case 7134:
				case 7135:
				case 7246:
				case 7247:
				case 7250:
				case 7253:
				case 7264:
				case 7272:
				case 7501:
					break;
				case 2001:
					defaultValue = 13;
					break;
				case 3001:
					defaultValue = 13;
					break;
				case 3002:
					// 3002: dexterity plus value 4, divided by 4.5, off 50 (not below 0), plus 40;
					// a total of 90 gives 50 - 20 + 40 = 70.
					defaultValue = Math.max(50 - (int) ((skillLv + into) / 4.5f), 0) + 40;
					break;
				case 5001:
				case 5002:
				case 5003:
				case 5004:
				case 5006:
				case 6003:
				case 7019:
				case 7023:
				case 7025:
				case 7026:
				case 7030:
				case 7033:
				case 7035:
				case 7037:
				case 7043:
				case 7046:
				case 7051:
				case 7054:
				case 7055:
				case 7059:
				case 7076:
				case 7079:
				case 7084:
				case 7085:
				case 7099:
				case 7191:
				case 7192:
				case 7193:
				case 7194:
				case 7195:
				case 7196:
				case 7200:
				case 7202:
				case 7203:
				case 7204:
				case 7224:
				case 7227:
				case 7261:
				case 7262:
				case 9001:
				case 9005:
				case 9007:
				case 9008:
				case 9010:
				case 9012:
				case 9014:
				case 9015:
					// This group takes 10 and a thirtieth of dexterity plus value 4 off the item's
					// value: value 40 with a total of 90 gives 27.
					defaultValue = defaultValue - 10 - ((skillLv + into) / 30);
					break;
				case 5005:
					defaultValue = defaultValue + 2;
					break;
				case 6001:
					defaultValue = defaultValue + 2;
					break;
				case 7011: {
					// 7011 derives a cooldown and a cost from MP: MP 3000 gives spMax (3000 / 150
					// + 10) * 10 = 300. The cooldown is (value 39 + 300) scaled by value 200 as a
					// percentage, at least 10.
					int spMax = ((PlayerAvatar.getInstance().getMp() / 150) + 10) * 10;
					int spBase = WarpController.getInstance().getStateCopy().getValueAt(39) + spMax;
					int spMul = WarpController.getInstance().getStateCopy().getValueAt(200);
					int spRate;
					if (spMul <= -100) {
						spRate = 10;
					} else {
						spMul += 100;
						spRate = spBase * spMul / 100;
					}
					if (spRate < 10) {
						spRate = 10;
					}
					// The cooldown is pushed to the player as a side effect of computing the cost.
					PlayerAvatar.getInstance().setItemCooldownDirect(spRate);

					// 使用MPの計算
					int mpBase = spMax + mulDefault;
					int mpCost;
					if (mulDefault2 <= -100) {
						mpCost = 10;
					} else {
						mpCost = mpBase * (mulDefault2 + 100) / 100;
					}
					rateMod = 0;
					// The cost is (300 + value 38) scaled by value 199, at least 10, and bypasses
					// the final scaling because rateMod is 0.
					defaultValue = mpCost >= 10 ? mpCost : minCost;
					break;
				}
				case 7012:
					defaultValue = defaultValue + itemType;
					break;
				case 7021:
					defaultValue = defaultValue + itemType;
					break;
				case 7038:
				case 7041:
				case 7044:
				case 7045:
				case 7048:
				case 7057:
				case 7062:
				case 7063:
				case 7064:
				case 7070:
				case 7072:
				case 7103:
				case 7105:
				case 7133:
				case 7136:
				case 7197:
				case 7221:
				case 7231:
				case 9002:
				case 9011:
				case 9016:
				case 9100:
					defaultValue = defaultValue + itemType;
					break;
				case 7039:
					defaultValue = defaultValue + itemType;
					break;
				case 7047:
					defaultValue = defaultValue - skillLv / 5;
					break;
				case 7049:
					defaultValue = defaultValue + itemType;
					break;
				case 7066:
					defaultValue = defaultValue + itemType;
					break;
				case 7067:
					// 7067 adds 50 per item level.
					defaultValue = defaultValue + (skillItem.getLevel() * 50);
					break;
				case 7068:
					// 7068 ignores the item's value: itemType + 20, halved while the inventory
					// holds items of type 10458.
					defaultValue = itemType + 20;
					if (ItemInventory.getInstance().getItemsByType(10458).size() > 0) {
						defaultValue = defaultValue / 2;
					}
					break;
				case 7073:
					defaultValue = defaultValue + itemType;
					break;
				case 7074:
					defaultValue = defaultValue + (itemType / 2);
					break;
				case 7075:
					defaultValue = defaultValue + (itemType / 3);
					break;
				case 7077:
					defaultValue = defaultValue + itemType -
						((PlayerAvatar.getInstance().weight * 10) / 128);
					break;
				case 7081:
					defaultValue = defaultValue + (itemType / 2);
					break;
				case 7083:
					PlayerAvatar.getInstance().setItemCooldownMode(6);
					break;
				case 7092: {
					int mpAmount;
					int mpCost;
					// On the player itself, 7092 with dexterity plus value 4 at 150 costs 40 - 20
					// + value 38, scaled by value 199, at least 10, plus 20, so 40 with zero
					// stats.
					if (TargetEffect.getInstance().getTargetId() ==
						PlayerAvatar.getInstance().getAvatarUuid()) {
						// 自分自身
						mpAmount = 40 - ((skillLv + into) * 40 / 300) + mulDefault;
						if (mulDefault2 <= -100) {
							mpCost = 10;
						} else {
							mpCost = mpAmount * (mulDefault2 + 100) / 100;
						}
						defaultValue = (mpCost >= 10 ? mpCost : minCost) + 20;
						rateMod = 0;
						break;
					}
					// On others it is 70 - 35 with the same adjustments plus 50, so 85 with zero
					// stats; neither goes through the final scaling.
					mpAmount = 70 - ((skillLv + into) * 70 / 300) + mulDefault;
					if (mulDefault2 <= -100) {
						mpCost = 10;
					} else {
						mpCost = mpAmount * (mulDefault2 + 100) / 100;
					}
					defaultValue = (mpCost >= 10 ? mpCost : minCost) + 50;
					rateMod = 0;
					break;
				}
				case 7096:
					rateMod = 0;
					break;
				case 7102:
					defaultValue = defaultValue + itemType;
					break;
				case 7104: {
					// 精錬値によって使用MPが減少
					Item itmData = ItemInventory.getInstance().findById(PlayerAvatar.getInstance().getEquipSlot2());
					if (itmData == null || itmData.getRefineLevel() < 4) {
						defaultValue = defaultValue + itemType;
						break;
					}
					if ((itmData.getRefineLevel() < 7) && (itmData.getRefineLevel() >= 4)) {
						defaultValue = (defaultValue + itemType) / 2;
						break;
					}
					defaultValue = (defaultValue + itemType) / 4;
					break;
				}
				case 7106:
					defaultValue = defaultValue + itemType;
					break;
				case 7198:
					// 7198 ignores the item's value and uses ten times the state level.
					defaultValue = WarpController.getInstance().getStateCopy().getLevel() * 10;
					break;
				case 7199:
				case 7211:
					rateMod = 0;
					defaultValue = 10;
					break;
				case 7205:
				case 7209:
				case 7213:
					// These ids replace the item's value with calcCrossfireDamage spans, so higher
					// dexterity lowers them toward the first argument.
					defaultValue = calcCrossfireDamage(15, 30);
					break;
				case 7206:
					defaultValue = calcCrossfireDamage(20, 40);
					break;
				case 7207:
				case 7214:
					defaultValue = 100;
					rateMod = 0;
					break;
				case 7208:
					defaultValue = calcCrossfireDamage(20, 40);
					break;
				case 7210:
					Item slot2Item = ItemInventory.getInstance().findById(PlayerAvatar.getInstance().getEquipSlot2());
					// 7210 loses 10 per two refine levels of the slot-2 weapon: refine 5 gives 5 /
					// 2 * 10 = 20.
					defaultValue = defaultValue - (slot2Item != null ? slot2Item.getRefineLevel() : 0) / 2 * 10;
					break;
				case 7217:
				case 7218:
					// 7217 and 7218 use calcDrainAmount between 40 and 20.
					defaultValue = calcDrainAmount(20, 40);
					break;
				case 7222: {
					// 0.0390625 is 1 / 25.6: a total of 128 takes 5 off 30, giving 25. The result
					// is at least 10.
					int cost = 30 - (int) ((PlayerAvatar.getInstance().dexterity
						+ WarpController.getInstance().getStateCopy().getValueAt(4)) * 0.0390625f);
					defaultValue = cost >= 10 ? cost : minCost;
					break;
				}
				case 7223:
					defaultValue = calcDrainAmount(60, 90);
					break;
				case 7228:
				case 7229:
				case 7260:
					rateMod = 0;
					defaultValue = 10;
					break;
				case 7244:
				case 7269:
					defaultValue = calcCrossfireDamage(10, 30);
					break;
				case 7245:
					defaultValue = calcCrossfireDamage(10, 20);
					break;
				case 7248:
				case 7249:
					defaultValue = calcCrossfireDamage(20, 30);
					break;
				case 7251:
					defaultValue = calcCrossfireDamage(10, 30);
					break;
				case 7252:
					defaultValue = calcCrossfireDamage(10, 20);
					break;
				case 7259:
					// 7259 and 7365 read their cost from SkillCostTable; a negative value is
					// reported and replaced with 1000.
					defaultValue = SkillCostTable.getInstance().getCost(skillItem.getItemId());
					if (defaultValue < 0) {
						CrashReporter.reportException(new IllegalStateException("negative skill cost"));
						defaultValue = 1000;
					}
					rateMod = 0;
					break;
				case 7265:
					defaultValue = calcCrossfireDamage(10, 60);
					break;
				case 7268:
					defaultValue = calcCrossfireDamage(15, 30);
					break;
				case 7271:
					defaultValue = calcCrossfireDamage(30, 60);
					break;
				case 7273:
				case 7274:
					defaultValue = calcCrossfireDamage(10, 15);
					break;
				case 7277:
					defaultValue = calcCrossfireDamage(20, 50);
					break;
				case 7278:
					defaultValue = calcCrossfireDamage(15, 30);
					break;
				case 7279:
					defaultValue = calcCrossfireDamage(10, 20);
					break;
				case 7280:
					defaultValue = calcCrossfireDamage(20, 40);
					break;
				case 7281:
					defaultValue = calcCrossfireDamage(30, 60);
					break;
				case 7287:
					defaultValue = 10;
					break;
				case 7308:
					// calcHealMpAmount results bypass the final scaling, since its own stat-38 and
					// stat-199 steps already ran.
					defaultValue = calcHealMpAmount(10, 10);
					rateMod = 0;
					break;
				case 7309:
					defaultValue = calcHealMpAmount(40, 10);
					rateMod = 0;
					break;
				case 7310:
					defaultValue = calcHealMpAmount(10, 20);
					rateMod = 0;
					break;
				case 7311:
					defaultValue = calcHealMpAmount(20, 10);
					rateMod = 0;
					break;
				case 7312:
					defaultValue = calcHealMpAmount(20, 10);
					rateMod = 0;
					break;
				case 7313:
					defaultValue = calcHealMpAmount(10, 10);
					rateMod = 0;
					break;
				case 7314:
					defaultValue = 110;
					rateMod = 0;
					break;
				case 7315:
					// calcPhysicalDamage results bypass the final scaling for the same reason.
					defaultValue = calcPhysicalDamage(35, 10, 1, 10);
					rateMod = 0;
					break;
				case 7316:
					defaultValue = 100;
					rateMod = 0;
					break;
				case 7317:
					defaultValue = calcPhysicalDamage(50, 25, 2, 10);
					rateMod = 0;
					break;
				case 7318:
					defaultValue = calcPhysicalDamage(70, 5, 1, 20);
					rateMod = 0;
					break;
				case 7319:
					rateMod = 0;
					defaultValue = 10;
					break;
				case 7320:
					defaultValue = calcPhysicalDamage(30, 25, 2, 10);
					rateMod = 0;
					break;
				case 7322:
					rateMod = 0;
					defaultValue = 30;
					break;
				case 7323:
					defaultValue = calcCrossfireDamage(20, 30);
					break;
				case 7326:
					defaultValue = calcCrossfireDamage(35, 70);
					break;
				case 7327:
					rateMod = 0;
					defaultValue = 30;
					break;
				case 7329:
					rateMod = 0;
					defaultValue = 30;
					break;
				case 7330:
					defaultValue = calcCrossfireDamage(30, 60);
					break;
				case 7331:
					defaultValue = calcCrossfireDamage(25, 50);
					break;
				case 7340:
					// calcDelay receives negative shares of dexterity and value 4 as skill delay,
					// so higher stats shorten it, down to 10.
					defaultValue = calcDelay(30, skillLv / -10 + into / -10, 10, 1);
					rateMod = 0;
					break;
				case 7342:
					// Divisor 0 for 7342 drops the parameter-38 bonus.
					defaultValue = calcDelay(30, skillLv / -16 + into / -16, 10, 0);
					rateMod = 0;
					break;
				case 7343:
					defaultValue = calcDelay(31, skillLv / -12 + into / -12, 10, 1);
					rateMod = 0;
					break;
				case 7344:
					rateMod = 0;
					defaultValue = 10;
					break;
				case 7345:
					defaultValue = calcDelay(72, skillLv / -8 + into / -8, 10, 1);
					rateMod = 0;
					break;
				case 7353:
					defaultValue = calcHealMpAmount(10, 10);
					rateMod = 0;
					break;
				case 7354:
					defaultValue = calcHealMpAmount(10, 10);
					rateMod = 0;
					break;
				case 7356:
					defaultValue = calcHealMpAmount(10, 20);
					rateMod = 0;
					break;
				case 7357:
					defaultValue = calcHealMpAmount(30, 10);
					rateMod = 0;
					break;
				case 7358:
					rateMod = 0;
					defaultValue = 10;
					break;
				case 7365:
					defaultValue = SkillCostTable.getInstance().getCost(skillItem.getItemId());
					if (defaultValue < 0) {
						CrashReporter.reportException(new IllegalStateException("negative skill cost"));
						defaultValue = 1000;
					}
					rateMod = 0;
					break;
				case 9003:
					defaultValue = defaultValue + itemType;
					break;
				case 9004:
					defaultValue = defaultValue + (itemType / 2);
					break;
				case 9006: {
					// 9006 costs half the item value for job 17 or 25.
					boolean halve = PlayerAvatar.getInstance().jobId == 17;
					if (PlayerAvatar.getInstance().jobId == 25) {
						halve = true;
					}
					defaultValue = (halve ? defaultValue / 2 : defaultValue) + itemType;
					break;
				}
				case 9009:
					defaultValue = defaultValue + itemType;
					break;
				case 9013:
					defaultValue = defaultValue + itemType - skillItem.getLevel() * 2;
					break;
				// Unknown ids start from 0 but still pass the final scaling, so they cost at least
				// 1000.
				default:
					defaultValue = 0;
					break;
			}	// switch

			// 戻り値は100倍した値
			ret = rateMod != 0
				? Math.max(1000, (defaultValue + mulDefault) * (mulDefault2 + 100))
				: defaultValue * 100;
		}

		return ret;
	}

	public final void setLimit(int count) {
		// 回数制限
		this.castCount = count;
	}

	public final int getLevel() {
		// 設定レベル
		return this.baseLevel;
	}

	/**
	 * フレーム別 動作中の情報処理
	 * @param passTime
	 */
	public final void tick(int passTime) {
		// ワープ中は処理しない
		if (!WarpController.getInstance().isWarpActive()) {

			// Expired effect buffs are clamped to 0, except effect-7011 buffs, which stay
			// negative.
			boolean bFlagReleased = false;
			for (int idx = 0; idx < this.activeEffects.size(); idx++) {

				// 残り時間の計算
				this.activeEffects.get(idx).reduceRemaining(passTime);

				// 切れたステートの場合、状態を戻す。
				if (this.activeEffects.get(idx).remainingTime < 0L) {
					// Because these are not clamped, the game flag is cleared again on every tick
					// until such a buff is removed.
					if (this.activeEffects.get(idx).isEffect7011()) {
						bFlagReleased = true;
					} else {
						this.activeEffects.get(idx).resetRemaining(0);
					}
				}
			}

			// Cleared once per tick after the loop, however many buffs expired.
			if (bFlagReleased) {
				WarpController.getInstance().clearGameFlag();
			}

			// タイマー系ステートに関する処理
			for (int idx = 0; idx < this.activeTimers.size(); idx++) {

				// 残り時間の計算
				this.activeTimers.get(idx).reduceRemaining(passTime);

				// 切れたステートの場合、状態を戻す。
				if (this.activeTimers.get(idx).getRemainingSeconds() < 0) {
					this.activeTimers.get(idx).resetRemaining(0);
				}

				// 3秒毎にエフェクト表示
				switch (this.activeTimers.get(idx).getType()) {
					// Each type has its own effect id; crossesBoundary decides from the step size
					// passTime whether this tick crossed a 3000 boundary.
					case 252:
						if (this.activeTimers.get(idx).crossesBoundary(3000, passTime)) {
							EffectManager.getInstance().addEffect(7006,
															 9, 1, PlayerAvatar.getInstance().getPosition(),
															 PlayerAvatar.getInstance().getPosition(),
															 (float) 0);
						}
						break;
					case 257:
						if (this.activeTimers.get(idx).crossesBoundary(3000, passTime)) {
							EffectManager.getInstance().addEffect(7033,
															 9, 1, PlayerAvatar.getInstance().getPosition(),
															 PlayerAvatar.getInstance().getPosition(),
															 (float) 0);
						}
						break;
					case 258:
						if (this.activeTimers.get(idx).crossesBoundary(3000, passTime)) {
							EffectManager.getInstance().addEffect(7133,
															 9, 1, PlayerAvatar.getInstance().getPosition(),
															 PlayerAvatar.getInstance().getPosition(),
															 (float) 0);
						}
						break;
					case 259:
						if (this.activeTimers.get(idx).crossesBoundary(3000, passTime)) {
							EffectManager.getInstance().addEffect(7032,
															 9, 1, PlayerAvatar.getInstance().getPosition(),
															 PlayerAvatar.getInstance().getPosition(),
															 (float) 0);
						}
						break;
					case 260:
						if (this.activeTimers.get(idx).crossesBoundary(3000, passTime)) {
							EffectManager.getInstance().addEffect(7031,
															 9, 1, PlayerAvatar.getInstance().getPosition(),
															 PlayerAvatar.getInstance().getPosition(),
															 (float) 0);
						}
						break;
					default:
						break;
				}
			}

			// ステートに関する処理
			for (int idx = 0; idx < this.activeStates.size(); idx++) {

				// 切れたステートの場合、状態を戻す。
				if (this.activeStates.get(idx).getRemainingSeconds() < 0) {
					// State buffs are not counted down here; an entry is only clamped once its
					// seconds have gone negative.
					this.activeStates.get(idx).resetRemaining(0);
				}
			}
		}
	}

	/**
	 * Returns castCount, stored by setLimit from 7232 packets.
	 */
	public final int getLimit() {
		return this.castCount;
	}

	public final int getTotal() {
		return this.hitCount;
	}

	/**
	 * Stored from 7362 packets; getTotal reads it back.
	 */
	public final void setSkillCount(int count) {
		this.hitCount = count;
	}

	/**
	 * Returns copy() of the first item with the id, or null when none matches.
	 */
	public final ItemData2 findItem(int itemType) {
		// 処理対象のアイテム
		ItemData2 Item = null;

		// 対象のアイテムを取得
		for (int idx = 0, len = this.items.size(); idx < len; idx++) {
			if (this.items.get(idx).getItemId() == itemType) {
				return this.items.get(idx).copy();
			}
		}

		return Item;
	}

	/**
	 * Same lookup over the second list.
	 */
	public final ItemData2 findPending(int itemType) {
		// 処理対象のアイテム
		ItemData2 Item = null;

		// 対象のアイテムを取得
		for (int idx = 0, len = this.activeSkills.size(); idx < len; idx++) {
			if (this.activeSkills.get(idx).getItemId() == itemType) {
				return this.activeSkills.get(idx).copy();
			}
		}

		return Item;
	}

	/**
	 * Returns the live activeEffects vector.
	 */
	public final Vector<Buff> getBuffs() {
		return this.activeEffects;
	}

	/**
	 * Level of the first item with the id, or 0 when there is none.
	 */
	public final int getValueOf(int itemType) {
		// 対象のアイテムを取得
		ItemData2 Item = findItem(itemType);

		if (Item != null) {
			return Item.getLevel();
		}

		return 0;
	}

	/**
	 * Returns the live activeStates vector.
	 */
	public final Vector<Buff> getActiveStates() {
		return this.activeStates;
	}

	/**
	 * Scans activeStates, not activeTimers, so it does not go through hasActiveSkill or its area
	 * gate.
	 */
	public final Boolean hasState200() {

		Boolean blRet = false;

		for (Buff State : this.activeStates) {
			if (State.getType() == 200) {
				blRet = true;
				break;
			}
		}

		return blRet;
	}

	/**
	 * Removes only the first item with the id.
	 */
	public final void removeItem(int itemType) {
		// 処理対象のアイテム
		ItemData2 Item = null;

		// 対象のアイテムを取得
		for (int idx = 0; idx < this.items.size(); idx++) {
			Item = this.items.get(idx);

			if (Item.getItemId() == itemType) {
				this.items.remove(idx);
				break;
			}
		}
	}

	/**
	 * Out-of-range indexes, negative ones included, return null.
	 */
	public final ItemData2 getItemAt(int itemIndex) {
		// 処理対象のアイテム
		ItemData2 Item = null;

		// 対象のアイテムを取得
		Item = itemIndex >= 0 && this.items.size() > itemIndex ? this.items.get(itemIndex) : null;

		return Item;
	}

	/**
	 * Matches base id 9999 in activeEffects; endBuff logs a dedicated message when such a buff
	 * ends.
	 */
	public final Boolean hasState9999() {

		Boolean blRet = false;

		for (Buff State : this.activeEffects) {
			if (State.getBaseId() == 9999) {
				blRet = true;
				break;
			}
		}

		return blRet;
	}

	/*
	 * ステート150のランクの取得
	 */
	public final int getRank() {
		// The first type-150 effect gives its remaining seconds divided by 12, or 1 when 12 or
		// less: 30 seconds give 2 and 12 give 1. No such effect gives 0.
		int result = 0;
		boolean bEffect = false;

		for (Buff State : this.activeEffects) {
			if (State.getType() == 150) {
				bEffect = true;
				result = (State.getRemainingSeconds() > 12 ? State.getRemainingSeconds() / 12 : 1);
				break;
			}
		}

		if (!bEffect) {
			result = 0;
		}

		return result;
	}

	/*
	 * ステート151のボーナス値（上限100）
	 */
	public final int getBonusLevel() {
		// Remaining seconds plus 1, capped at 100. The loop does not stop at a match, so the last
		// type-151 effect wins, except that a value of 0 or less returns 1 at once: 150 seconds
		// give 100 and -5 give 1.
		int result = 0;

		for (Buff State : this.activeEffects) {
			if (State.getType() == 151) {
				final int skillrate = State.getRemainingSeconds() + 1;
				result = (skillrate > 100 ? 100 : skillrate);
				if (result <= 0) {
					return 1;
				}
			}
		}

		return result;
	}

	/*
	 * バフステート251を持っているかを返す
	 */
	public final boolean hasState251() {
		// The hasState methods pass false, so inside the gated areas they report false for every
		// type except 253 in listed areas.
		return hasActiveSkill(251, false);
	}

	/*
	 * バフステート252を持っているかを返す
	 */
	public final boolean hasState252() {
		return hasActiveSkill(252, false);
	}

	/*
	 * バフステート254を持っているかを返す
	 */
	public final boolean hasState254() {
		return hasActiveSkill(254, false);
	}

	/*
	 * 該当するバフがあり、指定スキルが対象かを返す
	 */
	public final boolean hasMatchingBuff(int skillId) {
		// Only the first kind-88 effect is checked; with one present, 7063, 7197 and 7199 report
		// true and any other id false.
		boolean result = false;

		// バフの検索
		for (int i = 0; i < this.activeEffects.size(); i++) {
			if (this.activeEffects.get(i).isKind88()) {
				// 指定されたスキルのみ有効とする
				switch (skillId) {
					case 7063:
					case 7197:
					case 7199:
						result = true;
						break;
					default:
						break;
				}
				break;
			}
		}

		return result;
	}

	/*
	 * バフステート253を持っているかを返す
	 */
	public final boolean hasState253() {
		return hasActiveSkill(253, false);
	}

	/*
	 * 該当するデバフがあり、指定スキルが対象かを返す
	 */
	public final boolean hasMatchingDebuff(int skillId) {
		// Same with kind 46 and the ids 7063, 7104 and 7199.
		boolean result = false;

		// バフの検索
		for (int i = 0; i < this.activeEffects.size(); i++) {
			if (this.activeEffects.get(i).isKind46()) {
				// 指定されたスキルのみ有効とする
				switch (skillId) {
					case 7063:
					case 7104:
					case 7199:
						result = true;
						break;
					default:
						break;
				}
				break;
			}
		}

		return result;
	}

	/*
	 * 指定キーの1番目の要素を返す
	 */
	public final Vector3 getSkillFirst(int Skill) {
		// Throws when the key was never stored or was already removed.
		return this.effectsByKey.get(Skill)[0];
	}

	/*
	 * バフステート255を持っているかを返す
	 */
	public final boolean hasState255() {
		return hasActiveSkill(255, false);
	}

	/*
	 * 指定キーの2番目の要素を返す
	 */
	public final Vector3 getSkillSecond(int Skill) {
		// Same precondition as getSkillFirst.
		return this.effectsByKey.get(Skill)[1];
	}

	/*
	 * バフステート256を持っているかを返す
	 */
	public final boolean hasState256() {
		return hasActiveSkill(256, false);
	}

	/*
	 * 指定キーの要素を削除
	 */
	public final void removeSkillSlot(int Skill) {
		// Removing an absent key has no effect.
		this.effectsByKey.remove(Skill);
	}

	/*
	 * バフステート257を持っているかを返す
	 */
	public final boolean hasState257() {
		return hasActiveSkill(257, false);
	}

	/*
	 * バフステート258を持っているかを返す
	 */
	public final boolean hasState258() {
		return hasActiveSkill(258, false);
	}

	/*
	 * バフステート259を持っているかを返す
	 */
	public final boolean hasState259() {
		return hasActiveSkill(259, false);
	}

	/*
	 * バフステート260を持っているかを返す
	 */
	public final boolean hasState260() {
		return hasActiveSkill(260, false);
	}

	/*
	 * ステート251を持っているかを返す（true指定）
	 */
	public final boolean hasPermanentState251() {
		// The permanent variants pass true and so see the buff even inside the gated areas where
		// the plain hasState methods report false.
		return hasActiveSkill(251, true);
	}

	/*
	 * ステート252を持っているかを返す（true指定）
	 */
	public final boolean hasPermanentState252() {
		return hasActiveSkill(252, true);
	}

	/*
	 * ステート254を持っているかを返す（true指定）
	 */
	public final boolean hasPermanentState254() {
		return hasActiveSkill(254, true);
	}

	/*
	 * ステート253を持っているかを返す（true指定）
	 */
	public final boolean hasPermanentState253() {
		return hasActiveSkill(253, true);
	}
}
