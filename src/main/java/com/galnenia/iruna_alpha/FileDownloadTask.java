/*
 * Downloads one URL in the background into the app's cache folder, then hands the file to the
 * DownLoadController that started it, on the UI thread; a failed download hands over null.
 */
package com.galnenia.iruna_alpha;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the URL handed to DownLoadController into the app's cache folder and gives the file,
 * or null when the download failed, back to the controller.
 */
final class FileDownloadTask extends AsyncTask<String, Void, File>
{
    final Context context;
    final DownLoadController owner;

    FileDownloadTask(Context context, DownLoadController owner)
    {
        this.context = context;
        this.owner = owner;
    }

    @Override
    protected final File doInBackground(String... urls)
    {
        String url = urls[0];
        File file = new File(context.getCacheDir(), url.substring(url.lastIndexOf('/') + 1));
        InputStream input = null;
        OutputStream output = null;
        try
        {
            input = new URL(url).openStream();
            output = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((read = input.read(buffer)) > 0)
            {
                output.write(buffer, 0, read);
            }
            // Closing here, before returning, lets a failed final write reach the catch block,
            // which deletes the partial file.
            output.close();
            input.close();
            return file;
        }
        catch (Exception e)
        {
            CrashReporter.reportException(e);
            file.delete();
            return null;
        }
        finally
        {
            // These close the streams when an exception skipped the explicit closes.
            CrashReporter.closeQuietly(output);
            CrashReporter.closeQuietly(input);
        }
    }

    @Override
    protected final void onPostExecute(File file)
    {
        // Runs on the UI thread; the controller treats null as a failed download.
        owner.finishWithFile(file);
    }
}
