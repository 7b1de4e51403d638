/*
 * Pairs a fixed MigrationScene reference with a replaceable list of ServerInfo entries that starts
 * empty; Vector's methods are synchronized.
 */
package com.galnenia.iruna_alpha.Scene;

import java.util.Vector;

import com.galnenia.iruna_alpha.skill.ServerInfo;

final class SceneVectorHolder {

    // フィールド
    final MigrationScene scene;
    Vector<ServerInfo> items;

    // コンストラクタ
    public SceneVectorHolder(final MigrationScene _rSceneMigration) {
        scene = _rSceneMigration;

        items = new Vector<ServerInfo>();
    }
}
