/*
 * Loads item and star-option tables from bin.zip and passes input and drawing to one of three
 * menus, chosen by the inherited state fields. When stateStep is 2, stateId 100 selects the
 * warehouse menu, 120 the stall controller, and any other value the shop menu. refreshMenu uses
 * the same choice. tryAdvance blocks objects flagged 0x10 unless their type is 3, 9 or 16.
 */
package com.galnenia.iruna_alpha.ark;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.GuildCreator;
import com.galnenia.iruna_alpha.Menu.KeypadMenu;
import com.galnenia.iruna_alpha.Menu.ShopMenu;
import com.galnenia.iruna_alpha.Menu.WarehouseMenu;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.skill.FortuneView;
import com.galnenia.iruna_alpha.stall.StallMenuController;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class ItemDbWindow extends ScriptInterpreter {

    ShopMenu display = new ShopMenu();
    WarehouseMenu basicMenu = new WarehouseMenu();
    StallMenuController itemMenu = new StallMenuController();
    int itemCount = 0;
    int[] itemIds = null;
    int[] itemValues = null;
    byte[][] itemNames = null;
    int starOptionCount = 0;
    int[] starOptionIds = null;
    int[] starOptionValues = null;
    short[] starOptionSlots = null;
    byte[][] starOptionData = null;
    public FortuneView starMenu;
    GuildCreator statusMenu = new GuildCreator();
    public void readData(byte[] data, int version) throws IOException {
    }
    public String describe(short id) {
        return "";
    }

    @Override
    public final boolean tryAdvance(float x, float y, KeypadMenu keypad) {
        // When flag bit 0x10 is set, only object types 3, 9 and 16 reach the inherited tryAdvance.
        // Every other type returns false.
        if ((eventFlags & 0x10) != 0) {
            if (objectType != 3 && objectType != 9 && objectType != 16) {
                return false;
            }
        }
        return super.tryAdvance(x, y, keypad);
    }
    
    /**
     * entryPath is only checked for null. The data always comes from bin/AllItemDB.bin.
     */
    final void loadItemDb(String entryPath) throws Exception {
        if (entryPath == null) {
            throw new Exception(ISFramework.getString("item_error_db"));
        }
        byte[] zImgBuf = NativeUnzip.getZipedFile("bin.zip", "bin/AllItemDB.bin");
        ByteArrayInputStream bais = new ByteArrayInputStream(zImgBuf);
        DataInputStream dis = new DataInputStream(bais);

        // The layout is a big-endian short count, then count ints of ids, then one record per
        // item. Each record holds an int value, a text whose length is one unsigned byte and which
        // is discarded, and a text whose length is a short and which is kept as the name. For
        // example, lengths of 3 and 5 make a record of 4+1+3+2+5, or 15 bytes.
        itemCount = dis.readShort();
        itemIds = new int[itemCount];
        itemValues = new int[itemCount];
        itemNames = new byte[itemCount][];
        for (int i = 0; i < itemCount; i++) {
            itemIds[i] = dis.readInt();
        }
        for (int i = 0; i < itemCount; i++) {
            itemValues[i] = dis.readInt();
            byte[] tmpBytes = null;
            // Masking with 0xff turns a length byte of 0x80 into 128 instead of -128.
            tmpBytes = new byte[dis.read() & 0xff];
            dis.read(tmpBytes);
            tmpBytes = new byte[dis.readShort()];
            dis.read(tmpBytes);
            itemNames[i] = tmpBytes;
        }
    }
    
    final void loadStarOptionDb(String entryPath) throws Exception {
        if (entryPath == null) {
            throw new Exception(ISFramework.getString("item_error_db"));
        }
        byte[] zImgBuf = NativeUnzip.getZipedFile("bin.zip", "bin/StarOptionDB.bin");
        ByteArrayInputStream bais = new ByteArrayInputStream(zImgBuf);
        DataInputStream dis = new DataInputStream(bais);

        // Uses the same record layout as the item table. The six-element starOptionSlots array is
        // created here but not filled.
        starOptionCount = dis.readShort();
        starOptionIds = new int[starOptionCount];
        starOptionValues = new int[starOptionCount];
        starOptionSlots = new short[6];
        starOptionData = new byte[starOptionCount][];
        for (int i = 0; i < starOptionCount; i++) {
            starOptionIds[i] = dis.readInt();
        }
        for (int i = 0; i < starOptionCount; i++) {
            starOptionValues[i] = dis.readInt();
            byte[] tmpBytes = null;
            tmpBytes = new byte[dis.read() & 0xff];
            dis.read(tmpBytes);
            tmpBytes = new byte[dis.readShort()];
            dis.read(tmpBytes);
            starOptionData[i] = tmpBytes;
        }
        for (int i = 0; i < starOptionCount; i++) {
        }
    }

    @Override
    public final void updateInput() {
        super.updateInput();
        // Menu input is handled only when stateStep is 2, and only after the inherited input step
        // has run. When sequence is 2 the guild creator is hidden.
        if (stateStep == 2) {
            if (stateId == 100) {
                basicMenu.handleInput();
            } else if (stateId == 120) {
                itemMenu.handleTap();
            } else {
                display.processInput();
            }
        }

        if (sequence == 2) {
            statusMenu.hideIfShowing();
        }
    }

    /**
     * Uses the same stateId choice as updateInput, so the menu that is drawn or updated is the
     * same one that receives input.
     */
    final void refreshMenu() {
        if (stateId == 100) {
            basicMenu.render();
        } else if (stateId == 120) {
            itemMenu.handleKey();
        } else {
            display.update();
        }
    }

    public final void finishFrame() {
        statusMenu.draw();
    }

    public final int getState() {
        return stateStep;
    }
}
