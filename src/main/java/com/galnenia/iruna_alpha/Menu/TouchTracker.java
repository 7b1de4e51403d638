/*
 * Follows one pointer over a named UI part and reports how far it moved since the last poll.
 * setTarget sets the parts file, the part name and the hit rectangle. pollMove then reads the
 * native touch-part list and pollDrag reads raw pointer states; both store an index in
 * touchedIndex along with the last position. tick must be called regularly to drop that index once
 * its state reads NON or UP and to add frame time to holdTime, which resets to zero while nothing
 * is tracked.
 */
package com.galnenia.iruna_alpha.Menu;

import com.galnenia.iruna_alpha.FrameClock;
import com.galnenia.iruna_alpha.Native.NativeUImanager;

public final class TouchTracker {

	/**
	 * Last reported x and y, which is the base for the next drift.
	 */
	private float[] lastPosition;
	private int touchedIndex; // -1 if none
	private boolean touchLatched; // when true, dragging goes on outside the hit rectangle
	private String partsFile;
	private String partName;
	private int[] hitRect;
	private double holdTime;

	public TouchTracker() {
		this.lastPosition = new float[2];
	
		this.touchedIndex = -1;
	
		this.touchLatched = false;
	
		this.partsFile = "";
	
		this.partName = "";
	
		this.hitRect = new int[4];
	
		this.holdTime = 0.0;
	}

	private boolean contains(float x, float y) {
		// Comparisons are strict, so a point exactly on an edge is outside; the array is read as
		// left, top, right, bottom.
		boolean within = (hitRect[0] < x) && (x < hitRect[2]) && (hitRect[1] < y) && (y < hitRect[3]);

		return within;
	}

	/**
	 * Releases the tracked pointer once it is lifted and accumulates the hold time.
	 */
	public void tick() {
		if (touchedIndex != -1) {
			if (com.galnenia.iruna_alpha.input.TouchState
					.getState(touchedIndex) == com.galnenia.iruna_alpha.input.TouchAction.NON
					|| com.galnenia.iruna_alpha.input.TouchState.getState(touchedIndex) == com.galnenia.iruna_alpha.input.TouchAction.UP) {
				touchedIndex = -1;
			}
			// The frame delta is still added on the call that releases the pointer.
			holdTime += FrameClock.getFrameDelta();
		} else {
			holdTime = 0.0;
		}
	}
	
	public void setTarget(String file, String name) {
		partsFile = file;
		partName = name;
	
		hitRect = NativeUImanager.getPartsPosition(file, name);
		// setTarget always clears the latch, so setTargetAndLatch must set it after calling
		// setTarget.
		touchLatched = false;
	}
	
	public void setTargetAndLatch(String file, String name) {
		setTarget(file, name);
		touchLatched = true;
	}
	
	/**
	 * Poll drift delta
	 */
	public int[] pollMove() {
		int[] drift = new int[2];
		int _nCached = NativeUImanager.updateTouchParts(this.partsFile);
		int _i = 0;
	
		// the touch list holds pairs of part name and touch state
		while (_i < _nCached) {
			String _eventName = NativeUImanager.partNames[_i];
			String _state = NativeUImanager.partNames[_i + 1];
	
			if (_state.equals("DOWN")) {
				if (_eventName.equals(partName)) {
					// A DOWN on the part starts tracking only when nothing is tracked yet, and
					// that call returns zero drift.
					if (touchedIndex == -1) {
						lastPosition[0] = NativeUImanager.partPositions[0];
						lastPosition[1] = NativeUImanager.partPositions[1];
						touchedIndex = _i;
						return drift;
					}
				}
			} else if (_state.equals("MOVE")) {
				// A MOVE on the part at another list position takes over tracking without
				// producing drift, and the scan goes on.
				if (_i != touchedIndex) {
					if (_eventName.equals(partName)) {
						lastPosition[0] = NativeUImanager.partPositions[0];
						lastPosition[1] = NativeUImanager.partPositions[1];
						touchedIndex = _i;
					}
				} else {
					int _j = 0;
					while (_j < 2) {
						int[] _pos = {NativeUImanager.partPositions[0], NativeUImanager.partPositions[1],};

						// An axis with no change keeps zero drift and its old position; for
						// example, moving from (10, 20) to (13, 20) gives (3, 0).
						if ((_pos[_j] - lastPosition[_j] > 0.0f) || (_pos[_j] - lastPosition[_j] < 0.0f)) {
							drift[_j] = (int) (_pos[_j] - lastPosition[_j]);
							lastPosition[_j] = _pos[_j];
						}
	
						_j += 1;
					}
					return drift;
				}
			}
	
			_i += 2;
		}
	
		return drift;
	}
	
	/**
	 * Poll mouse/touch drift delta
	 */
	public float[] pollDrag() {
		float[] drift = new float[2];
		
		if (touchedIndex == -1) {
			int _i = 0;
			// Checks pointer slots 0 to 14 and takes the first one pressed DOWN inside the hit
			// rectangle, returning zero drift.
			while (_i < 15) {
				if (com.galnenia.iruna_alpha.input.TouchState
						.getState(_i) == com.galnenia.iruna_alpha.input.TouchAction.DOWN) {
					final com.galnenia.iruna_alpha.gl.Vector2 posVec = com.galnenia.iruna_alpha.input.TouchState
							.getPointer(_i);
	
					if (contains(posVec.x, posVec.y)) {
						lastPosition[0] = posVec.x;
						lastPosition[1] = posVec.y;
						touchedIndex = _i;
						return drift;
					}
				}
	
				_i += 1;
			}
		} else {
			if (com.galnenia.iruna_alpha.input.TouchState
					.getState(touchedIndex) == com.galnenia.iruna_alpha.input.TouchAction.MOVE) {
				final com.galnenia.iruna_alpha.gl.Vector2 posVec = com.galnenia.iruna_alpha.input.TouchState
						.getPointer(touchedIndex);
	
				// Without the latch, a move that leaves the rectangle ends tracking and returns
				// zero drift.
				if ((touchLatched) || contains(posVec.x, posVec.y)) {
					float[] _pos = {posVec.x, posVec.y,};
					int _j = 0;
	
					while (_j < 2) {
						// Drift stays fractional here; for example, moving from (50.5, 10) to (52,
						// 9) gives (1.5, -1).
						drift[_j] = _pos[_j] - lastPosition[_j];
						lastPosition[_j] = _pos[_j];
						_j += 1;
					}
					return drift;
				} else {
					touchedIndex = -1;
				}
			}
		}
	
		return drift;
	}
	
	public boolean isTouching() {
		return touchedIndex != -1;
	}
	
	public String getPartName() {
		return partName;
	}
	
	/**
	 * Meaningful only while isTouching is true; otherwise it asks for pointer -1.
	 */
	public com.galnenia.iruna_alpha.gl.Vector2 getTouchPoint() {
		return com.galnenia.iruna_alpha.input.TouchState.getPointer(touchedIndex);
	}
	
	public double getHoldTime() {
		return holdTime;
	}
}
