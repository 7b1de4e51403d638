/*
 * Loads one effect model for a bone from avatar/bone_effect.zip and draws it on the avatar that
 * owns the cache. The constructor builds the model path from BoneEffectTable.boneNames and the
 * variant. When the owner's gender is 1 it tries the variant plus 20000 first, and otherwise or on
 * failure it tries the plain variant. update advances the model clock at most once per distinct
 * total-millisecond reading. It renders with the cache's selectedIndex applied for that call only,
 * and reloads the model when the render returns 2.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.avatar.MbacModel;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;

final class BoneEffect
{
  private int index;
  private int variant;
  private boolean loaded;
  private MbacModel loader;
  private String path;
  private int lastFrame;
  final EffectCache owner;

  public BoneEffect(EffectCache owner, int index, int variant)
  {
    this.owner = owner;
    this.index = index;
    this.variant = variant;
    this.loaded = false;
    loadEffect();
  }

  private void loadEffect()
  {
    this.loader = new MbacModel();
    this.loader.reset();
    int result = 65535;
    // when gender is 1, the variant offset by 20000 is tried first
    if (this.owner.owner.gender == 1)
    {
      BoneEffectTable.getInstance();
      this.path = ("effect/" + BoneEffectTable.boneNames[this.index] + "_" + (20000 + this.variant) + ".d4d");
      result = this.loader.loadMbacZip("avatar/bone_effect.zip", this.path, 0, 4.0F);
    }
    // A result of 65535 from the first attempt, or no first attempt at all, sends loading to the
    // plain file; for example, variant 5 tries name_20005.d4d and then name_5.d4d.
    if (result == 65535)
    {
      BoneEffectTable.getInstance();
      this.path = ("effect/" + BoneEffectTable.boneNames[this.index] + "_" + this.variant + ".d4d");
      result = this.loader.loadMbacZip("avatar/bone_effect.zip", this.path, 0, 4.0F);
    }
    // The failure goes to the chat log only when every tried path returned 65535 and the player
    // has the status flag; path keeps the last name tried.
    if ((result == 65535) && (PlayerAvatar.getInstance().hasStatusFlag()))
    {
      ChatLogView chatLog = ChatLogView.getInstance();
      BoneEffectTable.getInstance();
      chatLog.addMessage(8, 0, "エフェクトの読み込みに失敗しました。【" + BoneEffectTable.boneNames[this.index] + "_" + this.variant + ".d4d】");
    }
  }

  public final void update()
  {
    int now = FrameClock.getTotalElapsedMillis();
    if (now != this.lastFrame)
    {
      this.loader.updateTime();
      this.lastFrame = now;
    }
    // The cache's selection replaces the model state only for this render, and the saved state is
    // put back so the next call starts from the model's own state.
    int savedState = this.loader.getState();
    if (this.owner.selectedIndex != -1)
      this.loader.setState(this.owner.selectedIndex);
    int result = this.loader.renderBone(this.path, this.owner.owner.headModelId, this.index, 0, true);
    this.loader.setState(savedState);
    // A result of 2 builds a new model and loads it again; any other result is ignored.
    switch (result)
    {
    case 2:
      loadEffect();
      break;
    }
  }
}
