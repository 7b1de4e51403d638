/*
 * In-game notice screen that lays an Android WebView over a natively drawn frame with a back
 * button, and uses a yes/no MessageDialog to confirm links. GameNoticeViewClient fills url and
 * pendingAction and opens the dialog, and update acts on the player's answer on a later tick.
 * While the dialog is open, NoticeViewDismisser is posted once; when the dialog closes, show runs
 * again and posts ShowNoticeViewTask. refreshPending keeps each of those steps to a single call.
 * The closed flag, set by the back button or by an accepted link, stops drawing and the toggling.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Scene.WebViewScene;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.monster.MonsterManager;

import java.util.Vector;

public final class GameNoticeView extends MenuScreen {
    private static final String[] resourcePaths = new String[]{"/ui/parts01.dat", "/ui/parts_icon01.dat"};
    private Vector<String> pendingItems;
    WebView webView;
    LinearLayout webContainer;
    private boolean visible;
    private boolean closed;
    private boolean started;
    int posX;
    int posY;
    int width;
    int height;
    boolean pageLoading;
    private boolean refreshPending;
    MessageDialog dialog;
    String url;
    int pendingAction;

    public GameNoticeView(int mode) {
        loadLayout(1);
        this.pendingItems = new Vector();
        // The web view bounds come from the novice_view_hit part rectangle, given as left, top,
        // right, bottom.
        int[] viewArea = NativeUImanager.getPartsPosition("/ui/NoticeView.dat", "novice_view_hit");
        this.posX = viewArea[0];
        this.posY = viewArea[1];
        this.width = viewArea[2] - viewArea[0];
        this.height = viewArea[3] - viewArea[1];
        this.visible = false;
        this.pageLoading = false;
        this.closed = false;
        this.dialog = new MessageDialog();
        this.url = "";
        this.refreshPending = false;
        this.pendingAction = 0;
    }

    public static void loadLayout(int frame) {
        NativeUImanager.loadSsaFileB(AppConstants.externalDataDir, "/ui/NoticeView.dat", resourcePaths[0], 2.0F);
        NativeUImanager.AddBmpFile(AppConstants.externalDataDir, "/ui/NoticeView.dat", resourcePaths[1]);
        NativeUImanager.gotoFrame("/ui/NoticeView.dat", frame);
    }

    public final void show() {
        visible = true;
        started = false;
        pageLoading = true;
        closed = false;
        pendingAction = 0;

        // The web view is created and attached on the UI thread, so that work goes to
        // ShowNoticeViewTask while this thread only updates flags.
        ISFramework.getInstance().runOnUiThread(new ShowNoticeViewTask(this));

        dialog.close();
        MessageDialog.prepare();
        // This is set after posting, so the next time the dialog opens, update posts
        // NoticeViewDismisser exactly once.
        refreshPending = true;

    }

    public final void update() {
        dialog.update();
        if(dialog.isDecided()) {
            // pendingAction is set by GameNoticeViewClient along with the dialog text. A selected
            // index of 0 is taken as acceptance.
            switch(pendingAction) {
                case 1:
                    if(dialog.getSelectedIndex() == 0) {
                        // A fight in progress blocks leaving: a chat warning is shown, closed
                        // stays false, and the dialog is still closed below.
                        if(MonsterManager.getInstance().hasAttacking()) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("cant_logout_when_fight"));
                            break;
                        }

                        // Action 1 replaces the current scene with a WebViewScene on the stored
                        // url, inside the game.
                        SceneManager.getInstance().switchScene(new WebViewScene(9, url));
                        closed = true;
                    }
                    break;
                case 2:
                    if(dialog.getSelectedIndex() == 0) {
                        if(MonsterManager.getInstance().hasAttacking()) {
                            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("cant_logout_when_fight"));
                            break;
                        }

                        // Action 2 hands the url to an external app through ACTION_VIEW and then
                        // ends the process with System.exit(0).
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        ISFramework.getInstance().startActivity(intent);
                        System.exit(0);
                        closed = true;
                    }
            }

            dialog.close();
        }

        // A two-step toggle. When the dialog is open and refreshPending is set,
        // NoticeViewDismisser is posted once. When the dialog is closed and refreshPending is
        // false, show runs, which sets refreshPending back to true.
        if(!closed) {
            if(dialog.isOpen()) {
                if(refreshPending) {
                    ISFramework.getInstance().runOnUiThread(new NoticeViewDismisser(this));
                    refreshPending = false;
                }
            } else if(!refreshPending) {
                show();
            }
        }

    }


    public final void draw() {
        if(!closed) {
            // Only one layer draws per frame: either the notice frame with its localized back
            // label, or the dialog in its place.
            if(!dialog.isOpen()) {
                NativeUImanager.drawSsaOne("/ui/NoticeView.dat");
                GlGraphics.setDrawColor(-1);
                GlGraphics.drawPartTextCentered(ISFramework.getLocalizedString("back") ,"/ui/NoticeView.dat", "close_button_center" );
            } else {
                dialog.draw();
            }
        }
    }

    @Override
    public final void onExit() {
        visible = false;
        pageLoading = false;
        // View removal is posted to the UI thread, but the native layout is deleted here at once,
        // so loadLayout must run again before this screen is reused.
        ISFramework.getInstance().runOnUiThread(new NoticeViewRemover(this));
        NativeUImanager.deleteSsaFile("/ui/NoticeView.dat");
        dialog.close();
    }



    public final void handleTouch() {
        int touchItems = NativeUImanager.updateTouchParts("/ui/NoticeView.dat");

        // partNames holds pairs of part name and touch state
        for(int index = 0; index < touchItems; index += 2) {
            String partName = NativeUImanager.partNames[index];
            String touchState = NativeUImanager.partNames[index + 1];
            // Only a release (UP) on close_button_hit closes the view; other parts and states are
            // ignored.
            if(touchState.equals("UP") && partName.equals("close_button_hit")) {
                closed = true;
            }
        }
        // Dialog touches are forwarded after the close check, so both can act on the same tick.
        if(dialog.isInteractive()) {
            dialog.handleTouch();
        }
    }

    @Override
    public final void unload() {
        NativeUImanager.deleteSsaFile("/ui/NoticeView.dat");
    }

    public final boolean isClosed() {
        return closed;
    }
}
