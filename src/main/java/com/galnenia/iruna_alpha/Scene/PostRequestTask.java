/*
 * Runs an HTTP POST on a background thread and passes the whole response body to
 * WebViewScene.onBillingCheckResult on the UI thread. On any failure the error is reported, and
 * the callback still receives whatever text was read, which may be empty.
 */
package com.galnenia.iruna_alpha.Scene;

import android.os.AsyncTask;
import android.util.Log;

import com.galnenia.iruna_alpha.AppConstants;
import com.galnenia.iruna_alpha.CrashReporter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

final class PostRequestTask extends AsyncTask {

    // args[0] is the URL, args[1] the request body
    private static String requestPost(String... args) {
        // An exception during connect or write leaves this empty. An exception partway through
        // reading returns the lines read so far.
        String result = "";
        try {
            URL url = new URL(args[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // Connecting and reading each give up after 20 seconds, which ends up in the catch
            // below.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setDoInput(true);

            OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream());
            BufferedWriter writer2 = new BufferedWriter(writer);
            AppConstants.getZeroValue();
            writer2.write(args[1]);
            // Closing the writer flushes the body before the response stream is requested.
            writer2.close();
            writer.close();

            InputStreamReader reader = new InputStreamReader(connection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(reader);
            result = "";
            while (true) {
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                // readLine strips line endings, so lines are joined with no separator. For
                // example, "a\nb" becomes "ab".
                result = result + line;
            }
            bufferedReader.close();
            reader.close();
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "httpgettask error");
        }
        return result;
    }

    @Override
    protected final Object doInBackground(Object[] objArr) {
        // The cast needs the params array's runtime type to be String[], for example execute(new
        // String[]{url, body}), not separate Object arguments.
        return requestPost((String[]) objArr);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        String str = (String) obj;
        Log.i("DEBUG", "onPostExcute");
        WebViewScene.onBillingCheckResult(str);
    }
}
