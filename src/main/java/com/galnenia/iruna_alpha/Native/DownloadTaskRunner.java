/*
 * Runnable that, when run, builds a DownloadTask on the current activity with the stored index and
 * verbose flag and executes it with one empty argument.
 */
package com.galnenia.iruna_alpha.Native;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.effect.DownloadTask;

final class DownloadTaskRunner implements Runnable {
    final int index;
    final boolean verbose;

    DownloadTaskRunner(int index, boolean verbose) {
        this.index = index;
        this.verbose = verbose;
    }

    @Override
    public final void run() {
        (new DownloadTask(ISFramework.getActivity(), this.index, this.verbose)).execute(new String[]{""});
    }
}
