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

public final class BattleEventHandler
{
	private static BattleEventHandler instance = new BattleEventHandler();

    /**
     * The constructor fills all five slots, so none is ever null.
     */
    private SelectionState[] effectSlots = new SelectionState[5];
    public boolean active = false;

    private int count = 0;
    private int baseLevel = 0;
    private int castCount = 0;
    private int hitCount = 0;

    private Vector<ItemData2> items = new Vector<ItemData2>();
    private Vector<ItemData2> activeSkills = new Vector<ItemData2>();
    private Vector<Buff> activeEffects = new Vector<Buff>();
    private Vector<Buff> activeTimers = new Vector<Buff>();
    private Vector<Buff> activeStates = new Vector<Buff>();
    private Vector<Buff> otherBuffs = new Vector<Buff>();

    private SparseArray<Vector3[]> effectsByKey;

    private BattleEventHandler()
    {
        for(int i = 0; i < 5; i++)
            this.effectSlots[i] = new SelectionState(this);

        this.active = false;
        this.effectsByKey = new SparseArray<Vector3[]>();
    }

    private void tickStates()
    {
        for(int i = 0; i < 5; i++)
            this.effectSlots[i].reset();
    }

	public static int calcDelay(int baseDelay, int skillDelay, int minDelay, int divisor)
    {
        int totalDelay = baseDelay + skillDelay;
        int bonus = 0;
        bonus = WarpController.getInstance().getParam(38);
        // The bonus is skipped when divisor is zero, which avoids a division by zero. Example: 100
        // + 50 + 30/3 = 160, raised to minDelay 200 if that is larger.
        if(divisor != 0)
        {
            bonus /= divisor;
            totalDelay += bonus;
        }

        return Math.max(minDelay, totalDelay);
    }

    private static int calcRange(int baseRange, int statDivisor, int skillRange, boolean hasRange2)
    {
        short dex = PlayerAvatar.getPlayer().dex;
        int bonusDex = WarpController.getInstance().getStatus().getValue(4);
        int result = dex + bonusDex;
        int cdPercent = WarpController.getInstance().getStatus().getValue(42);
        // statDivisor must be non-zero. Example: baseRange 100, dex total 60, divisor 2 gives 70;
        // cdPercent 20 cuts it to 56; skillRange 50 gives 45; adding 10 when hasRange2 is false
        // returns 111.
        int bonusRange = Math.max(1, baseRange - result / statDivisor);
        bonusRange = Math.max(1, bonusRange - (bonusRange * cdPercent / 100));
        int castRange = 0;
        if(skillRange != 0)
        {
            // cdPercent counts half as much against skillRange, and the result is floored at 10;
            // with no skillRange the floor of 10 moves to bonusRange instead.
            castRange = Math.max(10, skillRange - (skillRange * cdPercent / 200));
        }
        else
        {
            bonusRange = Math.max(10, bonusRange);
        }

        if(!hasRange2)
        {
            castRange += 10;
        }

        return castRange + bonusRange;
    }

    public static int levelColor(int level, boolean isDarker)
    {
        // Levels outside 1-6 keep this grey; with isDarker set the palette colour is returned
        // unmixed.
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

        int r, g, b;
        if(!isDarker)
        {
            // Mix each channel with a fixed light tint
            r = (((color >>> 16) & 0xff) * 1 + 924) / (1 + 7);
            g = (((color >>>  8) & 0xff) * 1 + 784) / (1 + 7);
            b = (((color >>>  0) & 0xff) * 1 + 630) / (1 + 7);

            color = (0xff << 24) + (r << 16) + (g << 8) + (b);
        }

        return color;
    }

    public static BattleEventHandler getInstance()
    {
        return instance;
    }

    private static Boolean containsEffectType(ActionList actionList, int type)
    {
        Boolean contains = false;

        // Scans every entry without stopping early; the result is true if any entry matches.
        for(ActionEntry entry : actionList.entries)
        {
            if(entry.type == type)
                contains = true;
        }

        return contains;
    }

    private static String formatSkillUse(String skillName)
    {
        String useText = ISFramework.getString("format_skill_use_skill_exclamation");
        return String.format(useText, skillName);
    }

    private static String formatSkillDamage(String skillName, int damage)
    {
        String damageText = ISFramework.getString("format_skill_give_damage");
        // The format string takes the damage first, then the skill name.
        return String.format(damageText, damage, skillName);
    }

    static String formatSkillUseOn(String target, String skillName)
    {
        String useOnText = ISFramework.getString("format_skill_use_on");
        // Arguments go in as skill name, then target, the reverse of the parameter order.
        return String.format(useOnText, skillName, target);
    }

    private static String formatSkillDamageToFrom(String target, String attacker, int damage)
    {
        String damageToFromText = ISFramework.getString("format_skill_give_damage_to_from");
        return String.format(damageToFromText, target, attacker, damage);
    }

    private void setState(int type, boolean enabled, int value, int extra, int index)
    {
        // Only types 0-4 map to a slot; a negative type would index out of bounds.
        if(type < 5)
        {
            this.effectSlots[type].selected = true;
            this.effectSlots[type].index = value;
            this.effectSlots[type].row = extra;
            this.effectSlots[type].column = index;
        }
    }

    private static void applySkillResult(SkillResult skillResult, ActionList action)
    {
        RenderObject object = null;
        boolean isSelfTarget = false;
        boolean isSummon = false;

        // action.param is the caster id; an unknown non-player caster ends here before any sound
        // is queued or damage reported.
        if(action.param == PlayerAvatar.getPlayer().getId())
        {
            object = PlayerAvatar.getPlayer();
            isSelfTarget = true;
            isSummon = false;
        }
        else
        {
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
                    if(action.entries.get(0).arg == PlayerAvatar.getPlayer().getId())
                    {
                        PlayerAvatar.getPlayer();
                    }
                    else
                    {
                        FigureManager.getInstance().getFigure(action.entries.get(0).arg);
                    }
                }
            }

            // A caster found in the member list later gets floating-number style 2 instead of 15.
            if(PlayerData.getInstance().getMembers().find(action.param) != null)
            {
                isSummon = true;
            }
        }

        final byte TYPE_FIGURE = 0;
        final byte TYPE_MONSTER = 1;
        final byte TYPE_SE = 9;
        Vector<Integer> damageValues = new Vector<Integer>();
        damageValues.clear();
        // Sound entries (type 9) are queued and removed here, before the empty check below, so a
        // result carrying only sounds takes the no-target branch and the per-target loop never
        // sees them.
        for(Iterator<ActionEntry> iterator = action.entries.iterator(); iterator.hasNext();)
        {
            ActionEntry entry = iterator.next();
            switch(entry.type)
            {
            case TYPE_FIGURE:
            case TYPE_MONSTER:
                break;

            case TYPE_SE:
                int entryId = entry.arg;
                int entryValue = entry.value;
                SePlayer.getInstance().enqueue(entryId, entryValue);
                iterator.remove();
                break;

            // Entries of any other type hold values that are reported to the server only when the
            // player is the caster; the target loop skips them because they resolve to no object.
            default:
                if(isSelfTarget)
                {
                    damageValues.add(entry.value);
                }
                break;
            }
        }

        if(damageValues.size() > 0)
        {
            int[] aiDammage = new int[damageValues.size()];
            for(int i = 0; i < damageValues.size(); i++)
                aiDammage[i] = damageValues.get(i);

            ServerMessages.sendDamageValues(action.id, aiDammage);
        }

        // With no target entries the effect plays from the caster onto itself, except kind 1,
        // which only plays a motion on the player.
        if(action.entries.size() == 0)
        {
            if(skillResult.kind == 1)
            {
                if(isSelfTarget)
                {
                    PlayerAvatar.getPlayer().playMotion(50);
                }
            }
            else
            {
                EffectManager.getInstance().playEffect(skillResult.kind, 2, 2, object.getPosition(), object.getPosition(), 700f);
            }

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

            for(int i = 0; i < action.entries.size(); i++)
            {
                targetObject = null;
                if(action.entries.get(i).type == TYPE_FIGURE)
                {
                    if(action.entries.get(i).arg == PlayerAvatar.getPlayer().getId())
                    {
                        targetObject = PlayerAvatar.getPlayer();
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

                // Kind 0 plays no effect and shows its number after 200 instead of 700, the same
                // duration given to the effect.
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
                    EffectManager.getInstance().playEffect(skillResult.kind, 2, direction, object.getPosition(), targetObject.getPosition(), 700f);
                }

                if(isSelfTarget)
                {
                    String message = "";
                    // Masking keeps bits 24-27, and dividing by 2^24-1 yields the same nibble as a
                    // shift for every value 0-15, since n*2^24 = n*(2^24-1) + n; nibble 4 gives
                    // 67108864 / 16777215 = 4.
                    int effectType = (skillResult.flags & (0xF << 24)) / ((1 << 24) - 1);
                    boolean addNumber = true;
                    boolean remoteAttack = true;
                    boolean recordDamage = false;
                    int numberColor = -1;

                    // Type 0 shows neither chat text nor a number; types 3 and 5-15 show the
                    // number with no chat text.
                    switch(effectType)
                    {
                    case 0:
                        addNumber = false;
                        remoteAttack = false;
                        break;
                    case 1:
                    {
                        // Same trick for bits 20-23: n*2^20 divided by 2^20-1 leaves n for any
                        // nibble 0-15.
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

                    // This skill always drops the chat line and draws its number in green.
                    if(skillResult.skillId == 27168)
                    {
                        message = "";
                        numberColor = 0xFF00FF00;
                    }

                    if(message.length() > 0 && addNumber)
                    {
                        // message is a format string taking the entry value.
                        String text = String.format(message, action.entries.get(i).value);
                        ChatLogView.getInstance().addMessage(10, 0, text, 0);
                    }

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

    private static void showMessage(String message, int color, boolean isActive)
    {
        if(isActive)
        {
            ChatLogView.getInstance().addMessage(10, 0, message, color);
        }
    }

    public static boolean matchesTarget(ItemData2 skillData, int targetKind)
    {
        boolean match = false;

        // Target type 0 matches every kind; otherwise the stored type equals targetKind minus 1,
        // so kind 3 matches type 2.
        if(skillData.getTargetType() == 0 || skillData.getTargetType() == targetKind - 1)
        {
            match = true;
        }

        return match;
    }
}
