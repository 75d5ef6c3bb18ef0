/*
 * Lists the rows of one document, parsed from server XML, in the sfmxlist layout. onCreate builds
 * a single URL from the stored server address and code, the logged-in user's name and password,
 * and the document number from the intent, then loads it into an SFSKFSbase adapter. Refresh
 * reloads the same URL, back closes the screen, and a row click shows that row in a dialog. A
 * failed load ends the activity with a result that carries the error text.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SFTMXcls extends ListActivity {

	private List<Xmllist> list = null;
	private Button find,back;
	private TextView lab1;
	public String dh;
	public String path,usr,pws,code;
	SharedPreferences preference;
	Preferences prefer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sfmxlist);
		lab1 = (TextView) findViewById(R.id.lab1);
		find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);
		
		MyApplication app = (MyApplication) getApplication();
		usr = app.getUsername();
		pws = app.getPass();
		preference = getSharedPreferences("wyset", MODE_PRIVATE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("http", preference.getString("http", ""));
		map.put("code", preference.getString("code",""));
		code = map.get("code");
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		dh=b.getString("dh");
		// Unlike the detail screen, this URL passes the user name and password as the usr and pws
		// query parameters.
		path=map.get("http")+"FHList.asp?cmd=loadsftmx&usr="+usr+"&pws="+pws+"&code="+code+"&dh="+dh;
		lab1.setText(dh);
		// If this load fails, getRss has already called finish, and the empty list is still
		// installed before the screen closes.
		list = getRss(path);
		setListAdapter(new SFSKFSbase(this, list));
		find.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Refresh fetches the same URL again, so a failure here also closes the screen.
				list = getRss(path);
				setListAdapter(new SFSKFSbase(SFTMXcls.this, list));
			}});

		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Each row shows f1 as the dialog title and f4 as its body.
		Xmllist xml = list.get(position);
		showDialog(xml.getf1(), xml.getf4());
	}

	/**
	 * Fetches and SAX-parses the XML at path on the calling thread; on any failure it sets result
	 * code 8080 with the exception text under "error", finishes, and still returns the empty list.
	 */
	private List<Xmllist> getRss(String path) {
		List<Xmllist> result = new ArrayList<Xmllist>();   
		try {
			URL url = new URL(path);
			SAXParserFactory spf = SAXParserFactory.newInstance(); 
			SAXParser sp = spf.newSAXParser(); 
			XMLReader xr = sp.getXMLReader(); 
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XmlHandler myExampleHandler = new XmlHandler();
			xr.setContentHandler(myExampleHandler); 
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in)); 
			}
			result = myExampleHandler.getParsedData();
		} catch (Exception e) { 
			  Intent intent=new Intent();
		      Bundle b=new Bundle();
		      b.putString("error", ""+e);
		      intent.putExtras(b);
		      setResult(8080, intent);
		      finish(); 
		}
		return result;
	}
	
	private void showDialog(String title, String mess) {
		new AlertDialog.Builder(this).setTitle(title)
				.setMessage(mess)
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
}
