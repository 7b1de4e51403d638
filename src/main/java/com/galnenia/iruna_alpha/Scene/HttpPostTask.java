/*
 * Runs one HTTP POST on a background thread and passes the reply to MigrationScene through its
 * static responseBody and waitingForResponse fields. doInBackground hands the execute arguments to
 * post, which reads the first as the URL and the second as the request body. On success post
 * stores the reply itself. onPostExecute then stores the returned string again on the UI thread,
 * so the waiting flag is cleared even after a failure; post reports that failure and returns
 * whatever text it read before it.
 */
package com.galnenia.iruna_alpha.Scene;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import com.galnenia.iruna_alpha.CrashReporter;

final class HttpPostTask extends AsyncTask {
    /**
     * A missing URL or body throws inside the try, so it is reported and handled like a network
     * error.
     */
    private static String post(final String... params) {
        String responseBody = "";
        HttpURLConnection con = null;

        try {
            // POSTするURLの設定
            URL url = new URL(params[0]);

            // HttpURLConnectionインスタンス生成
            con = (HttpURLConnection) url.openConnection();

            // httpメソッド(GET/POST)設定
            con.setRequestMethod("POST");

            // タイムアウト(ミリ秒)設定
            con.setConnectTimeout(20000);
            con.setReadTimeout(20000);

            // リクエストボディの送信を許可
            con.setDoOutput(true);
            // レスポンスボディの受信を許可
            con.setDoInput(true);
            // クエリー送信
            OutputStreamWriter out = new OutputStreamWriter(con.getOutputStream());
            BufferedWriter writer = new BufferedWriter(out);
            try {
                // 送信データ設定
                writer.write(params[1]);
            } finally {
                writer.close();
            }
            out.close();

            InputStreamReader in = new InputStreamReader(con.getInputStream());
            BufferedReader reader = new BufferedReader(in);
            String oneLine = "";
            try {
                while ((oneLine = reader.readLine()) != null) {
                    // readLine drops line breaks, so a multi-line reply is joined into one string;
                    // for example "a\nb" becomes "ab".
                    responseBody += oneLine;
                }
            } finally {
                reader.close();
            }
            in.close();

            MigrationScene.responseBody = responseBody;
            MigrationScene.waitingForResponse = false;
        } catch (Exception e) {
            CrashReporter.reportExceptionWithNote(e, "httpgettask error");
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }

        return responseBody;
    }

    @Override
    protected final void onPostExecute(Object result) {
        MigrationScene.responseBody = (String) result;
        MigrationScene.waitingForResponse = false;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return post((String[]) params);
    }
}
