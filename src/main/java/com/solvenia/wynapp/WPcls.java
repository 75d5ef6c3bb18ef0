/*
 * Shows a three-tab list screen whose rows come from XML served at a base address saved under key
 * "http" in the "wyset" preferences. onCreate reads the user name and password from the
 * application object and fills the single shared ListView with the goods list. It then wires the
 * tabs, the search field, the find button and row taps. Each tab switch, Enter key or find press
 * calls LoadData, which refetches for the selected tab and replaces the list and its adapter
 * together. getRss does the fetch and SAX parse; on any failure it shows a toast and returns an
 * empty list.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.TabActivity;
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

public class WPcls extends TabActivity {
	SharedPreferences preference;
	Preferences prefer;
	
	public String usr;
	public String pws;
	public String path;
	public String seltab;
	public ListView lv;
	private List<Xmllist> list = null;
	private EditText key;
	private Button find;
	private Button back;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		LayoutInflater.from(this).inflate(R.layout.aaa, tabHost.getTabContentView(),true);
		
		//和页面关联
		key = (EditText) findViewById(R.id.key);
		find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);
		lv = (ListView) findViewById(android.R.id.list);
		lv.setEmptyView(findViewById(R.id.no_data));
		MyApplication app = (MyApplication)getApplication();
		usr = app.getUsername();
		pws = app.getPass();
		
		preference = getSharedPreferences("wyset", MODE_PRIVATE);  // 实例化SharedPreferences对象
		Map<String,String> map = new HashMap<String,String>();
		map.put("http",preference.getString("http", ""));
		// If no address was saved the default is empty, so the request URL has no scheme, getRss
		// fails to open it and the list starts empty.
		path = map.get("http");
		list = getRss(path + "FHlist.asp?cmd=listwp&usr="+usr+"&pws="+pws);
		HZshowbase adapter = new HZshowbase(WPcls.this,list);
		lv.setAdapter(adapter);
		
		seltab = "tab1";
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator("物品").setContent(R.id.tab01));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator("库房").setContent(R.id.tab02));
		tabHost.addTab(tabHost.newTabSpec("tab3").setIndicator("库存记录").setContent(R.id.tab03));
		// Registered after the three tabs are added, so adding the first tab does not trigger a
		// reload; the initial list comes from the fetch above.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
		
		public void onTabChanged(String tabId) {
			seltab=tabId;
			LoadData();
	    }});
		key.setOnKeyListener(new View.OnKeyListener(){
			public boolean onKey(View v,int keyCode,KeyEvent event){
				//如果是键盘按下并且是回车键
				if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN){
					LoadData(); 
				}
				// Returning false lets the EditText still handle the key after the reload.
				return false;
			} 
		});
		find.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				LoadData();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				finish();
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
	        public void onItemClick(AdapterView<?> adapterView, View view, int  
	                position, long id) {
	        	// list is the same object the current adapter was built from, so position maps to
	        	// the row the user tapped.
	        	Xmllist xml = list.get(position);
	        	//打开新窗口
	        	Intent intent = new Intent();
	        	intent.setClass(WPcls.this,WPTab.class);
	        	Bundle ba = new Bundle();
	        	// The detail screen receives the item's getf6 value as id and its getf5 value as
	        	// bh.
	        	ba.putString("id", xml.getf6());
	        	ba.putString("bh",xml.getf5());
	        	intent.putExtras(ba);
	        	startActivityForResult(intent, 0);
	        }  
	    }); 
	}
	/**
	 * Only tab1 sends the search text; tab2 and tab3 always fetch their full lists. The text is
	 * percent-encoded, so typing a b sends key=a%20b.
	 */
	public void LoadData(){
		if(seltab.equals("tab1")){
			list = getRss(path + "FHlist.asp?cmd=listwp&usr="+usr+"&pws="+pws+"&key="+Uri.encode(key.getText().toString()));
			HZshowbase adapter = new HZshowbase(WPcls.this,list);
			lv.setAdapter(adapter);
		}
		if(seltab.equals("tab2")){
			list = getRss(path + "FHlist.asp?cmd=listkf&usr="+usr+"&pws="+pws);
			HZshowbase adapter = new HZshowbase(WPcls.this,list);
			lv.setAdapter(adapter);
		}
		if(seltab.equals("tab3")){
			list = getRss(path + "FHlist.asp?cmd=listwplog&usr="+usr+"&pws="+pws);
			HZshowbase adapter = new HZshowbase(WPcls.this,list);
			lv.setAdapter(adapter);
		}
	}
	/**
	 * Builds a fresh SAX reader per call and hands the stream to XmlHandler, whose collected items
	 * become the result. The list is created empty first, so an exception at any step returns that
	 * empty list.
	 */
	private List<Xmllist> getRss(String path) {
        List<Xmllist> fxlist = new ArrayList<Xmllist>();
        try {
            URL url = new URL(path); //根据提供的URL字符串创建URL
            SAXParserFactory spf = SAXParserFactory.newInstance(); //创建SAX解析工厂的新实例
            SAXParser sp = spf.newSAXParser(); //创建SAX解析器的新实例
            XMLReader xr = sp.getXMLReader(); //创建XMLReader实例
            try {
                // 禁止解析外部实体
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }

            //自己实现的处理Rss业务的XmlHandler对象
            XmlHandler myExampleHandler = new XmlHandler();

            xr.setContentHandler(myExampleHandler); //设置XMLReader的内容处理程序
            // try-with-resources closes the connection stream even when parsing throws.
            try (InputStream in = url.openStream()) {
            	xr.parse(new InputSource(in)); //解析给定URL并通过创建的处理程序对象处理它
            }

            fxlist = myExampleHandler.getParsedData();
        } catch (Exception e) {
        	SZ.showToast(WPcls.this, ""+e);
        }

        return fxlist;
    }
		/**
		 * The empty handler relies on the dialog closing itself after a button press.
		 */
		private void showDialog(String title, String mess){
			new AlertDialog.Builder(this).setTitle(title).setMessage(mess) 
				.setNegativeButton("返回",new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int which) { 
				} 
				}).show(); 
		}	
}
