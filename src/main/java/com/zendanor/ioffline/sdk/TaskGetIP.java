/*
 * Runs an HTTP GET on an AsyncTask background thread and yields the last line of the response
 * body. If the request fails before any line is read, the result is null.
 */
package com.zendanor.ioffline.sdk;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TaskGetIP extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... urls) {
        InputStream in = null;
        String resp = null;
        try {
            // Only the first argument is used. Executing with no arguments makes this index throw,
            // and the catch turns that into a null result.
            URL url = new URL(urls[0]);
            Log.d("CHECK", "SITE_URL"+urls[0]);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            // Only reading is bounded, to ten seconds. Connecting uses the platform default
            // timeout.
            urlConnection.setReadTimeout(10000);
            urlConnection.setRequestMethod("GET");

            urlConnection.connect();

            in = urlConnection.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line = null;
            // keeps only the last line of the response
            while ((line = bufferedReader.readLine()) != null)
                resp = line;

        } catch (Exception e) {
            // Any failure is only logged. This includes an error status making getInputStream
            // throw. resp keeps the last line read before the failure, or null.
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        Log.d("CHECK", "return..");
        return resp;
    }

    /**
     * Adds nothing to the base class, so the result reaches callers only through AsyncTask.get()
     * or a subclass.
     */
    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
    }

}
