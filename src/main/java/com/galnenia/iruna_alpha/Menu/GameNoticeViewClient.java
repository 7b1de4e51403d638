/*
 * WebViewClient for GameNoticeView. It clears the view's loading flag when a page finishes and
 * turns two custom link schemes into confirmation requests. A link only stores the decoded target
 * in the view, opens a yes/no dialog and sets pendingAction; GameNoticeView.update carries out the
 * action after the player answers.
 */
package com.galnenia.iruna_alpha.Menu;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.monster.MonsterManager;

import java.net.URLDecoder;

public final class GameNoticeViewClient extends WebViewClient {
    final GameNoticeView view;

    public GameNoticeViewClient(GameNoticeView view) {
        this.view = view;
    }

    @Override
    public final void onPageFinished(WebView webView, String pageUrl) {
        this.view.pageLoading = false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String link) {
        AppConstants.getZeroValue();


        try {
            if(MonsterManager.getInstance().hasAttacking()) {
                ChatLogView.getInstance().addMessage(8, 0, ISFramework.getLocalizedString("cant_logout_when_fight"));
            }
            else {
                String encoded;
                String decoded;
                if (link.startsWith("gotoshop:")) {
                    // Drops the first 11 characters and URL-decodes the rest once. pendingAction 1
                    // later opens the result in a WebViewScene.
                    encoded = link.substring(11);
                    AppConstants.getZeroValue();
                    decoded = URLDecoder.decode(encoded, "utf-8");
                    AppConstants.getZeroValue();
                    view.url = decoded;
                    MessageDialog.prepare();
                    view.dialog.close();
                    view.dialog.showYesNo(new String[]{ISFramework.getLocalizedString("online_web"), ISFramework.getLocalizedString("Are_you_sure"), ""}, ISFramework.getLocalizedString("yes"), ISFramework.getLocalizedString("no"));
                    view.pendingAction = 1;
                }
                else if (link.startsWith("asobimobrowser://")) {
                    // The text after the 17-character scheme is decoded twice, so a twice-encoded
                    // target becomes plain: for example %253A becomes %3A and then a colon.
                    encoded = link.substring(17);
                    decoded = URLDecoder.decode(encoded, "utf-8");
                    decoded = URLDecoder.decode(decoded, "utf-8");
                    Uri.parse(decoded);
                    AppConstants.getZeroValue();
                    view.url = decoded;

                    MessageDialog.prepare();
                    view.dialog.close();
                    view.dialog.showYesNo(new String[]{ISFramework.getLocalizedString("menu_button_information_link"), ISFramework.getLocalizedString("Are_you_sure"), ""}, ISFramework.getLocalizedString("yes"), ISFramework.getLocalizedString("no"));
                    view.pendingAction = 2;
                }

            }
        } catch (Exception e) {
            ;
        }

        return true;
    }
}
