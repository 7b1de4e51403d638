/*
 * Handles file upload for the shop WebView. Every openFileChooser overload stores the callback in
 * WebViewScene.fileCallback and starts a system chooser for openable images. Both
 * pendingRequestCode and the request code are set to REQUEST_FILE_CHOOSER, so the activity result
 * can be matched to this request.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.galnenia.iruna_alpha.ISFramework;

public class WebChromeChooserClient extends WebChromeClient {
    final WebViewScene scene;

    public WebChromeChooserClient(WebViewScene scene) {
        this.scene = scene;
    }

    public void openFileChooser(ValueCallback<Uri> callback) {
        WebViewScene.fileCallback = callback;
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("image/*");
        ISFramework.pendingRequestCode = ISFramework.REQUEST_FILE_CHOOSER;
        ISFramework.getActivity().startActivityForResult(Intent.createChooser(intent, "Image Browser"), ISFramework.REQUEST_FILE_CHOOSER);
    }

    public void openFileChooser(ValueCallback<Uri> callback, String acceptType) {
        this.openFileChooser(callback);
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> callback, String acceptType, String capture) {
        this.openFileChooser(callback);
    }
}
