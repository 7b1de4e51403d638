/*
 * Gathers the items and money offered in a trade and sends them to the native layer. submitTrade
 * always issues its calls in the order reset, one set per item, money, item list, decide. addItem
 * merges quantities by seed with a per-entry cap of 99.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.Vector;

public final class TradeList {

    private Vector<Item> items;
    private int money;
    private int slot;
    private int page;

    public TradeList() {
        this.items = new Vector<>();
        this.money = 0;
        this.page = 0;
    }

    public final void submitTrade() {
        NativeConnection.tradeResetTerm();
        for (int i = 0; i < this.items.size(); i++) {
            NativeConnection.tradeSetItem(this.items.get(i).getSeed(), this.items.get(i).getWeight());
        }
        NativeConnection.tradeSetMoney(this.money);
        NativeConnection.tradeItemList();
        NativeConnection.tradeDecide();
    }

    public final void setMoney(int amount) {
        this.money = amount;
    }

    /**
     * Walks entries from the end, adding the incoming weight to each entry with the same seed.
     * Above 99 the entry keeps 99 and the excess moves on; e.g. 80 plus 30 leaves 99 and 11 for a
     * new entry. A total of 0 or less removes the entry, and a negative rest carries on but is
     * never added. The argument's weight is overwritten before a copy is stored.
     */
    public final void addItem(Item item) {
        int weight = item.getWeight();
        for (int i = this.items.size() - 1; i >= 0; i--) {
            if (item.getSeed() == this.items.get(i).getSeed()) {
                Item existing = this.items.get(i);
                int total = weight + existing.getWeight();
                int qty;
                int stack;
                if (total > 99) {
                    stack = 99;
                    qty = total - stack;
                } else if (total < 0) {
                    stack = 0;
                    qty = total;
                } else {
                    stack = total;
                    qty = 0;
                }
                if (stack > 0) {
                    existing.setWeight(stack);
                } else {
                    this.items.remove(i);
                }
                if (qty == 0) {
                    return;
                }
                weight = qty;
            }
        }
        item.setWeight(weight);
        if (item.getWeight() > 0) {
            this.items.add(item.copy());
        }
    }

    /**
     * Stores the given vector itself, and getItems likewise returns the live list.
     */
    public final void setItems(Vector<Item> items) {
        this.items = items;
    }

    public final int getItemCount() {
        return this.items.size();
    }

    public final void setSlot(int slot) {
        this.slot = slot;
    }

    public final Vector<Item> getItems() {
        return this.items;
    }

    public final void setPage(int page) {
        this.page = page;
    }

    public final int getMoney() {
        return this.money;
    }

    public final Item findItem(int seed) {
        Item found = null;
        for (int i = this.items.size() - 1; i >= 0; i--) {
            if (seed == this.items.get(i).getSeed()) {
                found = this.items.get(i);
                break;
            }
        }
        return found;
    }

    public final int getSlot() {
        return this.slot;
    }

    public final int getPage() {
        return this.page;
    }
}
