/*
 * Runs the game loop on the GL thread. Each frame updates scenes and sound, draws, advances the
 * frame clock, handles a pending screenshot and then sleeps to hold a fixed frame period. When the
 * surface changes, it sets up the viewport again, loads the status-bar layout, feeds its positions
 * to the time display and resumes the current scene. Surface creation resets the native UI
 * manager. The three static fields carry timing from one frame to the next.
 */
package com.galnenia.iruna_alpha;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.galnenia.iruna_alpha.Native.NativeUImanager;
import com.galnenia.iruna_alpha.sound.SePlayer;
import com.galnenia.iruna_alpha.effect.GlGraphics;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GameRenderer implements GLSurfaceView.Renderer {
    private static double lastFrameTime = 0.0D;
    private static double currentTime = 0.0D;
    private static int frameCounter = 0;

    @Override
    public final void onDrawFrame(GL10 gl) {
        // Nothing runs until the base size is known: a zero width or height skips the whole frame,
        // including the sleep.
        if(GlGraphics.getBaseHeight() != 0 && GlGraphics.getBaseWidth() != 0) {
            SceneManager.getInstance().update();
            SePlayer.getInstance().update();
            SceneManager.getInstance().draw();
            FrameClock.tickFrame();
            // Menu state 2 takes one screenshot after this frame is drawn and then resets the
            // state to 0. State 3 only advances the menu's timer.
            if (ScreenshotMenu.getMenuState() == 2) {
                GlGraphics.takeScreenshot();
                ScreenshotMenu.setMenuState(0);
            }
            else if (ScreenshotMenu.getMenuState() == 3) {
                ScreenshotMenu.updateTimer();
            }
            // Sleep for the rest of the frame to hold about 30 frames per second
            currentTime = SystemClock.uptimeMillis();
            double frameMillis = 33.333333333333336D;
            try {

                // The sleep is the frame period minus the time since the last frame ended. For
                // example, a last time of 1000 ms and a current time of 1020 ms give 33.33 - 20,
                // which truncates to 13 ms. On the first frame lastFrameTime is 0, so the result
                // is negative and no sleep happens.
                int sleepTime = (int)(frameMillis - currentTime + lastFrameTime);
                if(sleepTime > 0) {
                    Thread.sleep(sleepTime);
                }
            } catch (InterruptedException e) {
                CrashReporter.reportException(e);
            }
            // This is taken after the sleep, so the next frame's measurement covers all of that
            // frame's own work.
            lastFrameTime = SystemClock.uptimeMillis();

        }
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        GlGraphics.initViewport();
        // Layout coordinates use a 480x320 reference space, scaled to the current view size.
        NativeUImanager.setResolution(480, 320, GlGraphics.getViewWidth(), GlGraphics.getViewHeight());
        byte[] parts = NativeUImanager.readRawResource(2130837625);
        byte[] partsImage = NativeUImanager.readRawResource(2130837615);
        // The status-bar layout is loaded only when both raw resources are non-empty.
        if(parts.length != 0 && partsImage.length != 0) {
            NativeUImanager.loadSSaFromByte(ISFramework.layoutFiles[2], ISFramework.partsFiles[0], parts, partsImage, 4.0F);
        }

        ISFramework.BatteryReceiver.refresh();
        ISFramework.SignalStrengthListener.signalLevel = 0;
        ISFramework.SignalStrengthListener.refresh();
        // The rectangle comes as left, top, right, bottom, so the height is bottom minus top. It
        // has to be read before the layout is deleted further down.
        int[] timePosition = NativeUImanager.getPartsPosition(ISFramework.layoutFiles[2], "sb_time_str");
        ISFramework.TimeReceiver.setTextHeight(timePosition[3] - timePosition[1]);
        ISFramework.TimeReceiver.setTextPosition(timePosition[0], timePosition[1]);
        NativeUImanager.deleteSsaFile(ISFramework.layoutFiles[2]);
        SceneManager.getInstance().currentScene.onResume();
    }

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GlGraphics.init(gl, ISFramework.getInstance().getApplicationContext());
        // The native UI manager is deleted before init, so a re-created surface starts from a new
        // manager.
        NativeUImanager.deleteManager();
        NativeUImanager.init();
        BotDetector.createInstance();
    }
}
