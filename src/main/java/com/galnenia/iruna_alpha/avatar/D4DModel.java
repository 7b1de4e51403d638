/*
 * Wraps one natively loaded D4D model, addressed by a string handle that every NativeGraphics call
 * receives, and adds per-frame behaviour on top of RenderObject's transform. A load method sets
 * the handle. Each frame a caller may run updateAnimation to turn the model and advance its
 * animation timer, moveTowardDestination to glide over the ground plane and updateHeight to settle
 * onto the field map height, then call render or renderRotXYZ. setDestination must come before
 * setMoveSpeed, because the move time is derived from the distance at that moment. release frees
 * the native model once and clears the handle.
 */
package com.galnenia.iruna_alpha.avatar;

import android.util.Log;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.Native.NativeGraphics;
import com.galnenia.iruna_alpha.ark.WarpController;
import com.galnenia.iruna_alpha.effect.CameraHolder;
import com.galnenia.iruna_alpha.field.FieldMapManager;
import com.galnenia.iruna_alpha.gl.Vector2;
import com.galnenia.iruna_alpha.gl.Vector3;

public class D4DModel extends RenderObject 
{
    /**
     * Key of the native model; it is null before a load and after release or reset.
     */
    private String handle;
    private int timer;
    /**
     * Bit set read by updateAnimation, where 0x08, 0x10 and 0x20 choose what the model turns
     * toward, and by moveTowardDestination, where a set 0x02 keeps y from snapping to the map
     * height.
     */
    private byte flags;
    private float heightOffset = 0f;
    /**
     * Index 0 counts the frames of the current height glide and index 1 is the number of frames it
     * should take; zero frames means an instant snap.
     */
    private int[] stepCounter = { 0, 0 };
    /**
     * Animation timer bounds and step: resetTimer rewinds to loopStart, a nonzero loopEnd caps the
     * timer, and updateAnimation adds speed once per call.
     */
    private int loopStart;
    private int speed;
    private int loopEnd;
    /**
     * Remaining time to reach destination, in FrameClock delta units; it counts down on each move
     * frame and is zero when idle.
     */
    private float moveSpeed;
    /**
     * Passed to the native renderer together with target; TargetEffect fills both from the camera.
     */
    private Vector3 origin = new Vector3();
    private Vector3 target = new Vector3();
    Vector3 destination = new Vector3();
    
    public void release()
    {
        if (handle != null)
        {
            NativeGraphics.finalizeD4D(handle);
            // Nulling the handle makes a second release a no-op.
            handle = null;
        }
    }
    
    public final void toggleFlags(byte flags) {
        // XOR flips each given bit, so toggling the same mask twice restores the original flags.
        this.flags ^= flags;
    }
    
    public final void setMoveSpeed(float speed)
    {
        if (speed != 0f)
        {
            // Horizontal distance only: y is ignored, and x and z become the vector's two
            // components.
            double distance = new Vector2(position.x - destination.x, position.z - destination.z).length();
            // Example: 5 units away with speed 50 gives 5 / 50 * 100 = 10 time units for the whole
            // trip; a zero speed leaves moveSpeed unchanged.
            moveSpeed = (float)(distance / speed * 100.0);
        }
    }
    
    public final void setDestination(float pX, float pY) {
        destination.x = pX;
        // The second coordinate goes into z, the ground axis; destination.y is never set here.
        destination.z = pY;
    }
    
    public final void setBob(float bobH, int bobStep)
    {
        heightOffset = bobH;
        // Restarting the counter makes updateHeight begin a new glide from the current height.
        stepCounter[0] = 0;
        stepCounter[1] = bobStep;
    }
	
    public final void setTimer(int timer) {
        this.timer = timer;
    }
	
    public final void setNativeAlpha(int alpha, int mode) {
        NativeGraphics.setAlpha(handle, alpha, mode);
    }
    
    public final void setOrigin(Vector3 origin) {
        this.origin = origin;
    }
	
	public final void loadZip(String zipFile, String handle)
    {
		this.handle = handle;
		NativeGraphics.loadD4DZip(zipFile, this.handle);
	}
	
	public final void loadZipWithId(String zipFile, String name, int id)
    {
		Log.i("mytest", "loadzip with set No");
		// The handle is the name with the id appended, e.g. "box" and 3 give "box3", while the
		// native loader also receives the bare name.
		this.handle = name + id;
		NativeGraphics.loadD4DZipWithObjectID(zipFile, name, this.handle);
	}
    
    public final void loadBytes(byte[] zipFile, String handle)
    {
        this.handle = handle;
        NativeGraphics.loadD4DByte(zipFile, handle);
    }
    
    @Override
    public void reset()
    {
        super.reset();
        // The handle is dropped without the finalizeD4D call that release makes; flags, glide
        // state, destination, origin and target are kept.
        handle = null;
        timer = 0;
        loopStart = 0;
        speed = 0;
        loopEnd = 0;
        moveSpeed = 0.0f;
    }
    
    public final void updateAnimation()
    {
        // Later branches overwrite earlier ones, so with several bits set the camera wins over the
        // player avatar.
        if ((flags & 0x08) != 0)
        {
            Vector3 posRef = PlayerAvatar.getInstance().getPosition();
            // Offsets are truncated to ints before atan2; adding 180 degrees turns the angle of
            // the reference-to-model offset around so the model faces the reference point.
            int dx = (int)(position.x - posRef.x);
            int dz = (int)(position.z - posRef.z);
            rotation.y = (float)Math.toDegrees(Math.atan2(dx, dz)) + 180.0f;
        }
        if ((flags & 0x10) != 0)
        {
            Vector3 posRef = CameraHolder.getCamera().getPosition();
            int dx = (int)(position.x - posRef.x);
            int dz = (int)(position.z - posRef.z);
            rotation.y = (float)Math.toDegrees(Math.atan2(dx, dz)) + 180.0f;
        }
        if ((flags & 0x20) != 0)
        {
            Vector3 posRef = CameraHolder.getCamera().getPosition();
            int dx = (int)(position.x - posRef.x);
            int dz = (int)(position.z - posRef.z);
            rotation.y = (float)Math.toDegrees(Math.atan2(dx, dz)) + 180.0f;
        }
        // With loopEnd zero the timer runs freely; otherwise it advances only while below loopEnd,
        // so it can overshoot by up to one step: loopEnd 100, timer 90 and speed 16 end at 106 and
        // stay there.
        if (loopEnd == 0)
        {
            timer += speed;
        } else if(loopEnd > timer)
        {
            timer += speed;
        }
        
        // The native side receives the time on every call, even when the timer did not move.
        NativeGraphics.animTimer(handle, timer);
    }
    
    public final void setFlags(byte flags) {
        this.flags = flags;
    }
        
    public final void setAnimTime(int pAnimTime) {
        // Requests past a nonzero loopEnd are clamped, e.g. loopEnd 100 with a request of 150 sets
        // 100; a zero loopEnd accepts any value.
        if (loopEnd == 0 || loopEnd >= pAnimTime)
        {
            timer = pAnimTime;
        } else
        {
            timer = loopEnd;
        }
            
        NativeGraphics.animTimer(handle, timer);
    }
    
    public final void loadZipLinear(String zipFile, String handle) {		
        this.handle = handle;
		
        NativeGraphics.loadD4DZipLinear(zipFile, this.handle);
    }
	
	public final void render()
    {		
        // Only the yaw (rotation.y) is passed; renderRotXYZ passes all three angles.
        NativeGraphics.renderD4D(handle, position.x, position.y, position.z, rotation.y, origin.x, origin.y, origin.z, target.x, target.y, target.z, scale.x, scale.y, scale.z);
    }
    
    public final void setSpeed(int speed) {
        this.speed = speed;
    }
    
    public final void renderRotXYZ() {
        NativeGraphics.renderD4DRotXYZ(handle, position.x, position.y, position.z, rotation.x, rotation.y, rotation.z, origin.x, origin.y, origin.z, target.x, target.y, target.z, scale.x, scale.y, scale.z);
    }
    
    public final void setLoopStart(int pLoopStart) {
        this.loopStart = pLoopStart;
    }
    
    public final void resetTimer() {
        // Rewinds to loopStart, or to 0 when it is unset, and zeroes speed so updateAnimation
        // holds the frame until setSpeed is called again.
        if (loopStart != 0)
        {
            timer = loopStart;
        } else
        {
            timer = 0;
        }
        
        speed = 0;
    }
    
    public final void setLoopEnd(int pLoopEnd) {
        this.loopEnd = pLoopEnd;
    }
    
    public final void updateHeight()
    {
        // Runs while an offset or a step count is set; a zero offset with zero steps leaves y
        // alone.
        if (heightOffset != 0f || (heightOffset == 0f && stepCounter[1] != 0))
        {
            float targetHeight = FieldMapManager.getInstance().getCurrentMap().getHeight(position.x, position.z) + heightOffset;
            // Each call moves y by counter/steps of the remaining gap: with 4 steps the fractions
            // are 0, 1/4, 2/4, 3/4, then 1 from the fifth call on, which lands exactly on the map
            // height plus offset.
            position.y = stepCounter[1] == 0 ? targetHeight : position.y + ((targetHeight - position.y) * (float)stepCounter[0]) / (float)stepCounter[1];
                    
            stepCounter[0]++;
            // The clamp holds the fraction at 1 afterwards, so y keeps tracking the terrain.
            if (stepCounter[0] > stepCounter[1])
            {
                stepCounter[0] = stepCounter[1];
            }
        }
    }
    
    public final void moveTowardDestination()
    {
        if (moveSpeed > 0f)
        {
            Vector2 phi = new Vector2();
            phi.x = destination.x - position.x;
            phi.y = destination.z - position.z;

            float moveLength = (float)phi.length();
            // The step covers the same share of the remaining distance as the frame delta is of
            // the remaining time, capped at the full distance: 10 units left with moveSpeed 100
            // and delta 16 moves 1.6 units and leaves 84.
            float step = Math.min((float)(moveLength * (FrameClock.getFrameDelta() / moveSpeed)), moveLength);
            // A zero distance counts as a full step, so the snap branch runs and no division by
            // zero occurs.
            float stepFactor = moveLength == 0f ? 1f : step / moveLength;

            // This can go negative on the last frame; the else branch below resets it to zero on
            // the next call.
            moveSpeed -= FrameClock.getFrameDelta();

            // A full step snaps exactly onto the destination instead of adding a float product.
            if (stepFactor == 1f)
            {
                position.x = destination.x;
                position.z = destination.z;
            } else
            {
                position.x += (phi.x * stepFactor);
                position.z += (phi.y * stepFactor);
            }

            // When the warp controller reports this flag, the move finishes at once.
            if (WarpController.getInstance().isFlag80Set())
            {
                position.x = destination.x;
                position.z = destination.z;
                moveSpeed = 0;
            }

            // y snaps to the terrain height only when the low byte of the map cell value is above
            // 1 and flag 0x02 is clear.
            if (((FieldMapManager.getInstance().getCurrentMap().getValueAt(position.x, position.z) & 0xff) > 1)  && ((flags & 0x02) == 0))
            {
                position.y = FieldMapManager.getInstance().getCurrentMap().getHeight(position.x, position.z);
            }
        } else if (moveSpeed < 0f)
        {
            moveSpeed = 0f;
        }
    }
    
    public final void setTarget(Vector3 pTarget) {
        this.target = pTarget;
    }
}
