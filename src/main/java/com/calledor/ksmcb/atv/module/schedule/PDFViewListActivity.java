/*
 * Lists the file names passed in the "pdflist" string-list extra as plain text rows; no tap
 * handling is attached to them.
 */
package com.calledor.ksmcb.atv.module.schedule;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.calledor.ksmcb.R;

import java.util.ArrayList;

public class PDFViewListActivity extends Activity {

	ArrayAdapter<String> Adapter;
	ArrayList<String> filelist = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pdfviewlist);

		// The names come only from the launching intent, and the adapter is built on this list.
		filelist = getIntent().getStringArrayListExtra("pdflist");
		
		ListView list = (ListView)findViewById(R.id.pdflist);
		Adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, filelist);
		list.setAdapter(Adapter);
	}
}
