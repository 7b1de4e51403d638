package com.galnenia.iruna_alpha.view;

import java.util.ArrayList;

/**
 * Tasks put off to the next frame of the scene that runs them (runPending), on the GL thread.
 */
public final class EventQueue {
    private static final ArrayList<Runnable> tasks = new ArrayList<>();

    public static void queueEvent(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public static void runPending() {
        Runnable[] pending;
        synchronized (tasks) {
            pending = tasks.toArray(new Runnable[tasks.size()]);
            tasks.clear();
        }
        for (Runnable task : pending) {
            task.run();
        }
    }
}
