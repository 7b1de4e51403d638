/*
 * Shows the stored message as a toast when run; duration 1 is Toast.LENGTH_LONG.
 */
package com.galnenia.iruna_alpha;

import android.widget.Toast;

final class LongToastTask implements Runnable {
    final String message;

    LongToastTask(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(ISFramework.getInstance(), this.message, 1).show();
    }
}
