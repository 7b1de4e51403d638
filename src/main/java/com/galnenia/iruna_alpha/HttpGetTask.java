/*
 * Sends the GET on whatever thread runs it and releases the answer's body unread.
 */
package com.galnenia.iruna_alpha;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends one GET (a start-up statistics call) and drops the answer.
 */
final class HttpGetTask implements Runnable
{
    final DefaultHttpClient client;
    final HttpGet request;

    HttpGetTask(DefaultHttpClient client, HttpGet request)
    {
        this.client = client;
        this.request = request;
    }

    @Override
    public final void run()
    {
        try
        {
            // consumeContent releases the answer's body so the connection can be freed.
            client.execute(request).getEntity().consumeContent();
        }
        catch (Exception e)
        {
            CrashReporter.reportException(e);
        }
        // The client is shut down after success or failure, so each task's client serves one
        // request only.
        client.getConnectionManager().shutdown();
    }
}
