package com.galnenia.iruna_alpha.Scene;

import android.content.DialogInterface;

/**
 * "Next" on the model change notice shows the choice of how to migrate.
 */
final class ModelChangeInfoListener implements DialogInterface.OnClickListener {
    final MigrationScene scene;

    ModelChangeInfoListener(MigrationScene scene) {
        this.scene = scene;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.scene.showDialog(2);
    }
}
