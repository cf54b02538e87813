/*
 * Sends one JSON body by HTTP POST and returns the raw response bytes, running the network work on
 * a new thread while the calling thread blocks. execute starts the worker, which calls
 * executePostRequest; that method reports its stages in order (PREPARING_REQUEST, SENDING_DATA,
 * RESPOSE_CODE, RECEIVING_DATA) to a wrapper listener that records each in status and forwards it
 * to the caller's listener. The worker ends by setting status to COMPLETED or CANCELLED and
 * setting finished under lock, which wakes execute. execute then returns the buffer or throws a
 * PlatformException carrying the worker's exception. status, exception, result and finished are
 * shared between the two threads.
 */
package com.zendanor.ioffline.platformapi.task;

import android.os.Build;
import android.util.Log;

import com.zendanor.ioffline.commons.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

public class PostRequest {
    private static final String TAG = PostRequest.class
            .getSimpleName();
    private static final String CONTENTTYPE_JSON = "application/json";

    private String host;
    private JSONObject requestData;
    private TaskListener listener;

    /**
     * Holds the latest stage reported by the wrapper listener; it is overwritten with COMPLETED or
     * CANCELLED when the worker ends, and execute reads it after waking.
     */
    private int status;
    /**
     * Wait flag; only the worker sets it true, and only while holding lock.
     */
    private boolean finished;
    /**
     * Exception caught by the worker; it becomes the cause of the PlatformException thrown from
     * execute.
     */
    private Exception exception;
    /**
     * Monitor for the finished handshake; it is also held while the caller's listener is called.
     */
    private Object lock;
    private ByteArrayOutputStream result;
    String item;
    public  boolean isDownloadUrl = false;

    public PostRequest(String host, JSONObject requestData, TaskListener listener) {
        this.host = host;
        this.requestData = requestData;
        this.listener = listener;
        lock = new Object();
    }

    /**
     * Blocks until the worker ends; on success it returns the same buffer that getResult later
     * gives.
     */
    public ByteArrayOutputStream execute() throws PlatformException {
        // Reset before the worker starts, so a true left from an earlier call cannot end the wait
        // at once.
        finished = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Logger.isDebugLevel()) {
                        Log.i(TAG, "Host------> " + host);
                        Log.i(TAG, "Data------> " + requestData.toString());
                    }
                    result = executePostRequest(host, requestData, new TaskListener() {
						
						@Override
						public void taskStatus(int status, Object data) {
                            PostRequest.this.status = status;
                            if (listener != null) {
                                // Callbacks run on the worker thread, and the caller is inside
                                // lock.wait(), which releases the monitor, so this block can take
                                // the lock while the caller waits.
                                synchronized (lock) {
                                    listener.taskStatus(PostRequest.this.status, data);
                                }
                            }
                        }    
                    });
                    // Reached only when executePostRequest returns normally, which needs HTTP 200
                    // and a fully read body.
                    status = Task.COMPLETED;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(TAG,"EXCEPTION------ : " + e.getMessage());
                    exception = e;
                    status = Task.CANCELLED;
                }
                // finished is set under the lock, so a notify sent before the caller waits is not lost.
                synchronized (lock) {
                    finished = true;
                    lock.notify();
                }
            }
        }
        ).start();
        long startTime = System.currentTimeMillis();
        synchronized (lock) {
            try {
                // No timeout here; the wait ends only when finished or on interruption, and after an
                // interruption status is usually not COMPLETED yet, so a PlatformException
                // follows.
                while (!finished) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG,"EXCEPTION------ :InterruptedException " + e.getMessage());
            }
        }
        long endTime = System.currentTimeMillis();
        if (Logger.isDebugLevel()) {
            // Integer division of milliseconds, so 2500 ms logs as 2sec.
            Log.i(TAG, "Request takes------ " + (endTime - startTime) / 1000
                    + "sec");
        }
        if (status != Task.COMPLETED) {
            throw new PlatformException(exception);
        }
        return result;
    }

    public int getStatus() {
        return status;
    }

    public Exception getException() {
        return exception;
    }

    public Object getLock() {
        return lock;
    }

    public ByteArrayOutputStream getResult() {
        return result;
    }

    // Drops the first label of the host when it has more than one dot
    private String getDomainFromHost(String host) {
        String str = host;
        return str.indexOf(".") != str.lastIndexOf(".") ? str.substring(str.indexOf(".") + 1) : str;
    }

    /**
     * Runs on the calling thread: it opens the connection, writes the JSON, checks for 200 and
     * reads the body, and when listener is non-null it announces each stage first.
     */
    public ByteArrayOutputStream executePostRequest(String urlstr, JSONObject requestData,
			TaskListener listener) throws Exception {
        HttpURLConnection httpURLConnection = null;
        ByteArrayOutputStream byteArrayBuffer = null;
        InputStream is = null;
        DataOutputStream dataOutputStream = null;
        if (listener != null) {
            listener.taskStatus(Task.PREPARING_REQUEST, null);
        }

        URL url = new URL(urlstr);

        // Adds a lang=en cookie for the parent domain at path /, in version 0 (Netscape) format.
        HttpCookie cookie = new HttpCookie("lang", "en");
        cookie.setDomain(getDomainFromHost(url.getHost()));
        cookie.setPath("/");
        cookie.setVersion(0);
        // A fresh CookieManager that accepts all cookies is built on each call and installed with
        // setDefault, so it replaces any process-wide handler and applies to every later
        // HttpURLConnection in the process.
        CookieManager cm = new CookieManager();
        cm.getCookieStore().add(new URI(urlstr), cookie);
        cm.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(cm);
        // The static setter changes the default for all connections opened afterwards; the
        // instance setter below covers this connection.
        HttpURLConnection.setFollowRedirects(true);
        httpURLConnection = (HttpURLConnection) url.openConnection();
        httpURLConnection.setInstanceFollowRedirects(true);
        httpURLConnection.setRequestMethod("POST");
        Log.e(TAG, "Host------>login url " + urlstr);

        try {
            if (urlstr.contains("login")) {
                httpURLConnection.setRequestProperty("Content-Type", CONTENTTYPE_JSON);
            }
        }catch (Exception e){
            e.printStackTrace();

        }
        httpURLConnection.setDoInput(true);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setUseCaches(false);
        // 4 * 10000 = 40000 ms, so both the connect and the read wait up to 40 seconds.
        httpURLConnection.setReadTimeout(4 * 10000);
        httpURLConnection.setConnectTimeout(4 * 10000);
        httpURLConnection.setRequestProperty("Connection", "Keep-Alive");
        // This is a process-wide system property; it is set back to false when the SDK level,
        // parsed from the string Build.VERSION.SDK, is below 8.
        System.setProperty("http.keepAlive", "true");
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
            System.setProperty("http.keepAlive", "false");
        }
        httpURLConnection.setRequestProperty("Content-Type", CONTENTTYPE_JSON);
        httpURLConnection.connect();
        if (listener != null) {
            listener.taskStatus(Task.SENDING_DATA, null);
        }
        dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
        // getBytes() without a charset uses the platform default, which is UTF-8 on Android.
        dataOutputStream.write(requestData.toString().getBytes());
        dataOutputStream.flush();
        dataOutputStream.close();

        // Blocks until the server's status line has been read.
        int responseCode = httpURLConnection.getResponseCode();

        if (listener != null) {
            // The code goes to the listener as a String, so 200 becomes "200".
            listener.taskStatus(Task.RESPOSE_CODE, responseCode + "");
        }
        // Only exactly 200 passes; for example, 201 or 204 is thrown as an HttpResponseException,
        // which reaches execute as CANCELLED.
        if (responseCode != HttpURLConnection.HTTP_OK/* Status Code 200 */) {
            throw new HttpResponseException(responseCode,
                    "'Response Code:" + responseCode + " Server error ");
        }
        if (listener != null) {
            listener.taskStatus(Task.RECEIVING_DATA, null);
        }
        is = httpURLConnection.getInputStream();
        int current = 0;
        byteArrayBuffer = new ByteArrayOutputStream();

        // Copies the body one byte at a time until read returns -1 at the end of the stream.
        while ((current = is.read()) != -1) {
            byteArrayBuffer.write(current);
        }
        // Closing a ByteArrayOutputStream has no effect, so the returned buffer stays readable and
        // writable.
        byteArrayBuffer.close();
        if (Logger.isDebugLevel()) {
            Log.i(TAG,
                    "Response data------ " + byteArrayBuffer.toString());
        }
        httpURLConnection.disconnect();
        return byteArrayBuffer;
    }
}
