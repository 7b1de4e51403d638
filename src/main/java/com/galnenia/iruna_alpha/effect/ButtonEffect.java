/*
 * Draws an expanding, fading sprite with additive blending at the screen points passed to
 * addParticle, while the button effect is on. init must run first: it loads the one sprite that
 * every particle shares and reads BUTTON_EFFECT_FLAG. updateParticles runs once per frame and
 * ages, draws and removes the queued particles. Because the sprite is shared, it sets the sprite's
 * size, position and alpha before each draw.
 */
package com.galnenia.iruna_alpha.effect;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.ResourceIds;
import com.gloczus.iruna_th.R;

import java.util.ArrayList;
import java.util.List;

public final class ButtonEffect {
    private static TextureSprite sprite;
    private static List<Particle> particles;
    private static boolean enabled;

    public static void init() {
        sprite = new TextureSprite();

        R.drawable drawables = ResourceIds.drawableIds;
        sprite.loadResource(R.drawable.effect_switch);
        // Scales the texture to the view height: at a height of 960 it keeps its size, and at 1920
        // it doubles.
        sprite.setSize(sprite.getWidth() * GlGraphics.getViewHeight() / 960, sprite.getHeight() * GlGraphics.getViewHeight() / 960);

        particles = new ArrayList<>();

        // Only a stored 1 turns the effect on; setEnabled changes the flag without saving it.
        if (ISFramework.getInstance().getSharedPreferences("IRUNA_ALPHA", 0).getInt("BUTTON_EFFECT_FLAG", 0) == 1) {
            enabled = true;
        } else {
            enabled = false;
        }
    }

    public static void addParticle(int x, int y) {
        if (enabled) {
            Particle particle = new Particle(x, y);
            particles.add(particle);
        }
    }

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    public static void clearParticles() {
        particles.clear();
    }

    public static void updateParticles() {
        for (int index = 0; index < particles.size(); index++) {
            Particle particle = particles.get(index);
            // Life drops by 2 per unit of frame time, and while it is 32 or more the size is (255
            // - life) * height/640, growing from 0 to 223. After that alpha drops by 1 per unit
            // and the size keeps growing from 223 by (255 - alpha)/8.
            particle.life = (float) ((double) particle.life - FrameClock.getFrameDelta() * 2.0D);
            if ((double) particle.life < 32.0D) {
                particle.alpha = (float) ((double) particle.alpha - FrameClock.getFrameDelta() * 1.0D);
                if ((double) particle.alpha < 32.0D) {
                    // Stepping the index back keeps the next particle from being skipped. Alpha is
                    // put back to 255 because the growth phase draws without setting it.
                    particles.remove(index--);
                    sprite.setAlpha(255);
                } else {
                    sprite.setAlpha((int) particle.alpha);
                    sprite.setSize((int) ((223.0F + (255.0F - particle.alpha) / 8.0F) * GlGraphics.getViewHeight() / 640.0F), (int) ((223.0F + (255.0F - particle.alpha) / 8.0F) * GlGraphics.getViewHeight() / 640.0F));
                    sprite.setPosition(particle.x - sprite.getWidth() / 2, particle.y - sprite.getHeight() / 2);
                    sprite.drawAdditive();
                }
            } else {
                sprite.setSize((int) ((255.0F - particle.life) * GlGraphics.getViewHeight() / 640.0F), (int) ((255.0F - particle.life) * GlGraphics.getViewHeight() / 640.0F));
                sprite.setPosition(particle.x - sprite.getWidth() / 2, particle.y - sprite.getHeight() / 2);
                sprite.drawAdditive();
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
