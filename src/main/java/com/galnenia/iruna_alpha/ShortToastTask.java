/*
 * Shows the stored message as a toast when run; duration 0 is Toast.LENGTH_SHORT.
 */
package com.galnenia.iruna_alpha;

import android.widget.Toast;

final class ShortToastTask implements Runnable {
    final String message;

    ShortToastTask(String message) {
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(ISFramework.getInstance(), this.message, 0).show();
    }
}
