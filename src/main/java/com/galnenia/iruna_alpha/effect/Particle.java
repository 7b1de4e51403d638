package com.galnenia.iruna_alpha.effect;

/**
 * One ring. Life and alpha both start at 255 and are counted down in ButtonEffect.updateParticles.
 */
final class Particle {
    float alpha;    // Opacity (0-255)
    int x;          // X position (screen coords)
    int y;          // Y position (screen coords)
    float life;     // Time-to-live counter

    // Create particle at position
    Particle(int x, int y) {
        alpha = 255.0F;
        this.x = x;
        this.y = y;
        life = 255.0F;
    }
}
