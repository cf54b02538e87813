/*
 * Full-screen, top-aligned dialog that lists the table of contents of the EPUB currently held by
 * the bookstore client's EPUB manager. Tapping any entry only closes the dialog; no navigation
 * happens here.
 */
package com.zendanor.ioffline.epubreader.activity;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendanor.ioffline.R;
import com.zendanor.ioffline.epubreader.adapter.TOCAdapter;
import com.zendanor.ioffline.parser.epub.vo.TOCItem;
import com.zendanor.ioffline.sdk.BookstoreClient;
import com.zendanor.ioffline.sdk.ServiceClient;

import java.util.LinkedList;

public class TocDialog extends Dialog implements AdapterView.OnItemClickListener{
	
	EPUBReader reader ; 
	ListView listView ;
	TextView toc_header; 
	public TocDialog(EPUBReader r) {
		super(r, R.style.epub_toc_dialog);
		// A transparent background lets the layout's own drawables show instead of the dialog
		// frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		reader = r ;
		setView();
	}


	
	private void setView(){
		View v = LayoutInflater.from(reader).inflate(R.layout.toc, null);
		setContentView(v);
		// -1 is MATCH_PARENT, so the window fills the screen in both directions. This call comes
		// after setContentView.
		getWindow().setLayout(-1, -1);
		getWindow().setGravity(Gravity.TOP);
		ServiceClient  serviceClient = BookstoreClient.getInstance(reader);
		listView = (ListView) findViewById(R.id.toc_list);
		toc_header =(TextView)findViewById(R.id.toc_header);
		Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Bold.ttf");
		toc_header.setTypeface(typeFace);
		// Needs an EPUB already loaded in the manager. The items go to TOCAdapter as they are.
		LinkedList<TOCItem> list =serviceClient.getEPUBManager().getEPub().getTableOfContents().getItems();
		TOCAdapter adapter = new TOCAdapter(getContext(), list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
	}



	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		dismiss();
	}
}
