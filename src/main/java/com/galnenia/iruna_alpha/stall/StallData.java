/*
 * Holds one stall's local state: listed entries, newly added and sold items, collected money,
 * per-index slot counts and the three stall messages. addNewItem and removeItem set dirty and
 * forward each change to NativeConnection, while addItem only records an entry locally. Item ids
 * encode a category as id / 100 and a slot as id % 100, which rearrangeSlots and the category
 * queries rely on. setText marks edits in textChanged; setMessages replaces all three texts,
 * falling back to localized defaults for empty input.
 */
package com.galnenia.iruna_alpha.stall;

import android.util.SparseArray;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.skill.Item;

import java.util.Vector;

public final class StallData implements Cloneable {
    private static final String openMessage = ISFramework.c("stall_mes_open"); 
    private static final String buyMessage = ISFramework.c("stall_mes_buy"); 
    private static final String noBuyMessage = ISFramework.c("stall_mes_nobuy");
    /**
     * StallManager treats a basePrice equal to this -1 sentinel as a banned stall.
     */
    public static int NO_INDEX = -1;
    public static int MAX_ENTRIES = 5;
    /**
     * A slot part (id % 100) at or above this value is out of range and gets moved by
     * rearrangeSlots.
     */
    public static int SLOTS_PER_ROW = 10;
    
    public Vector<StallEntry> entries = new Vector<StallEntry>();
    public Vector<StallEntry> newEntries = new Vector<StallEntry>();
    public Vector<Item> soldEntries = new Vector<Item>();
    public Vector<Item> removedEntries = new Vector<Item>();

    public int collectedMoney = 0;
    public short basePrice;

    private String titleText = "";
    private String buyText = "";
    private String noBuyText = "";
    
    /**
     * Maps an index to a count; getSlotCount fills a missing index with 1.
     */
    private SparseArray<Short> slotCounts = new SparseArray<Short>();

    /**
     * Set by addNewItem and removeItem, cleared by clearAll and by StallManager.sendStallUpdate.
     */
    public Boolean dirty = false;;
    public Boolean textChanged = false;
   

    /**
     * Running sum adjusted by setSlotCount and reset by setSlotCounts; getTotalPrice does not read
     * it.
     */
    public int totalPrice = 0;
    /**
     * Object.clone is shallow, so the copy shares the same Vector and SparseArray instances.
     */
    private StallData copyStall() 
    {
        try {
            return (StallData) super.clone();
        } catch (final CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    
    /**
     * Sums count * item.getCount() over entries whose id / 100 equals category; id 312 with count
     * 2 and item count 5 adds 10 to category 3.
     */
    public final int getItemCountInCategory(final int category) {
        int count = 0;
        for (final StallEntry entry : entries) {
            if (entry.itemId / 100 == category) {
                count = count + entry.count * entry.item.getCount();
            }
        }
        return count;
    }
    
    /**
     * Going up, returns the category of the first entry in vector order that is above category,
     * not necessarily the nearest; going down, returns the last entry below it in vector order.
     * With no match, category itself comes back.
     */
    public final int findNextCategory(final int category, final boolean lookingUp) {
        int minCategory = category;
        for (final StallEntry entry : entries) {
            final int itemCategory = entry.itemId / 100;
            if (lookingUp) {
                if (itemCategory > category) {
                    minCategory = itemCategory;
                    break;
                }
            } else {
                if (itemCategory < category) {
                    minCategory = itemCategory;
                }
            }
        }
        return minCategory;
    }

    public final Item findItem(final short itemId) {
        for (final StallEntry entry : entries) {
            if (entry.itemId == itemId)
                return entry.item;
        }

        return null;
    }
    
    /**
     * Empties all four lists and clears dirty; texts, slot counts, money and totalPrice are left
     * as they are.
     */
    public final void clearAll() {
        entries.clear();
        newEntries.clear();
        soldEntries.clear();
        removedEntries.clear();
        dirty = false;
    }

    /**
     * Type 0 is the title, 1 the buy text, 2 the no-buy text; other types are ignored, and
     * textChanged is set only when the text differs.
     */
    public void setText(int type, String text) {
        switch(type) {
        case 0: if (!this.titleText.equals(text)) {
                    this.titleText  = text;
                    textChanged = true;
                }
                break;
        case 1: if (!this.buyText.equals(text)) {
                    this.buyText  = text;
                    textChanged = true;
                }            
                break;
        case 2: if (!this.noBuyText.equals(text)) {
                    this.noBuyText  = text;
                    textChanged = true;
                }
                break;
        }
    }

    public void setSlotCount(int index, short val) {
        // Adds the difference from the previous value, taking basePrice as previous for an index
        // not yet present: with basePrice 10, setting 3 lowers totalPrice by 7, then setting 5
        // raises it by 2.
        totalPrice = totalPrice + (val - (slotCounts.get(index) != null ? getSlotCount(index) : basePrice)); 
        slotCounts.put(index, val);
    }

    /**
     * Replaces the map reference and zeroes totalPrice without summing the new values.
     */
    public void setSlotCounts(SparseArray<Short> vals) {
        totalPrice = 0;
         slotCounts = vals;
    }

    /**
     * getDisplayText reverses the fallback by hiding any text still equal to its default.
     */
    public void setMessages(String title, String buy, String nobuy) {
        textChanged = false;
        if (title.length() == 0) 
            this.titleText = openMessage;
        else 
            this.titleText  = title;
        if (buy.length() == 0) 
            this.buyText  = buyMessage;
        else 
            this.buyText  = buy;
        if (nobuy.length() == 0) 
            this.noBuyText = noBuyMessage;
        else
            this.noBuyText = nobuy;
    }

    /**
     * Local record only: no dirty flag and no native call.
     */
    public final void addItem(final short itemId, Item item, int price) {
        final StallEntry entry = new StallEntry(this, itemId, item, price);
        entries.add(entry);
    }

    public final StallEntry findEntry(final short itemId) {
        for (final StallEntry entry : entries) {
            if (entry.itemId == itemId)
                return entry;
        }
        
        return null;
    }
    
    /**
     * Moves each entry whose slot part is SLOTS_PER_ROW or more into the first free slot 0 to 9 of
     * its category, through removeItem and addNewItem, so both moves reach NativeConnection and
     * removeItem may log the old item in soldEntries. i is decremented because removal shifts the
     * vector. If every slot is taken the entry stays.
     */
    public final void rearrangeSlots() {
        for (int i = 0; i < entries.size(); ++i) {
            final StallEntry entry = entries.get(i);
            if ((entry.itemId % 100) >= SLOTS_PER_ROW)
            {
                for (int j = 0; j < SLOTS_PER_ROW; ++j) {
                    // Keeps the category and tries slot j: for id 315 with 300 and 301 taken, j =
                    // 2 gives 302.
                    final short findId = (short)(j+((entry.itemId/100)*100));

                    final Item slotItem = findItem(findId);

                    if (slotItem == null) {
                        Item item = entry.item.copy();
                        final int price = entry.count;
                        
                        final short oldItem  = entry.itemId;
                        removeItem(oldItem);
                        addNewItem(findId, item, price);       
                        --i;
                        break;
                    }
                }

            }
        }
    }

    /**
     * A separate StallEntry goes into newEntries, which lets removeItem tell an unsynced entry,
     * and another into entries via addItem; then the edit goes out with the item's seed and slot
     * count.
     */
    public final void addNewItem(final short itemId, Item item, int price) {
        dirty = true;
        final StallEntry entry = new StallEntry(this, itemId, item, price);
        newEntries.add(entry);
        addItem(itemId, item, price);
        NativeConnection.editStall(itemId, item.getSeed(), item.getSlotCount(), price);
    }
    
    /**
     * Splits at 20 characters: a 45-character text yields characters 0 to 19 and 20 to 44; 20 or
     * fewer leave the second part empty.
     */
    public String[] splitText(int type)
    {
        String[] text = new String[2];
        String in = getText(type);
        if (in.length() > 20) {
            text[0] = in.substring(0, 20);
            text[1] = in.substring(20, in.length());
        }
        else {
            text[0] = in;
            text[1] = "";
        }
        return text;
    }



    /**
     * Recomputed from entries as the sum of count * item count.
     */
    public final int getTotalPrice() {
        int total = 0;
        for (final StallEntry entry : entries) {
            total = total + entry.count * entry.item.getCount();
        }
        return total;
    }

    /**
     * Any other type gives an empty string.
     */
    public String getText(int type) {
        switch(type) {
        case 0: return this.titleText ;
        case 1: return this.buyText;
        case 2: return this.noBuyText;
        }
        return "";
    }
    
    /**
     * Sets dirty even when nothing matches. For the first matching entry, a matching newEntries
     * record is dropped if present, otherwise the item goes into soldEntries; the native removal
     * is sent only for a match.
     */
    public final void removeItem(final short itemId) {
        dirty = true;
        boolean found = false;
        for (int i = 0, entriesSize = entries.size(); i < entriesSize; ++i) {
            if (entries.get(i).itemId == itemId) {
                for (int j = 0; j < newEntries.size(); ++j) {
                    if (newEntries.get(j).itemId == itemId) {
                        newEntries.remove(j);
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    soldEntries.add(entries.get(i).item); 
                }
                entries.remove(i); 
                NativeConnection.removeStall(itemId);
                break;
            }
        }
    }

    @Override
    public final Object clone() {
        return copyStall();
    }

    /**
     * Counts by iteration, giving the same value as entries.size().
     */
    public int getItemCount() {
        int index = 0;
        for (StallEntry it : entries) {
            ++index;
        }
        return index;
    }

    /**
     * Returns the count of the first entry with itemId, or -1 when absent.
     */
    public int getItemQuantity(final short itemId) {
        for (StallEntry it : entries) {
            if (it.itemId == itemId) {
                return it.count;
            }
        }
        return  -1;
    }
    
    /**
     * Like getText, but a text still equal to its default message shows as empty.
     */
    public String getDisplayText(int type) {
        switch(type) {
        case 0: return titleText.equals(openMessage) ? "" : this.titleText ;
        case 1: return buyText.equals(buyMessage) ? "" : this.buyText;
        case 2: return noBuyText.equals(noBuyMessage) ? "" : this.noBuyText;
        }
        return "";
    }

    /**
     * A missing index is created with 1 through setSlotCount, which also shifts totalPrice by 1 -
     * basePrice.
     */
    public short getSlotCount(int index)
    {
        if (slotCounts.get(index) != null) {
            return slotCounts.get(index);
        }
        else {
            setSlotCount(index, (short)1);
            return slotCounts.get(index);
        }
    }

    public int counter = 0;

 
}
