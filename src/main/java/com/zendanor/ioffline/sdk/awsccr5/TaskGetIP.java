/*
 * Fetches the device's public IP from a fixed HTTP endpoint on a background thread and hands the
 * result to a GetIpCallback. The caller returns at once. The callback later runs on the executor's
 * thread, and only if the request succeeds.
 */
package com.zendanor.ioffline.sdk.awsccr5;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executors;

public class TaskGetIP {

    public static void getIp(final GetIpCallback ipCallback) {
        // Each call creates its own single-thread executor, so concurrent calls run independently.
        Executors.newSingleThreadExecutor().execute(new Runnable() {

            @Override public void run() {
                InputStream stream = null;
                try {
                    final URL url = new URL(IP_URL);
                    final HttpURLConnection huc = (HttpURLConnection) url.openConnection();
                    // The connect attempt may take up to 5 seconds and each read may wait up to 10
                    // seconds before a timeout exception ends the task.
                    huc.setReadTimeout(10000);
                    huc.setConnectTimeout(5000);
                    huc.setRequestMethod("GET");
                    huc.connect();
                    stream = huc.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                    // the last line of the response holds the IP
                    String ip = "";
                    String line;
                    // A body of "a" then "b" leaves ip as "b". An empty body leaves it as "" and
                    // the callback still receives that empty string.
                    while ((line = br.readLine()) != null) {
                        ip = line;
                    }
                    ipCallback.onIpIdentified(ip);

                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });

    }

    public interface GetIpCallback {
        public void onIpIdentified(String ip);
    }

    /**
     * Plain-HTTP endpoint that every getIp call reads. The response body is expected as text
     * lines.
     */
    public static final String IP_URL = "http://ip-lookup.example/reader/ip/";
}
