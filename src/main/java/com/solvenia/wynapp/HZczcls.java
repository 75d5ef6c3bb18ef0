/*
 * Shows owners' top-up or deposit balance totals in three tabs: by building number, by type and by
 * owner. The "cmd" extra from the starting Intent sets hzxm, which chooses top-up or deposit.
 * seltab ("lh", "lx" or "fh") chooses the grouping. sum() combines the two with the filter text in
 * key into a server cmd, fetches again through getRss and replaces the adapter on the one shared
 * ListView. A tab change, the Enter key in key and the find button each call sum(). The first load
 * in onCreate uses building grouping with no key.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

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

public class HZczcls extends TabActivity{
	SharedPreferences preference;
	Preferences prefer;
	public String usr;  
    public String pws;
	/**
	 * Holds the "cmd" extra. Only "cz" means top-up; every other value is treated as deposit.
	 */
	public String hzxm; 
	/**
	 * seltab must be set before any tab change calls sum(), because sum compares it with equals.
	 */
	public String path,seltab;  
	public ListView lv;
	private EditText key;
	private Button find;
	private Button back;
	private List<Xmllist> list=null;
	/** Called when the activity is first created. */
    @Override 
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	TabHost tabHost = getTabHost();
    	// The jelist layout is inflated into the tab content first, so the findViewById calls
    	// below can find the list, key field and buttons.
    	LayoutInflater.from(this).inflate(R.layout.jelist, tabHost.getTabContentView(), true);
        // All three tabs share this single ListView. Switching tabs refills it rather than showing
        // a separate list.
        lv = (ListView) findViewById(android.R.id.list);
		key = (EditText) findViewById(R.id.key);
		

    	find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);
		
    	MyApplication app = (MyApplication)getApplication();
        usr = app.getUsername();
        pws = app.getPass(); 
        preference = getSharedPreferences("wyset", Context.MODE_PRIVATE);
        Map<String,String> map =new HashMap<String,String>();
		map.put("http", preference.getString("http", ""));
    	path = map.get("http")+"HZ.asp?a=1"+ SZ.Loginstr+"&xq="+SZ.Selxq;
    	Intent intent = getIntent();  
    	hzxm = intent.getExtras().getString("cmd");  //读出字符串  
    	if (hzxm.equals("cz")){
    		setTitle(SZ.Selxq+ " - 业主充值余额统计");
    	    list = getRss(path+"&cmd=loadhzczlh");
    	} else {	
    		setTitle(SZ.Selxq+ " - 业主押金余额统计");
        	list = getRss(path+"&cmd=loadhzyjlh");
    	};
    	// Matches tab1, which becomes current when it is added first. The listener is registered
    	// after the tabs are added, so adding them does not call sum().
    	seltab="lh";
	   	HZshowbase adapter=new HZshowbase(HZczcls.this,list);
        lv.setAdapter(adapter);
    	tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("楼号统计")
                .setContent(R.id.tab01));  
            tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("类型统计")
                .setContent(R.id.tab02)); 
        tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("业主统计")
                .setContent(R.id.tab03)); 
        
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Tab ids map to groupings: tab1 to "lh", tab2 to "lx", tab3 to "fh".
				if(tabId.equals("tab1")){
		        	seltab="lh";
		        	sum();
		        }
				if(tabId.equals("tab2")){
			        seltab="lx";
			        sum();
				}
				if(tabId.equals("tab3")){
			        seltab="fh";
			        sum();
				}
			}	
           }); 
   
        key.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// onKey is called for both key-down and key-up. Only keyCode is checked, so one
				// Enter press can run sum() twice. Returning false lets the EditText handle the
				// key as well.
				if(keyCode == KeyEvent.KEYCODE_ENTER){
					sum();
				}
				return false;
			}        	
        });         
    	
   	find.setOnClickListener(new View.OnClickListener() { 
             public void onClick(View v) {     
            	 sum();	 
             } 
       }); 
            
       back.setOnClickListener(new View.OnClickListener() { 
              public void onClick(View v) {  
                	finish();
              } 
        });       
              
       lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,
        		long id) {
        	  Xmllist xml = list.get(position);
        	  // The title is f1 with f3 and the message is f2, which is a different field order
        	  // from HZ7cls.
        	  showDialog(xml.getf1()+" "+xml.getf3(),xml.getf2());
        }
     });  
    } 
    	/**
    	 * The cmd is picked from seltab and hzxm. For example, "lx" with "cz" gives loadhzczlx,
    	 * and "lh" with "yj" gives loadhzyjlh. Any other seltab, such as "fh", gives loadhzcz or
    	 * loadhzyj with no suffix. The key is escaped with Uri.encode, and an empty key sends
    	 * "&key=".
    	 */
    	private void sum(){
    		if(seltab.equals("lx")){
				if (hzxm.equals("cz")){
					list = getRss(path+"&cmd=loadhzczlx&key="+Uri.encode(key.getText().toString()));
    	   	    }else {
    	   		    list = getRss(path+"&cmd=loadhzyjlx&key="+Uri.encode(key.getText().toString())); 			
    	   	    };
		    } else {
				if(seltab.equals("lh")){
					if (hzxm.equals("cz")){
						list = getRss(path+"&cmd=loadhzczlh&key="+Uri.encode(key.getText().toString()));
	    	   	    }else{
	    	   		    list = getRss(path+"&cmd=loadhzyjlh&key="+Uri.encode(key.getText().toString())); 			
	    	   	    };
	    		} else {
					if (hzxm.equals("cz")){
						list = getRss(path+"&cmd=loadhzcz&key="+Uri.encode(key.getText().toString()));
	    	   	    }else{
	    	   		    list = getRss(path+"&cmd=loadhzyj&key="+Uri.encode(key.getText().toString())); 			
	    	   	   };
				};
		    };
	   	// A new adapter is set over the list just fetched, so item clicks index the same list.
	   	HZshowbase adapter=new HZshowbase(HZczcls.this,list);
        lv.setAdapter(adapter);
    	}
    
    
    /**
     * Any exception is shown as a toast and gives back the new empty list, so the tabs then show nothing.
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
			// The stream is closed whether parsing succeeds or throws.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			result = myExampleHandler.getParsedData();
		} catch (Exception e) {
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
