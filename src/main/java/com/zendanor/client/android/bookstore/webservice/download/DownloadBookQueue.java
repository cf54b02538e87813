/*
 * Downloads queued books one at a time and prepares them for reading. run() takes book ids from a
 * queue shared through the client singleton and resolves each id's download URL, either from
 * stored preferences or from a POST reply. It then starts a FileDownload thread and waits on the
 * client's download lock until that thread clears the locked flag and notifies. FileDownload
 * streams the file to a .tmp file, records progress in storage and broadcasts it, renames the file
 * when complete, and then extracts EPUB or audio content or decrypts a PDF. The two threads
 * coordinate only through shared fields: interrupt, logout, disconnect and the error flags.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.webservice.parser.JSONParser;
import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.client.android.bsa.dao.model.CatalogItem;
import com.zendanor.client.android.bsa.dao.model.ShelfItem;
import com.zendanor.client.android.commons.R;
import com.zendanor.ioffline.platformapi.task.PostRequest;
import com.zendanor.epub.parser.ExtractEpub;
import com.zendanor.epub.parser.ParserException;
import com.zendanor.ioffline.parser.epub.vo.EPub;
import com.zendanor.iofflineCommons.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.iofflineCommons.security.Security;
import com.zendanor.iofflineCommons.security.Utility;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONObject;

public class DownloadBookQueue implements Runnable {

	private Context context;
	private ServiceClient mClient;
	private Storage storage;

	private JSONObject headers;

	private String url;

	private String downloadDirectory;

	private Object lock = new Object();
	public static final String TAG = "DownloadBookQueue";
	private static final int DEFAULT_TIMEOUT = 200000;

	/**
	 * Used both as the size of the read buffer and as the maximum length of each read.
	 */
	private static final int CHUNK_SIZE = 8192;

	private Security mSecurity;

	/**
	 * Obtained from the client in the constructor, so every holder of the same client sees the
	 * same ids; enqueueItem keeps the entries unique.
	 */
	public ConcurrentLinkedQueue<String> concurrentQueue;

	/**
	 * True only while run() is looping; isRunning reports it.
	 */
	private boolean running;
	private JSONParser parser;
	/**
	 * Null until setUserId is called; sent as "uid" in the POST that resolves the URL.
	 */
	private String userId;
	/**
	 * A single Intent reused for every broadcast, so extras pile up: a later broadcast still
	 * carries keys such as "download_book" or "download_location" from an earlier one unless they
	 * are overwritten.
	 */
	public Intent refreshIntent = new Intent(
			"com.zendanor.ebindia.android.bookstore.refresh.ui");
	private boolean exception = false;
	/**
	 * Set through setStop from another thread and checked before every chunk read; cleared at the
	 * start of each queue item and again when each download ends.
	 */
	private boolean interrupt = false;
	/**
	 * Only consulted when a download ends below 100 percent: it then selects status 0 instead of
	 * 7.
	 */
	private boolean logout = false;

	private boolean isDownloadRunning = false;

	/**
	 * Thread running the current file download
	 * */
	Thread downloadThread=null;


	/**
	 * Keeps track whether download event should be continued/disconnect
	 * */
	private boolean disconnect = false;



	/**
	 * Broadcast sent when the connection is lost while downloading
	 * eBook
	 * */

	public Intent connectionchange = new Intent(
			"com.zendanor.ebindia.android.bookstore.activity.connection.change");

	/**
	 * Set when the download fails with an exception
	 * **/
	boolean exceptioncatch = false;

	/**
	 * Set when the temporary download file can't be opened
	 * **/
	boolean fileNotFoundException = false;

	/**
	 * Bytes read in the last chunk
	 * */
	int count = 0;

	/**
	 * Keeps the pending download urls
	 */
	private SharedPreferences mDownloadUrlPreferences;


	/**
	 * Binds to the client singleton for the shared queue and download lock; the
	 * "pending_download_url" preferences hold per-book entries keyed by id and format.
	 */
	public DownloadBookQueue(Context context, Storage storage, JSONObject headers, String url, String downloadDirectory, Security security) {
		this.context=context;
		mClient=BookstoreClient.getInstance(context);
		this.storage = storage;
		this.headers = headers;
		this.url = url;
		this.downloadDirectory = downloadDirectory;
		this.mSecurity = security;
		concurrentQueue=mClient.getConcurrentLinkedQueue();
		this.parser = new JSONParser(context);
		mDownloadUrlPreferences=context.getSharedPreferences("pending_download_url",Context.MODE_PRIVATE);
	}


	@Override
	public void run() {
		// Flags are reset so that a new run can proceed after an earlier run stopped on a
		// disconnect.
		this.running = true;
		interrupt = false;
		disconnect = false;
		boolean status=(concurrentQueue.size()!=0);
		while (status && !disconnect) {
		    interrupt = false;
			// peek, not poll: the id stays at the head while it is being handled, so enqueueItem's
			// duplicate check still sees it, and a disconnect leaves it queued for the next run.
			String id = concurrentQueue.peek();
			isOnline();
			context.sendBroadcast(refreshIntent);
			try {
				// Blocks until the FileDownload thread releases the download lock, so at most one
				// book downloads at a time.
				fetchDownloadURl(id);
				// disconnect is set by FileDownload's finally block when the device is offline;
				// the head is then kept and the loop ends.
				if (!disconnect) {
					if (!concurrentQueue.isEmpty()) {
						concurrentQueue.remove();
					}
				}
			} catch (Exception e) {
				// The short pause lets connectivity settle, so a failure caused by a dropped
				// network is reported as a connection change rather than as status 6.
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				if (!isOnline()) {
					disconnect = true;
					context.sendBroadcast(connectionchange);
				} else {
					storage.updateDownloadStatus(id, 6, 0, null);
					Intent connectionCheck = new Intent(
							"com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
					connectionCheck.putExtra("ItemId", id);
					connectionCheck.putExtra("DownloadUrl", "connection");
					context.sendBroadcast(connectionCheck);
					e.printStackTrace();
				}
				if (!disconnect) {
					if (!concurrentQueue.isEmpty()) {
						concurrentQueue.remove();
					}
				}
			}
			// The loop ends when the queue is empty or after a disconnect.
			status = (concurrentQueue.size()!=0);

		}
		this.running = false;
	}


	/**
	 * fetch DownloadUrl and start a {@link FileDownload}
	 * @param bookId
	 * @throws Exception
	 */
	private void fetchDownloadURl(String bookId) throws Exception {

		String downloadUrl = null;
		ShelfItem shelfItem = null;
		shelfItem = storage.getBookshelfItem(bookId);

		 // If the "loginlevel" setting is missing, the equals call throws NullPointerException,
		 // which run() handles like any other failure.
		 String login_level = (String) BookstoreClient
				.getInstance(context).getSetting()
				.get("loginlevel");

		if (login_level.equals("2") || login_level.equals(("3"))) {
			// An entry's first '@'-separated field is the URL; unZipContent reads the second and
			// third fields when it decrypts a PDF.
			if (mDownloadUrlPreferences != null) {
				// stored by the entitlement under the book id, "_" and its format
				downloadUrl = mDownloadUrlPreferences.getString(bookId + "_" + shelfItem.getFormat(), "")
						.split("@")[0];
			}
		} else {
	       // The shared headers object is modified in place, so its bid and uid values are
	       // overwritten on each call.
	       headers.put("bid", bookId);
		   headers.put("uid", userId);
		   PostRequest request = new PostRequest(url, headers, null);
	       ByteArrayOutputStream response = request.execute();
		   // The parser may return null, which leads to the status-6 "downloadnu" branch below.
		   downloadUrl = parser.parseDownloadURL(response.toString(), storage, shelfItem);
	    }


		if (downloadUrl != null) {
			// FileDownload reads the URL from the item, so it must be set before the thread is
			// built.
			shelfItem.setDownloadUrl(downloadUrl);
			/*
			 * Download a file
			 */
			downloadThread = new Thread(new FileDownload(shelfItem),shelfItem.getName());
			storage.updateDownloadStatus(bookId, 3, 0, null);
			context.sendBroadcast(refreshIntent);
			mClient.setIsDownloadLocked(true);
			// started once its status and lock are set, which a short download would otherwise find unset
			downloadThread.start();
			// The flag is rechecked after every wake-up and interrupts are ignored, so the wait
			// ends only when notifyOtherDownloadThreadAndUpdateQueue has cleared the flag and
			// notified on this same lock.
			final Object downloadLock = mClient.getDownloadLock();
			synchronized (downloadLock) {
				while (mClient.getIsDownloadLocked()) {
					try {
						mClient.getDownloadLock().wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// No exception is thrown here, so run() removes this id from the queue and moves on.
			storage.updateDownloadStatus(bookId, 6,
					0, null);
			Intent connectionCheck = new Intent(
					"com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
			connectionCheck.putExtra("ItemId", bookId);
			connectionCheck.putExtra("DownloadUrl", "downloadnu");
			context.sendBroadcast(connectionCheck);
		}
	}

	/**
	 * Any failure while querying the network state counts as offline.
	 */
	public boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * One instance runs per book on its own thread. The outer fields fout, is and count are shared
	 * with it, and so are the flags the queue thread reads.
	 */
	class FileDownload implements Runnable {
        private ShelfItem item;

        EPub epub;
		ReadBook readBookTask;
		ServiceClient client;
		GoogleVersionPreferences mGooglePreferences;
		String uid;
		public FileDownload (ShelfItem item) {
		    this.item = item;
		    
		}

		@Override
		public synchronized void run() {
			try {
				// ':' and '/' are removed from the id before it is used as a file name, e.g.
				// "a:b/c" becomes "abc.tmp".
				String id = item.getId().replace(":", "").replace(
						"/", "");
				String tmpFilePath = downloadDirectory + "/" + id + ".tmp";
				URL url = new URL(item.getDownloadUrl());

				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setUseCaches(false);
				urlConnection.setRequestMethod("GET");
				urlConnection.setConnectTimeout(8000);
				urlConnection.connect();
				// Only a 301 is followed here, and only once; the replacement connection is opened
				// with default settings apart from input.
				int redirectCode = urlConnection.getResponseCode();
				if (redirectCode == 301) {
					String newUrl = urlConnection.getHeaderField("Location");
					urlConnection = (HttpURLConnection) new URL(newUrl)
							.openConnection();
					urlConnection.setDoInput(true);
					urlConnection.connect();
				}

				// This is -1 when the server sends no length, which the progress logic below
				// handles.
				int sizeOfFile = urlConnection.getContentLength();
				// An unopenable temp file sets fileNotFoundException and clears exceptioncatch, so
				// the finally block reports "fileNotFoundException" rather than "connection".
				try {
					File dir = new File(downloadDirectory);
					if (!dir.exists())
						dir.mkdirs();

					fout = new FileOutputStream(tmpFilePath, false);
				} catch (FileNotFoundException fe) {
					fe.printStackTrace();
					fileNotFoundException = true;
					exceptioncatch = false;
					Log.i(TAG, "from FileNotFoundException block");
				}
				InputStream in = urlConnection.getInputStream();

				is = new BufferedInputStream(in, 8192);
				byte[] buff = new byte[CHUNK_SIZE];
				long total = 0;
				int progress = 0;
				// A stop request is noticed between chunks, so at most one more chunk is read
				// after setStop.
				while (!interrupt) {
					count = is.read(buff, 0, CHUNK_SIZE);
					if (count != -1) {
						total += count;
						Logger.isDebugLevel();
						fout.write(buff, 0, count);
						// total is a long, so total*100 cannot overflow an int. With a 100000-byte
						// file and full 8192-byte reads, the values run 8, 16, 24, 32, 40, and
						// only 40 is a multiple of five. With an unknown size the value stays at
						// its last value.
						int currentProgress = sizeOfFile > 0 ? (int) ((total * 100 / sizeOfFile)) : progress;
						// A progress update goes out only on a new multiple of five; multiples
						// that are skipped in a single jump are never reported.
						if (currentProgress % 5 == 0
								&& currentProgress != progress) {
							progress = currentProgress;
							if (Logger.isInfoLevel()) {
								Log.e("JSONTransportClient", "total = " + progress);
							}
							// Storage writes and the shared refreshIntent extras are changed under
							// the download lock, the same lock the queue thread waits on.
							synchronized (mClient.getDownloadLock()) {
								storage.updateDownloadStatus(item.getId(),
										3, progress,
										null);
								refreshIntent.putExtra("download_book", progress);
								refreshIntent.putExtra("item", item.getId());
								refreshIntent.putExtra("progress", progress + "");
								context.sendBroadcast(refreshIntent);

								if (Logger.isDebugLevel()) {
									System.out.println("Sending Referes Intent....");
								}
							}
						}
					} else {
						// At end of stream, an unknown size counts as complete. A known size
						// reaches 100 only if total reaches the length, so a short read leaves the
						// file as .tmp and status 7 is written.
						if (sizeOfFile < 0)
							progress = 100;
						break;
					}
				}

				fout.flush();
				fout.close();
				is.close();
				// Stop path: a file already at 100 is still renamed and gets status 2. Otherwise
				// status 0 is written on logout and status 7 otherwise. This returns before
				// extraction, but the finally block still releases the queue.
				if (interrupt) {
					synchronized (mClient.getDownloadLock()) {
						if(progress==100){
							File downloadFile = new File(tmpFilePath);
							// Throws IOException for a name that leaves the download directory;
							// the generic catch below then marks the download as failed.
							File desFile = resolveInDownloadDirectory(item.getFileName());
							downloadFile.renameTo(desFile);
							storage.updateDownloadStatus(item.getId(),
									2,
									progress, null);
						}else{
							if (logout) {
								storage.updateDownloadStatus(item.getId(),
										0, 0, null);
							} else {
								storage.updateDownloadStatus(item.getId(),
										7,
										progress, null);
							}
						}
						refreshIntent.putExtra("item", item.getId());
						refreshIntent.putExtra("progress",  "0");
	                    context.sendBroadcast(refreshIntent);
						return;
					}
				}
				File downloadFile = new File(tmpFilePath);
				File desFile = resolveInDownloadDirectory(item.getFileName());
				// Only a complete file replaces the destination; an incomplete one stays as the
				// .tmp file.
				if(progress==100)
					downloadFile.renameTo(desFile);
				Log.v("JSONTransportClient", "downloading finished");

				synchronized (mClient.getDownloadLock()) {
					client = BookstoreClient
							.getInstance(context);

					// Refreshes the preferences from which downloadhere reads the user id.
					mGooglePreferences = GoogleVersionPreferences.getGoogleAppVersion(context);

					refreshIntent.putExtra("item", item.getId());
					if(progress==100){
						storage.updateDownloadStatus(item.getId(),
								2, progress,
								desFile.getAbsolutePath());
						refreshIntent.putExtra("download_book", 100);
						refreshIntent.putExtra("download_location",
								desFile.getAbsolutePath());
						refreshIntent.putExtra("progress", "0");
					} else {
						if (logout) {
							storage.updateDownloadStatus(item.getId(),
									0, 0, null);
							refreshIntent.putExtra("download_book", 100);
							refreshIntent.putExtra("progress", "0");
						} else {
							storage.updateDownloadStatus(item.getId(),
									7,
									progress,
									desFile.getAbsolutePath());
						}
					}
			
					// Extraction runs while the locked flag is still true, so the next book does
					// not start until extraction has ended; the flag is cleared only in the
					// finally block.
					unZipContent(desFile.getAbsolutePath());

					// Broadcast after extraction, so receivers see the book in its extracted
					// state.
					context.sendBroadcast(refreshIntent);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.i(TAG, "from generic exception block");
				// A file-not-found error already recorded keeps priority over the generic flag.
				if (!fileNotFoundException) {
					exceptioncatch = true;
				}

			} finally {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				// Offline: disconnect stops run() and keeps the id queued, and the error flags are
				// cleared so no status-6 report is sent.
				if (!isOnline()) {


					disconnect = true;
					exceptioncatch=false;
					context
							.sendBroadcast(connectionchange);
				} else {
					if (exceptioncatch) {
						exceptioncatch = false;

						Intent connectionCheck = new Intent(
								"com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
						connectionCheck.putExtra("ItemId", item.getId());
						connectionCheck.putExtra("DownloadUrl", "connection");
						Log.i(TAG, "from exceptioncatch final block");
						storage.updateDownloadStatus(item.getId(),
								6, 0, null);
						context
								.sendBroadcast(connectionCheck);

					} else if (fileNotFoundException) {
						fileNotFoundException = false;
						Log.i(TAG, "from fileNotFoundException final block");
						Intent connectionCheck = new Intent(
								"com.zendanor.ebindia.android.bookstore.refresh.urlnotfound");
						connectionCheck.putExtra("ItemId", item.getId());
						connectionCheck.putExtra("DownloadUrl",
								"fileNotFoundException");
						storage.updateDownloadStatus(item.getId(),
								6, 0, null);
						context
								.sendBroadcast(connectionCheck);

					}
				}

				// Always runs after the status writes above, so the queue thread resumes with
				// storage already updated.
				notifyOtherDownloadThreadAndUpdateQueue();
				

				// A second close attempt whose exceptions are swallowed, so a stream already
				// closed or never opened cannot throw out of the finally block.
				try {

					fout.flush();
					fout.close();
					is.close();
				} catch (Exception e) {
				}

			}
		}

		/**
		 * Resolves names by canonical path. With directory "/d", the name "../x.epub" resolves to
		 * "/x.epub" and is rejected. The added separator keeps "/d2/x" from passing as a path
		 * inside "/d".
		 */
		private File resolveInDownloadDirectory(String fileName) throws IOException {
			File target = new File(downloadDirectory + "/" + fileName);
			String basePath = new File(downloadDirectory).getCanonicalPath();
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			if (!target.getCanonicalPath().startsWith(basePath)) {
				throw new IOException("Invalid file name: " + fileName);
			}
			return target;
		}

		/**
		 * interrupt is cleared so a stop request affects only the current book. The flag is
		 * cleared before notify, so the waiting fetchDownloadURl exits its loop when it wakes.
		 */
		private void notifyOtherDownloadThreadAndUpdateQueue() {
			interrupt = false;
			mClient.setIsDownloadLocked(false);
			final Object downloadLock = mClient.getDownloadLock();
			synchronized (downloadLock) {
				mClient.getDownloadLock().notify();
			}
		}

		/**
		 * zipFilePath is used only by the PDF branch. EPUB and audio books are read from the
		 * ebooks directory that downloadhere builds.
		 */
		private void unZipContent(String zipFilePath) {
			if (item.isEPUB()) {
				if (this.epub == null) {

					if (Logger.isDebugLevel()) {
						Logger.debug(getClass(), " Extracting EPUB "
								+ client.getBooksCacheDirectory());
					}
					try {
						downloadhere(item);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (item.isPDF()) {
				// PDFs are decrypted only for ids containing "_" that Utility.isCPBook accepts.
				// The stored entry must hold at least three '@'-separated fields; a shorter one
				// throws, and run's generic catch turns that into a status-6 report.
				if (item.getId().contains("_")) {
					if (mDownloadUrlPreferences != null && Utility.isCPBook(item)) {
							BookExtractionUtil.decryptPDFBook(zipFilePath,
									mDownloadUrlPreferences.getString(item.getId() + "_" + item.getFormat(), "")
											.split("@")[1],
									mDownloadUrlPreferences.getString(item.getId() + "_" + item.getFormat(), "")
											.split("@")[2], item, context);

					}

				}

			} else if (item.isAudioBook()) {
				if(this.epub==null){
				if (Logger.isDebugLevel()) {
					Logger.debug(getClass(), " Extracting EPUB "
							+ client.getBooksCacheDirectory());
				}
				try {
					downloadhere(item);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			}
		}

		/**
		 * Reads <ebooks>/<id>.epub and extracts it into book/<uid>/<id>/ under the external files
		 * directory. Ids without "_" use getuId and honour the item's encKey. Ids with "_" use
		 * getcpUid and always take the plain read. A ParserException removes the partial
		 * extraction.
		 */
		private void downloadhere(ShelfItem item) {
			String m_filepath;
			String ebooksDir;
			m_filepath = context.getExternalFilesDir(null).getAbsolutePath()
					+ File.separatorChar
					+ "Android/data/com.grupoasis.documentavet/book";
			ebooksDir = context.getExternalFilesDir(null).getAbsolutePath()
					+ File.separatorChar
					+ "Android/data/com.grupoasis.documentavet/ebooks";
			String path = ebooksDir + File.separatorChar
					+ item.getId() + ".epub";
			mGooglePreferences = GoogleVersionPreferences
					.getGoogleAppVersion(context);
			String tempuid;
			if (!item.getId()
					.contains("_")) {
				tempuid = mGooglePreferences.getuId();
				cacheDirectory = m_filepath + File.separatorChar + tempuid
						+ File.separatorChar + item.getId()
						+ File.separatorChar;
				ExtractEpub ex = new ExtractEpub(cacheDirectory, path,
						context, item);
				String encKey = item.getEncKey();

				// A present key selects the password-protected reader; the audio flag is passed
				// along.
				if (encKey != null) {
					Log.d("PATH_FILE", "encKey!=null");
					try {
						book = ex.readPasswordProtectedEpub(path, encKey,item.isAudioBook());
					} catch (ParserException e) {
						e.printStackTrace();
						DownloadBookQueue
								.deleteFiles(cacheDirectory);
					}
				} else {
					Log.d("PATH_FILE", "encKey==null");
					try {
						book = ex.read(path);
					} catch (ParserException e) {
						e.printStackTrace();
						DownloadBookQueue
								.deleteFiles(cacheDirectory);
					}

				}
			} else {
				tempuid = mGooglePreferences.getcpUid();
				cacheDirectory = m_filepath + File.separatorChar + tempuid
						+ File.separatorChar + item.getId()
						+ File.separatorChar;
				ExtractEpub ex = new ExtractEpub(cacheDirectory, path,
						context, item);
				try {
					book = ex.read(path);
				} catch (ParserException e) {
					e.printStackTrace();
					DownloadBookQueue.deleteFiles(cacheDirectory);
				}
			}
		}

		/**
		 * An AsyncTask form of the extraction: doInBackground returns any exception other than a
		 * ParserException, and onPostExecute turns its message into an alert or a retry.
		 */
		class ReadBook extends AsyncTask<Void, Void, Exception> {

			// run on ui thread
			@Override
			protected void onCancelled(Exception result) {

				Log.i("Cancel", "test exception" + result);
				super.onCancelled(result);
			}

			@Override
			protected void onCancelled() {

				Log.i("Cancel", "inside onCancelled ");
				super.onCancelled();
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			// run on another thread
			@Override
			protected Exception doInBackground(Void... params) {
				// Only EPUB items are extracted here.
				if (item.isEPUB() && epub == null) {

					if (Logger.isDebugLevel()) {
						Logger.debug(getClass(), " Extracting EPUB "
								+ client.getBooksCacheDirectory());
					}
					try {
						downloadhere(item);
					} catch (Exception e) {
						return e;
					}
				}
				return null;
			}

			/**
			 * Same steps as the outer downloadhere, except that a ParserException in the "_"
			 * branch is only logged and the cache directory is left in place.
			 */
			private void downloadhere(ShelfItem item) {
				String m_filepath;
				String ebooksDir;
				m_filepath = context.getExternalFilesDir(null).getAbsolutePath()
						+ File.separatorChar
						+ "Android/data/com.grupoasis.documentavet/book";
				ebooksDir = context.getExternalFilesDir(null).getAbsolutePath()
						+ File.separatorChar
						+ "Android/data/com.grupoasis.documentavet/ebooks";
				String path = ebooksDir + File.separatorChar
						+ item.getId() + ".epub";
				mGooglePreferences = GoogleVersionPreferences
						.getGoogleAppVersion(context);
				String tempuid;
				if (!item.getId()
						.contains("_")) {
					tempuid = mGooglePreferences.getuId();
					cacheDirectory = m_filepath + File.separatorChar + tempuid
							+ File.separatorChar + item.getId()
							+ File.separatorChar;
					ExtractEpub ex = new ExtractEpub(cacheDirectory, path,
							context, item);
					String encKey = item.getEncKey();

					if (encKey != null) {
						Log.d("PATH_FILE", "encKey!=null");
						try {
							book = ex.readPasswordProtectedEpub(path, encKey,item.isAudioBook());
						} catch (ParserException e) {
							e.printStackTrace();
							DownloadBookQueue
									.deleteFiles(cacheDirectory);
						}
					} else {
						Log.d("PATH_FILE", "encKey==null");
						try {
							book = ex.read(path);
						} catch (ParserException e) {
							e.printStackTrace();
							DownloadBookQueue
									.deleteFiles(cacheDirectory);
						}

					}
				} else {
					tempuid = mGooglePreferences.getcpUid();
					cacheDirectory = m_filepath + File.separatorChar + tempuid
							+ File.separatorChar + item.getId()
							+ File.separatorChar;
					ExtractEpub ex = new ExtractEpub(cacheDirectory, path,
							context, item);
					try {
						book = ex.read(path);
					} catch (ParserException e) {
						e.printStackTrace();
					}
				}
			}

			// run on ui thread
			@Override
			protected void onPostExecute(Exception result) {
				super.onPostExecute(result);

				if (result != null) {
					String msg = result.getMessage();

					Log.d(TAG, "Exception" + result);
					// The id chosen here is used by loadBookAgain to build the directory it
					// deletes.
					if (!item.getId().contains("_")) {
						uid = mGooglePreferences.getuId();
					} else {
						uid = mGooglePreferences.getcpUid();
					}

					// Matches are made on substrings of the exception message. Container, OPF or
					// NCX failures on a book already read at least once trigger a clean retry; all
					// other messages, and a null message, lead to an alert.
					if (msg == null) {
						showAlert(context.getResources().getString(R.string.unable_to_open_pls_delete_and_dwnld_again),context.getResources().getString(R.string.error));
					} else if (msg.contains("Epub File Not Available")) {
						showAlert(context.getResources().getString(R.string.book_not_available_pls_dwnld_again),context.getResources().getString(R.string.error));
					} else if (msg.contains("Memory Not Available")) {
						showAlert(context.getResources().getString(R.string.no_space_left_on_device),context.getResources().getString(R.string.error));
					} else if (msg.contains("Container File Not Available")) {
						if (item.getReadCount() > 0)
							loadBookAgain();
						else
							showAlert(context.getResources().getString(R.string.book_cant_open),context.getResources().getString(R.string.error));
					} else if (msg.contains("OPF File Not Available")) {
						if (item.getReadCount() > 0)
							loadBookAgain();
						else
							showAlert(context.getResources().getString(R.string.book_cant_open),context.getResources().getString(R.string.error));
					} else if (msg.contains("NCX File Not Available")) {
						if (item.getReadCount() > 0)
							loadBookAgain();
						else
							showAlert(context.getResources().getString(R.string.book_cant_open),context.getResources().getString(R.string.error));
					} else {
						showAlert(context.getResources().getString(R.string.unable_to_open_pls_delete_and_dwnld_again),context.getResources().getString(R.string.error));
					}

				}
			}

			public void showAlert(String alertMessage,String title) {
			}

			/**
			 * Deletes the extracted directory and starts a new ReadBook only if the deletion
			 * succeeded.
			 */
			public void loadBookAgain() {
				String path = context.getExternalFilesDir(null).getAbsolutePath()
						+ File.separatorChar
						+ "book" + File.separatorChar + uid + File.separatorChar
						+ item.getId();
				Log.i("ReaderBase", "Path to delete::" + path);
				File directory = new File(path);
				boolean isDeleted = deleteDir(directory);
				if (isDeleted) {
					Log.i("ReaderBase", "File deleted::" + path);
					new ReadBook().execute();
				}
			}

		}
	}

	/**
	 * interrupt is checked before each chunk; logout only changes the status written for an
	 * unfinished download.
	 */
	public void setStop(boolean interrupt,boolean isLogout) {
		this.interrupt = interrupt;
		this.logout=isLogout;
	}

	/**
	 * userId becomes null when the settings hold no "AuthSettings" entry.
	 */
	public void setUserId(Map<String, String> settings) {
		userId = settings.get("AuthSettings");
	}

	public boolean isRunning() {
		return running;
	}
	/**
	 * Deletes depth-first and stops at the first failure; the result is whatever the final delete
	 * of dir returns.
	 */
	public boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}
		return dir.delete();
	}

	/**
	 * book and cacheDirectory are written by downloadhere; fout and is are shared between
	 * FileDownload's copy loop and its finally block.
	 */
	private EPub book;
	private String cacheDirectory;
	FileOutputStream fout;
	BufferedInputStream is;

	/**
	 * Starts an external "rm -r" process and returns without waiting for it. Nothing happens if
	 * the path does not exist, and a failure to start the process is ignored.
	 */
	public static void deleteFiles(String url) {

		File file = new File(url);
		if (file.exists()) {
			String deleteCmd = "rm -r " + url;
			Runtime runtime = Runtime.getRuntime();
			try {
				runtime.exec(deleteCmd);
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Add to download Queue the list of book to be downloaded.
	 *
	 * @param catalogItem
	 *            {@link CatalogItem}
	 */
	public void enqueueItem(CatalogItem catalogItem) {
		// Duplicate ids are ignored. Status 5 is written only while a download holds the lock.
		// Adding an id does not start run().
		if (!concurrentQueue.contains(catalogItem.getId())) {
			concurrentQueue.add(catalogItem.getId());
			if(mClient.getIsDownloadLocked()){
	            storage.updateDownloadStatus(catalogItem.getId(), 5, 0, null);
	            context.sendBroadcast(refreshIntent);
			}
			if(Logger.isInfoLevel())
			     System.out.println("Added to basket");
		} else {
			if(Logger.isInfoLevel())
			  System.out.println("Aleardy in  Queue.");
		}
	}
}
