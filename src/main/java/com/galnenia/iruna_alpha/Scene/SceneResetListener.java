/*
 * Dialog click listener that ignores which button was pressed and calls ResetCustomDialog on the
 * MigrationScene it was built with.
 */
package com.galnenia.iruna_alpha.Scene;

import android.content.DialogInterface;

final class SceneResetListener implements DialogInterface.OnClickListener {
    final MigrationScene scene;

    SceneResetListener(final MigrationScene _rSceneMigration) {
        scene = _rSceneMigration;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        scene.ResetCustomDialog();
    }
}
