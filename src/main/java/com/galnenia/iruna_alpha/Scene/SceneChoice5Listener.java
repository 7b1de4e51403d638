/*
 * Dialog click listener that, whichever button is pressed, asks the MigrationScene given at
 * construction to show dialog 5.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.DialogInterface;

final class SceneChoice5Listener implements DialogInterface.OnClickListener {
    final MigrationScene scene;

    SceneChoice5Listener(final MigrationScene _rSceneMigration) {
        scene = _rSceneMigration;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        scene.showDialog(5);
    }
}
