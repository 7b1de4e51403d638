package com.galnenia.iruna_alpha.pet;

import android.util.SparseArray;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * Pet skills from bin/petSkillDB.bin. Layout, big-endian, like the item DB: a short count, then
 * per skill a short id, a byte-length block holding the UTF-8 name and a short-length block holding
 * the skill's data.
 */
public final class SkillDatabase {
    private SparseArray<String> names = new SparseArray<String>();
    private SparseArray<byte[]> data = new SparseArray<byte[]>();

    public final void init() {
        clear();
    }

    public final void clear() {
        names.clear();
        data.clear();
    }

    public final void load(byte[] bin) throws IOException {
        DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bin));
        int count = dis.readShort();
        for (int i = 0; i < count; i++) {
            short id = dis.readShort();
            byte[] name = new byte[dis.read() & 0xff];
            dis.readFully(name);
            byte[] block = new byte[dis.readShort()];
            dis.readFully(block);
            names.put(id, new String(name, "UTF-8"));
            data.put(id, block);
        }
    }

    public final String getSkillName(short id) {
        return names.get(id, "");
    }

    public final byte[] getSkillData(short id) {
        return data.get(id);
    }
}
