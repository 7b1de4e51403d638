/*
 * Routes every navigation in the shop WebView. Custom schemes open a mail app, an external
 * browser, a store purchase or a subscription check. Ordinary links load in the same view only
 * when they match GameSettings.webviewWhiteList, or always when that list is null.
 * shouldOverrideUrlLoading always returns true, so the WebView never follows a link by itself, and
 * each allowed page is loaded here through view.loadUrl. Purchase links use the scene held by the
 * CreateWebViewRunnable for account data.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.settings.GameSettings;

import java.net.URLDecoder;

class ShopWebViewClient extends WebViewClient {
    final CreateWebViewRunnable runnable;

    ShopWebViewClient(CreateWebViewRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Any page start puts WebViewScene back into its normal state 0.
        WebViewScene.sceneState = 0;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean allowed = true;

        // Labelled so the whitelist branch can leave the try without reaching the final loadUrl.
        handling:
        try {
            if (url.startsWith("mailto:")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.SENDTO", uri);
                ISFramework.getActivity().startActivity(intent);
                // With no app able to handle SENDTO, startActivity throws
                // ActivityNotFoundException, which the catch below handles.
                view.reload();
            } else {
                String urlDecode;
                if (url.startsWith("asobimobrowser://")) {
                    // The target is decoded twice, so a twice-encoded colon %253A becomes %3A and
                    // then ':'.
                    urlDecode = URLDecoder.decode(URLDecoder.decode(url.substring("asobimobrowser://".length()), "utf-8"), "utf-8");
                    Uri uri = Uri.parse(urlDecode);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    ISFramework.getActivity().startActivity(intent);
                    // Ends the process right after the external browser is started; nothing after
                    // this runs.
                    System.exit(0);
                } else if (url.startsWith("http://twitter")) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    ISFramework.getActivity().startActivity(intent);
                } else if (url.startsWith("gmoney:")) {
                    urlDecode = url.substring("gmoney:".length());
                    new String();
                    // The text after "gmoney:" becomes item_id, and the scene's id and token are
                    // appended as query values without URL encoding.
                    String url2 = "http://mobile.game.example/shop.php?act=login&l=gmoney&item_id=" + urlDecode + "&a=" + runnable.scene.galneniaId + "&s=" + runnable.scene.galneniaToken;
                    Uri uri = Uri.parse(url2);
                    Intent intent = new Intent("android.intent.action.VIEW", uri);
                    ISFramework.getActivity().startActivity(intent);
                } else if (url.startsWith("asobimopayment:")) {
                    String[] parts = url.split(":");
                    if (parts.length == 3) {
                        String productId = parts[1].replace("//", "");

                        // A one-time payment goes straight to an in-app purchase; a subscription
                        // first goes through the scene's server check.
                        if ("onetime_payment".equals(parts[2])) {
                            ((ISFramework) ISFramework.getActivity()).startPurchase(productId, "inapp");
                        } else if ("subscription_payment".equals(parts[2])) {
                            AppConstants.getFiveValue();
                            runnable.scene.checkSubscription(productId);
                        }
                    }
                } else if (url.startsWith("subscriptioncancel:")) {
                    // Targets a Play Store activity by package and class name; if that activity is
                    // absent, startActivity throws into the catch below.
                    Intent intent = new Intent("com.google.android.finsky.VIEW_MY_DOWNLOADS");
                    intent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                    ISFramework.getActivity().startActivity(intent);
                } else {
                    AppConstants.getFiveValue();
                    // A null whitelist lets every remaining URL load. Otherwise the URL must match
                    // one entry, or a message is shown and nothing loads.
                    if (GameSettings.webviewWhiteList != null) {
                        AppConstants.getZeroValue();
                        int i = 0;

                        while (true) {
                            if (i >= GameSettings.webviewWhiteList.size()) {
                                allowed = false;
                                break;
                            }

                            if (matchesWhiteListEntry(url, GameSettings.webviewWhiteList.get(i))) {
                                AppConstants.getZeroValue();
                                break;
                            }

                            ++i;
                        }

                        if (!allowed) {
                            // Shows a fixed message and leaves the current page as it is.
                            ISFramework.showMessage("\u0e04\u0e38\u0e13\u0e44\u0e21\u0e48\u0e44\u0e14\u0e49\u0e44\u0e1b\u0e17\u0e35\u0e48\u0e25\u0e34\u0e07\u0e04\u0e4c\u0e19\u0e35\u0e49");
                            break handling;
                        }

                        view.loadUrl(url);
                        break handling;
                    }

                    view.loadUrl(url);
                }
            }
        } catch (Exception ex) {
            // Any failure above is reported, and the URL is still loaded if it passes the
            // whitelist.
            CrashReporter.reportExceptionWithNote(ex, "UrlLoading");
            if (isWhiteListedUrl(url)) {
                view.loadUrl(url);
            }
        }

        return true;
    }

    /**
     * A null list means no restriction; an empty list allows nothing.
     */
    private static boolean isWhiteListedUrl(String url) {
        if (GameSettings.webviewWhiteList == null) {
            return true;
        }

        for (int i = 0; i < GameSettings.webviewWhiteList.size(); ++i) {
            if (matchesWhiteListEntry(url, GameSettings.webviewWhiteList.get(i))) {
                return true;
            }
        }

        return false;
    }

    private static boolean matchesWhiteListEntry(String url, String entry) {
        if (url == null || entry == null || entry.length() == 0) {
            return false;
        }

        String target = url;
        if (!target.startsWith(entry)) {
            int schemeEnd = url.indexOf("://");
            target = schemeEnd >= 0 ? url.substring(schemeEnd + 3) : url;
            if (!target.startsWith(entry)) {
                return false;
            }
        }

        // The URL, or the URL without its scheme, equals the entry exactly.
        if (target.length() == entry.length()) {
            return true;
        }

        int entrySchemeEnd = entry.indexOf("://");
        String entryRest = entrySchemeEnd >= 0 ? entry.substring(entrySchemeEnd + 3) : entry;
        // An entry with a path after its host works as a plain prefix, so "a.b/shop" also accepts
        // "a.b/shopping".
        if (entryRest.indexOf('/') >= 0) {
            return true;
        }

        // The target is known to be longer than the entry here, so this character exists; it must
        // be '/', a port ':', a query '?' or a fragment '#'.
        char next = target.charAt(entry.length());
        return next == '/' || next == ':' || next == '?' || next == '#';
    }
}
