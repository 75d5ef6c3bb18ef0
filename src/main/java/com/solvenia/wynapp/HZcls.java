/*
 * Shows a menu of statistics reports and opens the one the user taps. onCreate fetches the menu as
 * XML from the loadhzmenu URL and shows it through Menushowbase. A tap parses the item's f2 as a
 * code and passes it to the static OpenHZ, which maps codes 1 to 11 to report activities. Codes 5,
 * 8 and 9 start their activity for result with an extra. Codes 8 and 9 open the same HZczcls with
 * cmd "cz" or "yj", which that activity reads to choose top-up or deposit figures.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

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

public class HZcls extends ListActivity {
	SharedPreferences preference;
	Preferences prefer;
	public String usr;  
    public String pws;
	public String path;   
	
   private List<Xmllist> list=null;
        
    @Override 
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.hzlist);
    	setTitle("经营统计");
  
    	MyApplication app = (MyApplication)getApplication();
        usr = app.getUsername();
        pws = app.getPass();
        
        preference = getSharedPreferences("wyset", Context.MODE_PRIVATE);
        Map<String,String> map =new HashMap<String,String>();
		map.put("http", preference.getString("http", ""));
    	// The base address comes from the "http" preference. The login string and the selected
    	// estate are appended as query text.
    	path = map.get("http")+"FHlist.asp?cmd=loadhzmenu"+ SZ.Loginstr+"&xq="+ SZ.Selxq;
    	// The fetch runs inside onCreate. On any failure the list is empty and the menu shows no
    	// items.
    	list = getRss(path);        
		setListAdapter(new Menushowbase(this, list)); 
    }
    public void onListItemClick(ListView l, View v, int position, long id) {
		Xmllist xml = list.get(position);
		// getf2() must be an integer, or parseInt throws NumberFormatException. Values outside 1
		// to 11 do nothing.
		OpenHZ(this, Integer.parseInt(xml.getf2()));
	}

	//打开统计报表，BTab的汇总统计页也由此打开
	public static void OpenHZ(Activity act, int code) {
		// For example, a menu item whose f2 is "7" opens HZ7cls.
		switch(code){
		case 1:
			Intent HZ1 = new Intent();
            HZ1.setClass(act, HZ1cls.class);
            act.startActivity(HZ1);
			break;
		case 2:
			Intent HZ2 = new Intent();
            HZ2.setClass(act, HZ2cls.class);
            act.startActivity(HZ2);
			break;
		case 3:
			Intent DQ = new Intent();
			DQ.setClass(act, DQcls.class);
			act.startActivity(DQ);
			break;		
		case 4:
	    	// This local Intent is named SZ, so it hides the SZ class from here to the end of the
	    	// switch block. Later cases cannot reach SZ's static members by that name.
	    	Intent SZ = new Intent();
	        SZ.setClass(act, SZcls.class);
	        act.startActivity(SZ);
			break;
		case 5:
			Intent HZ5 = new Intent();
			HZ5.setClass(act, HZ5cls.class);
			// HZ5cls receives "loadstr" set to an empty string and is started with request code 0.
			Bundle b = new Bundle();
            b.putString("loadstr","");
            HZ5.putExtras(b);
            act.startActivityForResult(HZ5, 0);
			break;
		case 6:
			Intent HZ6 = new Intent();
			HZ6.setClass(act, HZ6cls.class);
			act.startActivity(HZ6);
			break;
	     case 7:
	        Intent HZ7 = new Intent();
	        HZ7.setClass(act, HZ7cls.class);
	        act.startActivity(HZ7);
	        break;
		case 8:
			Intent HZcz = new Intent();
			HZcz.setClass(act, HZczcls.class);
			Bundle bcz = new Bundle();
            // HZczcls reads this value through getExtras().getString("cmd"). "cz" selects top-up
            // balances, and any other value selects deposit balances.
            bcz.putString("cmd","cz");
            HZcz.putExtras(bcz);
            act.startActivityForResult(HZcz, 0);
            break;
		case 9:
			Intent HZyj = new Intent();
			HZyj.setClass(act, HZczcls.class);
			Bundle byj = new Bundle();
			byj.putString("cmd","yj");
			HZyj.putExtras(byj);
            act.startActivityForResult(HZyj, 0);
            break;
		case 10:
			// The two-argument Intent constructor sets the target class, just as setClass does in
			// the other cases.
			act.startActivity(new Intent(act, HZ3cls.class));
			break;
		case 11:
			act.startActivity(new Intent(act, HZ4cls.class));
			break;
    	}
		
	}
    
    
    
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
			// Errors are shown as a toast, and the empty list created above is returned, so the
			// caller never gets null.
			SZ.showToast(this, e + "");
		}

		return result;
	}
    private void showDialog(String title, String mess) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess)
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

}
