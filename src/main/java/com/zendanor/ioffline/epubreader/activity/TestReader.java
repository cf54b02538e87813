/*
 * Scans shared storage in the background for PDF and EPUB files, lists their full paths, and opens
 * the tapped one in ReaderActivity. SearchBook fills booksPath off the UI thread while a progress
 * dialog is shown. onPostExecute then dismisses the dialog and binds the list, so the adapter only
 * ever sees the finished list.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.db.model.BookItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TestReader extends AppCompatActivity implements AdapterView.OnItemClickListener
{
	
	private ListView listView;
	
	/**
	 * Absolute paths in the order they were found. The list position is the index that onItemClick
	 * uses.
	 */
	private List<String> booksPath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.test_reader_list);
		listView = (ListView) findViewById(R.id.epub_test_reader_list);
		listView.setOnItemClickListener(this);
		booksPath = new ArrayList<String>();
		new SearchBook().execute();
				
		super.onCreate(savedInstanceState);
	}
	
	
	/**
	 * Depth-first walk. listFiles returns null for unreadable entries, and those are skipped, as
	 * are files with any other ending.
	 */
	private void findEpub(File file){
		File[] list = file.listFiles();
        if (list != null)
        for (File f : list)
        {
            if (f.isDirectory())
            {
            	findEpub(f);
            }
            else
            {
            	if(f.isFile() && f.getName().endsWith(".pdf")){
                    booksPath.add(f.getAbsolutePath());
            	}
            	if(f.isFile() && f.getName().endsWith(".epub")){
                    booksPath.add(f.getAbsolutePath());
            	}

            }
        }
 	}
	
	public void updateAdapter(){
		listView.setAdapter(new ArrayAdapter(this,android.R.layout.simple_list_item_1, booksPath));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		System.out.println(" Position" + position);
		Intent i = new Intent(this, ReaderActivity.class);
		BookItem bItem = new BookItem();
		String bookStoragePath = booksPath.get(position);
		// For "/sdcard/Books/a.epub" the name is "a.epub", and at position 3 the book id set below
		// becomes "3_a.epub". The same file name at two positions therefore gives two ids.
		String name = bookStoragePath.substring(bookStoragePath.lastIndexOf("/")+1, bookStoragePath.length());
		System.out.println("File name "+ name);
		bItem.setBookTitle(name);
		bItem.setBookId(position+"_"+name);
		bItem.setLastReadPage(new Integer(0));
		// The format number depends only on whether the name contains ".epub" or ".pdf"; a name
		// with neither leaves the format unset.
		if(name.contains(".epub")){
			bItem.setBookFormat(7);
		}else if(name.contains(".pdf")){
			bItem.setBookFormat(8);
		}
		bItem.setBookStorageUri(booksPath.get(position));
		// The whole BookItem travels in the Intent under this key, so ReaderActivity must read it
		// back with the same string.
		i.putExtra("com.zendanor.client.android.bookstore.reader.catalog", bItem);
		startActivity(i);
	}
	
	
	class SearchBook extends AsyncTask<Void, Void, Void>{

		private ProgressDialog dialog;

		protected void onPreExecute() {
			dialog = ProgressDialog.show(TestReader.this, "Searching ...", null);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			findEpub(new File("/sdcard"));
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before binding, so it is gone once the list appears.
			dialog.dismiss();
			updateAdapter();
			
		}
		
	}

}
