package com.galnenia.iruna_alpha;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * The game's GL view. Touches are copied and handed to the GL thread, where the scenes run.
 */
public final class GameSurfaceView extends GLSurfaceView
{
    public GameSurfaceView(Context context)
    {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The event object is recycled once this returns, so the GL thread gets a copy.
        queueEvent(new TouchEventTask(this, MotionEvent.obtain(event)));
        return true;
    }
}
