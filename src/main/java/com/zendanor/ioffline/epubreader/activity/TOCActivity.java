/*
 * Shows the open book's table of contents as a list and, when a row is tapped, opens the reader at
 * that entry. onCreate gets the items from the shared client's EPUB manager and binds them through
 * a TOCAdapter. onItemClick starts EPUBReader with the shelf item from ReaderActivity and the
 * tapped row as the chapter index, then closes this screen.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.epubreader.adapter.TOCAdapter;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;

import java.util.LinkedList;

public class TOCActivity extends AppCompatActivity implements
		AdapterView.OnItemClickListener {

	ListView listView;
	protected ServiceClient client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toc);
		
		client = BookstoreClient.getInstance(this);
		
		listView = (ListView) findViewById(R.id.toc_list);
		// The chain has no null checks, so a book must already be open in the EPUB manager before
		// this screen starts.
		LinkedList<TOCItem> toc = client.getEPUBManager().getEPub().getTableOfContents().getItems();
		TOCAdapter adapter = new TOCAdapter(TOCActivity.this, toc);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

			Intent intent = new Intent(TOCActivity.this, EPUBReader.class);
			intent.putExtra("com.zendanor.client.android.bookstore.reader.catalog", ReaderActivity.getShelfItem());
			System.out.println("Position::" + position);
			// The raw zero-based list position is sent, so tapping the third row sends 2.
			intent.putExtra("chapter_index", position);
			startActivity(intent);
			// Finishing here means pressing back in the reader does not return to this list.
			finish();
		
	}


	@Override
	protected void onResume() {
		super.onResume();

	}
	
}
