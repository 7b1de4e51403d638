/*
 * Reads the game database on a worker thread and reports progress through
 * GameSettings.resetCounter: 1 while reading, 2 after success, 3 after failure.
 */
package com.galnenia.iruna_alpha.settings;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeConnection;

import java.io.File;

/**
 * DB reading task (thread). Deletes the zip archives when reading fails.
 *
 * DB読込用スレッド
 */
final class ResourceCheckTask implements Runnable {
    final GameSettings host;

    ResourceCheckTask(GameSettings host) {
        this.host = host;
    }

    @Override
    public final void run() {
        GameSettings.resetCounter = 1;

        // DB読込 (0:成功)
        int dbStatus;
        // dbReadMode 1 reads through GameSettings.loadDatabases; otherwise the native reader opens
        // bin/iruna.db under the external data directory. Either path returns 0 on success.
        if (GameConfig.dbReadMode == 1) {
            dbStatus = this.host.loadDatabases();
        } else {
            dbStatus = NativeConnection.readDB(
                    AppConstants.externalDataDir + "/bin/iruna.db");
        }
        if (dbStatus == 0) {
            GameSettings.getInstance().loadAccountName();
            GameSettings.resetCounter = 2;
        } else {
            // zip削除
            String[] oldFiles = {
                AppConstants.externalDataDir + "/bin.zip",
                AppConstants.externalDataDir + "/product.zip"
            };
            // On failure, bin.zip and product.zip are deleted where present and the external data
            // directory is rebuilt; the counter moves to 3 only after this.
            for (String p : oldFiles) {
                File f = new File(p);
                if (f.exists()) {
                    f.delete();
                }
            }

            AppConstants.buildExternalDataDir();
            GameSettings.resetCounter = 3;
        }
    }
}
