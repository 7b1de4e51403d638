package com.galnenia.iruna_alpha;

import com.galnenia.iruna_alpha.settings.GameSettings;

import java.util.LinkedList;

/**
 * Background prefetch of data files (bgm, map info, fields near the player). Downloads run one at a
 * time on a worker thread, in the order queued; a path already queued is not queued twice.
 */
public final class DownloadQueue implements Runnable
{
    private static final DownloadQueue instance = new DownloadQueue();
    private final LinkedList<String[]> queue = new LinkedList<String[]>();
    private Thread worker = null;

    private DownloadQueue()
    {
    }

    public static DownloadQueue getInstance()
    {
        return instance;
    }

    /** Queues url to be saved at path (relative to the data folder). */
    public final synchronized void enqueue(String url, String path)
    {
        for (String[] entry : queue)
        {
            if (entry[1].equals(path))
            {
                return;
            }
        }
        queue.add(new String[] { url, path });
        if (worker == null)
        {
            worker = new Thread(this);
            worker.start();
        }
    }

    private synchronized String[] next()
    {
        String[] entry = queue.poll();
        if (entry == null)
        {
            worker = null;
        }
        return entry;
    }

    @Override
    public final void run()
    {
        String[] entry;
        while ((entry = next()) != null)
        {
            GameSettings.downloadFile(entry[0], entry[1]);
        }
    }
}
