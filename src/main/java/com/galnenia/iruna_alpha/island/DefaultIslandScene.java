package com.galnenia.iruna_alpha.island;

/**
 * The island scene of an island item: its kind and its pack (the item level) name the files in
 * land/pack_<pack>.zip, the zip LandData.load opens for that pack.
 */
final class DefaultIslandScene extends LandData {

    DefaultIslandScene(int kind, int pack) {
        String base = "pack_" + pack + "/";
        landType = kind;
        bmpName = base + "field_" + kind + ".bmp";
        bmpNames = new String[] {base + "field_" + kind + "_a.d4d"};
        bmpValues = new String[] {base + "field_" + kind + "_b.d4d"};
        textureNames = new String[] {base + "sub_" + kind + ".d4d"};
        textureFiles = new String[] {base + "sub_" + kind + ".bin"};
        sprFrameNames = new String[] {base + "path_" + kind + ".bmp"};
        sprObjNames = new String[] {base + "path_" + kind + ".tex"};
    }
}
