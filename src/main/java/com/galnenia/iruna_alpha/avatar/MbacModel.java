/*
 * Drives one natively loaded MBAC avatar model. A load method records the handle, motion state and
 * per-update time step. Each frame an update method advances time, then renderFrame or renderBone
 * hands position, rotation, scale, colour, state and time to NativeGraphics. updateTime ends a
 * one-shot motion by switching state and loop mode, while updateTimeClamped clamps or wraps time
 * within duration. release frees the native model once.
 */
package com.galnenia.iruna_alpha.avatar;

import com.galnenia.iruna_alpha.Native.NativeGraphics;

public class MbacModel extends RenderObject
{
	/**
	 * Native key; the BMP loaders build it by joining the path parts.
	 */
	public String handle;
	public int state;
	public float time;
	protected float speed;
        protected float startTime;
	public int duration;
	/**
	 * 0 marks a single-pass motion; each of the two update methods treats it in its own way.
	 */
	protected int loopMode;
	protected Boolean loop;
	
	public final int renderBone(String device, int index, int x, int y, boolean bc3)
    {
		int result;
                
		// Invisible models skip the native call and report 0.
		if (visible)
		{
			result = NativeGraphics.renderMbacAvatarBone(device, index, x, y, argb, state, time, bc3);
		} else
		{
			result = 0; 
		}
            
        return result;
    }
    
	public final int loadMbacZip(String zipFile, String entryfile, int initialState, float duration)
    {
		handle = entryfile;
		state = initialState;
		// The duration argument is stored as the per-update time step, not as duration.
		speed = duration;
		time = 0.0f; 
        startTime = 0.0f;
            
		int result;            
            
        // A null entry file returns 1 without a native call, after the fields have already been
        // reset.
        if (handle == null)
        {
            result = 1;
        } else
        {
            result = NativeGraphics.loadD4DMBACZip(zipFile, handle, state, speed);
        }

        return result;
    }
	
	public final int loadBmpZip(String zipFile, String path, String file)
    {
        // The handle is path + file, e.g. "a/" and "b.bmp" give "a/b.bmp".
        handle = path + file;
		return NativeGraphics.loadMbackBmpZip(zipFile, path, file);
    }
    
    public final int loadBmpMtraZip(String zipFile, String path, String device, String imageType)
    {
        handle = path + device + imageType;
		return NativeGraphics.loadMbackBmpMtraZip(zipFile, path, device, imageType);
    }
    
    public final void setLoop(Boolean a)
    {
        loop = a;
    }
    
    @Override
    public void reset()
    {
        super.reset();
        handle = null;
        state = 0;
        time = 0.0f;
        speed = 0.0f;
        startTime = 0.0f;
        // reset restores wrapping (loopMode 1) with loop off.
        loopMode = 1;
        loop = Boolean.valueOf(false);
    }
    
    public void updateTime()
    {
        time += speed;
        // Example: duration 60, speed 2 and time 59 reach 61. With loopMode 0 the state becomes 2,
        // time rewinds to startTime and loopMode becomes 1, so this happens once. Then loop true
        // pins time at 60. With loop false and loopMode 1, time keeps growing.
        if (duration != 0 && time > duration)
        {
            if (loopMode == 0)
            {
                state = 2;
                loopMode = 1;
                time = startTime;
            }
            // loop is a Boolean unboxed here, so it must be non-null; reset sets it to false.
            if (loop)
            {
                time = duration;
            }
        }
    }
    
    public final void updateTimeClamped()
    {
        time += speed;
        // In loopMode 0, time above duration sticks at duration, and time below zero (a negative
        // speed) jumps to startTime. Otherwise, passing a nonzero duration wraps time back to
        // startTime.
        if ((loopMode == 0))
        {
            if (time > duration)
            {
                time = duration;
            } else if (time < 0.0f)
            {
                time = this.startTime;
            }
        } else if(duration != 0 && time > duration)
        {
            time = startTime;
        }
    }
    
    public void render()
    {
        // Renders with the native loop argument set to true.
        this.renderFrame(true);
    }
    
    public final float getSpeed()
    {
        return speed;
    }
    
    public final float getTime() {
        return this.time;
    }
    
    public final int getState() {
        return this.state;
    }
    
    public final float getDuration() {
        return this.duration;
    }
    
    public final void renderFrame(boolean loop)
    {
        // The loop parameter, not the field of the same name, goes to the native renderer.
        if (visible)
        {
            NativeGraphics.renderMbac(handle, position.x, position.y, position.z, rotation.x, rotation.y, rotation.z, scale.x, scale.y, scale.z, argb, state, time, loop);
        }
    }
    
    public final void setSpeed(float speed) {
        this.speed = speed;
    }
    
    public final void setTime(float time) {
        this.time = time;
    }
    
    public final void setStartTime(float startTime) {
        this.startTime = startTime;
    }
    
    public void release()
    {
        if (handle != null)
        {
            NativeGraphics.finalizeMbac(handle);
            // Nulling the handle makes repeated release calls no-ops.
            handle = null;
        }
    }
    
    public void setLoopMode(int mode)
    {
        this.loopMode = mode;
    }
    
    public final void setState(int state)
    {
        this.state = state;
    }
    
    public final void setDuration(int duration) {
        this.duration = duration;
    }
}
