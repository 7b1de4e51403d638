/*
 * Manages ten tutorial image slots, each holding a TextureSprite loaded from tutorial.zip.
 * showSlide loads, scales and centers a slot, and markSlideDone switches it to blinking;
 * updateTimers then advances each blinking slot's timer by the frame delta, and drawSlides draws
 * steady slots every frame but blinking ones only while their timer is above 500. Indexes outside
 * 0 to 9 are ignored, and hideSlide and hideAll release sprites and reset slot state.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.FrameClock;

public final class TutorialSlides {
	private static TutorialSlides instance = new TutorialSlides();
	private TextureSprite[] tutorialSlides;
	private int[] slideTimers;
	private boolean[] slideWaiting;

	private TutorialSlides() {
		this.tutorialSlides = new TextureSprite[10];
		this.slideTimers = new int[10];
		this.slideWaiting = new boolean[10];

		for (int i = 0; i < 10; i++) {
			this.slideTimers[i] = 0;
			this.slideWaiting[i] = false;
			this.tutorialSlides[i] = null;
		}
	}

	/**
	 * Empty; calling it triggers class initialization, which builds the singleton.
	 */
	public static void warmUp() {
	}

	public static TutorialSlides getInstance() {
		return instance;
	}

	public final void hideSlide(int index) {
		if ((index >= 0) && (index < 10)) {
			this.slideTimers[index] = 0;
			this.slideWaiting[index] = false;
			if (this.tutorialSlides[index] != null) {
				this.tutorialSlides[index].release();
				this.tutorialSlides[index] = null;
			}
		}
	}

	public final void showSlide(int index, int resourceId) {
		if ((index >= 0) && (index < 10)) {
			if (this.tutorialSlides[index] != null) {
				// A reused slot releases its old sprite first.
				hideSlide(index);
			}
			this.tutorialSlides[index] = new TextureSprite();
			String textureFile = "tutorial.zip";
			this.tutorialSlides[index].loadFromZip(textureFile, resourceId + ".dat");
			// Scales the image by the view size against an 800x480 layout, so a 1600x960 view
			// doubles both dimensions.
			float intent = GlGraphics.getViewWidth() / 800.0F;
			float spriteBaseWidth = GlGraphics.getViewHeight() / 480.0F;

			float scaledWidth = intent * this.tutorialSlides[index].getWidth();
			float scaledHeight = spriteBaseWidth * this.tutorialSlides[index].getHeight();
			this.tutorialSlides[index].setSize((int) scaledWidth, (int) scaledHeight);

			// Centers from the reported size scaled by 800/1024 and 480/512; view width 1600 with
			// a reported width of 2048 gives (1600 - 1600) / 2 = 0.
			int posX = (GlGraphics.getViewWidth() - this.tutorialSlides[index]
							.getWidth() * 800 / 1024) / 2;
			int posY = (GlGraphics.getViewHeight() - this.tutorialSlides[index]
							.getHeight() * 480 / 512) / 2;
			this.tutorialSlides[index].setPosition(posX, posY);
		}
	}

	public final void markSlideDone(int index, boolean grayscale) {
		if ((index >= 0) && (index < 10))
			this.slideWaiting[index] = true;
	}

	public final void hideAll() {
		for (int i = 0; i < 10; i++) {
			this.slideTimers[i] = 0;
			this.slideWaiting[i] = false;
			if (this.tutorialSlides[i] != null) {
				this.tutorialSlides[i].release();
				this.tutorialSlides[i] = null;
			}
		}
	}

	public final void updateTimers() {
		for (int i = 0; i < 10; i++)
			if ((this.tutorialSlides[i] != null)
							&& (this.slideWaiting[i])) {
				int[] timers = this.slideTimers;
				timers[i] = ((int) (timers[i] + FrameClock
								.getFrameDelta()));
				// The timer wraps to 0 after passing 1000, so each cycle hides the slot while the
				// timer is 500 or less and shows it above 500.
				if (this.slideTimers[i] > 1000) {
					this.slideTimers[i] = 0;
				}
			}
	}

	public final void drawSlides() {
		for (int i = 0; i < 10; i++)
			if ((this.tutorialSlides[i] != null)
							&& ((!this.slideWaiting[i]) || (this.slideTimers[i] > 500))) {
				this.tutorialSlides[i].draw();
			}
	}
}
