/*
 * Shows rare-item announcements one at a time as a banner with a particle effect and sliding text.
 * start must run before anything else, since it creates the message queue, the two TelopPart bars
 * and the effect model. addMessage queues lines, update advances the clock and starts a cycle when
 * idle, and draw runs the state machine 0 to 8 and renders each frame. A cycle grows one bar to
 * full height, swaps in the second, slides the text in, waits for the effect to end, moves the
 * banner, holds it, slides the text out, fades and drops the message. stop releases the effect
 * model.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.avatar.MbacModel;
import com.galnenia.iruna_alpha.gl.Vector3;
import com.galnenia.iruna_alpha.skill.ItemInventory;

import java.util.Vector;

public final class RareDropTelop {
	private static RareDropTelop instance = new RareDropTelop();

	public boolean active = false;

	TelopPart[] telopParts;
	Vector<String> messages;
	MbacModel effectPlayer;
	private float scaleX;
	private float scaleY;
	Vector3 effectPos;
	int frameCounter;
	int textWidth;
	int textX;
	int textY;
	int textSize;
	int slideAmount;
	boolean textVisible;
	boolean effectVisible;
	/**
	 * True from the first growth frame until the cycle ends; update starts a new cycle only while
	 * it is false.
	 */
	boolean busy;
	/**
	 * Whether the last draw call rendered; update uses it to choose between dropping the whole
	 * queue and keeping only the shown message.
	 */
	boolean drawn;
	/**
	 * Step of the draw state machine; 0 is idle and 8 discards the shown message.
	 */
	int state;
	int fadeAlpha;
	/**
	 * Effect duration, the value returned by loadMbacZip times 100, compared with elapsed, which
	 * update advances by the frame delta.
	 */
	private float effectLength;
	private float elapsed;

	public static RareDropTelop getInstance() {
		return instance;
	}

	/**
	 * Scales a coordinate from a 480x320 base layout, so with scaleX 2 the value 30 becomes 60.
	 */
	private int toScreenX(int baseX) {
		return (int) (this.scaleX * baseX);
	}

	private int toScreenY(int baseY) {
		return (int) (this.scaleY * baseY);
	}

	public final void addMessage(String item) {
		this.messages.add(ISFramework.getLocalizedString("format_rare_telop_manager_get_rare_item") + " " + item);
	}

	public final void start() {
		this.active = true;
		this.fadeAlpha = 150;
		this.scaleX = (GlGraphics.getBaseWidth() / 480.0F);
		this.scaleY = (GlGraphics.getBaseHeight() / 320.0F);

		this.state = 0;
		this.textX = 0;
		this.textY = 0;
		this.textSize = toScreenY(16);
		this.busy = false;
		this.messages = new Vector();
		this.messages.clear();

		this.effectPlayer = new MbacModel();
		this.effectPlayer.reset();
		this.effectLength = this.effectPlayer.loadMbacZip("effect.zip", "efct_raredrop.d4d", 0, 5.0F) * 100;

		Vector3 scale = new Vector3();
		scale.x = (GlGraphics.getBaseHeight() * 0.5F / GlGraphics.getBaseWidth());
		scale.y = 0.5F;
		scale.z = 1.0F;
		this.effectPlayer.setScale2(scale);
		this.effectPlayer.setTime(this.effectLength);

		this.telopParts = new TelopPart[2];
		for (int i = 0; i < 2; i++) {
			this.telopParts[i] = new TelopPart(this);
			this.telopParts[i].init();
		}
		this.telopParts[0].setBounds(this.fadeAlpha, 0, 0, 0);
		this.telopParts[1].setBounds(255, 255, 255, 255);
		this.frameCounter = 0;
		this.effectPos = new Vector3(0.0F, 0.0F, 0.0F);
		this.effectVisible = false;
		this.textVisible = false;
		this.elapsed = 0.0F;
		this.drawn = false;
	}

	public final void update() {
		if (this.messages.isEmpty()) {
			this.busy = false;
		} else {
			this.elapsed += FrameClock.getFrameDelta();

			boolean skip = false;
			boolean skipAll = false;

			// While ItemInventory reports cram items, the queue shrinks: with no banner on screen
			// it is cleared and state 8 returns the machine to idle, otherwise only the message
			// being shown, at index 0, is kept.
			if (ItemInventory.getInstance().getCramItems().size() > 0) {
				if (!this.drawn) {
					skipAll = true;
				} else {
					skip = true;
				}
			}
			if (skipAll) {
				this.messages.clear();
				this.busy = false;
				this.state = 8;
			} else if (skip) {
				for (int i = this.messages.size() - 1; i >= 1; i--) {
					this.messages.remove(i);
				}
			}
			// A cycle starts only from idle; the next draw call handles state 1.
			if ((this.state == 0) && (!this.busy))
				this.state = 1;
		}
	}

	public final void draw() {
		if (!this.active)
			return;
		boolean doRender;
		switch (this.state) {
			case 0:
				doRender = false;
				break;
			case 1:
				// Resets the effect clock and places both bars at the screen center; part 1 starts
				// at height 0 and grows in state 2, while part 0 is preset to 32 scaled but
				// hidden.
				this.elapsed = 0.0F;
				this.telopParts[1].setFilled(true);
				this.telopParts[1].maxY = GlGraphics.getBaseWidth();
				this.telopParts[1].limitX = toScreenY(32);
				this.telopParts[1].setPosition(GlGraphics.getBaseWidth() / 2, GlGraphics.getBaseHeight() / 2);
				this.telopParts[1].setOffsetX(0);
				this.telopParts[1].setLimitX(GlGraphics.getBaseWidth());
				this.telopParts[1].setDrawable(true);

				this.telopParts[0].setFilled(true);
				this.telopParts[0].setPosition(GlGraphics.getBaseWidth() / 2, GlGraphics.getBaseHeight() / 2);
				this.telopParts[0].maxY = GlGraphics.getBaseWidth();
				this.telopParts[0].limitX = toScreenY(32);
				this.telopParts[0].setOffsetX(toScreenY(32));
				this.telopParts[0].setLimitX(GlGraphics.getBaseWidth());
				this.telopParts[0].setDrawable(false);

				this.textWidth = toScreenX((int) GlGraphics.measureText(this.messages.get(0)));
				// Centered at -textWidth/2, the text starts fully off the left edge.
				this.textX = (-this.textWidth / 2);
				this.textY = (GlGraphics.getBaseHeight() / 2);

				this.frameCounter = 0;
				this.fadeAlpha = 150;
				// setBounds passes these four numbers to every corner color of part 0's quad;
				// state 7 lowers fadeAlpha, the first of them.
				this.telopParts[0].setBounds(this.fadeAlpha, 84, 84, 84);
				this.effectPlayer.setTime(0.0F);
				this.effectVisible = false;
				this.state = 2;
				this.slideAmount = 0;
				doRender = false;
				break;
			case 2:
				this.busy = true;
				this.telopParts[1].grow(toScreenY(6), 0);
				this.effectVisible = true;
				// Grows 6 scaled units a frame up to limitX; at scale 1 the height runs 6, 12,
				// ..., 30, then 36 capped to 32, so part 0 replaces part 1 after six frames.
				if (this.telopParts[1].shape.height >= toScreenY(32)) {
					this.telopParts[1].setDrawable(false);
					this.telopParts[0].setDrawable(true);
					this.state = 3;
					this.textVisible = true;
				}
				doRender = true;
				break;
			case 3:
				// Moves 30 scaled units a frame until the text center passes half the view width,
				// then snaps to it.
				this.textX += toScreenX(30);
				if (this.textX > GlGraphics.getViewWidth() / 2) {
					this.textX = (GlGraphics.getViewWidth() / 2);
					this.state = 4;
				}
				doRender = true;
				break;
			case 4:
				// The render block below clears effectVisible once elapsed reaches effectLength,
				// so the banner waits here for the effect to end.
				if (!this.effectVisible) {
					this.state = 5;
				}
				doRender = true;
				break;
			case 5:
				// Step grows by 2 a frame to at most 30, and part 0 moves by its negative on y;
				// textY follows the bar's y until it is snapped at 50 scaled.
				if (this.slideAmount >= 30) {
					this.slideAmount = 30;
				} else {
					this.slideAmount += 2;
				}
				this.telopParts[0].moveBy(0, -toScreenY(this.slideAmount));
				this.textY = this.telopParts[0].getMaxY();
				if (this.telopParts[0].getMaxY() < toScreenY(50)) {
					this.telopParts[0].setMaxY(toScreenY(50));
					this.textY = this.telopParts[0].getMaxY();
					this.state = 6;
				}
				doRender = true;
				break;
			case 6:
				this.frameCounter += 1;
				// Holds the banner for 48 draw calls.
				if (this.frameCounter >= 48) {
					this.state = 7;
				}
				doRender = true;
				break;
			case 7:
				// Once the text center lies half its width beyond the view, the bar's first color
				// value drops by 10 a frame from 150, and the machine moves to state 8 on the
				// frame that value reaches 0.
				if (this.textX < GlGraphics.getViewWidth() + this.textWidth / 2) {
					this.textX += toScreenX(30);
				} else {
					this.textVisible = false;
					this.telopParts[0].setX(this.fadeAlpha);
					if (this.fadeAlpha <= 0) {
						this.fadeAlpha = 0;
						this.state = 8;
					}
					this.fadeAlpha -= 10;
				}
				doRender = true;
				break;
			case 8:
				// No break: after the shown message is removed, the default branch returns the
				// machine to idle.
				if (this.messages.size() > 0) {
					this.messages.remove(0);
				}
			default:
				this.state = 0;
				this.busy = false;
				this.drawn = false;
				doRender = true;
		}

		if (!doRender) {
			this.drawn = false;
			return;
		}
		this.drawn = true;

		for (int i = 0; i < 2; i++) {
			this.telopParts[i].draw();
		}

		if (this.effectVisible) {
			// The effect renders while elapsed is below effectLength, advancing at 15 times the
			// frame delta over 100 each frame.
			if (this.effectLength - this.elapsed > 0.0F) {
				GlGraphics.setupOverlayOrtho();
				GlGraphics.getGl().glPushMatrix();
				this.effectPlayer.setRotation(this.effectPos);
				this.effectPlayer.setSpeed((float) (15.0D * FrameClock.getFrameDelta() / 100.0D));
				this.effectPlayer.updateTime();
				this.effectPlayer.renderFrame(false);
				GlGraphics.getGl().glPopMatrix();
			} else {
				this.effectVisible = false;
			}
		}
		if (this.textVisible) {
			GlGraphics.setFontSize(this.textSize);
			GlGraphics.setDrawColor(-16777216);
			// A copy offset by 4 is drawn first, underneath the main copy.
			GlGraphics.drawTextCentered(this.messages.get(0), this.textX + 4, this.textY + 4 - GlGraphics.fontSize / 2);
			GlGraphics.setDrawColor(-1);
			GlGraphics.drawTextCentered(this.messages.get(0), this.textX, this.textY - GlGraphics.fontSize / 2);
		}
	}

	public final void stop() {
		for (int i = 0; i < 2; i++) {
			ColorQuad partShape = this.telopParts[i].shape;
		}
		this.active = false;
		this.effectPlayer.release();
		this.messages.clear();
	}
}
