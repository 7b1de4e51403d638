/*
 * One animation step of a FloatingText2: type 0 moves, 1 sets font size, 2 fades alpha and 3 shows
 * or hides. targetX holds the value for each type, and targetY is used only by moves.
 */
package com.galnenia.iruna_alpha.effect;

final class TextTween {
    final FloatingText2 owner;
    int startSequence;
    byte type;
    int elapsed;
    int duration;
    float targetX;
    float targetY;
    
    TextTween(FloatingText2 owner, int startSequence) {
        this.owner = owner;
        this.startSequence = startSequence;
    }
}
