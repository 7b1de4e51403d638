/*
 * Sends a form-encoded POST on a background thread and passes the reply to BillingHelper through
 * its static responseBody and waitingForResponse fields, which registerReceipt is polling.
 * params[0] is the URL and params[1] is the body. On success the reply is published twice, first
 * by sendPost and then again by onPostExecute.
 */
package com.galnenia.iruna_alpha.billing;

import android.os.AsyncTask;

import com.galnenia.iruna_alpha.CrashReporter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

final class CoinRegisterTask extends AsyncTask
{

    CoinRegisterTask()
    {
    }

    /**
     * Uses 20-second connect and read timeouts. Response lines are joined without separators, so
     * "a" and "b" on two lines become "ab". On an exception it returns whatever was read so far,
     * which is empty if the failure came before reading.
     */
    private static String sendPost(String as[])
    {
        String s = "";
        try
        {
            HttpURLConnection connection = (HttpURLConnection)(new URL(as[0])).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setDoInput(true);
            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(connection.getOutputStream());
            BufferedWriter bufferedwriter = new BufferedWriter(outputstreamwriter);
            BillingHelper.log("DEBUG", (new StringBuilder()).append("param: ").append(as[1]).toString());
            bufferedwriter.write(as[1]);
            bufferedwriter.close();
            outputstreamwriter.close();
            InputStreamReader inputstreamreader = new InputStreamReader(connection.getInputStream());
            BufferedReader bufferedreader = new BufferedReader(inputstreamreader);
            do
            {
                String s2 = bufferedreader.readLine();
                if (s2 == null)
                {
                    break;
                }
                s = (new StringBuilder()).append(s).append(s2).toString();
            } while (true);
            bufferedreader.close();
            inputstreamreader.close();
            BillingHelper.log("DEBUG", "sendData read");
            // Publishing here releases the waiting caller as soon as reading ends, without waiting
            // for onPostExecute, which AsyncTask runs on the main thread.
            BillingHelper.responseBody = s;
            BillingHelper.waitingForResponse = false;
            return s;
        }
        catch (Exception exception)
        {
            CrashReporter.reportExceptionWithNote(exception, "httpgettask error");
        }
        return s;
    }

    @Override
    protected final Object doInBackground(Object aobj[])
    {
        return sendPost((String[])aobj);
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        // This is the only place that clears the flag after sendPost fails, with the partial or
        // empty reply.
        String s1 = (String)obj;
        BillingHelper.log("DEBUG", "onPostExcute");
        BillingHelper.responseBody = s1;
        BillingHelper.waitingForResponse = false;
    }
}
