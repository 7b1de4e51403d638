package com.galnenia.iruna_alpha;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;

import com.galnenia.iruna_alpha.Scene.BaseScene2;
import com.galnenia.iruna_alpha.Scene.BlankScene2;
import com.galnenia.iruna_alpha.Scene.VersionCheckScene;
import com.galnenia.iruna_alpha.effect.ButtonEffect;
import com.galnenia.iruna_alpha.effect.ScreenFade;
import com.galnenia.iruna_alpha.input.KeyState;
import com.galnenia.iruna_alpha.sound.BgmPlayer;

/**
 * Owns the current scene and runs it on the GL thread: update and draw once a frame, touches as they
 * come. A scene change is only requested; update applies it (unload the old scene, load the new).
 * A change with a caption first fades to black showing the caption, and applies once faded.
 */
public final class SceneManager
{
    private static final int DIALOG_ERROR = 1;
    private static final SceneManager instance = new SceneManager();

    public BaseScene2 currentScene = new BlankScene2();
    public boolean inputEnabled = true;
    private BaseScene2 nextScene = null;
    private boolean waitForFade = false;
    private volatile boolean dialogOpen = false;

    private SceneManager()
    {
    }

    public static SceneManager getInstance()
    {
        return instance;
    }

    /** The startup scene, where every restart after a disconnect, logout or the web shop begins. */
    public static BaseScene2 createDefaultScene()
    {
        return new VersionCheckScene();
    }

    public static BaseScene2 getDefaultScene()
    {
        return createDefaultScene();
    }

    public final synchronized void changeScene(BaseScene2 scene, String caption)
    {
        nextScene = scene;
        waitForFade = caption != null;
        if (waitForFade)
        {
            ScreenFade.fadeInWithMessage(15, caption);
        }
    }

    public final void changeScene(BaseScene2 scene)
    {
        changeScene(scene, null);
    }

    public final void switchScene(BaseScene2 scene)
    {
        changeScene(scene, null);
    }

    public final void changeSceneWithName(BaseScene2 scene, String caption)
    {
        changeScene(scene, caption);
    }

    public final boolean isSceneChanging()
    {
        return nextScene != null;
    }

    public final boolean isCurrentScene(Class<?> sceneClass)
    {
        return sceneClass.isInstance(currentScene);
    }

    /** The scene and its state code, for crash reports. */
    public final String getSceneState()
    {
        return currentScene.getClass().getSimpleName() + ":" + currentScene.stateCode;
    }

    public final void update()
    {
        KeyState.flushDeferred();
        BaseScene2 scene = null;
        synchronized (this)
        {
            if (nextScene != null && (!waitForFade || ScreenFade.isFadedIn()))
            {
                scene = nextScene;
                nextScene = null;
            }
        }
        if (scene != null)
        {
            currentScene.unload();
            currentScene = scene;
            ScreenshotMenu.resetMenuState();
            scene.load();
        }
        currentScene.update();
        ScreenFade.update();
        BgmPlayer.getInstance().updateFade();
    }

    public final void draw()
    {
        currentScene.draw();
        ScreenFade.draw();
        ButtonEffect.updateParticles();
    }

    public final void onTouchEvent(MotionEvent event)
    {
        if (inputEnabled && nextScene == null)
        {
            currentScene.onTouch(event);
        }
    }

    public static int getErrorDialogType()
    {
        return DIALOG_ERROR;
    }

    public final boolean isDialogOpen()
    {
        return dialogOpen;
    }

    /** Shows a message box; closing an error box returns to the startup scene. */
    public final void showDialog(final int type, final String message)
    {
        dialogOpen = true;
        ISFramework.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                new AlertDialog.Builder(ISFramework.getInstance()).setMessage(message).setCancelable(false)
                    .setPositiveButton(ISFramework.getString("ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if (type == DIALOG_ERROR)
                            {
                                changeScene(createDefaultScene());
                            }
                            dialogOpen = false;
                        }
                    }).show();
            }
        });
    }
}
