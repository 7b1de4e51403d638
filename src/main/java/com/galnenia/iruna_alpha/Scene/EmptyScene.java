/*
 * Scene state that does nothing and counts as finished from construction and again on entry, while
 * isReady always returns false and getStateId returns 0; the update, draw, exit, key, cancel and
 * release callbacks are empty.
 */
package com.galnenia.iruna_alpha.Scene;

public final class EmptyScene extends SceneState {
    public EmptyScene() {
        this.finished = true;
    }

    @Override
    public final void onEnter() {
        this.finished = true;
    }

    @Override
    public final void onUpdate() {
    }

    @Override
    public final void onDraw() {
    }

    @Override
    public final void onExit() {
    }

    @Override
    public final void onKey(int key) {
    }

    @Override
    public final void onCancel(int cancel) {
    }

    @Override
    public final boolean isReady() {
        return false;
    }

    @Override
    public final void release() {
    }

    @Override
    public final int getStateId() {
        return 0;
    }
}
