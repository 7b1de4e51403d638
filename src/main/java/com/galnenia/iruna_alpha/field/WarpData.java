package com.galnenia.iruna_alpha.field;

import com.galnenia.iruna_alpha.AesCipher;
import com.galnenia.iruna_alpha.Native.NativeUnzip;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Warp routes of the cards, read from bin.zip bin/WarpRoute.dat, encrypted line by line like the
 * other bin tables. A line is the card key as ten comma-separated bytes, then "|" and one
 * "areaId,type,x,z" per route point, each after a "|". The last line serves other players' cards.
 */
public final class WarpData {
    public RouteTable routeTable;
    private int cardPosition = -1;
    private int characterId = -1;

    public static final class RouteTable {
        public WarpBlock[] blocks;
    }

    /**
     * Loads the table once and tells whether the card (inventory position) or the character
     * differs from the last call.
     */
    public boolean update(int cardPosition, int characterId) {
        if (routeTable == null) {
            routeTable = load();
        }
        boolean changed = cardPosition != this.cardPosition || characterId != this.characterId;
        this.cardPosition = cardPosition;
        this.characterId = characterId;
        return changed;
    }

    private static RouteTable load() {
        byte[] bytes = NativeUnzip.getZipedFile("bin.zip", "bin/WarpRoute.dat");
        if (bytes == null) {
            return null;
        }
        ArrayList<WarpBlock> blocks = new ArrayList<WarpBlock>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(bytes), "UTF-8"));
            AesCipher cipher = new AesCipher();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = cipher.decrypt(line).replace(" ", "").split("\\|");
                String[] key = fields[0].split(",");
                if (fields[0].length() == 0 || key.length != 10) {
                    continue;
                }
                WarpBlock block = new WarpBlock();
                for (int i = 0; i < 10; i++) {
                    block.cardKey[i] = (byte) Integer.parseInt(key[i]);
                }
                block.points = new WarpBlock.Point[fields.length - 1];
                for (int i = 1; i < fields.length; i++) {
                    String[] p = fields[i].split(",");
                    WarpBlock.Point point = new WarpBlock.Point();
                    point.areaId = Integer.parseInt(p[0]);
                    point.type = Integer.parseInt(p[1]);
                    point.x = Float.parseFloat(p[2]);
                    point.z = Float.parseFloat(p[3]);
                    block.points[i - 1] = point;
                }
                blocks.add(block);
            }
        } catch (Exception e) {
            return null;
        }
        if (blocks.isEmpty()) {
            return null;
        }
        RouteTable table = new RouteTable();
        table.blocks = blocks.toArray(new WarpBlock[blocks.size()]);
        return table;
    }
}
