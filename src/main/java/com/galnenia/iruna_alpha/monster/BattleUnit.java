/*
 * Drives one battle monster model: timed ground movement toward a target point, attack animation
 * with its sounds and effects, a fade-out after defeat, a queue of delayed hit values, and a name
 * label drawn above it. Most per-frame work reads the shared fields running, state2, moveLeft,
 * moveTarget and timer. reset() makes a unit live (running true, state2 STATE_NORMAL).
 * updateTime() then pops expired pending entries and moves state2 on. In STATE_LOST it calls
 * updateTimer(), which fades the alpha byte of argb to zero. Movement is either spread over frames
 * by moveToTarget() or updateMovement(), or completed at once by finishMove().
 */
package com.galnenia.iruna_alpha.monster;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.avatar.Character;
import com.galnenia.iruna_alpha.avatar.MbacModel;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.effect.CameraHolder;
import com.galnenia.iruna_alpha.effect.ClickableSprite;
import com.galnenia.iruna_alpha.effect.EffectManager;
import com.galnenia.iruna_alpha.effect.EffectManager2;
import com.galnenia.iruna_alpha.effect.GlGraphics;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.GlProjection;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.settings.FigureManager;
import com.galnenia.iruna_alpha.skill.MonsterAttackInfo;
import com.galnenia.iruna_alpha.sound.SePlayer;

import java.util.ArrayList;
import java.util.List;

public final class BattleUnit
  extends MbacModel
{
  /**
   * Passed to renderFrame in tryAttackTarget; cleared by updateTimer once the death fade has
   * started.
   */
  boolean active;
  private int skillId;
  private int elementType;
  private int maxValue;
  private int effectStart = 101;
  private int effectEnd = 300;
  private int effectId = 101;
  private int skillDuration = 500;
  private int effectFrame = 102;
  private boolean elementSet = false;
  /**
   * Fade clock in frame-delta units. reset() starts it at -1500, so the fade waits 1500 units.
   * onDefeat() sets it to 0 so the fade starts at once, and it ends when the value reaches 1200.
   */
  float timer = -1500.0F;
  private int speed3 = 15;
  private float offsetY = 0.0F;
  /**
   * Element 0 is the current interpolation step and element 1 the total step count used by
   * applyOffset.
   */
  private int[] offsetSteps = new int[] { 0, 0 };
  private int defaultState = 2;
  private int hitCount = 0;
  private int targetFilter = 0;
  private int gauge = 0;
  private int alpha = 255;
  private int level;
  private boolean running;
  /**
   * Phase machine stepped in updateTime: CREATE or SKILL1 go to NORMAL after 240 time units, and
   * NORMAL goes to LOST once running is cleared.
   */
  BattleState state2;
  /**
   * Only x and z are used; the height comes from the map or from the offset logic.
   */
  Vector3 moveTarget;
  private ClickableSprite hitbox;
  /**
   * Time left for the current move. Each frame covers the share frameDelta/moveLeft of the
   * remaining vector, so the unit arrives as this reaches zero.
   */
  private float moveLeft;
  private int statusFlags;
  /**
   * Bits read by updateMovement and finishMove. 0x1 keeps the current yaw, 0x2 keeps the current
   * height, and 0x4 returns to defaultState on arrival in loop mode 1. 0x8 faces the player, and
   * 0x10 faces along the camera and blocks that return.
   */
  private byte moveFlags;
  private int attackFlags;
  private int targetId;
  /**
   * Counts down before the fade timer may advance, but only while targetId is not -1.
   */
  private float delayTimer;
  private int queuedType;
  private int queuedCount;
  /**
   * FIFO of delayed hit entries. updateTime ages all of them each frame but applies at most the
   * head.
   */
  private List<PendingEffect> pending;
  private int cooldown;
  private int scale2;
  /**
   * While true, updateTimer neither advances the fade timer nor returns its value.
   */
  private boolean frozen;
  private String label;
  
  /**
   * The hasStatusBit methods each test one bit of statusFlags, which setStatusFlags replaces as a
   * whole.
   */
  public final boolean hasStatusBit1()
  {
    return (this.statusFlags & 0x1) != 0;
  }
  
  public final boolean hasStatusBit2()
  {
    return (this.statusFlags & 0x2) != 0;
  }
  
  public final boolean hasStatusBit4()
  {
    return (this.statusFlags & 0x4) != 0;
  }
  
  public final boolean hasStatusBit8()
  {
    return (this.statusFlags & 0x8) != 0;
  }
  
  public final boolean hasStatusBit16()
  {
    return (this.statusFlags & 0x10) != 0;
  }
  
  public final boolean hasStatusBit32()
  {
    return (this.statusFlags & 0x20) != 0;
  }
  
  public final boolean hasStatusBit64()
  {
    return (this.statusFlags & 0x40) != 0;
  }
  
  public final boolean hasStatusBit4096()
  {
    return (this.statusFlags & 0x1000) != 0;
  }
  
  public final boolean hasStatusBit8192()
  {
    return (this.statusFlags & 0x2000) != 0;
  }
  
  public final boolean hasStatusBit16384()
  {
    return (this.statusFlags & 0x4000) != 0;
  }
  
  public final boolean hasStatusBit32768()
  {
    return (this.statusFlags & 0x8000) != 0;
  }
  
  public final void applyColorTint()
  {
    Vector3 tint = WarpController.getInstance().getStateCopy().tint;
    if ((tint != null) && ((tint.x != 1.0D) || (tint.y != 1.0D) || (tint.z != 1.0D)))
    {
      sendMoveCommand(tint.x, tint.y, tint.z);
      new Vector3(1.0F, 1.0F, 1.0F);
    }
  }
  
  /**
   * Leaves running false and state2 at STATE_CREATE; reset() is what makes the unit live.
   */
  public BattleUnit()
  {
    this.effectStart = 101;
    this.effectEnd = 300;
    this.effectId = 101;
    this.skillDuration = 500;
    this.effectFrame = 102;
    this.elementSet = false;
    this.frozen = false;
    this.timer = -1500.0F;
    this.speed3 = 15;
    this.offsetY = 0.0F;
    this.offsetSteps = new int[] { 0, 0 };
    this.defaultState = 2;
    this.hitCount = 0;
    this.targetFilter = 0;
    this.gauge = 0;
    this.alpha = 255;
    
    this.name = null;
    this.level = 0;
    this.running = false;
    this.state2 = BattleState.STATE_CREATE;
    this.moveTarget = new Vector3();
    this.hitbox = new ClickableSprite();
    this.hitbox.setAlpha(127);
    this.hitbox.setCentered(true);
    this.moveLeft = 0.0F;
    this.statusFlags = 0;
    this.moveFlags = 0;
    this.attackFlags = 0;
    this.targetId = -1;
    this.delayTimer = 0.0F;
    this.pending = new ArrayList<>();
    this.label = "";
  }
  
  /**
   * Returns the unit's projected depth when (px, py) hits its screen box; otherwise returns 1.0,
   * the far end of the depth range checked here. The box side is (1 - z) * (scale2 * 0.5 + 1) *
   * 900 / nearPlane. For example z = 0.5 and scale2 = 2 give 900 / nearPlane.
   */
  public final float hitTestScale(float px, float py)
  {
    float z = 1.0F;
    if (this.running)
    {
      if (this.offset.z < 1.0F)
      {
        this.hitbox.setVisible(true);
        int size = (int)((1.0F - this.offset.z) * (this.scale2 * 0.5F + 1.0F) * 900.0F / GlGraphics.nearPlane);
        // The view's y axis is flipped, so the projected y is subtracted from the view height.
        this.hitbox.setPosition((int)this.offset.x, GlGraphics.getViewHeight() - (int)this.offset.y - size / 2);
        this.hitbox.setSize(size, size);
      }
      else
      {
        this.hitbox.setVisible(false);
      }
      z = this.offset.z;
      if (this.hitbox.hitTest(px, py)) {
        return z;
      }
    }
    return 1.0F;
  }
  
  /**
   * Sets the animation speed and advances time, then projects the position into offset. It renders
   * and returns 1 only when the unit is inside the view bounds tested here and horizontally within
   * range of (px, pz); otherwise it returns 0.
   */
  public final int tryAttackTarget(int px, int pz, int range)
  {
    int hit = 0;
    super.setSpeed((float)(this.speed3 * FrameClock.getFrameDelta() / 100.0D));
    super.updateTime();
    GlProjection.projectInto(this.position, this.offset);
    // Squared distances avoid a square root. For example offsets of 3 and 4 with range 6 give 25 <
    // 36, which passes.
    if ((0.0F < this.offset.x) && (this.offset.x < GlGraphics.getViewWidth()) && (this.offset.y < GlGraphics.getViewHeight()) && (0.0F < this.offset.z) && (this.offset.z < 1.0F) && ((px - this.position.x) * (px - this.position.x) + (pz - this.position.z) * (pz - this.position.z) < range * range))
    {
      hit = 1;
      
      super.renderFrame(this.active);
    }
    return hit;
  }
  
  /**
   * Loads attack data for skillId % 100 (1203 gives 3) and the spawn index, scaling the end and
   * duration values by 100. It turns the unit toward the owner, starts the attack or boss-attack
   * animation from startTime, and plays sounds and effects only for the player or visible figures.
   * Returns the scaled duration, so a stored duration of 5 returns 500.
   */
  public final int performSkill(int ownerId, int attackType, int spawnIndex, int attackMode)
  {
    int ret = 0;
    MonsterAttackInfo attackInfo = MonsterManager.getInstance().getSpawnData(this.skillId % 100, spawnIndex);
    this.effectStart = attackInfo.effectStart;
    this.effectEnd = (attackInfo.effectEnd * 100);
    this.effectId = MonsterManager.getInstance().mapSkillId(attackInfo.effectKey);
    this.skillDuration = (attackInfo.skillDuration * 100);
    this.effectFrame = attackInfo.effectFrame;
    ret = this.skillDuration;
    // Attack flag 0x8 stops the unit from turning toward its owner.
    if ((ownerId != 0) && ((this.attackFlags & 0x8) == 0))
    {
      PlayerAvatar player = PlayerAvatar.getInstance();
      if (ownerId == player.getAvatarUuid())
      {
        if (player.hasHpLeft())
        {
          Vector3 playerPos = player.getPosition();
          // atan2(dx, dz) gives a yaw measured from +z in the range -180..180; adding 360 keeps
          // the stored angle positive.
          this.rotation.y = ((float)Math.toDegrees(Math.atan2(playerPos.x - this.position.x, playerPos.z - this.position.z)) + 360.0F);
        }
        else
        {
          // If the player is dead, the owner id is cleared, so the player-owned sound and
          // effect branch below is skipped.
          ownerId = 0;
        }
      }
      else
      {
        Character other = FigureManager.getInstance().getFigure(ownerId);
        if (other != null)
        {
          Vector3 otherPos = other.getPosition();
          this.rotation.y = ((float)Math.toDegrees(Math.atan2(otherPos.x - this.position.x, otherPos.z - this.position.z)) + 360.0F);
        }
      }
    }
    // Attack data flag 0x80 selects the boss-attack animation instead of the normal one.
    boolean bossAttack = (attackInfo.flags & 0x80) != 0;
    if (bossAttack)
    {
      if (this.state != MonsterAction.BOSS_ATTACK.ordinal()) {
        setState(MonsterAction.BOSS_ATTACK.ordinal());
      }
    }
    else if (this.state != MonsterAction.ATTACK.ordinal()) {
      setState(MonsterAction.ATTACK.ordinal());
    }
    // Loop mode 0 makes advanceFrame switch to defaultState when the animation ends. Through the
    // override, this call also recomputes duration for the state just set.
    setLoopMode(0);
    float secs = this.startTime;
    this.time = secs;
    if (ownerId == PlayerAvatar.getInstance().getAvatarUuid())
    {
      SePlayer.getInstance().enqueue(this.effectStart, this.effectEnd);
      // An attack type of 0 without bit 0x20 in attackMode plays only the opening sound, with no
      // hit sound or travelling effect.
      if ((attackType == 0) && ((attackMode & 0x20) == 0)) {
        return ret;
      }
      SePlayer.getInstance().enqueue(this.effectFrame, this.skillDuration);
      EffectManager.getInstance().addEffect(this.effectId, 2, 2, this.position, PlayerAvatar.getInstance().getPosition(), this.skillDuration);
    }
    else
    {
      Character other = FigureManager.getInstance().getFigure(ownerId);
      if (other != null) {
        // Another figure's attack is shown only when the party-only setting is on or the figure's
        // label flag 0x1 is set.
        if ((FigureManager.getInstance().getPartyOnly()) || ((other.getLabelFlags() & 0x1) != 0))
        {
          SePlayer.getInstance().enqueue(this.effectStart, this.effectEnd);
          if ((attackType == 0) && ((attackMode & 0x20) == 0)) {
            return ret;
          }
          SePlayer.getInstance().enqueue(this.effectFrame, this.skillDuration);
          EffectManager.getInstance().addEffect(this.effectId, 2, 2, this.position, other.getPosition(), this.skillDuration);
        }
      }
    }
    return ret;
  }
  
  /**
   * Clears running and jumps straight to STATE_LOST with timer 0, skipping the -1500 wait that
   * reset() sets, and switches the native blend mode.
   */
  public final void onDefeat()
  {
    this.running = false;
    this.state2 = BattleState.STATE_LOST;
    this.timer = 0.0F;
    NativeGraphics.changeBlendMode(this.handle, 1);
  }
  
  public final void setMoveFlags(byte flags)
  {
    this.moveFlags = flags;
  }
  
  /**
   * Turns a speed into a move duration: distance / baseSpeed * 100. For example a distance of 5 at
   * speed 2 gives 250. A zero speed leaves moveLeft untouched, which avoids dividing by zero.
   */
  public final void setSpeedFromDistance(float baseSpeed)
  {
    if (baseSpeed != 0.0F)
    {
      Vector2 delta = new Vector2(this.position.x - this.moveTarget.x, this.position.z - this.moveTarget.z);
      this.moveLeft = ((float)(delta.length() / baseSpeed * 100.0D));
    }
  }
  
  public final void setMoveTarget(float x, float z, float durationMs)
  {
    this.moveLeft = durationMs;
    this.moveTarget.x = x;
    this.moveTarget.z = z;
  }
  
  /**
   * Teleports to (fromX, fromZ) only when the current position is far from the destination
   * relative to dist2. For example offsets of 3 and 4 with dist2 = 100 give 0.25 > 0.1, so it
   * snaps. It then schedules the move with dist2 as the duration.
   */
  public final void moveTowards(float fromX, float fromZ, float toX, float toZ, float dist2)
  {
    float dx = Math.abs(toX - this.position.x);
    float dz = Math.abs(toZ - this.position.z);
    if (0.1F < (dx * dx + dz * dz) / dist2)
    {
      float y = FieldMapManager.getInstance().getCurrentMap().getHeight(fromX, fromZ);
      // Map heights at or above 25.4 are ignored and the current y is kept.
      if (25.4F <= y) {
        y = this.position.y;
      }
      super.copyPosition(new Vector3(fromX, y, fromZ));
    }
    setMoveTarget(toX, toZ, dist2);
  }
  
  /**
   * Restarts height interpolation at step 0 of _steps.
   */
  public final void setOffset(float offset, int _steps)
  {
    this.offsetY = offset;
    this.offsetSteps[0] = 0;
    this.offsetSteps[1] = _steps;
  }
  
  public final void setDefaultState(int state)
  {
    this.defaultState = state;
  }
  
  /**
   * Requires running. A targetFilter of 0 accepts any party or phase; otherwise it must equal one
   * of them.
   */
  public final boolean isTargetable(int party, int phase)
  {
    return (this.running) && ((this.targetFilter == 0) || (this.targetFilter == party) || (this.targetFilter == phase));
  }
  
  @Override
  public final void reset()
  {
    super.reset();
    this.hitCount = 0;
    this.cooldown = 0;
    this.targetFilter = 0;
    this.gauge = 0;
    this.alpha = 255;
    
    this.name = null;
    this.level = 0;
    // Unlike the constructor, reset leaves the unit running, active and in STATE_NORMAL, and
    // restarts the fade delay at -1500.
    this.running = true;
    this.active = true;
    this.speed3 = 15;
    this.state2 = BattleState.STATE_NORMAL;
    this.statusFlags = 0;
    this.moveFlags = 0;
    this.elementSet = false;
    this.attackFlags = 0;
    this.targetId = -1;
    this.delayTimer = 0.0F;
    this.timer = -1500.0F;
    this.label = "";
  }
  
  @Override
  public final void updateTime()
  {
    // Truncating the frame delta to int keeps the countdown in whole units.
    int elapsed = (int)FrameClock.getFrameDelta();
    int count = this.pending.size();
    if (count != 0)
    {
      for (int ii = 0; ii < count; ii++)
      {
        PendingEffect pe = this.pending.get(ii);
        pe.remaining -= elapsed;
      }
      // Only the head is checked, so two entries that expire in the same frame are applied over
      // two frames. The head's damage becomes alpha, which the label shows as a share of maxValue.
      PendingEffect first = this.pending.get(0);
      if (first.remaining < 0)
      {
        this.alpha = first.damage;
        this.queuedType = first.type;
        this.queuedCount = first.count;
        this.pending.remove(0);
      }
    }
    updateFade();
    switch (this.state2)
    {
    case STATE_CREATE: 
      // Creation and SKILL1 animations run for 240 time units, then the unit returns to state 2
      // from its start time.
      if (this.time > 240.0F)
      {
        this.state2 = BattleState.STATE_NORMAL;
        this.state = 2;
        float secs = this.startTime;
        this.time = secs;
      }
      break;
    case STATE_SKILL1: 
      if (this.time > 240.0F)
      {
        this.state2 = BattleState.STATE_NORMAL;
        this.state = 2;
        float secs = this.startTime;
        this.time = secs;
      }
      break;
    case STATE_NORMAL: 
      if (!this.running)
      {
        // A defeated unit finishes its attack animation first; it moves to STATE_LOST on a later
        // frame.
        if ((this.state == MonsterAction.ATTACK.ordinal()) || (this.state == MonsterAction.BOSS_ATTACK.ordinal())) {
          break;
        }
        this.state2 = BattleState.STATE_LOST;
        this.state = MonsterAction.STOP.ordinal();
        float secs = this.startTime;
        this.time = secs;
        // Effects tied to this unit's position and rotation are stopped only if an element was set
        // via setElement.
        if (this.elementSet) {
          EffectManager2.getInstance().stopMatchingEffects(this.position, this.rotation);
        }
      }
      else if ((getState() == MonsterAction.ATTACK.ordinal()) && (this.time >= this.duration)) {
        // When the attack animation ends, loop mode 4 holds the last frame and mode 1 keeps
        // playing; any other mode returns to STOP.
        if (this.loopMode == 4) {
          this.time = this.duration;
        } else if (this.loopMode != 1) {
          setState(MonsterAction.STOP.ordinal());
        }
      }
      break;
    case STATE_LOST: 
      updateTimer();
      break;
    default:
      break;
    }
  }
  
  @Override
  public final void render()
  {
    super.render();
  }
  
  /**
   * Returns 0 while a targeted delay is counting down or while frozen; otherwise it advances the
   * fade timer and returns it. Once the timer is positive, the unit's animation speed and active
   * flag are cleared.
   */
  public final float updateTimer()
  {
    float ret = 0.0F;
    if ((this.delayTimer > 0.0F) && (this.targetId != -1)) {
      this.delayTimer = ((float)(this.delayTimer - FrameClock.getFrameDelta()));
    } else if (!this.frozen) {
      this.timer = ((float)(this.timer + FrameClock.getFrameDelta()));
      if (0.0F < this.timer)
      {
        // Keeps the RGB bits and replaces the alpha byte with 255 - timer * 255 / 1200, floored at
        // 0. For example timer 600 gives 255 - 127 = 128.
        this.argb = (Math.max(0, 255 - (int)(this.timer * 255.0F / 1200.0F)) << 24 | this.argb & 0xFFFFFF);
        this.speed3 = 0;
        this.active = false;
      }
      ret = this.timer;
    }
    return ret;
  }
  
  public final void toggleMoveFlags(byte flags)
  {
    // XOR flips exactly the given bits, so calling it twice with the same mask restores the
    // original flags.
    this.moveFlags = ((byte)(this.moveFlags ^ flags));
  }
  
  @Override
  public final void copyPosition(Vector3 pos)
  {
    super.copyPosition(pos);
    // Retargeting to the new spot keeps a pending move from pulling the unit back.
    setTargetPosition(pos.x, pos.z);
  }
  
  public final void setTargetPosition(float x, float z)
  {
    this.moveTarget.x = x;
    this.moveTarget.z = z;
  }
  
  public final void sendMoveCommand(float axis, float param, float value)
  {
    EffectManager2.getInstance().moveMatchingEffects(this.position, this.rotation, axis, param, value);
  }
  
  public final void setGauge(int value)
  {
    this.gauge = value;
  }
  
  public final boolean isAllowed(int party, int phase)
  {
    return (this.targetFilter == 0) || (this.targetFilter == party) || (this.targetFilter == phase);
  }
  
  public final void addPending(int damage, int type, int count)
  {
    PendingEffect effect = new PendingEffect(this, damage, type, count);
    this.pending.add(effect);
  }
  
  /**
   * Ground walk without moveFlags handling; it is skipped while attacking. For example a remaining
   * distance of 10, moveLeft 200 and delta 50 move a quarter of the way (2.5) and leave moveLeft
   * at 150.
   */
  public final void moveToTarget()
  {
    if ((this.running) && (this.state != MonsterAction.ATTACK.ordinal()) && (this.state != MonsterAction.BOSS_ATTACK.ordinal())) {
      if (this.moveLeft > 0.0F)
      {
        Vector2 vector = new Vector2();
        vector.x = (this.moveTarget.x - this.position.x);
        vector.y = (this.moveTarget.z - this.position.z);
        // A zero remaining vector ends the move here, before the ratio below would divide by its
        // length.
        if ((vector.x == 0.0F) && (vector.y == 0.0F))
        {
          if (getState() == MonsterAction.WALK.ordinal()) {
            setState(MonsterAction.STOP.ordinal());
          }
          this.moveLeft = 0.0F;
        }
        else
        {
          setState(MonsterAction.WALK.ordinal());
          
          this.rotation.y = (float)Math.toDegrees(Math.atan2(vector.x, vector.y));
          this.rotation.y += 360.0F;
          

          float moveFull = (float)vector.length();
          float moveRatio = (float)(moveFull * (FrameClock.getFrameDelta() / this.moveLeft));
          // Capping at the full length stops overshoot when delta is larger than moveLeft; a
          // resulting ratio of 1 snaps to the target.
          moveRatio = Math.min(moveRatio, moveFull);
          moveRatio /= moveFull;
          this.moveLeft = ((float)(this.moveLeft - FrameClock.getFrameDelta()));
          if (moveRatio >= 1.0F)
          {
            this.position.x = this.moveTarget.x;
            this.position.z = this.moveTarget.z;
          }
          else
          {
            this.position.x += moveRatio * vector.x;
            this.position.z += moveRatio * vector.y;
          }
          // Only the low byte of the map cell value is used; values above 1 make the unit follow
          // the ground height.
          long flags = FieldMapManager.getInstance().getCurrentMap().getValueAt(this.position.x, this.position.z) & 0xFFL;
          if (1L < flags) {
            this.position.y = FieldMapManager.getInstance().getCurrentMap().getHeight(this.position.x, this.position.z);
          }
        }
      }
      else if (getState() == MonsterAction.WALK.ordinal())
      {
        setState(MonsterAction.STOP.ordinal());
      }
    }
  }
  
  public final void setElement(byte element)
  {
    this.elementType = element;
    this.elementSet = true;
  }
  
  public final void setScale3(int scale)
  {
    this.scale2 = (scale > 0 ? scale : 1);
  }
  
  public final void setFrozen(boolean value)
  {
    this.frozen = value;
  }
  
  /**
   * Label text is element name + unit name + "[" + alpha / 255 * maxValue + "]". For example alpha
   * 128 with maxValue 1000 shows 501.
   */
  public final void drawStatusText()
  {
    // Only units near the player get a label.
    if (Vector3.distance(PlayerAvatar.getInstance().getPosition(), this.position) > 10.0D) {
      return;
    }
    String namestr = null;
    // Projects a point 3 units above the unit; the font is a 24th of the view height.
    Vector3 vector = GlProjection.project(new Vector3(this.position.x, this.position.y + 3.0F, this.position.z));
    int heightStep = GlGraphics.getViewHeight() / 24;
    // A projected z below 1 puts the point in front of the far plane.
    if ((vector.z < 1.0F) && (this.name != null))
    {
      switch (this.elementType)
      {
      case 0: 
        GlGraphics.setDrawColor(-8355712);
        namestr = ISFramework.c("element_none");
        break;
      case 1: 
        GlGraphics.setDrawColor(-52736);
        namestr = ISFramework.c("element_fire");
        break;
      case 2: 
        GlGraphics.setDrawColor(-16725766);
        namestr = ISFramework.c("element_water");
        break;
      case 3: 
        GlGraphics.setDrawColor(-8193536);
        namestr = ISFramework.c("element_wind");
        break;
      case 4: 
        GlGraphics.setDrawColor(-331776);
        namestr = ISFramework.c("element_earth");
        break;
      case 5: 
        GlGraphics.setDrawColor(-986896);
        namestr = ISFramework.c("element_shine");
        break;
      case 6: 
        GlGraphics.setDrawColor(-10223476);
        namestr = ISFramework.c("element_dark");
        break;
      case 7: 
        GlGraphics.setDrawColor(-8355712);
        namestr = ISFramework.c("element_none");
        break;
      default: 
        GlGraphics.setDrawColor(-8355712);
        namestr = "";
      }
      namestr = namestr + this.name + "[" + (int)(this.alpha / 255.0F * this.maxValue) + "]";
      GlGraphics.setFontSize(heightStep);
      float drawWidth = GlGraphics.measureText(namestr);
      
      GlGraphics.drawText(namestr, (int)(vector.x - drawWidth / 2.0F), GlGraphics.getViewHeight() - (int)vector.y);
    }
  }
  
  public final void setLevel(int iLevel)
  {
    this.level = iLevel;
  }
  
  public final void setDelayedTarget(int _targetId, int delayMs)
  {
    this.targetId = _targetId;
    // A zero delay clears delayTimer, so updateTimer advances the fade timer at once.
    if (delayMs == 0) {
      this.delayTimer = 0.0F;
    } else {
      this.delayTimer = delayMs;
    }
  }
  
  /**
   * Steps the animation at a fixed 15 * delta / 100 per frame and checks whether this step reaches
   * duration. Returns false only for loop modes 2, 8 and 3 at the end.
   */
  public final boolean advanceFrame()
  {
    float defaultSpeed = (float)(15.0D * FrameClock.getFrameDelta() / 100.0D);
    if (this.time + defaultSpeed >= this.duration) {
      switch (this.loopMode)
      {
      case 0: 
        // Mode 0 falls back to defaultState.
        setState(this.defaultState);
        break;
      case 2: 
        if (this.running)
        {
          // Mode 2 holds the last frame and clears running.
          this.time = (this.duration - 1);
          this.running = false;
        }
        return false;
      case 8: 
        if (this.running)
        {
          this.time = (this.duration - 1);
          // Mode 8 sets timer to 2000, past the 1200 fade length, so the alpha drops to 0 on the
          // next fade tick.
          this.timer = 2000.0F;
          this.running = false;
        }
        return false;
      case 4: 
        // Mode 4 holds the last frame with zero speed.
        this.time = (this.duration - 1);
        defaultSpeed = 0.0F;
        break;
      case 3: 
        if (this.running)
        {
          // Mode 3 returns to defaultState and starts the fade at once.
          setState(this.defaultState);
          this.running = false;
          this.timer = 0.0F;
        }
        return false;
      }
    }
    // Mode 6 rewinds to the start time on every call.
    if (this.loopMode == 6)
    {
      float secs = this.startTime;
      super.setTime(secs);
    }
    else
    {
      super.setSpeed(defaultSpeed);
      this.time += defaultSpeed;
    }
    // Any other mode wraps time back to the start once it reaches duration; a zero duration skips
    // the wrap.
    if ((this.duration != 0) && (this.time >= this.duration))
    {
      float secs = this.startTime;
      this.time = secs;
    }
    return true;
  }
  
  public final float tickAndGetTimer()
  {
    float tt = updateTimer();
    // Mode 3 keeps animating while the unit fades.
    if (this.loopMode == 3)
    {
      float defaultSpeed = (float)(15.0D * FrameClock.getFrameDelta() / 100.0D);
      super.setSpeed(defaultSpeed);
      this.time += defaultSpeed;
    }
    return tt;
  }
  
  public final void setElementType(int elemInt)
  {
    this.elementType = elemInt;
  }
  
  public final void stopMoving()
  {
    EffectManager2.getInstance().stopMatchingEffects(this.position, this.rotation);
  }
  
  public final void setMaxValue(int maxValue)
  {
    this.maxValue = maxValue;
  }
  
  public final void applyOffset()
  {
    // True when there is a nonzero offset or a nonzero step count.
    if ((this.offsetY != 0.0F) || ((this.offsetY == 0.0F) && (this.offsetSteps[1] != 0)))
    {
      float currentHeight = FieldMapManager.getInstance().getCurrentMap().getHeight(this.position.x, this.position.z);
      currentHeight += this.offsetY;
      // Moves y toward ground + offsetY by the fraction step/total. With 4 steps the first call
      // moves 0/4, then 1/4 of the remaining gap, and so on. The step is capped at the total.
      this.position.y += (currentHeight - this.position.y) * this.offsetSteps[0] / this.offsetSteps[1];
      this.offsetSteps[0] += 1;
      if (this.offsetSteps[0] > this.offsetSteps[1]) {
        this.offsetSteps[0] = this.offsetSteps[1];
      }
    }
  }
  
  public final void setAttackFlags(int flags)
  {
    this.attackFlags = flags;
  }
  
  @Override
  public final void release()
  {
    this.moveTarget = null;
    this.hitbox.release();
    super.release();
  }
  
  public final void setHitCount(int hitCount)
  {
    this.hitCount = hitCount;
  }
  
  /**
   * Frame-by-frame move like moveToTarget, but it follows moveFlags, does not switch to the walk
   * animation, and treats a zero-length vector as arrival. When idle it only turns the unit toward
   * the player or along the camera.
   */
  public final void updateMovement()
  {
    if (this.running) {
      if (this.moveLeft > 0.0F)
      {
        Vector2 vector = new Vector2();
        vector.x = (this.moveTarget.x - this.position.x);
        vector.y = (this.moveTarget.z - this.position.z);
        boolean moveremain = false;
        if ((this.moveFlags & 0x10) != 0) {
          moveremain = true;
        }
        if ((this.moveFlags & 0x8) != 0)
        {
          Vector3 playerPos = PlayerAvatar.getInstance().getPosition();
          int dx = (int)(this.position.x - playerPos.x);
          int dz = (int)(this.position.z - playerPos.z);
          // The offset points from the player to the unit, so adding 180 turns the unit to face
          // the player.
          this.rotation.y = ((float)Math.toDegrees(Math.atan2(dx, dz)) + 180.0F);
        }
        else if ((this.moveFlags & 0x1) == 0)
        {
          this.rotation.y = (float)Math.toDegrees(Math.atan2(vector.x, vector.y));
          this.rotation.y += 360.0F;
        }
        float moveFull = (float)vector.length();
        float moveRatio = (float)(moveFull * (FrameClock.getFrameDelta() / this.moveLeft));
        moveRatio = Math.min(moveRatio, moveFull);
        moveRatio = (moveFull > 0.0F) ? moveRatio / moveFull : 1.0F;
        this.moveLeft = ((float)(this.moveLeft - FrameClock.getFrameDelta()));
        if (moveRatio >= 1.0F)
        {
          this.position.x = this.moveTarget.x;
          this.position.z = this.moveTarget.z;
        }
        else
        {
          this.position.x += moveRatio * vector.x;
          this.position.z += moveRatio * vector.y;
        }
        // When the warp controller's 0x80 flag is set, the move completes at once.
        if (WarpController.getInstance().isFlag80Set())
        {
          this.position.x = this.moveTarget.x;
          this.position.z = this.moveTarget.z;
          this.moveLeft = 0.0F;
        }
        long flags = FieldMapManager.getInstance().getCurrentMap().getValueAt(this.position.x, this.position.z) & 0xFFL;
        if ((1L < flags) && ((this.moveFlags & 0x2) == 0)) {
          this.position.y = FieldMapManager.getInstance().getCurrentMap().getHeight(this.position.x, this.position.z);
        }
        // On arrival in loop mode 1, flag 0x4 returns to defaultState unless flag 0x10 is set.
        if ((this.moveLeft <= 0.0F) && (this.loopMode == 1) && (!moveremain) && 
          ((this.moveFlags & 0x4) != 0)) {
          setState(this.defaultState);
        }
      }
      else
      {
        if ((this.moveFlags & 0x8) != 0)
        {
          Vector3 playerPos = PlayerAvatar.getInstance().getPosition();
          int dx = (int)(this.position.x - playerPos.x);
          int dz = (int)(this.position.z - playerPos.z);
          this.rotation.y = ((float)Math.toDegrees(Math.atan2(dx, dz)) + 180.0F);
        }
        if ((this.moveFlags & 0x10) != 0)
        {
          Vector3 campos = CameraHolder.getCamera().getPosition();
          Vector3 camtgt = CameraHolder.getCamera().getTarget();
          int dx = (int)(camtgt.x - campos.x);
          int dz = (int)(camtgt.z - campos.z);
          double dV = Math.sqrt(dx * dx + dz * dz);
          int dy = (int)(camtgt.y - campos.y);
          this.rotation.y = ((float)Math.toDegrees(Math.atan2(dx, dz)));
          // Pitch comes from the camera's horizontal reach and height difference.
          this.rotation.x = (270.0F + (float)Math.toDegrees(Math.atan2(dV, dy)));
        }
      }
    }
  }
  
  public final void setCooldown(int cooldown)
  {
    this.cooldown = cooldown;
  }
  
  public final void refreshBase()
  {
    super.render();
  }
  
  public final void setTargetFilter(int val)
  {
    this.targetFilter = val;
  }
  
  /**
   * Completes any height offset and pending move at once: it sets the final height, clears the
   * offset, snaps to the target and applies the facing and ground rules. Because moveLeft is
   * zeroed first, the closing check depends only on loopMode and the flags.
   */
  public final void finishMove()
  {
    boolean moveremain = false;
    Vector2 vector;
    if ((this.offsetY != 0.0F) || ((this.offsetY == 0.0F) && (this.offsetSteps[1] != 0)))
    {
      float currentHeight = FieldMapManager.getInstance().getCurrentMap().getHeight(this.position.x, this.position.z);
      currentHeight += this.offsetY;
      this.position.y = currentHeight;
      
      this.offsetY = 0.0F;
      this.offsetSteps[0] = 0;
      this.offsetSteps[1] = 0;
    }
    if (this.moveLeft > 0.0F)
    {
      vector = new Vector2();
      vector.x = (this.moveTarget.x - this.position.x);
      vector.y = (this.moveTarget.z - this.position.z);
      
      this.position.x = this.moveTarget.x;
      this.position.z = this.moveTarget.z;
      if ((this.moveFlags & 0x8) != 0)
      {
        Vector3 playerPos = PlayerAvatar.getInstance().getPosition();
        int dx = (int)(this.position.x - playerPos.x);
        int dz = (int)(this.position.z - playerPos.z);
        this.rotation.y = ((float)Math.toDegrees(Math.atan2(dx, dz)) + 180.0F);
      }
      else if ((this.moveFlags & 0x1) == 0)
      {
        this.rotation.y = (float)Math.toDegrees(Math.atan2(vector.x, vector.y));
        this.rotation.y += 360.0F;
      }
      this.moveLeft = 0.0F;
      if (getState() == MonsterAction.WALK.ordinal()) {
        setState(MonsterAction.STOP.ordinal());
      }
      long flags = FieldMapManager.getInstance().getCurrentMap().getValueAt(this.position.x, this.position.z) & 0xFFL;
      if ((1L < flags) && ((this.moveFlags & 0x2) == 0)) {
        this.position.y = FieldMapManager.getInstance().getCurrentMap().getHeight(this.position.x, this.position.z);
      }
      if ((this.moveFlags & 0x10) != 0) {
        moveremain = true;
      }
      if ((this.moveLeft <= 0.0F) && (this.loopMode == 1) && (!moveremain) && 
        ((this.moveFlags & 0x4) != 0)) {
        setState(this.defaultState);
      }
    }
  }
  
  public final void setStatusFlags(int flags)
  {
    this.statusFlags = flags;
  }
  
  public final boolean isRunning()
  {
    return this.running;
  }
  
  public final int getAlpha2()
  {
    return this.alpha;
  }
  
  public final int getQueuedType()
  {
    return this.queuedType;
  }
  
  public final int getQueuedCount()
  {
    return this.queuedCount;
  }
  
  public final int getGauge()
  {
    return this.gauge;
  }
  
  public final int getScale2()
  {
    return this.scale2;
  }
  
  public final int getLevel()
  {
    return this.level;
  }
  
  public final int getSkillId()
  {
    return this.skillId;
  }
  
  @Override
  public final void setLoopMode(int loopmode)
  {
    // Duration is the native frame count of the current state times 15, matching the per-frame
    // speed of 15 used elsewhere; call this after setState.
    this.duration = (NativeGraphics.getMaxFrame(this.handle, this.state) * 15);
    this.loopMode = loopmode;
  }
  
  public final boolean hasHits()
  {
    return this.hitCount > 0;
  }
  
  public final int getCooldown()
  {
    return this.cooldown;
  }
  
  public final int getHitCount()
  {
    return this.hitCount;
  }
  
  public final int getTargetFilter()
  {
    return this.targetFilter;
  }
  
  public final String getLabel()
  {
    return this.label;
  }
  
  public final void setLabel(String label)
  {
    this.label = label;
  }
  
  public final void setRunning(boolean running)
  {
    this.running = running;
  }
  
  public final void setSkillId(int id)
  {
    this.skillId = id;
  }
}
