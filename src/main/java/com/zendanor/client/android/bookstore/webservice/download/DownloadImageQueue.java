/*
 * Work queue of cover downloads. Callers add tasks with enqueueItem, and run, on whatever thread
 * executes this Runnable, drains the queue: it saves each image to a file named from the book id
 * and type, then records that path in Storage. A failed download is logged and skipped, and run
 * returns once the queue is empty, so tasks added later wait for the next run.
 */
package com.zendanor.client.android.bookstore.webservice.download;

import android.content.Context;

import com.zendanor.client.android.bsa.dao.Storage;
import com.zendanor.ioffline.commons.log.Logger;
import com.zendanor.ioffline.sdk.webservice.download.BookstoreHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Downloads queued cover images into the images folder and stores their paths as the book's
 * thumb (type 1) or medium image.
 */
public class DownloadImageQueue implements Runnable {

	private static final int THUMB_IMAGE = 1;

	private Context context;
	private Storage storage;
	private ConcurrentLinkedQueue<ImageDownloadTask> queue = new ConcurrentLinkedQueue<ImageDownloadTask>();
	private boolean stopped;

	public DownloadImageQueue(Context context, Storage storage) {
		this.context = context;
		this.storage = storage;
	}

	public void enqueueItem(ImageDownloadTask task) {
		queue.add(task);
	}

	public boolean isStopped() {
		return stopped;
	}

	@Override
	public void run() {
		ImageDownloadTask task;
		// poll returns null once the queue is empty, which ends the loop.
		while ((task = queue.poll()) != null) {
			try {
				String path = download(task);
				// Type 1 goes to the thumb slot; every other value goes to the medium slot.
				if (task.getType() == THUMB_IMAGE)
					storage.updateThumbImage(task.getBookId(), path);
				else
					storage.updateMediumImage(task.getBookId(), path);
			} catch (IOException e) {
				Logger.error(getClass(), "Image download failed :- " + task.getBookId() + " " + e.getMessage());
			}
		}
	}

	private String download(ImageDownloadTask task) throws IOException {
		InputStream in = BookstoreHttpClient.getInstance().openUrlConnection(task.getUrl());
		if (in == null)
			throw new IOException("No response from " + task.getUrl());
		// mkdirs creates any missing parent folders and does nothing if the folder already exists.
		File dir = new File(context.getExternalFilesDir(null) + "/Android/data/com.grupoasis.documentavet/images");
		dir.mkdirs();
		// Book "123" with type 1 gives the file "123_1", so a later download of the same book and
		// type overwrites it.
		File file = new File(dir, task.getBookId() + "_" + task.getType());
		FileOutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1)
				out.write(buffer, 0, count);
		} finally {
			out.close();
			in.close();
		}
		return file.getAbsolutePath();
	}
}
