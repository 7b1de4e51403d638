package com.galnenia.iruna_alpha.Menu;

// The figures the status screen shows: base values from the avatar, derived values from the
// server's temporary status. StatusMenu.refreshStatus fills it.
public final class StatusData {
    private static StatusData instance = new StatusData();

    public short level;
    public int hp;
    public int mp;
    public int money;
    public int statusPoints;
    public int strPoint;
    public int intPoint;
    public int vitPoint;
    public int agiPoint;
    public int dexPoint;
    public int crtPoint;
    public int maxHp;
    public int maxMp;
    public int atk;
    public int matk;
    public int def;
    public int mdef;
    public int hit;
    public int avd;
    public int aspd;
    public int sspd;

    private StatusData() {
    }

    public static StatusData getInstance() {
        return instance;
    }
}
