/*
 * WebViewClient for NoticeView. It clears the view's active flag when a page finishes and acts on
 * two custom link schemes immediately. Unlike GameNoticeViewClient, it shows no confirmation
 * dialog and does no combat check.
 */
package com.galnenia.iruna_alpha.Menu;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.SceneManager;
import com.galnenia.iruna_alpha.Scene.WebViewScene;

import java.net.URLDecoder;

public final class NoticeViewClient extends WebViewClient {
    final NoticeView view;

    public NoticeViewClient(NoticeView view) {
        this.view = view;
    }

    @Override
    public final void onPageFinished(WebView webView, String pageUrl) {
        this.view.active = false;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String link) {
        // Returns true for every link, so the WebView never navigates by itself; links with other
        // schemes are ignored.
        AppConstants.getZeroValue();

        try {
            String encoded;
            String decoded;
            if(link.startsWith("gotoshop:")) {
                // Drops the first 11 characters, decodes once, and replaces the current scene with
                // a WebViewScene on that target.
                encoded = link.substring(11);
                AppConstants.getZeroValue();
                decoded = URLDecoder.decode(encoded, "utf-8");
                AppConstants.getZeroValue();
                SceneManager.getInstance().switchScene(new WebViewScene(9, decoded));
            } else if(link.startsWith("asobimobrowser://")) {
                // The target after the 17-character scheme is decoded twice and opened in another
                // app through ACTION_VIEW; the process then ends with System.exit(0).
                encoded = link.substring(17);
                decoded = URLDecoder.decode(encoded, "utf-8");
                decoded = URLDecoder.decode(decoded, "utf-8");
                Uri uri = Uri.parse(decoded);
                AppConstants.getZeroValue();
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                ISFramework.getInstance().startActivity(intent);
                System.exit(0);
            }
        } catch (Exception e) {
            ;
        }

        return true;
    }
}
