/*
 * Dialog click listener that opens the stored Uri with an ACTION_VIEW intent from the framework
 * activity. It does not check which button was pressed.
 */
package com.galnenia.iruna_alpha;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UriOpenListener implements DialogInterface.OnClickListener {
    final ISFramework framework;
    final Uri uri;

    UriOpenListener(ISFramework framework, Uri uri) {
        this.framework = framework;
        this.uri = uri;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent("android.intent.action.VIEW", this.uri);
        this.framework.startActivity(intent);
    }
}
