/*
 * Process-wide holder for menu status data from the native connection: release levels, extra
 * status entries, ignite charge, and a list of slot tables with a selected index. init builds
 * defaults and, on an unlocked server, asks the native side for each kind of data. syncState is
 * then polled to copy each reply in once it is ready. Callers read the results through the
 * getters, and getCurrentEntry uses the index set by setCurrentIndex.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.util.Iterator;
import java.util.Vector;

public final class MenuManager {
    Vector<SlotTable> entries;
    private short currentIndex = 0;
    public boolean ready = false;

    /**
     * Created eagerly when the class loads. init must still run before getCurrentEntry or the
     * getters are used, because entries and the status objects start out null.
     */
    private static MenuManager instance = new MenuManager();

    private StatusLevels releaseStatus;
    EntryList extraStatus;
    private IgniteCharge igniteStatus;

    private MenuManager() {
    }

    public static MenuManager getInstance() {
        return instance;
    }

    public static boolean isUnlocked() {
        // Unlocking needs serverMode 1 plus a version number above 101, or exactly 101 with the
        // high bit set. For example, 0x8065 (101, bit set) and 0x0066 (102) unlock, while 0x0065
        // (101, bit clear) does not.
        if (GameConfig.serverMode == 1) {
            int version = VersionInfo.getInstance().getVersionCode();
            // The low 15 bits hold the version number, the top bit marks a later revision
            int number = version & 0x7fff;
            if (number > 101 || number == 101 && (version & 0x8000) != 0) {
                return true;
            }
        }
        return false;
    }

    public final void setCurrentIndex(short index) {
        this.currentIndex = index;
    }

    public final void init() {
        this.entries = new Vector();
        this.releaseStatus = new StatusLevels(this);
        this.extraStatus = new EntryList(this);

        // Type 0 is skipped. There is one entry per type from 1 up to EXTRA_MAX.ordinal() - 1,
        // each starting at value 0, so updates in syncState have an id to match.
        for(int type = 1; type < ExtraType.EXTRA_MAX.ordinal(); ++type) {
            this.extraStatus.add((short)type, (short)0);
        }

        this.igniteStatus = new IgniteCharge(this);
        // Requests are sent only when unlocked. Otherwise the defaults built above stay unless a
        // native state reaches 2.
        if(isUnlocked()) {
            NativeConnection.requestReleaseStatus();
            NativeConnection.requestExtraStatus();
            NativeConnection.requestIgnite();
            NativeConnection.requestArucristaStatus();
        }
    }


    public final void syncState() {
        // Each case 2 falls through into its default, so every call checks states 5, 7, 8, 10 and
        // 0 in that order. Data is read only when a state is 2, and the state is then set to 3, so
        // the same reply is not applied twice.
        switch(NativeConnection.getApostoriaState(5)) {
            case 2:
                this.releaseStatus = NativeConnection.getReleaseStatus();
                NativeConnection.setApostoriaState(5, 3);
            default:
                switch(NativeConnection.getApostoriaState(7)) {
                    case 2:
                        NativeConnection.applyReleaseExp();
                        NativeConnection.setApostoriaState(7, 3);
                    default:
                        switch(NativeConnection.getApostoriaState(8)) {
                            case 2:
                                Iterator iterator = NativeConnection.getExtraStatus().entries.iterator();

                                while(iterator.hasNext()) {
                                    EntryRecord record = (EntryRecord)iterator.next();
                                    // Only ids created by init are updated. Records with unknown
                                    // ids are dropped, so the list never grows here.
                                    if(this.extraStatus.findById(record.id) != null) {
                                        this.extraStatus.findById(record.id).value = record.value;
                                    }
                                }

                                NativeConnection.setApostoriaState(8, 3);
                            default:
                                switch(NativeConnection.getApostoriaState(10)) {
                                    case 2:
                                        this.igniteStatus = NativeConnection.getIgniteStatus();
                                        NativeConnection.setApostoriaState(10, 3);
                                    default:
                                        switch(NativeConnection.getApostoriaState(0)) {
                                            case 2:
                                                // This replaces the whole list, so an index that was
                                                // valid before may now be out of range, and
                                                // getCurrentEntry then returns null.
                                                this.entries = NativeConnection.getArucristaStatus();
                                                NativeConnection.setApostoriaState(0, 3);
                                            default:
                                        }
                                }
                        }
                }
        }
    }

    public final SlotTable getCurrentEntry() {
        SlotTable entry = null;

        // Returns null instead of throwing when the index is past the end or negative; Vector
        // reports both cases as subclasses of IndexOutOfBoundsException.
        try {
            entry = this.entries.get(this.currentIndex);
        } catch (IndexOutOfBoundsException e) {
            ;
        }

        return entry;
    }

    public final StatusLevels getReleaseStatus() {
        return this.releaseStatus;
    }

    public final EntryList getExtraStatus() {
        return this.extraStatus;
    }

    public final IgniteCharge getIgniteStatus() {
        return this.igniteStatus;
    }

    public final int getCurrentIndex() {
        return this.currentIndex;
    }
}
