/*
 * Text anchored to a 3D point, animated by tweens that are built in a fluent chain and played in
 * numbered sequences. Each builder tags its tween with the current sequence; nextSequence starts a
 * new group. update plays only the group matching currentSequence, moves on once that group has no
 * tweens left, and returns false once every tween is gone, so EffectManager3 drops the text. The
 * constructor registers itself with EffectManager3, so each text is updated and drawn until its
 * tweens run out.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.GameConfig;
import com.galnenia.iruna_alpha.avatar.PlayerAvatar;
import com.galnenia.iruna_alpha.gl.GlProjection;
import com.galnenia.iruna_alpha.gl.Vector3;

import java.util.ArrayList;

public final class FloatingText2 {
    private int sequence;
    private int currentSequence;
    /**
     * Defaults to false, so the text is not drawn until a blink(true) step has run.
     */
    private boolean visible;
    private int offsetX;
    private int offsetY;
    private int baseX;
    private int baseY;
    private Vector3 target;
    private String text;
    private int fontSize;
    private int baseFontSize;
    private int color;
    private int alpha;
    private int baseAlpha;
    private ArrayList<TextTween> steps;
    
    public FloatingText2(Vector3 target, String text, int color, int fontSize) {
        this.target = target;
        this.text = text;
        // Sizes are given for a 480-wide screen. For example, size 12 on a 960-wide view becomes
        // 24.
        this.fontSize = (int)(fontSize * (GlGraphics.getViewWidth() / 480.0f)); 
        this.color = color;
        
        this.alpha = 255;
        this.steps = new ArrayList<TextTween>();
        this.baseAlpha = this.alpha;
        this.baseFontSize = this.fontSize;
        
        EffectManager3.getInstance().add(this);
    }
    
    /**
     * Fraction of the tween done, capped at 1. With duration 0 and a positive elapsed, float
     * division gives infinity and the min returns 1, so the tween jumps straight to its end value.
     */
    private static float getProgress(TextTween tween) {
        return Math.min(1.0f, (float)tween.elapsed / tween.duration);
    }
    
    public final FloatingText2 nextSequence() {
        this.sequence++;
        return this;
    }
    
    /**
     * Alpha is not rescaled. It is reached from the value held when the tween starts taking effect
     * and is clamped to 0 to 255 while playing.
     */
    public final FloatingText2 fadeAlpha(float targetAlpha, int delay, int duration) {
        TextTween tween = new TextTween(this, this.sequence);
        tween.type = 2;
        // The delay is stored as negative elapsed time. The tween has no effect until the frame
        // deltas push elapsed above 0, and it ends once elapsed reaches duration.
        tween.elapsed = -delay;
        tween.duration = duration;
        tween.targetX = targetAlpha;
        this.steps.add(tween);
        return this;
    }
    
    /**
     * The target is an absolute size, scaled like the constructor's, not a change from the current
     * size.
     */
    public final FloatingText2 scaleFontTo(int targetFontSize, int delay, int duration) {
        TextTween tween = new TextTween(this, this.sequence);
        tween.type = 1;
        tween.elapsed = -delay;
        tween.duration = duration;
        tween.targetX = targetFontSize * (GlGraphics.getViewWidth() / 480.0f);
        this.steps.add(tween);
        return this;
    }
    
    public final FloatingText2 moveRelativeScaled(int relX, int relY, int maxReducedD, int duration) {
        Vector3 diff = PlayerAvatar.getInstance().getPosition().copy();
        diff.x -= this.target.x;
        diff.y -= this.target.y;
        diff.z -= this.target.z;
        // the movement shrinks the farther the text is from the player
        float dist = (float)Math.sqrt(diff.x * diff.x + diff.y * diff.y + diff.z * diff.z) * 0.2f;
        
        if (dist <= 1.0f) {
            return this.moveTo(relX, relY, 0, duration);
        }
        return this.moveTo((int)(relX / dist), (int)(relY / dist), 0, duration);
    }
    
    public final FloatingText2 blink(boolean on, int delay) {
        TextTween tween = new TextTween(this, this.sequence);
        tween.elapsed = -delay;
        tween.type = 3;
        // Stored as +1 or -1 in targetX. The tween has no duration, so it applies and is removed
        // on the first frame its elapsed time turns positive.
        tween.targetX = on ? 1.0f : -1.0f;
        this.steps.add(tween);
        return this;
    }
    
    /**
     * The offset is relative to where earlier moves ended, because finishing a move commits it to
     * baseX and baseY.
     */
    public final FloatingText2 moveTo(int destX, int destY, int delay, int duration) {
        TextTween tween = new TextTween(this, this.sequence);
        tween.type = 0;
        tween.elapsed = -delay;
        tween.duration = duration;
        tween.targetX = destX * (GlGraphics.getViewWidth() / 480.0f);
        tween.targetY = destY * (GlGraphics.getBaseHeight() / 320.0f);
        this.steps.add(tween);
        return this;
    }
    
    public final boolean update() {
        boolean playingTweens = false;
        for (int i = 0; i < this.steps.size(); i++) {
            TextTween tween = this.steps.get(i);
            // Tweens from later sequences wait untouched, and their delays only start counting
            // once their sequence is current.
            if (tween.startSequence == this.currentSequence) {
                playingTweens = true;
                tween.elapsed = (int)(tween.elapsed + FrameClock.getFrameDelta());
                if (tween.elapsed > 0) {
                    switch (tween.type) {
                    case 0:
                        // Moves interpolate from the committed base, so two moves in the same
                        // sequence overwrite each other each frame rather than adding up.
                        this.offsetX = this.baseX + (int)(tween.targetX * getProgress(tween));
                        this.offsetY = this.baseY + (int)(tween.targetY * getProgress(tween));
                        break;
                    case 1:
                        this.fontSize = this.baseFontSize + (int)((tween.targetX - this.baseFontSize) * getProgress(tween));
                        break;
                    case 2:
                        this.alpha = this.baseAlpha + (int)((tween.targetX - this.baseAlpha) * getProgress(tween));
                        this.alpha = Math.max(0, Math.min(255, this.alpha));
                        break;
                    case 3:
                        this.visible = tween.targetX == 1.0f;
                        break;
                    }
                    
                    // Finishing commits the reached value as the new base, so the next tween of
                    // that kind starts from there.
                    if (tween.elapsed >= tween.duration) {
                        switch (tween.type) {
                        case 0:
                            this.baseX = this.offsetX;
                            this.baseY = this.offsetY;
                            break;
                        case 1:
                            this.baseFontSize = this.fontSize;
                            break;
                        case 2:
                            this.baseAlpha = this.alpha;
                            break;
                        }
                        this.steps.remove(i);
                        i--;
                    }
                }
            }
        }
        
        // advance to the next sequence once all tweens of the current one are done
        if (!playingTweens) {
            // The sequence advances one frame after its last tween ends. A sequence number with no
            // tweens costs one extra frame.
            if (this.steps.size() == 0) {
                return false;
            }
            this.currentSequence++;
        }
        return true;
    }
    
    public final void draw() {
        if (!this.visible) {
            return;
        }
        
        // Projected again each frame, so the text follows the anchor as the camera moves. A depth
        // above 1 skips drawing.
        Vector3 screenPos = GlProjection.project(this.target);
        if (screenPos.z > 1.0f) {
            return;
        }
        
        int drawX = (int)screenPos.x + this.offsetX;
        // Projected y is flipped to screen rows measured from the top. In orientation 1 it is
        // clamped before the animated offset is added.
        int drawY = GlGraphics.getViewHeight() - (int)screenPos.y;
        if (GameConfig.orientation == 1) {
            drawY = GlGraphics.clampToBaseHeight(drawY);
        }
        drawY += this.offsetY;
        
        GlGraphics.setFontSize(this.fontSize);
        // Alpha is applied by taking (255 - alpha) out of the top byte of both colours. At alpha
        // 255 nothing is removed; at alpha 0 the full 255 is. The shadow is drawn one pixel down
        // and right first, so the text covers it.
        int shadowColor = (255 - this.alpha) << 24;
        GlGraphics.setDrawColor(-16777216 - shadowColor);
        GlGraphics.drawTextCentered(this.text, drawX + 1, drawY + 1);
        GlGraphics.setDrawColor(this.color - shadowColor);
        GlGraphics.drawTextCentered(this.text, drawX, drawY);
    }
}
