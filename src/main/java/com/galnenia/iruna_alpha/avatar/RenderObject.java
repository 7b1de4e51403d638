/*
 * Base transform and colour state shared by the model classes: position, rotation and scale
 * vectors, a packed ARGB colour and a visibility flag, plus a stepwise fade. startFade sets a
 * target alpha and a step, and updateFade applies one step per call until the target is reached.
 * The setters store the given vectors by reference, so the object and the caller share them.
 */
package com.galnenia.iruna_alpha.avatar;

import java.math.BigDecimal;

import com.galnenia.iruna_alpha.gl.Vector3;

public class RenderObject 
{
    protected String name = "";
    public Vector3 position = new Vector3();
    protected Vector3 offset = new Vector3();
    protected Vector3 pivot = new Vector3();
    public Vector3 rotation = new Vector3();
    protected Vector3 scale = new Vector3(1.0f, 1.0f, 1.0f);
    /**
     * Packed colour; the top byte is alpha, and the alpha helpers leave the low 24 bits untouched.
     */
    protected int   argb = 0xffffffff;
    protected int alphaTarget = 255;
    /**
     * Alpha change per updateFade call; 0 means no fade is running.
     */
    protected int alphaStep = 0;
    protected boolean visible = true;
    
    public static Vector3 quantize(Vector3 v)
    {
        // x and z are cut to three decimals toward zero, then to a multiple of 1/256 toward zero:
        // 1.23456 becomes 1.234, then 315/256 = 1.23046875. y is left alone, and v itself is
        // changed before v.copy() is returned.
        v.x = new BigDecimal(v.x).setScale(3, BigDecimal.ROUND_DOWN).floatValue();
        v.z = new BigDecimal(v.z).setScale(3, BigDecimal.ROUND_DOWN).floatValue();
                
        v.x = (int) (v.x * 256.0f) / 256.0f;
        v.z = (int) (v.z * 256.0f) / 256.0f;
    
        return v.copy();
    }
    
    public void reset() 
    {
    }
    
    public final Vector3 getPosition() {
        return this.position;
    }
    
    public final Vector3 getRotation() {
        return this.rotation;
    }
    
    public final Vector3 getScale() {
        return this.scale;
    }
    
    public final int getAlpha() {
        // The unsigned shift yields 0..255 even though the int is negative when alpha is 128 or
        // more.
        return this.argb >>> 24;
    }
    
    public final int getArgb() {
        return this.argb;
    }
    
    public final void updateFade()
    {
        if (alphaStep != 0)
        {
            addAlpha(alphaStep);

            // Overshoot is clamped to the target: alpha 200 with target 128 and step -50 gives
            // 150, then 100, which is clamped to 128.
            if (alphaStep < 0)
            {
                if (argb >>> 24 < alphaTarget)
                {
                    setAlpha(alphaTarget);
                }
            } 
            else
            {
                if (argb >>> 24 > alphaTarget)
                {
                    setAlpha(alphaTarget);
                }
            }

            // Reaching the target ends the fade and resets the target to 255.
            if (argb >>> 24 == alphaTarget)
            {
                alphaTarget = 255;
                alphaStep = 0;
            }
        }
    }
    
    public final void setAngle(float angle) {
        rotation.y = angle;
    }
    
    public void copyPosition(Vector3 v) {
        this.position.x = v.x;
        this.position.y = v.y;
        this.position.z = v.z;
    }
    
    public final void startFade(int min, int stepSize)
    { 
        // The target is clamped to 0..255; the sign of stepSize decides the direction.
        alphaTarget = Math.min(255, Math.max(0, min));        
        alphaStep = stepSize;
    }
    
    public final void setPosition(Vector3 v) {
        position = v;
    }
    
    public final void setRotation(Vector3 v) {
        rotation = v;
    }
    
    public final void setName(String v) {
        name = v;
    }
    
    public final void setOffset(Vector3 v) {
        offset = v;
    }

    public final void setScale2(Vector3 v) {
        scale = v;
    }
    
    public final void faceTarget(Vector3 target)
    {
            target = target.copy();
            // Truncation to int means offsets under one unit on both axes leave the rotation
            // unchanged.
            final int dx = (int) (position.x - target.x);
            final int dy = (int) (position.z - target.z);

            if ((dx * dx + dy * dy) != 0)
            {
                    rotation.y = (float) Math.toDegrees(Math.atan2(dx, dy)) + 180f;
            }
    }
    
    public String getName() {
        return this.name;
    }
    
    public final void setAlpha(int alpha)
    {
        // Alpha is clamped to 0..255 and placed in the top byte; the RGB bits are kept.
        argb = (Math.min(255, Math.max(0, alpha)) << 24) + (argb & 0xffffff);
    }
    
    public final void setArgb(int argb) {
        this.argb = argb;
    }
    
    public final void addAlpha(int alpha)
    {
        // The clamp in setAlpha keeps the sum in range, e.g. 250 + 10 gives 255.
        setAlpha((this.argb >>> 24) + alpha);
    }
}
