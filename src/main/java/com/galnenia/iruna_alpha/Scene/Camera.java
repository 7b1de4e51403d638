/*
 * Moves an OpenGL view over time from a list of timed keyframes and applies it with gluLookAt.
 * addKeyframe checks each entry's shape and, for motion and rotation entries, also queues a stop
 * entry at start plus duration. Each advance call walks the whole list and applies the entries
 * whose time falls inside the step. It integrates position and angles between entries using the
 * velocities enabled by bits 1 and 2 of flags. It then sets the view from eye toward getForward().
 * eye, angles, velocity and angularVelocity are the state these steps share, and nothing here
 * removes keyframes.
 */
package com.galnenia.iruna_alpha.Scene;

import android.opengl.GLU;

import java.util.Vector;

import com.galnenia.iruna_alpha.effect.GlGraphics;

public final class Camera
{
	private com.galnenia.iruna_alpha.gl.Vector3 eye;
	private com.galnenia.iruna_alpha.gl.Vector3 center;
	private com.galnenia.iruna_alpha.gl.Vector3 up;
	/**
	 * Angles are in radians. getForward turns about X by x, about Y by y and about Z by z, while
	 * addYaw, addRoll and addPitch add to x, y and z respectively.
	 */
	private com.galnenia.iruna_alpha.gl.Vector3 angles;
	private com.galnenia.iruna_alpha.gl.Vector3[] axes;
	/**
	 * Each entry starts with a type and a time. Motion or rotation entries are [1 or 2, start,
	 * duration, dx, dy, dz]; [4 or 8, time, a, b, c] sets eye or angles; [10 or 20, time] stops
	 * motion or rotation.
	 */
	private Vector<int[]> keyframes;
	/**
	 * Bit 1 enables linear motion from velocity, and bit 2 enables rotation from angularVelocity.
	 */
	private int flags;
	/**
	 * Starts as the shared Vector3.ZERO and is only ever replaced, never changed in place, so this
	 * class does not alter that constant.
	 */
	private com.galnenia.iruna_alpha.gl.Vector3 velocity;
	private com.galnenia.iruna_alpha.gl.Vector3 angularVelocity;
	final SceneState scene;

	Camera(SceneState scene)
	{
		this.scene = scene;
		eye = new com.galnenia.iruna_alpha.gl.Vector3(0.0f, 0.0f, 0.0f);
		center = new com.galnenia.iruna_alpha.gl.Vector3(0.0f, 0.0f, 1.0f);
		up = new com.galnenia.iruna_alpha.gl.Vector3(0.0f, 1.0f, 0.0f);
		angles = new com.galnenia.iruna_alpha.gl.Vector3(0.0f, 0.0f, 0.0f);
		axes = new com.galnenia.iruna_alpha.gl.Vector3[3];
		axes[0] = new com.galnenia.iruna_alpha.gl.Vector3(1.0f, 0.0f, 0.0f);
		axes[1] = new com.galnenia.iruna_alpha.gl.Vector3(0.0f, 1.0f, 0.0f);
		axes[2] = new com.galnenia.iruna_alpha.gl.Vector3(0.0f, 0.0f, 1.0f);
		keyframes = new Vector<int[]>();
		flags = 0;
		velocity = com.galnenia.iruna_alpha.gl.Vector3.ZERO;
		angularVelocity = com.galnenia.iruna_alpha.gl.Vector3.ZERO;
	}

	private void addYaw(final float delta)
	{
		// 0.017453292519943295 is pi/180, so delta is taken in degrees and stored in radians.
		angles.x = (float) (angles.x + delta * 0.017453292519943295);
	}

	private void addPitch(final float delta)
	{
		angles.z = (float) (angles.z + delta * 0.017453292519943295);
	}

	/**
	 * Rotates the unit Z vector about X by angles.x, then about Y by angles.y, then about Z by
	 * angles.z. With angles.x = pi/2 and the others 0, the first step gives y = 1 and z = 0, so
	 * the result is (0, 1, 0). A new vector is returned on each call.
	 */
	public final com.galnenia.iruna_alpha.gl.Vector3 getForward()
	{
		final com.galnenia.iruna_alpha.gl.Vector3 forward = new com.galnenia.iruna_alpha.gl.Vector3(0.0f, 0.0f, 1.0f);
		final float rotatedY = (float) (forward.y * Math.cos(angles.x) + forward.z * Math.sin(angles.x));
		forward.z = (float) (forward.y * -Math.sin(angles.x) + forward.z * Math.cos(angles.x));
		forward.y = rotatedY;
		final float rotatedX = (float) (forward.x * Math.cos(angles.y) + forward.z * -Math.sin(angles.y));
		forward.z = (float) (forward.x * Math.sin(angles.y) + forward.z * Math.cos(angles.y));
		forward.x = rotatedX;
		final float rotatedX2 = (float) (forward.x * Math.cos(angles.z) + forward.y * Math.sin(angles.z));
		forward.y = (float) (forward.x * -Math.sin(angles.z) + forward.y * Math.cos(angles.z));
		forward.x = rotatedX2;
		return forward;
	}

	public final void addRoll(final float delta)
	{
		angles.y = (float) (angles.y + delta * 0.017453292519943295);
	}

	/**
	 * remainderTime is the length of the step ending at clockSinceStateEntered, in the same units
	 * as keyframe times, so the step covers [clock - remainderTime, clock).
	 */
	public final void advance(final long clockSinceStateEntered, int remainderTime)
	{
		// Apply keyframes that fall inside this step, integrating motion up to each one
		for (int index = 0; index < keyframes.size(); ++index)
		{
			final int[] entry = keyframes.get(index);
			// For example, clock 1000 with remainder 16 gives the window [984, 1000). An entry at
			// 990 first integrates 6 units of the current motion, then remainderTime drops to 10,
			// moving the window start to 990. A later entry at 995 then integrates 5 more. Because
			// the start only moves forward, an entry listed after a later-timed one in the same
			// step fails this test and is skipped.
			if (clockSinceStateEntered - remainderTime <= entry[1] && entry[1] < clockSinceStateEntered)
			{
				if ((flags & 1) != 0)
				{
					eye.x += (entry[1] - (clockSinceStateEntered - remainderTime)) * velocity.x;
					eye.y += (entry[1] - (clockSinceStateEntered - remainderTime)) * velocity.y;
					eye.z += (entry[1] - (clockSinceStateEntered - remainderTime)) * velocity.z;
				}

				if ((flags & 2) != 0)
				{
					addYaw((entry[1] - (clockSinceStateEntered - remainderTime)) * angularVelocity.x);
					addRoll((entry[1] - (clockSinceStateEntered - remainderTime)) * angularVelocity.y);
					addPitch((entry[1] - (clockSinceStateEntered - remainderTime)) * angularVelocity.z);
				}

				// The span just integrated is taken off remainderTime, leaving only the time after
				// this entry for later entries and the final integration.
				remainderTime -= entry[1] - (clockSinceStateEntered - remainderTime);
				switch (entry[0])
				{
					case 1:
					{
						flags |= 1;
						// Velocity is the total displacement divided by the duration. Because this
						// is float division, a duration of 0 yields infinite or NaN components
						// instead of an exception.
						velocity = new com.galnenia.iruna_alpha.gl.Vector3(
								(float) entry[3] / entry[2],
								(float) entry[4] / entry[2],
								(float) entry[5] / entry[2]);
						break;
					}
					case 2:
					{
						flags |= 2;
						angularVelocity = new com.galnenia.iruna_alpha.gl.Vector3(
								(float) entry[3] / entry[2],
								(float) entry[4] / entry[2],
								(float) entry[5] / entry[2]);
						break;
					}
					case 4:
					{
						eye = new com.galnenia.iruna_alpha.gl.Vector3(entry[2], entry[3], entry[4]);
						break;
					}
					case 8:
					{
						// The three values are stored as given, with no degree conversion.
						angles = new com.galnenia.iruna_alpha.gl.Vector3(entry[2], entry[3], entry[4]);
						break;
					}
					case 10:
					{
						// -2 has every bit set except bit 1, so this clears only the motion flag;
						// -3 below clears only the rotation flag.
						flags &= -2;
						velocity = new com.galnenia.iruna_alpha.gl.Vector3(0.0f, 0.0f, 0.0f);
						break;
					}
					case 20:
					{
						flags &= -3;
						angularVelocity = new com.galnenia.iruna_alpha.gl.Vector3(0.0f, 0.0f, 0.0f);
						break;
					}
				}
			}
		}

		// Integrates the rest of the step after the last applied entry, or the whole step when no
		// entry applied.
		if ((flags & 1) != 0)
		{
			eye.x += remainderTime * velocity.x;
			eye.y += remainderTime * velocity.y;
			eye.z += remainderTime * velocity.z;
		}

		if ((flags & 2) != 0)
		{
			addYaw(remainderTime * angularVelocity.x);
			addRoll(remainderTime * angularVelocity.y);
			addPitch(remainderTime * angularVelocity.z);
		}

		final com.galnenia.iruna_alpha.gl.Vector3 forward = this.getForward();

		// Looks from eye toward eye + forward with axes[1] as the up vector. axes[1] is (0, 1, 0),
		// and this class never reassigns it.
		GLU.gluLookAt(
				GlGraphics.getGl(),
				eye.x,
				eye.y,
				eye.z,
				eye.x + forward.x,
				eye.y + forward.y,
				eye.z + forward.z,
				this.axes[1].x,
				this.axes[1].y,
				this.axes[1].z);
	}

	/**
	 * Copies the components into the existing eye, so a reference obtained from getPosition keeps
	 * tracking it. A type-4 keyframe instead replaces eye with a new object.
	 */
	public final void setPosition(final com.galnenia.iruna_alpha.gl.Vector3 position)
	{
		eye.x = position.x;
		eye.y = position.y;
		eye.z = position.z;
	}

	/**
	 * Entries shorter than 2, of an unlisted type, or of the wrong length for their type are
	 * dropped silently. Types 10 and 20 fall to the default case, so they can only be queued as
	 * stop entries.
	 */
	public final void addKeyframe(final int[] keyframe)
	{
		if (keyframe.length < 2)
		{
			return;
		}

		switch (keyframe[0])
		{
			case 4:
			{
				if (keyframe.length != 5)
				{
					return;
				}

				break;
			}
			case 8:
			{
				if (keyframe.length != 5)
				{
					return;
				}

				break;
			}
			case 1:
			{
				// Motion keyframes also schedule a stop marker at start + duration
				if (keyframe.length == 6)
				{
					final int[] endMarker = {10, keyframe[1] + keyframe[2]};
					keyframes.add(keyframe);
					keyframes.add(endMarker);
					return;
				}

				return;
			}
			case 2:
			{
				if (keyframe.length == 6)
				{
					final int[] endMarker = {20, keyframe[1] + keyframe[2]};
					keyframes.add(keyframe);
					keyframes.add(endMarker);
					return;
				}

				return;
			}
			default:
			{
				return;
			}
		}

		keyframes.add(keyframe);
	}

	/**
	 * Returns the live eye object rather than a copy, so changes made by the caller move the
	 * camera.
	 */
	public final com.galnenia.iruna_alpha.gl.Vector3 getPosition()
	{
		return eye;
	}
}
