/*
 * News log panel that pairs a natively drawn layout of nine text rows with a WebView shown over
 * it. initLog loads the layout, records where each row starts and posts NoticeLoader to the UI
 * thread. showMessage, setTextOnUi and onExit likewise hand WebView work to UI-thread tasks, while
 * this class itself only keeps flags and data. setText splits text into fixed-width lines and
 * scales the sw_point part to match. NoticeViewClient clears active when a page finishes.
 */
package com.galnenia.iruna_alpha.Menu;

import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.settings.GameSettings;

import java.util.Vector;

public final class NoticeView extends MenuScreen {
    private static final String[] resourcePaths = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    int x;
    int y;
    int width;
    int height;
    WebView webView;
    LinearLayout container;
    private boolean visible;
    boolean active;
    private int lineHeight;
    private Vector<String> lines;
    private int[][] lineRects;
    private boolean textSet;
    String message;

    public NoticeView(int x, int y, int width, int height) {
        // Nine rows, each holding the x and y of one log_str part; initLog fills them.
        this.lineRects = new int[9][2];
        this.lines = new Vector();
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.visible = false;
        this.active = false;
    }

    public static void noOp() {
    }

    public static void showLayout(int frame) {
        NativeUImanager.gotoFrame("/ui/news_log.dat", 2);
    }

    String getNoticeUrl() {
        return GameSettings.webBaseUrl + "information?num=5&platform_code=android";
    }

    public final void initLog() {
        byte[] parts = NativeUImanager.readRawResource(2130837613);
        byte[] image = NativeUImanager.readRawResource(2130837614);
        // The layout is loaded only when both raw resources are non-empty, but the icon bitmap is
        // added below either way.
        if(parts.length != 0 && image.length != 0) {
            NativeUImanager.loadSSaFromByte("/ui/news_log.dat", resourcePaths[0], parts, image, 2.0F);
        }

        image = NativeUImanager.readRawResource(2130837615);
        NativeUImanager.addBmpFromByte("/ui/news_log.dat", resourcePaths[1], image);
        int[][] positions = new int[9][4];
        // Part rectangles come as left, top, right, bottom; only the first two values of each are
        // kept.
        positions[0] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str0");
        positions[1] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str1");
        positions[2] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str2");
        positions[3] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str3");
        positions[4] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str4");
        positions[5] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str5");
        positions[6] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str6");
        positions[7] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str7");
        positions[8] = NativeUImanager.getPartsPosition("/ui/news_log.dat", "log_str8");

        for(int index = 0; index < this.lineRects.length; ++index) {
            this.lineRects[index][0] = positions[index][0];
            this.lineRects[index][1] = positions[index][1];
        }

        // Ten ninths of the first row's height: a row 18 high gives 18 * 10 / 9 = 20. Integer
        // division drops any remainder.
        this.lineHeight = (positions[0][3] - positions[0][1]) * 10 / (this.lineRects.length - 0);
        this.visible = true;
        this.textSet = false;
        // active stays true until the page finishes loading (see NoticeViewClient).
        this.active = true;
        // Loading happens on the UI thread, so this method returns before the page is ready.
        ISFramework.getInstance().runOnUiThread(new NoticeLoader(this));
    }

    public final void showMessage(String message) {
        this.visible = true;
        this.textSet = false;
        this.active = true;
        // Stored before the task is posted, so the message is in place when the UI thread runs
        // ShowWebViewTask.
        this.message = message;
        ISFramework.getInstance().runOnUiThread(new ShowWebViewTask(this));
    }

    public final void setText(String text) {
        this.lines.clear();
        this.textSet = true;

        // Split the text into lines of at most 18 characters
        do {
            // The do-while runs at least once, so empty text still yields one empty line and lines
            // is never empty. For example, 40 characters give lines of 18, 18 and 4.
            int length;
            if(18 > text.length()) {
                length = text.length();
            } else {
                length = 18;
            }

            this.lines.add(text.substring(0, length));
            text = text.substring(length);
        } while(text.length() > 0);


        // The vertical scale is nine rows divided by the line count: 3 lines give 3.0, and 18
        // lines give 0.5. The count is at least one, so there is no division by zero.
        NativeUImanager.changeScale("/ui/news_log.dat", "sw_point", 1.0F, (float)9 / (float)this.lines.size());
    }

    public final void setTextOnUi(String text) {
        ISFramework.getInstance().runOnUiThread(new LoadUrlTask(this, text));
    }
    public final boolean isVisible() {
        return this.visible;
    }

    @Override
    public final void onExit() {
        this.visible = false;
        this.active = false;
        // WebView removal is posted to the UI thread, but the native layout is deleted at once, so
        // initLog must run again before reuse.
        ISFramework.getInstance().runOnUiThread(new HideWebViewTask(this));
        NativeUImanager.deleteSsaFile("/ui/news_log.dat");
    }

    public final boolean getTextSet() {
        return this.textSet;
    }

    @Override
    public final void unload() {
        NativeUImanager.deleteSsaFile("/ui/news_log.dat");
    }

    public final boolean isActive() {
        return this.active;
    }
}
