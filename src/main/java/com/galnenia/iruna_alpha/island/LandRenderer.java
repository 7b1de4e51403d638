package com.galnenia.iruna_alpha.island;

/**
 * What LandData builds an island scene into: models, sprites, sky and fog colours, zoom range and
 * the height map.
 */
public interface LandRenderer {
    void addModel(String zipName, String entryName);

    void addSprite(String zipName, String entryName);

    void addTexturedModel(String zipName, String entryName, String headerName);

    void addFramedSprite(String zipName, String bmpName, String textureName);

    void setSkyColor(int r, int g, int b, int a);

    void setFogColor(int r, int g, int b, int a);

    void setZoomRange(int near, int far);

    void loadBackground(String bmpName, String zipName);
}
