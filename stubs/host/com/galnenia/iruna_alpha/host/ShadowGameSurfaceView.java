// Part of the host, not of the game: Robolectric has no OpenGL. This shadow of GLSurfaceView starts no
// GL thread; it keeps the renderer the game sets and the events the game queues for the GL thread,
// and GameHost runs both on its own thread, as the GL thread would.
package com.galnenia.iruna_alpha.host;

import android.opengl.GLSurfaceView;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(GLSurfaceView.class)
public class ShadowGameSurfaceView extends ShadowSurfaceView {
	static GLSurfaceView.Renderer renderer;
	static final List<Runnable> events = new ArrayList<>();

	@Implementation protected void setRenderer(GLSurfaceView.Renderer r) { renderer = r; }
	@Implementation protected void queueEvent(Runnable r) { events.add(r); }
	@Implementation protected void onPause() { }
	@Implementation protected void onResume() { }
}
