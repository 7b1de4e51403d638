/*
 * Playback position of one AvatarMotion's running sequence: the EmotionData being played, the
 * index of its current step, and the hold flag that updateAction checks.
 */
package com.galnenia.iruna_alpha.avatar;

final class MotionCursor
{
    final AvatarMotion owner;

    // 리플레이
    public EmotionData sequence;
    public int frameIndex;
    public boolean holdFlag;

    private MotionCursor(AvatarMotion owner)
    {
        this.owner = owner;

        sequence = null;
        frameIndex = 0;
        holdFlag = false;
    }

    MotionCursor(AvatarMotion owner, byte unused)
    {
        this(owner);
    }
}
