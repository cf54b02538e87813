/*
 * Performs a blocking HTTP GET on a worker thread and returns the response body. execute starts
 * the thread and waits on a shared lock until the worker sets finished. The worker reports
 * progress codes to the caller's listener under that same lock. On success it records status 8,
 * and on a general failure it records the exception and status 6. Once released, execute throws
 * PlatformException for any status other than 8; otherwise it returns the collected bytes.
 */
package com.zendanor.client.platform.api.task;

import android.util.Log;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.platformapi.task.PlatformException;
import com.zendanor.ioffline.platformapi.task.PostRequest;
import com.zendanor.ioffline.platformapi.task.TaskListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.HttpResponseException;

public class GetRequest {

	private static final String CONTENTTYPE_JSON = "application/json";
	/**
	 * The tag is taken from PostRequest, so this class's log lines share PostRequest's tag.
	 */
	private static final String TAG = PostRequest.class.getSimpleName();
	private Exception exception;

	private String host;
	private TaskListener listener;
	private String requestKey;
	private ByteArrayOutputStream result;
	private int status;
	/**
	 * Listener callbacks run under this monitor. Code that also synchronizes on getLock()
	 * therefore never overlaps a callback.
	 */
	private Object lock;
	// Set under lock by the worker thread once it has finished
	private boolean finished;

	public GetRequest(String host, String requestKey, TaskListener listener) {
		this.host = host;
		this.requestKey = requestKey;
		this.listener = listener;
		this.lock = new Object();
	}

	/**
	 * Blocks the calling thread until the request ends, so it should not be called on a thread
	 * that has to stay responsive. Each call starts a new thread, but finished is never reset, so
	 * a second call on the same instance returns without waiting.
	 */
	public ByteArrayOutputStream execute() throws PlatformException {

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					if (Logger.isDebugLevel()) {
						Log.i(TAG, "GetRequest------ Host :" + host);
						Log.i(TAG, "GettRequest------ Data :"
								+ requestKey.toString());
					}
					result = executePostRequest(host, requestKey,
							new TaskListener() {
								@Override
								public void taskStatus(int status, Object value) {
									// The status is stored before the listener runs, so getStatus
									// inside the callback already reflects the new code.
									GetRequest.this.status = status;
									if (listener != null) {
										synchronized (lock) {
											listener.taskStatus(
													GetRequest.this.status,
													value);
										}
									}
								}
							});
					// Reached only when executePostRequest returns, which means a 200 or a 500
					// response. Both count as success here.
					GetRequest.this.status = 8;
				} catch (IOException ioe) {
					// This branch sets neither status nor exception. status keeps the last code a
					// callback reported, which is not 8, so execute still throws, wrapping
					// whatever exception holds, possibly null. HttpResponseException from the
					// default case is an IOException and lands here too.
					Log.e("IOException", "IOException no internet");
					ioe.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					exception = e;
					GetRequest.this.status = 6;
				}
				// result, status and exception are all written before this block. The waiting
				// thread re-acquires the lock after notify, so it sees those writes.
				synchronized (lock) {
					finished = true;
					lock.notify();
				}
			}
		});
		thread.setName("N/w Thread");
		thread.start();
		Log.i(TAG, "GetRequest------ Waiting for execution ..");
		long start = System.currentTimeMillis();
		synchronized (lock) {
			try {
				// Checking the flag covers a worker that finished before wait was reached, as well
				// as spurious wakeups.
				while (!finished) {
					lock.wait();
				}
			} catch (InterruptedException e) {
				// An interrupt stops the wait early. The method then goes on with whatever status
				// the worker has set so far, and usually throws.
				e.printStackTrace();
			}
		}
		long end = System.currentTimeMillis();
		if (Logger.isDebugLevel()) {
			// Integer division truncates, so a 1999 ms request logs as 1 sec.
			Log.i(TAG, "PostRequest------ Request takes " + (end - start)
					/ 1000 + " sec");
		}
		if (status != 8) {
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

	/**
	 * Runs on the worker thread and reports codes 1 through 4 to taskListener as the request
	 * advances. It uses the GET method, sends requestKey in the x-ipc-key header, and returns the
	 * body only for 200 and 500 responses.
	 */
	public ByteArrayOutputStream executePostRequest(String host,
			String requestKey, TaskListener taskListener) throws Exception {

		if (taskListener != null) {
			taskListener.taskStatus(1, null);
		}

		URL url = new URL(host);

		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestMethod("GET");
		connection.setRequestProperty("Connection", "Keep-Alive");
		connection.setRequestProperty("Content-Type", CONTENTTYPE_JSON);
		connection.setRequestProperty("x-ipc-key", requestKey);

		connection.connect();

		if (taskListener != null) {
			taskListener.taskStatus(2, null);
		}

		int responseCode = connection.getResponseCode();
		if (Logger.isInfoLevel()) {
			Log.i(TAG, "GetRequest------ Response Code : " + responseCode);
		}
		if (taskListener != null) {

			// The response code is passed as a String value, for example "200", not as an Integer.
			taskListener.taskStatus(3, responseCode
					+ "");

		}

		ByteArrayOutputStream byteArrayOutputStream;
		InputStream inputStream1;
		switch (responseCode) {
		case 200:
			if (taskListener != null)
				taskListener.taskStatus(4, null);

			// Reading the object data sent out from server
			InputStream inputStream = connection.getInputStream();
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			int b;
			// Reads one byte per call with no buffering until the stream returns -1.
			while ((b = inputStream.read()) != -1) {
				output.write(b);
			}
			output.close();
			if (Logger.isDebugLevel()) {
				Log.i(TAG, "Get Request------ Response data :" + output.toString());
			}
			connection.disconnect();
			return output;
		case 500:
			
			 // Error responses carry their body in the error stream
			 InputStream errorStream = connection.getErrorStream();
			 // On 500, HttpURLConnection usually provides the body through getErrorStream. It
			 // falls back to getInputStream when there is no error stream.
			 inputStream1 = errorStream != null ? errorStream : connection.getInputStream();
			 byteArrayOutputStream = new ByteArrayOutputStream();
			int readAfterDell;
			while ((readAfterDell = inputStream1.read()) != -1) {
				byteArrayOutputStream.write(readAfterDell);
			}
			byteArrayOutputStream.close();
			if (Logger.isDebugLevel()) {
				Log.i(TAG, "Get Request------ Response data :" + byteArrayOutputStream.toString());
			}
			connection.disconnect();
			return byteArrayOutputStream;

		default:
			// Any other code, such as 404, throws. The connection is not disconnected on this
			// path.
			throw new HttpResponseException(connection.getResponseCode(),
					"'Response Code:" + responseCode + " Server error ");
		}
	}
}
