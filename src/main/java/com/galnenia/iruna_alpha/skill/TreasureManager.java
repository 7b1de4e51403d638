/*
 * Tracks treasure markers in the field and reacts to treasure events reported through
 * NativeConnection. The single instance is made in the static initializer, but init must run
 * before any other method, since treasures stays null until then. Each update reads the native
 * treasure state once: 1 places a marker, 2 reports a pickup in the chat log, 3 finishes the
 * oldest marker, and handled states are reset. It then updates every marker and drops those that
 * are no longer active. The EffectManager used here is the one in the effect package, not the
 * skill package's delayed-effect queue.
 */
package com.galnenia.iruna_alpha.skill;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import com.galnenia.iruna_alpha.sound.SePlayer;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.ChatLogView;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;

import java.util.ArrayList;
import java.util.Iterator;

public final class TreasureManager {
    private static TreasureManager  instance;
    private ArrayList<TouchHintEffect> treasures;

    static {
    	TreasureManager.instance = new TreasureManager();
    }

    private TreasureManager() {
        super();
    }

    public static TreasureManager getInstance() {
    	return TreasureManager.instance;
    }

    /**
     * Returns true as soon as any marker's tryTap returns nonzero for the point, and false when
     * there are no markers.
     */
    public final boolean hasTreasureAt(final Vector2 playerPos) {
        for (final TouchHintEffect treasure : this.treasures) {
            if (treasure.tryTap(playerPos.x, playerPos.y) != 0.0f) {
                return true;
            }
        }
        return false;
    }

    public final void init() {
        this.treasures = new ArrayList<TouchHintEffect>();
    }

    public final void update() {
        switch (NativeConnection.getTreasureState()) {
            case 1: {
                // a new treasure marker is placed only while none is active
                int activeCount = 0;
                for (final TouchHintEffect treasure : this.treasures) {
                    activeCount = (treasure.isActive() ? (activeCount + 1) : activeCount);
                }
                // The reset below runs either way, so a placement request that arrives while a
                // marker is active is dropped.
                if (activeCount <= 0) {
                    final int[] treasurePos = NativeConnection.getTreasurePos();
                    // The division by 256 happens on ints before the cast, so the fraction is
                    // lost: 1000 gives 3.0 and -1000 gives -3.0.
                    final float posX = (float)(treasurePos[0] / 256);
                    final float posZ = (float)(treasurePos[1] / 256);
                    final Vector3 vector3 = new Vector3();
                    // The low byte of the map value at that point must exceed 1 for the marker to
                    // be placed there.
                    final boolean validGround = (FieldMapManager.getInstance().getCurrentMap().getValueAt(posX, posZ) & 0xFF) > 1;
                    if (validGround) {
                        vector3.x = posX;
                        // y is taken from the map height so the marker sits on the terrain.
                        vector3.y = FieldMapManager.getInstance().getCurrentMap().getHeight(posX, posZ);
                        vector3.z = posZ;
                    }
                    else {
                        // fall back to the player's position
                        final float x = PlayerAvatar.getInstance().getPosition().x;
                        final float z = PlayerAvatar.getInstance().getPosition().z;
                        vector3.x = x;
                        vector3.y = FieldMapManager.getInstance().getCurrentMap().getHeight(x, z);
                        vector3.z = z;
                    }
                    final TouchHintEffect treasure = new TouchHintEffect();
                    treasure.start(2, vector3);
                    this.treasures.add(treasure);
                }
                NativeConnection.getTreasureStateReset();
                break;
            }
            case 2: {
                final int[] treasureRes = NativeConnection.getTreasureRes();
                // sCode packs two values: loadMonster gets sCode % 100 and sCode / 100, so 1234
                // gives 34 and 12.
                final int sCode = treasureRes[0];
                final int buffId = treasureRes[1];
                SePlayer.getInstance().enqueue(42, 0);
                // Effect code 7003 plays at the player only when a buff came with the pickup.
                if (buffId != 0) {
                	EffectManager.getInstance().addEffectByCode(7003, PlayerAvatar.getInstance().getPosition(), new Vector3(0.4f, 0.4f, 0.4f));
                }
                final MonsterData monster = NativeConnection.loadMonster(sCode % 100, sCode / 100);
                String str;
                if (GameConfig.monsterNameSplit == 1) {
                    // Keeps the text before the first '#', so "Slime#2" becomes "Slime".
                    str = monster.name.split("#")[0];
                }
                else {
                    str = monster.name;
                }
                ChatLogView.getInstance().addMessage(11, 0, String.format(ISFramework.getString("monster_treasure_get"), str));
                if (buffId != 0) {
                    // 9907 has its own message, and any other nonzero buff id gets the generic
                    // message formatted with 1.
                    if (buffId == 9907) {
                        ChatLogView.getInstance().addTimedEntry(11, 0, ISFramework.getString("buff_HPMP_max"), null, 500);
                    }
                    else {
                        ChatLogView.getInstance().addTimedEntry(11, 0, String.format(ISFramework.getString("buff_x_minit_pwup"), 1), null, 500);
                    }
                    // Extra lines naming the buff, logged with 8 rather than 11, are added only
                    // while the player's status flag is set; ids 9901 to 9906 have one line each.
                    if (PlayerAvatar.getInstance().hasStatusFlag()) {
                        switch (buffId) {
                            case 9901: {
                                ChatLogView.getInstance().addMessage(8, 0, "debug: 落し物　バフ [攻撃力UP ] ");
                                break;
                            }
                            case 9902: {
                                ChatLogView.getInstance().addMessage(8, 0, "debug: 落し物　バフ [防御力UP ] ");
                                break;
                            }
                            case 9903: {
                                ChatLogView.getInstance().addMessage(8, 0, "debug: 落し物　バフ [自然回復 ] ");
                                break;
                            }
                            case 9904: {
                                ChatLogView.getInstance().addMessage(8, 0, "debug: 落し物　バフ [経験値UP ] ");
                                break;
                            }
                            case 9905: {
                                ChatLogView.getInstance().addMessage(8, 0, "debug: 落し物　バフ [狂戦士化 ] ");
                                break;
                            }
                            case 9906: {
                                ChatLogView.getInstance().addMessage(8, 0, "debug: 落し物　バフ [無限奥義 ] ");
                                break;
                            }
                        }
                    }
                }
                // With the flag set, buff id 9907 and buff id 0 each get one more line.
                if (PlayerAvatar.getInstance().hasStatusFlag()) {
                    if (buffId == 9907) {
                        ChatLogView.getInstance().addMessage(8, 0, "落し物　 全て回復");
                    }
                    if (buffId == 0) {
                        ChatLogView.getInstance().addMessage(8, 0, "落し物　 アイテムでした");
                    }
                }
                NativeConnection.getTreasureStateReset();
                break;
            }
            case 3: {
                // The state is reset only when there is a marker to finish; with none, no reset
                // call is made here.
                if (this.treasures.size() > 0) {
                    // Only the oldest marker, which is the first one added, is finished.
                    this.treasures.get(0).finish();
                    NativeConnection.getTreasureStateReset();
                    break;
                }
                break;
            }
        }
        // Iterator.remove drops inactive markers during iteration without a
        // ConcurrentModificationException, and a marker made inactive by this update is removed in
        // the same call.
        final Iterator<TouchHintEffect> iterator2 = this.treasures.iterator();
        while (iterator2.hasNext()) {
            final TouchHintEffect touchHintEffect = iterator2.next();
            touchHintEffect.update();
            if (!touchHintEffect.isActive()) {
                iterator2.remove();
            }
        }
    }

    public final void draw() {
        for (final TouchHintEffect treasure : this.treasures) {
            treasure.draw();
        }
    }

    /**
     * Draws each marker's label, while draw handles the marker itself.
     */
    public final void drawEffects() {
        for (final TouchHintEffect treasure : this.treasures) {
            treasure.drawLabel();
        }
    }

    public final void clear() {
        this.treasures.clear();
    }

    public final int getCount() {
        return this.treasures.size();
    }

    /**
     * Returns null when there is no marker.
     */
    public final Vector3 getFirstPosition() {
        if (this.treasures.size() > 0) {
            return this.treasures.get(0).getPosition();
        }
        return null;
    }
}
