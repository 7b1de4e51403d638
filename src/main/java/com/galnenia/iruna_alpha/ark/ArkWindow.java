/*
 * Shows an area-selection window. open() reads a seal list, a map-code table and a page file from
 * ark.zip, filters the entries through isAvailable, and groups the rest into pages of region
 * names, each region holding its entry lines. load() has to run before the other calls, because it
 * sets up the sheets, scroll bars and row height. open() then fills the data that handleInput(),
 * update() and draw() read on each frame. The arrows change the page, the left list picks a
 * region, and picking an entry opens a yes/no dialog. update() returns -2 while nothing is
 * decided, -1 after CLOSE, or else the chosen entry's number.
 */
package com.galnenia.iruna_alpha.ark;

import com.galnenia.iruna_alpha.AesCipher;
import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Menu.MessageDialog;
import com.galnenia.iruna_alpha.Menu.ScrollController;
import com.galnenia.iruna_alpha.Menu.TouchState;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.Native.NativeUnzip;
import com.galnenia.iruna_alpha.effect.GlGraphics;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.TreeMap;

public final class ArkWindow {

    /*-------------------------------------------------------------------------*
     * 定数宣言
     *-------------------------------------------------------------------------*/
    // SSAファイル名定数
    private final static String[] arkSheets = {"/ui/wind_ark.dat","/ui/wind_ark_sub.dat",};
    private final static String[] partsSheets = {"/ui/parts01.dat","/ui/parts_icon01.dat"};
    private final static String[] arrowSheets = {
        "/ui/arrow_anime1.dat",
        "/ui/arrow_anime2.dat"
    };
    private final static String[] partsFiles = {
        "/ui/parts01.dat",
        "/ui/parts02.dat",
        "/ui/parts_icon01.dat"
    };

    // アークファイル名定数
    private final static String[] dataFiles = {
        "Ark.dat",
        "Ark_Boss.dat"
    };

    // 縮尺比率計算用
    private final int visibleRows = 4;
    /**
     * Converts layout coordinates designed for 480x320 into the current base size. For example, a
     * base width of 960 gives scaleX 0.5, so a part at x=200 is placed at 100.
     */
    private final float scaleX = 480.0f / GlGraphics.getBaseWidth();
    private final float scaleY = 320.0f / GlGraphics.getBaseHeight();

    /*-------------------------------------------------------------------------*
     * メンバ宣言
     *-------------------------------------------------------------------------*/
    // ボタンの高さ
    private int rowHeight;
    // 封印ID格納用
    private ArrayList<Integer> sealIds;
    // 地域名、地域ID<地域ID, 地域IDに対応したID>
    private HashMap<Integer, Integer> mapTable;
    /**
     * Maps each page name to the region names listed on it. Because this is a TreeMap, paging
     * follows the sorted order of the keys rather than the order of the file.
     */
    private TreeMap<String, ArrayList<String>> pages;
    /**
     * Maps each region name to its entry lines in the form "number,name". Because the key is the
     * name alone, a region name that appears again in the file replaces the earlier list.
     */
    private HashMap<String, ArrayList<String>> pageItems;

    // スクロールバー関連
    private ScrollController countryScroll;
    private ScrollController areaScroll;
    /**
     * This index is 1-based, running from 1 to pages.size(), because getPage and draw walk this
     * many iterator steps.
     */
    private int pageIndex;
    /**
     * Holds -1 while no region is selected. The area list is only handled and drawn when this is
     * not -1.
     */
    private int selectedRow;
    private int selectedItem;
    private MessageDialog menu;
    /**
     * Holds -2 while nothing is decided, -1 once CLOSE is pressed, or the confirmed entry's
     * number. The value stays until load() resets it.
     */
    private int result;
    /**
     * Indexes dataFiles, so only 0 (Ark.dat) and 1 (Ark_Boss.dat) are valid.
     */
    private int fileIndex;

    /**
     * コンストラクタ
     */
    public ArkWindow() {
        pages = new TreeMap<String, ArrayList<String>>();
        pageItems = new LinkedHashMap<String, ArrayList<String>>();
        sealIds = new ArrayList<Integer>();
        mapTable = new LinkedHashMap<Integer, Integer>();
        countryScroll = new ScrollController();
        areaScroll = new ScrollController();
        menu = new MessageDialog();
        result = -2;
    }

    /**
     * Splits the line on commas. For DATA_NUMBER it returns the first field. For any other field
     * it rejoins the rest with commas, so "12,Foo,Bar" gives "12" and "Foo,Bar". A line without a
     * comma gives "" for the name.
     */
    private static String extractField(final String line, final DataField field) {
        final String[] parts = line.split(",");
        if (field == DataField.DATA_NUMBER) {
            return parts[0];
        } else {
            final int len = parts.length;
            String value = "";
            for (int i = 1; i < len; i++) {
                if (i >= 2) {
                    value += ",";
                }
                value += parts[i];
            }
            return value;
        }
    }

    /**
     * 指定ページ取得
     * @param index ページ番号
     * @return 指定ページの文字列データ配列
     */
    private ArrayList<String> getPage(int index) {
        // Walks the iterator index times, so the result is the index-th page counted from 1. An
        // index of 0 returns null, and an index above pages.size() makes next() throw
        // NoSuchElementException.
        Iterator<ArrayList<String>> itPage = pages.values().iterator();
        ArrayList<String> page = null;
        // イテレータの取り出し
        for (int i = 0; i < index; i++) {
            page = itPage.next();
        }

        return page;
    }

    private void drawScroll(ScrollController scroll, ArrayList<String> page, int selected, boolean isStr) {
        // スクロール範囲取得
        int[] area = scroll.getTrackBounds();

        // パーツ配置バッファ
        int buffSize = scroll.getItemSize();

        // ページサイズ
        int maxNum = page.size();

        // スクロールバーの位置取得
        int scrollPos = scroll.getScrollOffset();
        // 先頭行取得
        int firstRow = scroll.getPageIndex();
        // Draws one row beyond visibleRows because when the scroll offset falls between rows, five
        // rows can be partly visible. For example, with an item size of 40 and an offset of 20,
        // rows 0 to 4 each show in part.
        int lastRow = firstRow + visibleRows + 1;
        int lastBound = Math.min(lastRow, maxNum);

        // テキスト表示開始
        GlGraphics.setViewport(area);

        NativeUImanager.gotoFrame(arkSheets[1],1);
        GlGraphics.setFontSize(rowHeight);
        for (int i = firstRow; i < lastBound; i++) {
            // The row's y position is its list offset minus the scroll offset, then scaled. For
            // example, with an item size of 40, row 3 and an offset of 100, the result is
            // 20*scaleY, measured inside the viewport set above.
            NativeUImanager.setPosition(
                arkSheets[1],
                0,
                (int)(((buffSize*i) - scrollPos)*scaleY)
            );
            NativeUImanager.drawSsaOne(arkSheets[1]);

            // Rows that are not selected are drawn in grey. The colour is set back to white after
            // each row, so the grey does not carry over to the selected row.
            if (selected != i) {
                GlGraphics.setDrawColor(0xFF888888);
            }
            String[] multiLine = null;
            // Area lists hold "number,name" lines, so only the name is shown. Country lists hold
            // plain names.
            if (isStr) {
                multiLine = ISFramework.splitLines(extractField(page.get(i),DataField.DATA_NAME));
            } else {
                multiLine = ISFramework.splitLines(page.get(i));
            }
            //２行対応
            if (multiLine.length == 2) {
                int[] pos = null;
                pos = NativeUImanager.getPartsPosition(arkSheets[1],"button_center1");
                GlGraphics.drawTextCentered(multiLine[0],pos[0],pos[1]);
                pos = NativeUImanager.getPartsPosition(arkSheets[1],"button_center2");
                GlGraphics.drawTextCentered(multiLine[1],pos[0],pos[1]);
            } else {
                int[] pos = null;
                pos = NativeUImanager.getPartsPosition(arkSheets[1],"button_center");
                GlGraphics.drawTextCentered(multiLine[0],pos[0],pos[1]);
            }

            GlGraphics.setDrawColor(0xFFFFFFFF);
        }
        // Moves the shared button sheet back to the origin, so later draws of it are not offset by
        // the last row.
        NativeUImanager.setPosition(arkSheets[1],0,0);

        GlGraphics.resetViewport();
        GlGraphics.setDrawColor(0xFFFFFFFF);
    }

    /**
     * Reads the seal ids from the zip entry, one decrypted line at a time. Lines that are comments
     * or not numbers are skipped. Any exception stops the reading and keeps the ids parsed so far.
     */
    private void loadSealIds(String fileName, String fileDir) {
        byte[] zn = NativeUnzip.getZipedFile(fileName, fileDir);
        // When the entry is empty, the list is not cleared, so the ids from a previous open() stay
        // in it.
        if (zn.length == 0) {
            AppConstants.getZeroValue();
        } else {
            try {
                ByteArrayInputStream inStream = new ByteArrayInputStream(zn);
                BufferedReader br = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
                String line;
                sealIds.clear();
                AesCipher aes = new AesCipher();
                while ((line = br.readLine()) != null) {
                    line = aes.decrypt(line);
                    if (line.indexOf("//") == -1) {
                        try {
                            sealIds.add(Integer.parseInt(line));
                        } catch (NumberFormatException e) {
                            // 数字に変換失敗
                        }
                    }
                }
                inStream.close();
                br.close();
            } catch (Exception e) {
                // ファイル読み込みエラー
            }
        }
    }

    /**
     * Looks up the entry number in mapTable, using 0 when it is missing or not numeric. It returns
     * true when the seal list is non-empty and the code is 0 or less or matches a seal id. For
     * example, with seals [5,7], an entry mapped to 7 gives true and one mapped to 9 gives false.
     * loadPageData keeps only the lines that return false.
     */
    private boolean isAvailable(String line) {
        if (extractField(line,DataField.DATA_NAME) == null) {
            AppConstants.getZeroValue();
            return true;
        }
        int rlMapCd = 0;
        try {
            Integer mapCd = mapTable.get(Integer.parseInt(extractField(line,DataField.DATA_NUMBER)));
            if (mapCd != null) {
                rlMapCd = mapCd;
            }
        } catch (NumberFormatException e) {
            // 数字に変換失敗
            AppConstants.getZeroValue();
        }
        // When the seal list is empty, the loop never runs and every entry returns false, so all
        // of them are kept.
        final int num = sealIds.size();
        for (int i = 0; i < num; i++) {
            if (sealIds.get(i) == rlMapCd || rlMapCd <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills mapTable with key and value pairs from decrypted, non-comment lines. The table is only
     * cleared when the zip entry has data.
     */
    private void loadMapTable(String fileName, String fileDir) {
        byte[] zn = NativeUnzip.getZipedFile(fileName, fileDir);
        if (zn.length == 0) {
            AppConstants.getZeroValue();
        } else {
            try {
                ByteArrayInputStream inStream = new ByteArrayInputStream(zn);
                BufferedReader br = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
                String line;
                String[] sMap;
                mapTable.clear();
                AesCipher aes = new AesCipher();
                while ((line = br.readLine()) != null) {
                    line = aes.decrypt(line);
                    if (line.indexOf("//") == -1) {
                        sMap = line.split(",");
                        // Only lines with exactly two fields are used, since DATA_MAX's ordinal is
                        // 2. If either field is not a number, parseInt throws to the outer catch,
                        // which ends the reading and drops the remaining lines.
                        if (sMap.length == DataField.DATA_MAX.ordinal()) {
                            mapTable.put(Integer.parseInt(sMap[0]), Integer.parseInt(sMap[1]));
                        }
                    }
                }
                inStream.close();
                br.close();
            } catch (Exception e) {
                // ファイル読み込みエラー
                AppConstants.getZeroValue();
            }
        }
    }

    /**
     * Builds pages and pageItems from the decrypted file. Lines without a comma are region names,
     * and lines with a comma are entries. Each block of entries belongs to the most recent name.
     * The number of name lines that follow a block decides how many names are popped before the
     * new names are pushed again. When the name stack empties, the next name starts a new page.
     * For example, the lines East, Town, 1,A, Hill, 3,C put Town and Hill on page East.
     */
    private boolean loadPageData(String fileName, String fileDir) {
        boolean isRead = false;
        byte[] zn = NativeUnzip.getZipedFile(fileName,fileDir);
        if( zn.length == 0 ) {
            isRead = false;
            AppConstants.getZeroValue();
        } else {
            InputStreamReader ir = null;
            isRead = true;
            ByteArrayInputStream inStream = new ByteArrayInputStream(zn);
            try {
                ir = new InputStreamReader(inStream,"UTF-8");
            } catch (UnsupportedEncodingException e) {
                isRead = false;
                AppConstants.getZeroValue();
                return isRead;
            }
            BufferedReader br = new BufferedReader(ir);
            String line = null;
            String page = "";
            ArrayList<String> country = new ArrayList<String>();
            ArrayList<String> sArea = new ArrayList<String>();
            ArrayList<String> tempArea = null;
            sArea.clear();
            tempArea = new ArrayList<String>();
            AesCipher aes = new AesCipher();
            try {
                while ((line = br.readLine()) != null) {
                    line = aes.decrypt(line);
                    // Removes tabs and newlines so that names and keys match exactly in the later
                    // lookups.
                    line = line.replaceAll("\t","");
                    line = line.replaceAll("\n","");

                    // コメント
                    if (line.indexOf("//") == -1) {
                        // Empty lines are kept on purpose. Inside an entry block an empty line has
                        // no comma, so it ends the block.
                        tempArea.add(line);
                    }
                }
                br.close();
                inStream.close();
            } catch (Exception e) {
                AppConstants.getZeroValue();
            }

            try {
                String tmp = "";
                int size = tempArea.size();

                for(int j=0;j<size;j++) {
                    line = tempArea.get(j);
                    // A comma line starts an entry block. The inner loop consumes the whole block,
                    // so the outer loop never sees those lines again.
                    if (line.indexOf(",") != -1) {
                        // 文字列に','が含まれている

                        for(int i=j;i<size;i++) {
                            // Each entry line is filtered through isAvailable. A line that
                            // contains no comma ends the block and attaches the collected entries
                            // to the current region.
                            tmp = tempArea.get(i);
                            if (tmp.indexOf(",") != -1) {
                                // 文字列に','が含まれている
                                // NG判定
                                if (!isAvailable(tmp)) {
                                    // NGでないなら加える
                                    sArea.add(tmp);
                                }
                            } else {
                                // 文字列に','が含まれていない
                                // エントリーの最後に達した
                                j = i;

                                // sArea.sizeが0より大きいということは
                                // 一度"OK"要素が返っている
                                if (sArea.size() > 0) {
                                    // 最新の地域名をとる
                                    tmp = country.get(country.size()-1);

                                    // 地域名リストに追加
                                    // 存在しないキーを指定するとnullが返ってくる
                                    pages.get(page).add(tmp);
                                    // 地域ハッシュにkeyとして地域名を、値としてsAreaをPut
                                    pageItems.put(tmp, (ArrayList<String>) sArea.clone());
                                }
                                // 次のエントリーに備えて文字列操作
                                for (int m=j; m<size; m++) {
                                    // Scans the name lines that follow the block and pops one
                                    // stacked name for each non-empty line. The outer loop then
                                    // pushes those same lines again as the new names.
                                    line = tempArea.get(m);
                                    if (line.indexOf(",") != -1) {
                                        break;
                                    }
                                    if (line.length() > 0) {
                                        country.remove(country.size()-1);
                                    }
                                }
                                // 末尾まで行ってしまった以上変数の初期化を行う
                                j--;
                                // Steps j back so that the outer j++ lands on the name line that
                                // ended the block and processes it as a name.
                                sArea.clear();
                                break;
                            }
                            // ページの終わりまで進める
                            j = i;
                        }
                    } else if (line.length() > 0) {
                        // ','を含まない行は地域名として処理

                        if (country.size() == 0) {
                            // 先頭の地域名をページ名とする
                            pages.put(line, new ArrayList<String>());
                            // The page key keeps the whole line, including any part before '@'.
                            // That full text is also what draw() shows as the page title.
                            page = line;
                        }
                        // 文字列を切り抜いてる
                        String[] sCountry = line.split("@");
                        // For "a@b", only "b" is stacked as the region name.
                        if (sCountry.length >= 2) {
                            line = sCountry[1];
                        }
                        country.add(line);
                    }
                }
                // The last block of the file has no name line after it, so its entries are
                // attached here.
                if (sArea.size() > 0) {

                    line = country.get(country.size()-1);

                    // 地域名リストに追加
                    // 存在しないキーを指定するとnullが返ってくる
                    pages.get(page).add(line);
                    // 地域ハッシュにkeyとして地域名を、値としてsAreaをPut
                    pageItems.put(line, sArea);
                }

            } catch (Exception e) {
                AppConstants.getZeroValue();
            }

            // Returns true whenever the entry had data, even if parsing stopped early through a
            // catch.
            isRead = true;
        }
        return isRead;
    }

    /**
     * Deletes only the two window sheets that arkSheets names.
     */
    public static void unload() {
        // ssaマップ削除
        NativeUImanager.deleteSsaFile(arkSheets[0]);
        NativeUImanager.deleteSsaFile(arkSheets[1]);
    }

    /**
     * Collects the empty keys first and removes them afterwards, because removing them while
     * iterating keySet() would fail. The per-frame methods need at least one page to remain.
     */
    private void removeEmptyPages() {
        // 対応アークがないエントリを削除
        ArrayList<String> deletePage = new ArrayList<String>();
        Iterator<String> it = pages.keySet().iterator();
        while(it.hasNext()) {
            String page = it.next();
            if (pages.get(page).isEmpty()) {
                // ページ要素が空
                deletePage.add(page);
            }
        }
        it = deletePage.iterator();
        while(it.hasNext()) {
            pages.remove(it.next());
        }
    }

    /*---------------------------------------------------------------------*
     * ロード処理
     *---------------------------------------------------------------------*/
    public final void load() {
        // Loads both window sheets at scale 1.0 with the same parts bitmap and icon bitmap, then
        // the two arrow animations at scale 2.0.
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,arkSheets[0],partsSheets[0],1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,arkSheets[0],partsSheets[1]);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,arkSheets[1],partsSheets[0],1.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,arkSheets[1],partsSheets[1]);
        NativeUImanager.gotoFrame(arkSheets[0],1);
        NativeUImanager.gotoFrame(arkSheets[1],1);

        // 矢印ボタン用
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,arrowSheets[0],partsFiles[0],2.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,arrowSheets[0],partsFiles[2]);
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir,arrowSheets[1],partsFiles[0],2.0f);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir,arrowSheets[1],partsFiles[2]);

        // 矢印パーツ設定
        int[] pos = NativeUImanager.getPartsPosition(arkSheets[0],"leftbutton_center");
        // Places each arrow animation on its button centre in the frame sheet, converted through
        // scaleX and scaleY because the arrows are separate sheets.
        NativeUImanager.setPosition(
            arrowSheets[0],
            (int)(pos[0]*scaleX),
            (int)(pos[1]*scaleY)
        );
        pos = NativeUImanager.getPartsPosition(arkSheets[0],"rightbutton_center");
        NativeUImanager.setPosition(
            arrowSheets[1],
            (int)(pos[0]*this.scaleX),
            (int)(pos[1]*this.scaleY)
        );

        // スクロール設定
        this.countryScroll.bindLayout(arkSheets[0],"country_window_scroll_hit", "country_window_viewport", "country_window_buttonlist", "country_window_scroll_bar", "country_window_scroll_holder", "country_window_scroll_bar_hit");
        // Both lists show visibleRows rows, which matches the row range that drawScroll draws.
        this.countryScroll.initialize(visibleRows, TouchState.TOUCH_UP);

        this.areaScroll.bindLayout(arkSheets[0],"area_window_scroll_hit", "area_window_viewport", "area_window_buttonlist", "area_window_scroll_bar", "area_window_scroll_holder", "area_window_scroll_bar_hit");
        this.areaScroll.initialize(visibleRows, TouchState.TOUCH_UP);

        // ボタンのサイズを"button_str"から計算
        int[] rowArea = NativeUImanager.getPartsPosition(arkSheets[1],"button_str");
        // Takes the row height from the difference between elements 3 and 1 of the bounds. For
        // example, {0,10,100,42} gives 32. The value also sets the font size in drawScroll.
        rowHeight = rowArea[3] - rowArea[1];

        // ページを初期化
        pageIndex = 1;
        selectedRow = -1;
        result = -2;
        this.menu.reset();
        MessageDialog.loadResources();
    }

    /**
     * アークを開く
     * @param mapName マップ名
     * @param fileIndex データファイル番号
     */
    public final void open(String mapName, int fileIndex) {
        // Reads the three entries under "ark/<mapName>/". For example, with fileIndex 1 they are
        // Seal.dat, MapTable_Ark_Boss.dat and Ark_Boss.dat. The seals and the map table must be
        // loaded before the page data, because isAvailable uses them. pages and pageItems only
        // grow here, so clear() has to empty them before the next open().
        this.fileIndex = fileIndex;
        String boss = dataFiles[this.fileIndex];
        loadSealIds("ark.zip","ark/" + mapName + "/Seal.dat");

        loadMapTable("ark.zip","ark/" + mapName + "/MapTable_" + boss);

        loadPageData("ark.zip","ark/" + mapName + "/" + boss);
        removeEmptyPages();
    }

    public final int update() {
        // Resets the list lengths on every frame from the current page and the selected region, so
        // the scroll bars follow page changes.
        countryScroll.updateItemCount(getPage(pageIndex).size());
        if (selectedRow != -1) {
            areaScroll.updateItemCount(pageItems.get(getPage(pageIndex).get(selectedRow)).size());
        }

        // ボタンアニメーション
        NativeUImanager.addAnimTime(arrowSheets[0],(int)FrameClock.getFrameDelta());
        NativeUImanager.addAnimTime(arrowSheets[1],(int)FrameClock.getFrameDelta());

        this.menu.update();

        // メニュー処理
        if (this.menu.isDecided()) {
            // Choice 0 confirms. Any other choice only closes the dialog and leaves result
            // unchanged.
            switch (this.menu.getResult()) {
                case 0:
                    // Parses the number field of the selected entry. For example, the line
                    // "12,Foo" sets result to 12.
                    result = Integer.valueOf(extractField(pageItems.get(getPage(pageIndex).get(selectedRow)).get(selectedItem),DataField.DATA_NUMBER));
                    break;

                default:
                    break;
            }
            this.menu.reset();
        }
        return result;
    }

    public final void draw() {
        // Draws the frame first, then the lists, arrows and dialog, so each later layer is drawn
        // over the earlier ones.
        NativeUImanager.drawSsaOne(arkSheets[0]);
        // 国描画
        drawScroll(countryScroll,getPage(pageIndex),selectedRow,false);
        // 国が選択されているなら地域も描画
        if (selectedRow != -1) {
            drawScroll(areaScroll, pageItems.get(getPage(pageIndex).get(selectedRow)),selectedItem,true);
        }
        NativeUImanager.drawSsaOne(arrowSheets[0]);
        NativeUImanager.drawSsaOne(arrowSheets[1]);
        // 選択ウィンドウ
        this.menu.draw();

        // 地方名
        Iterator<String> it = pages.keySet().iterator();
        String tab = "";
        // Steps pageIndex times through the sorted keys, the same as getPage, so the title matches
        // the page that is shown.
        for (int i = 0; i < pageIndex; i++) {
            tab = it.next();
        }
        GlGraphics.drawPartTextCentered(tab,arkSheets[0],"ep_window_center");
        // 閉じる
        GlGraphics.drawPartTextLeft("CLOSE",arkSheets[0],"close_str");
    }

    /*-----------------------------------------------------------------*
     * 入力受付
     *-----------------------------------------------------------------*/
    public final void handleInput() {
        // While the dialog is open it takes all input, so the lists and buttons cannot change the
        // selection under it.
        if (this.menu.isOpen()) {
            this.menu.handleInput();
        } else {
            // タッチ判定
            boolean isDecided = false;
            countryScroll.handleTouchEvents(getPage(pageIndex).size());

            // Choosing a country clears the item selection and empties the area list until
            // update() sets its count again.
            if (countryScroll.isChanged()) {

                // 地方リストの更新に連動させとく
                this.selectedRow = countryScroll.getSelectedIndex();
                selectedItem = -1;
                areaScroll.updateItemCount(0);
                // Marks the touch as handled, so the buttons below are not checked on the same
                // frame.
                isDecided = true;

            } else {
                if (selectedRow != -1) {
                    areaScroll.handleTouchEvents(pageItems.get(getPage(pageIndex).get(selectedRow)).size());
                }
                if (areaScroll.isChanged()) {
                    selectedItem = areaScroll.getSelectedIndex();
                    // アイテムを決定したとき
                    // 確認ウィンドウ表示
                    String country = getPage(pageIndex).get(selectedRow);
                    String areaName = pageItems.get(getPage(pageIndex).get(selectedRow)).get(selectedItem);
                    // Fills the dialog text with the country name and the entry name, then splits
                    // it into lines.
                    String[] select = ISFramework.splitLines(String.format(ISFramework.getString("wind_ark_dialog_message"),country,extractField(areaName,DataField.DATA_NAME)));
                    this.menu.show(select,ISFramework.getString("yes"),ISFramework.getString("no"));
                    isDecided = true;
                }
            }
            if (!isDecided) {
                // partNames holds pairs of a part name and a state, so touch counts array slots
                // and the loop steps by 2. Only "DOWN" acts.
                int touch = NativeUImanager.updateTouchParts(arkSheets[0]);
                for (int i = 0; i < touch; i+=2) {
                    String button = NativeUImanager.partNames[i];
                    if (NativeUImanager.partNames[i+1].equals("DOWN")) {
                        if (button.equals("leftbutton_hit")) {
                            ISFramework.consumeTouch(i);
                            --pageIndex;
                            // Wraps around the pages. With 3 pages, going left from page 1 gives
                            // 0, which becomes 3.
                            if (pageIndex <= 0) {
                                pageIndex = pages.size();
                            }
                            selectedRow = -1;
                            selectedItem = -1;
                            countryScroll.updateItemCount(0);
                            areaScroll.updateItemCount(0);
                            this.menu.reset();
                            return ;
                        } else if (button.equals("rightbutton_hit")) {
                            ISFramework.consumeTouch(i);
                            ++pageIndex;
                            // With 3 pages, going right from page 3 gives 4, which becomes 1.
                            if (pageIndex > pages.size()) {
                                pageIndex = 1;
                            }
                            selectedRow = -1;
                            selectedItem = -1;
                            countryScroll.updateItemCount(0);
                            areaScroll.updateItemCount(0);
                            this.menu.reset();
                            return ;
                        } else if (button.equals("close_button_hit")) {
                            ISFramework.consumeTouch(i);
                            // Setting -1 makes the next update() report that the window was
                            // closed.
                            result = -1;
                            return ;
                        }
                    }
                }
            }
        }
    }

    /**
     * Empties the loaded data but leaves the page index, the selection and result, which load()
     * resets.
     */
    public final void clear() {
        if (pages != null) {
            pages.clear();
        }
        if (pageItems != null) {
            pageItems.clear();
        }
        if (sealIds != null) {
            sealIds.clear();
        }
        if (mapTable != null) {
            mapTable.clear();
        }
    }
}
