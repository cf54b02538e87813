/*
 * Opens HTTP connections through a lazily created shared instance and turns responses into
 * streams, byte arrays or local files. The main path, openHttpUrlConnectionWithTimeout, sets up a
 * resumable download. It sends a Range request when part of the file is already on disk, follows
 * one 302 and one 301 hop by hand, and reads the resume offset from Content-Range. It then returns
 * a ConnectionObject holding the connection and the local file already positioned for writing. On
 * a client error it starts over through OpenConnectionForClientError, which deletes the file and
 * downloads from byte 0. Several calls change process-wide state: the redirect default, the
 * keep-alive property and the default cookie handler.
 */
package com.zendanor.ioffline.sdk.webservice.download;

import android.os.Build;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.client.HttpResponseException;

public class BookstoreHttpClient {
	private URL mUrl;
	private final static String TAG = BookstoreHttpClient.class.getSimpleName();
	/**
	 * Holds the one instance built by getInstance; being public and static, any caller can read or
	 * replace it.
	 */
	public static BookstoreHttpClient mBookstoreHttpClient ;

	private BookstoreHttpClient() {
	}

	/**
	 * Builds the instance on the first call and returns the same object after that; the
	 * class-level lock keeps two threads from both seeing null and creating two.
	 */
	public synchronized static BookstoreHttpClient getInstance() {

		if (mBookstoreHttpClient == null) {
			mBookstoreHttpClient = new BookstoreHttpClient();

			return mBookstoreHttpClient;
		}

		return mBookstoreHttpClient;
	}

	/**
	 * Returns the response body stream of a redirect-following GET, or null when the URL is
	 * malformed or an IOException occurs. getInputStream throws for status 400 and above, so error
	 * replies also end in null. The caller owns the returned stream and must close it.
	 */
	public InputStream openUrlConnection(String downloadurl) {
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(downloadurl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setDoInput(true);
			urlConnection.setInstanceFollowRedirects(true);
			// This static setter changes the default for every HttpURLConnection created later in
			// the process, not just this one.
			HttpURLConnection.setFollowRedirects(true);
			urlConnection.connect();

			
			int responseCode = getResponseCode(urlConnection);
			if (responseCode == 1) {
				return null;
			}
			inputStream = urlConnection.getInputStream();
			return inputStream;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return inputStream;
	}

	private String checkURLRedirect(HttpURLConnection urlConnection) {

		return urlConnection.getHeaderField("Location");
	}

	/**
	 * Turns a few status codes into a label used only in the log line; any other code leaves the
	 * label null, which is printed as "null". The numeric code is returned unchanged, so callers
	 * decide success or failure.
	 */
	private int getResponseCode(HttpURLConnection urlConnection)
			throws IOException {
		int errorCode = urlConnection.getResponseCode();
		String errorMsg = null;
		switch (errorCode) {
		case 200:
			errorMsg = "HTTPOK";
			break;
		case 202:
			errorMsg = "HTTP_ACCEPTED";
			break;
		case 400:
			errorMsg = "HTTP_BAD_REQUEST";
			break;
		case 404:
			errorMsg = "HTTP_NOT_FOUND";
			break;
		case 413:
			errorMsg = "HTTP_ENTITY_TOO_LARGE";
			break;
		case 408:
			errorMsg = "HTTP_CLIENT_TIMEOUT";
			break;
		case 204:
			errorMsg = "HTTP_NO_CONTENT";
			break;
		case 504:
			errorMsg = "HTTPOK";
			break;
		case 500:
			errorMsg = "HTTP_GATEWAY_TIMEOUT";
			break;
		case 410:
			errorMsg = "HTTP_GONE";
			break;
		}
		printResponseError(errorCode, errorMsg);
		return errorCode;
	}

	private void printResponseError(int code, String errorMsg) {

		Log.i(TAG, "Http response is :: " + errorMsg + " errorCode " + code);
	}

	/**
	 * Reads the stream one byte at a time into memory until end of stream. Any exception is logged
	 * and null is returned, so a failed read never yields partial data. The stream is closed only
	 * when the read finishes.
	 */
	public synchronized byte[] flushInputStream(InputStream inputStream) {
		byte[] iStreamByteArray = null;
		int a;

		try {

			FlushedInputStream fiStream = new FlushedInputStream(inputStream);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((a = fiStream.read()) != -1) {
				baos.write((byte) a);
			}
			baos.flush();
			baos.close();

			fiStream.close();
			iStreamByteArray = baos.toByteArray();

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e(TAG, "EXCEPTION------ :  193 " + ex.getMessage());
		}

		return iStreamByteArray;

	}

	/**
	 * Wraps a stream so that skip(n) keeps going until n bytes are passed or the stream ends,
	 * rather than stopping when the inner skip reports 0.
	 */
	static class FlushedInputStream extends FilterInputStream {
		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				// When the inner skip makes no progress, one byte is read to test for end of
				// stream, and a byte read counts as skipped. Example: n = 10, the inner skip
				// returns 4 then 0, and read() returns a byte, so the total goes 4, 5, and the
				// loop asks for 5 more.
				if (bytesSkipped == 0L) {
					if (read() < 0) {

						break;
					}
					bytesSkipped = 1;
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}

	/**
	 * Disables HTTP keep-alive through a process-wide system property, only on platform versions
	 * below FROYO; newer versions are left unchanged.
	 */
	public static void disableConnectionReuseIfNecessary() {
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Returns a ConnectionObject for writing downloadurl into filePath. It carries the connection,
	 * the file opened "rw" and positioned at the resume offset, the expected total (offset plus
	 * Content-Length) and the offset. Its error text is null on success. It returns null when
	 * setup throws before the object is built.
	 */
	public synchronized ConnectionObject openHttpUrlConnectionWithTimeout(String downloadurl, int timeout,String filePath) {

		HttpURLConnection urlConnection = null;
		ConnectionObject connObj = null;
		disableConnectionReuseIfNecessary();
		// A new accept-all cookie manager becomes the process-wide default on every call, so
		// cookies stored by earlier calls are dropped. Cookies set during the redirect hops below
		// are sent on the follow-up requests.
		CookieManager msCookieManager = new CookieManager(
				null, CookiePolicy.ACCEPT_ALL);
		CookieHandler.setDefault(msCookieManager);
		try {

			URL mUrl = new URL(downloadurl);

			urlConnection = (HttpURLConnection) mUrl.openConnection();

			HttpURLConnection.setFollowRedirects(true);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(timeout);
			Long totalLength = null;
			RandomAccessFile remainingFile = null;
			try {
				File file = new File(filePath);
				if (file.exists()) {
					// Requests only the bytes after those already on disk; a 1,000-byte partial
					// file sends "bytes=1000-".
					urlConnection.setRequestProperty("Range", "bytes=" + file.length() + "-");
				}

				Long downloadedFileLength = 0l;
				Log.e("conn.getResponseCode()", "conn.getResponseCode() downloaded file length " + file.length());
				if (file.exists()) {
					Log.e("conn.getResponseCode()", "conn.getResponseCode() downloaded file exists");
				}
				else{
					Log.e("conn.getResponseCode()", "conn.getResponseCode() downloaded file not exists");
				}
				// Reading the status sends the request, so the Range header must be set before
				// this point; request properties cannot be changed once the connection is made.
				Log.e("conn.getResponseCode()", "conn.getResponseCode() 1st time " + urlConnection.getResponseCode());
				if (file.exists()) {

					// The new connection built at the Location URL has no Range header. Its status
					// is what the next check sees, so a 302 followed by a 301 is followed twice.
					if (urlConnection.getResponseCode() == 302) {
						String location = urlConnection.getHeaderField("Location");
						mUrl = new URL(location);
						urlConnection = (HttpURLConnection) mUrl.openConnection();
						urlConnection.setDoInput(true);
						urlConnection.setConnectTimeout(timeout);
						urlConnection.setReadTimeout(timeout);
					}
					if (urlConnection.getResponseCode() == 301) {
						String location = urlConnection.getHeaderField("Location");
						mUrl = new URL(location);
						urlConnection = (HttpURLConnection) mUrl.openConnection();
						urlConnection.setDoInput(true);
						urlConnection.setConnectTimeout(timeout);
						urlConnection.setReadTimeout(timeout);
					}
					Log.e("conn.getResponseCode()", "conn.getResponseCode() 2nd time " + urlConnection.getResponseCode());
					String length1 = urlConnection.getHeaderField("content-range");
					Log.e("conn.getResponseCode()", "conn.getResponseCode() content-range if " + length1);
					// Only a 206 reply that carries Content-Range counts as a resume.
					if (length1 != null && urlConnection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
						// A header such as "bytes 1000-4999/5000" loses its first six characters
						// ("bytes ") and is split on '-', leaving "1000" as the offset.
						String[] parts = length1.substring(6).split("-");
						downloadedFileLength = Long.valueOf(parts[0]); // Bytes
																		// starting
																		// from.
					} else {
						// Without a partial reply the server is sending the whole file (or
						// refuses the range), so the partial local copy is removed and writing
						// starts at offset 0.
						file.delete();
					}
				} else {
					// With no local file there was no Range request, so the Content-Range start is
					// used if one appears, whatever the status.
					Log.e("conn.getResponseCode()", "conn.getResponseCode() 3nd time " + urlConnection.getResponseCode());

					if (urlConnection.getResponseCode() == 302) {
						String location = urlConnection.getHeaderField("Location");
						mUrl = new URL(location);
						urlConnection = (HttpURLConnection) mUrl.openConnection();
						urlConnection.setDoInput(true);
						urlConnection.setConnectTimeout(timeout);
						urlConnection.setReadTimeout(timeout);

					}
					if (urlConnection.getResponseCode() == 301) {
						String location = urlConnection.getHeaderField("Location");
						mUrl = new URL(location);
						urlConnection = (HttpURLConnection) mUrl.openConnection();
						urlConnection.setDoInput(true);
						urlConnection.setConnectTimeout(timeout);
						urlConnection.setReadTimeout(timeout);
					}
					Log.e("conn.getResponseCode()", "conn.getResponseCode() 4nd time " + urlConnection.getResponseCode());
					String length1 = urlConnection.getHeaderField("content-range");
					Log.e("conn.getResponseCode()", "conn.getResponseCode() content-range else " + length1);
					if (length1 != null) {
						String[] parts = length1.substring(6).split("-");
						downloadedFileLength = Long.valueOf(parts[0]); // Bytes
																		// starting
																		// from.
					} else if (length1 == null) {
						file.delete();
					}
				}
				// The total is offset plus this reply's Content-Length: offset 1000 with a
				// 4000-byte body gives 5000. getContentLength() returns -1 when the header is
				// absent.
				totalLength = downloadedFileLength + urlConnection.getContentLength();
				// Mode "rw" creates the file again if it was deleted above, and the seek makes the
				// next write land after the kept bytes.
				remainingFile = new RandomAccessFile(file, "rw");
				remainingFile.seek(downloadedFileLength);
				connObj = new ConnectionObject(urlConnection, remainingFile, totalLength, downloadedFileLength);
			} catch (IOException ex) {
				ex.printStackTrace();
				// Clearing the connection skips the status check below, so the method returns
				// null; the outer catch blocks do the same.
				urlConnection = null;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			urlConnection = null;
		} catch (IOException e) {
			e.printStackTrace();
			urlConnection = null;
		} catch (Exception ex) {
			ex.printStackTrace();
			urlConnection = null;
		}

		if (urlConnection != null) {
			try {

				// The reply was already read above, so connect() does nothing here and the status
				// check reuses that reply.
				urlConnection.connect();

				int responseCode = getResponseCode(urlConnection);
				// HttpResponseException is an IOException, so the server-error throw is caught and
				// logged below. The ConnectionObject is still returned, now carrying the error
				// text.
				if (Downloads.isStatusSuccess(responseCode)) {
					connObj.setErrorCode(null);
				} else if (Downloads.isStatusServerError(responseCode)) {
					connObj.setErrorCode("'Response Code:" + responseCode
							+ " Server error ");
					throw new HttpResponseException(responseCode,
							"'Response Code:" + responseCode + " Server error ");
				} else if (Downloads.isStatusClientError(responseCode)) {
					connObj.setErrorCode("'Response Code:" + responseCode
							+ " Client error ");

					urlConnection.disconnect();
					connObj = OpenConnectionForClientError(downloadurl, timeout,filePath);

				}

			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ : IOException 333 " + e.getMessage());

			}
			return connObj;
		}
		return connObj;
	}

	/**
	 * Restarts a download from scratch. It deletes any local file, opens a GET with no Range
	 * header and caching off, and recreates the file at offset 0. Unlike the resume path, the read
	 * timeout is fixed at 20 seconds. A client or server error records text and throws; the catch
	 * logs it, and the object is returned with that text.
	 */
	public synchronized ConnectionObject OpenConnectionForClientError(String downloadurl, int timeout, String filePath) {

		HttpURLConnection urlConnection = null;
		ConnectionObject connObj = null;
		RandomAccessFile remainingFile = null;
		try {
			File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
			URL mUrl = new URL(downloadurl);

			urlConnection = (HttpURLConnection) mUrl.openConnection();
			HttpURLConnection.setFollowRedirects(true);
			urlConnection.setInstanceFollowRedirects(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(timeout);
			urlConnection.setReadTimeout(20 * 1000);
			Long downloadedFileLength = 0l;
			remainingFile = new RandomAccessFile(file, "rw");
			remainingFile.seek(downloadedFileLength);
			// getContentLength() sends the request and reads the reply, so the status check below
			// sees this same reply; the total here is just the Content-Length.
			connObj = new ConnectionObject(urlConnection, remainingFile,
					urlConnection.getContentLength(), downloadedFileLength);

		} catch (IOException ex) {
			ex.printStackTrace();
			Log.e(TAG, "EXCEPTION------ : IOException 406 " + ex.getMessage());
			urlConnection = null;
		}

		if (urlConnection != null) {
			try {
				urlConnection.connect();
				int responseCode = getResponseCode(urlConnection);
				if (Downloads.isStatusSuccess(responseCode)) {
					connObj.setErrorCode(null);
					return connObj;
				} else if (Downloads.isStatusServerError(responseCode)) {
					connObj.setErrorCode("'Response Code:" + responseCode
							+ " Server error ");
					throw new HttpResponseException(responseCode,
							"'Response Code:" + responseCode + " Server error ");
				} else if (Downloads.isStatusClientError(responseCode)) {
					connObj.setErrorCode("'Response Code:" + responseCode
							+ " Client error ");
					throw new HttpResponseException(responseCode,
							"'Response Code:" + responseCode + " Client error ");

				}

			} catch (IOException e) {
				e.printStackTrace();
				Log.e(TAG, "EXCEPTION------ : IOException 406 " + e.getMessage());

			}
			return connObj;
		}
		return connObj;
	}

	/**
	 * Copies the whole body at downloadUrl into localFilePath in 8,092-byte chunks, overwriting
	 * any existing file. It returns the absolute path on success or null after an IOException. The
	 * finally block closes every stream either way.
	 */
	public String downloadIpefFile(File localFilePath, String downloadUrl) {
		int current = 0;
		InputStream in = null;
		 BufferedInputStream bis = null;
		 FileOutputStream fos = null;
		 BufferedOutputStream bos = null;
		try {
			in = BookstoreHttpClient.getInstance().openUrlConnection(downloadUrl);
			bis = new BufferedInputStream(in, 8092);
			fos = new FileOutputStream(localFilePath);
			bos = new BufferedOutputStream(fos);


			byte data[] = new byte[8092];
			while ((current = bis.read(data, 0, 8092)) != -1) {
				bos.write(data, 0, current);
			}
			return localFilePath.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ : IOException 450 " + e.getMessage());

		}
		finally {
		closeStreams(in, bis, bos, fos);
		}
		return null;

	}

	 /**
	  * Closes the output streams before the inputs; the buffered stream is flushed first so its
	  * bytes reach the file. The first IOException stops the sequence and is only logged.
	  */
	 private void closeStreams(InputStream in , BufferedInputStream bis , BufferedOutputStream bos , FileOutputStream fos ) {
		 try {
			
			if (bos != null) {
				
				
			bos.flush(); bos.close();
			}
			if (fos != null) {
				fos.flush(); fos.close();
			}
			if (bis != null) {
				bis.close();
			}
			if (in != null) {
				in.close();
			}
			 
		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG, "EXCEPTION------ : IOException 492 " + e.getMessage());
		}
		 
	 }

}
