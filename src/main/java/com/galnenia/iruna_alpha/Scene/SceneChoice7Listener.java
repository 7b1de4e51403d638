/*
 * On any button press, shows dialog 7 on the held MigrationScene and then calls its
 * requestMigrationCode, in that order.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.DialogInterface;

final class SceneChoice7Listener implements DialogInterface.OnClickListener {
    final MigrationScene scene;

    SceneChoice7Listener(final MigrationScene _rSceneMigration) {
        scene = _rSceneMigration;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        scene.showDialog(7);
        scene.requestMigrationCode();
    }
}
