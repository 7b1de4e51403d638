package com.galnenia.iruna_alpha.field;

/**
 * An area as the field zip holds it: height map field_<index>.bmp, main and sub models
 * field_<index>_a.d4d and field_<index>_b.d4d, where index is the area id's last two digits.
 */
final class StandardFieldArea extends FieldArea {

    StandardFieldArea(int areaId) {
        super(areaId);
    }

    @Override
    public void load(FieldMapManager manager, int tile) {
        String zipName = fieldZipName(areaId);
        int index = areaId % 100;
        // initMarkerSprites reads fieldinfo, which loadFieldMap needs.
        manager.initMarkerSprites();
        manager.loadFieldMap(areaId, "field_" + index + ".bmp");
        manager.switchMap(tile);
        manager.addMainObject(zipName, "field_" + index + "_a.d4d", areaId);
        manager.addSubObject(zipName, "field_" + index + "_b.d4d", areaId);
        manager.loadMapImage(areaId);
    }
}
