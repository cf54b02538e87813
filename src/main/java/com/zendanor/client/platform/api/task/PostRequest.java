/*
 * Sends a JSON body by HTTP POST to a given URL and hands the response body back to a caller that
 * blocks until it arrives. execute starts a worker thread that runs executePostRequest, copies
 * each stage code into status, forwards it to the optional listener and finally stores the body or
 * the exception. The worker then sets finished and notifies lock, which wakes the caller waiting
 * on that same lock. The caller returns the buffered body only when status ends as Task.COMPLETED
 * and otherwise throws PlatformException.
 */
package com.zendanor.client.platform.api.task;

import android.util.Log;

import com.zendanor.android.commons.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpResponseException;
import org.json.JSONObject;

public class PostRequest { 

	private static final String CONTENTTYPE_JSON = "application/json";

	private static final String TAG = PostRequest.class.getSimpleName();

	/**
	 * Holds the latest stage code reported by executePostRequest, then Task.COMPLETED or
	 * Task.CANCELLED once the worker ends; execute decides between return and throw on it.
	 */
	private int status;

	private JSONObject requestData;

	/**
	 * Set only when executePostRequest throws, and wrapped in the PlatformException that execute
	 * raises.
	 */
	private Exception exception;

	private TaskListener listener;

	/**
	 * Response body buffer, left null until executePostRequest returns normally.
	 */
	private ByteArrayOutputStream result;

	/**
	 * Monitor shared by the worker thread and the caller of execute; forwarded listener calls also
	 * run while holding it.
	 */
	private Object lock;

	private String host;

	// Set under the lock once the network thread is done, so a notify sent before the wait is not lost
	private boolean finished;

	/**
	 * host is passed unchanged to new URL, so it must be a full URL; listener may be null, and
	 * then no stage codes are forwarded.
	 */
	public PostRequest(String host, JSONObject requestParameters, TaskListener listener) {
		this.host = host;
		this.requestData = requestParameters;
		this.listener = listener;
		this.lock = new Object();
	}

	/**
	 * Blocks the calling thread until the worker thread finishes, so it must not be called on a
	 * thread that cannot wait.
	 */
	public ByteArrayOutputStream execute() throws PlatformException {
		Thread nwThread = new Thread(new Runnable() {
			@Override
			public void run() {
                try {
                	if(Logger.isDebugLevel()) {
    					Log.i(TAG, "PostRequest------ Host :" + host);
    					Log.i(TAG, "PostRequest------ Data :" + requestData.toString());                		
                	}
                    // The inner listener records each stage code in status before passing it on.
                    result = executePostRequest(host, requestData, new TaskListener() {
                        @Override
                        public void taskStatus(int status, Object info) {
                            PostRequest.this.status = status;
                            if(listener != null){
                            	// Holding lock here means a forwarded callback never runs while
                            	// the caller is inside its own lock section.
                            	synchronized (lock) {
                            		listener.taskStatus(PostRequest.this.status, info);
								}
                            }
                        }
                    });
                    // Reached only when executePostRequest returned without throwing.
                    status = Task.COMPLETED;
                } catch (Exception e) {
                    e.printStackTrace();
                    exception = e;
                    status = Task.CANCELLED;
                }
                // finished is set and notify is sent under lock, so a wake-up sent before the
                // caller starts waiting is still seen through the flag.
                synchronized (lock) {
                	finished = true;
                	lock.notify();
				}

			}
		});
		nwThread.setName("N/w Thread");
		// Cleared before the thread starts, so the flag reflects only this run.
		finished = false;
		nwThread.start();
		Log.i(TAG, "PostRequest------ Waiting for execution ..");
		long startTime = System.currentTimeMillis();
		synchronized (lock) {
			try {
				// The loop keeps waiting through spurious wake-ups and skips the wait entirely
				// when the worker already finished.
				while (!finished) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		long endTime = System.currentTimeMillis();
		if(Logger.isDebugLevel()) {
			// Integer division truncates, so a 2500 ms request logs as 2 sec.
			Log.i(TAG, "PostRequest------ Request takes " + ((endTime - startTime) / 1000) + " sec");
		}
		// Any final status other than COMPLETED, such as CANCELLED, raises PlatformException
		// carrying the stored exception.
		if(status != Task.COMPLETED){
			throw new PlatformException(exception);
		}
		return result;
	}

	public int getStatus() {
		return this.status;
	}

	public Exception getException() {
		return this.exception;
	}
	
	public Object getLock() {
		return this.lock;
	}

	public ByteArrayOutputStream getResult() {
		return this.result;
	}

	/**
	 * Runs the POST synchronously on the calling thread and reports, in order, PREPARING_REQUEST,
	 * SENDING_DATA, RESPOSE_CODE and RECEIVING_DATA to listener when it is not null.
	 */
	public ByteArrayOutputStream executePostRequest(
			final String requestUrl, final JSONObject requestPostParametersAsJson,
			final TaskListener listener) throws Exception {
		if (listener != null) {
			listener.taskStatus(Task.PREPARING_REQUEST, null);
		}

		URL url = new URL(requestUrl);
		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();

		connection.setDoInput(true);
		connection.setDoOutput(true);
		connection.setUseCaches(false);

		connection.setRequestMethod("POST");
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Content-Type",
				CONTENTTYPE_JSON);
		
		connection.connect();

		if (listener != null) {
			listener.taskStatus(Task.SENDING_DATA, null);
		}

		DataOutputStream outputStream = new DataOutputStream(
				connection.getOutputStream());
		// String.getBytes with no argument encodes the JSON text in the platform default charset.
		outputStream.write((requestPostParametersAsJson.toString())
				.getBytes());
		outputStream.flush();
		outputStream.close();


		// Blocks until the server's status line has been read.
		int responseCode = connection.getResponseCode();
		if(Logger.isInfoLevel()) {
			Log.i(TAG, "PostRequest------ Response Code : " + responseCode);
		}
		if (listener != null) {
			// The response code is passed as a String in info, e.g. "200".
			listener.taskStatus(Task.RESPOSE_CODE, responseCode + "");
		}

		// Only 200 counts as success, so 201, 204 or 404 all throw here.
		if (responseCode != HttpURLConnection.HTTP_OK) {
			throw new HttpResponseException(responseCode,"'Response Code:" + responseCode
					+ " Server error ");
		}

		if (listener != null) {
			listener.taskStatus(Task.RECEIVING_DATA, null);
		}

		InputStream inputStream = connection.getInputStream();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int read = 0;
		// Copies the body one byte at a time until read returns -1 at end of stream.
		while ((read = inputStream.read()) != -1) {
			baos.write(read);
		}
		baos.close();
		if(Logger.isDebugLevel()) {
			Log.i(TAG, "PostRequest------ Response data :" + baos.toString());	
		}

		connection.disconnect();
		return baos;
	}
}
