/*
 * Holds one cultivation record and derives numeric result codes from its state, type and flag.
 * CultivationManager builds plant entries through the seven-value constructor and calls
 * computeResult. Planter rows and harvest rows start empty and get only the setters they need. The
 * manager later reads resultFlag and resultCode to decide whether an entry resets after an action,
 * and flips the flag and stock marks as actions start and end.
 */
package com.galnenia.iruna_alpha.cultivation;

public final class CultivationPlant {
    /**
     * itemId and bonus are set only for harvest rows, where bonus is the stack size, 1 to 99.
     */
    private int itemId;
    private short bonus;
    private int plantId;
    private short slot;
    private short level;
    private short type;
    private short count;
    private byte state;
    private byte flag;

    /**
     * resultFlag is -1 when computeResult finds no result, otherwise 0 or 1. resultCode and
     * subResultCode keep their last value when a call does not set them, 0 on a new object.
     */
    private short resultCode;
    private short subResultCode;
    private short resultFlag;

    private String name;
    /**
     * Stock mark read from planter data; CultivationManager flips it between 0 and 1 and between 2
     * and 3.
     */
    private int stock;

    public CultivationPlant() {
    }

    /**
     * Leaves the result fields at 0, and name, stock, itemId and bonus unset until their setters
     * run.
     */
    public CultivationPlant(int plantId, short slot, short level, short type, short count, byte state, byte flag) {
        this.plantId = plantId;
        this.slot = slot;
        this.level = level;
        this.type = type;
        this.count = count;
        this.state = state;
        this.flag = flag;
    }

    /**
     * Sets resultFlag to -1 first, so a state outside 1 to 5, such as the -1 that resetState
     * leaves, keeps it there with the codes unchanged.
     */
    public final void computeResult() {
        resultFlag = -1;
        switch (state) {
            case 1:
                resultFlag = 0;
                switch (type) {
                    case 3:
                        resultCode = 105;
                        break;
                    default:
                        resultCode = 101;
                        break;
                }
                break;
            // State 2 maps each listed type to its code with resultFlag 0. Any other type, such as
            // 52, gets code 201 and resultFlag 1.
            case 2:
                resultFlag = 0;
                switch (type) {
                    case 1:
                        resultCode = 102;
                        break;
                    case 2:
                        resultCode = 104;
                        break;
                    case 3:
                        resultCode = 106;
                        break;
                    case 101:
                        resultCode = 301;
                        break;
                    case 102:
                        resultCode = 302;
                        break;
                    case 103:
                        resultCode = 303;
                        break;
                    case 105:
                        resultCode = 305;
                        break;
                    case 151:
                        resultCode = 401;
                        break;
                    case 153:
                        resultCode = 402;
                        break;
                    default:
                        resultFlag = 1;
                        resultCode = 201;
                        break;
                }
                // Flags 2 and 3 also set subResultCode for the listed types: state 2, type 52 and
                // flag 2 give code 201, resultFlag 1 and sub code 502. An unlisted type keeps its
                // old sub code.
                if (flag == 2 || flag == 3) {
                    switch (type) {
                        case 51:
                            subResultCode = 501;
                            break;
                        case 52:
                            subResultCode = 502;
                            break;
                        case 53:
                            subResultCode = 503;
                            break;
                        case 54:
                            subResultCode = 504;
                            break;
                        case 55:
                            subResultCode = 505;
                            break;
                        case 56:
                            subResultCode = 506;
                            break;
                        case 57:
                            subResultCode = 507;
                            break;
                        case 58:
                            subResultCode = 508;
                            break;
                        case 59:
                            subResultCode = 509;
                            break;
                        case 60:
                            subResultCode = 510;
                            break;
                        case 61:
                            subResultCode = 511;
                            break;
                        case 104:
                            subResultCode = 701;
                            break;
                        case 106:
                            subResultCode = 306;
                            break;
                        case 107:
                            subResultCode = 307;
                            break;
                        case 108:
                            subResultCode = 308;
                            break;
                        case 109:
                            subResultCode = 309;
                            break;
                        case 152:
                            subResultCode = 601;
                            break;
                        case 154:
                            subResultCode = 311;
                            break;
                    }
                }
                break;
            // States 3 and 4 share one mapping with resultFlag 0. An unlisted type gets 202, which
            // updateTargetFlags does not reset.
            case 3:
            case 4:
                resultFlag = 0;
                switch (type) {
                    case 1:
                    case 2:
                    case 101:
                    case 102:
                    case 103:
                    case 105:
                    case 107:
                    case 109:
                    case 151:
                    case 153:
                        resultCode = 103;
                        break;
                    case 3:
                        resultCode = 107;
                        break;
                    case 108:
                        resultCode = 310;
                        break;
                    default:
                        resultCode = 202;
                        break;
                }
                break;
            // State 5 sets all three results without looking at type.
            case 5:
                resultFlag = 1;
                resultCode = 201;
                subResultCode = 311;
                break;
        }
    }

    /**
     * Sets state to -1, a value computeResult has no case for.
     */
    public final void resetState(byte b) {
        state = -1;
    }

    public final void setPlantId(int id) {
        plantId = id;
    }

    public final void setName(String str) {
        name = str;
    }

    public final void setSlot(short value) {
        slot = value;
    }

    public final int getPlantId() {
        return plantId;
    }

    public final void setFlag(byte flag) {
        this.flag = flag;
    }

    public final void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public final void setResultFlag(short resultFlag) {
        this.resultFlag = resultFlag;
    }

    /**
     * Widens the short slot, so callers compare it directly with int slots.
     */
    public final int getSlot() {
        return slot;
    }

    public final void setStock(byte stock) {
        this.stock = stock;
    }

    public final void setBonus(short bonus) {
        this.bonus = bonus;
    }

    public final short getLevel() {
        return level;
    }

    public final short getType() {
        return type;
    }

    public final short getCount() {
        return count;
    }

    public final byte getState() {
        return state;
    }

    public final byte getFlag() {
        return flag;
    }

    public final short getResultCode() {
        return resultCode;
    }

    public final short getSubResultCode() {
        return subResultCode;
    }

    public final short getResultFlag() {
        return resultFlag;
    }

    public final String getName() {
        return name;
    }

    public final int getStock() {
        return stock;
    }

    public final int getItemId() {
        return itemId;
    }

    public final short getBonus() {
        return bonus;
    }
}
