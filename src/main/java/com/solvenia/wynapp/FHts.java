/*
 * Shows a grid of units for one estate, filtered by a type chosen in a radio group (`sellx`) and a
 * building chosen from a side list (`sellh`). `onCreate` reads the base URL from the "wyset"
 * preferences and builds one radio button per comma-separated type the server returns. It then
 * loads the building list and the unit grid for the first type. Changing the type clears the
 * building and reloads both lists, while tapping a building reloads only the grid through
 * `LoadData`. If a fetch fails, the activity finishes with result code 8080 and the error text,
 * and tapping a unit opens `FHTab` for it.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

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

public class FHts extends Activity {
	
    public String sql,str,path,URL;
	private Spinner qy,lh;
	public GridView lv1;
	public ListView lv2;
	private EditText key;
	private Button back,find,opt,cmdp,cmdn,cmdlab;
	private String qylist,lhlist;
	public List<Xmllist> list = null,list2 = null;
	public int page=1,pages=1;
	private String myTitle;
	public BaseAdapter adapterlh;
	private GestureDetector mGestureDetector;
	private int selindex2=-1;
    public RadioGroup rg;
    public RadioButton rb;
	public String sellh,sellx,usr,pws,liststr;
	Preferences prefer;
	SharedPreferences preference;
	private List<String> cblist;
	public int mTouch = 0;
	public int mTouchPosition = 0;
	protected static final float FLIP_DISTANCE = 80;
	public float mPosX;
	public float mPosY;
	public float mCurPosX;
	public float mCurPosY;
	
	/**
	 * One shared `Toast`, so a new message replaces the text on screen instead of queuing behind
	 * the last one.
	 */
	private static Toast mToast = null;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fts);

		setTitle(SZ.Selxq + " - 物业图示");

	    lv1 = (GridView) findViewById(R.id.list1);
	    lv2 = (ListView) findViewById(R.id.list2);
	         
		// Large and extra-large screens get five columns; other screens keep the layout's default.
		if (isTablet(this)) {
			lv1.setNumColumns(5);  
	    }

	    preference = getSharedPreferences("wyset", MODE_PRIVATE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("http", preference.getString("http", ""));
		// `URL` is a `String` field, yet `URL url = new URL(path)` in `getRss` still compiles,
		// because in a type position the name resolves to `java.net.URL`.
		URL = map.get("http");
	    MyApplication app = (MyApplication) getApplication();
		usr = app.getUsername();
		pws = app.getPass();
		sellh = "";
		sellx = "";

    	Map<String, String> params = new HashMap<String, String>();
        String strResult = HttpUtils.submitPostData(map.get("http") + "WY.asp?cmd=listts_lx" + SZ.Loginstr + "&xq=" + SZ.Selxq, params, "utf-8");

		RadioGroup group = (RadioGroup)FHts.this.findViewById(R.id.optgroup);
        String[] OText = strResult.split(",");
		for (int i = 0; i < OText.length; i++) {
            RadioButton tempButton = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null);
            tempButton.setText(OText[i]);
            group.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            if (i == 0) {
            	sellx = OText[i];
                tempButton.setChecked(true);
            }
        }

	    rg = (RadioGroup) FHts.this.findViewById(R.id.optgroup);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkdId) {
				rb = (RadioButton) FHts.this.findViewById(checkdId); 
				sellx = rb.getText().toString();
				showToast(FHts.this,sellx);
		        // The building choice is cleared so the grid is not filtered by a building
		        // belonging to the previous type.
		        sellh = "";
                list2 = getRss2(URL + "QT.asp?cmd=loadlhlist" + SZ.Loginstr + "&xq=" + SZ.Selxq + "&lx=" + sellx);
		        Listbase adapterlh = new Listbase(FHts.this, list2);				
				lv2.setAdapter(adapterlh);
		        
		        LoadData();
			}
        });

		  
        // Initial building list for the first type. It mirrors the reload inside the change
        // listener.
        list2 = getRss2(URL + "QT.asp?cmd=loadlhlist" + SZ.Loginstr + "&xq=" + SZ.Selxq + "&lx=" + sellx);
        Listbase adapterlh = new Listbase(FHts.this, list2);				
		  
		lv2.setAdapter(adapterlh);
        
		// `path` is kept without the paging and filter parameters, which each request appends.
		// With `page` 1 and no building chosen, the URL ends in "&page=1&lx=<type>&lh=" with an
		// empty building.
		path = URL + "FHlist.asp?cmd=listts_fh" + SZ.Loginstr + "&xq=" + SZ.Selxq + "&topdata=30";
		page = 1;
		
		// The log line omits the `lx` and `lh` filters that the actual request adds.
		Log.d("sql", path + "&page=" + page);  
		list = getRss(path + "&page=" + page + "&lx=" + sellx + "&lh=" + sellh);
		XJbase adapter = new XJbase(this, list);				
		lv1.setAdapter(adapter);

  	    lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				Xmllist xml2 = list2.get(position);
				// The building's `f1` becomes the filter. The grid is reloaded before the tapped
				// row is highlighted and the list redrawn.
				sellh = xml2.getf1();
				showToast(FHts.this,sellh);
				LoadData();
			    ((Listbase) parent.getAdapter()).setSelectItem(position);
			    ((Listbase) parent.getAdapter()).notifyDataSetInvalidated();
			}
		});

	    lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					Xmllist xml = list.get(position);
					// Rows whose `f1` is "无记录" act as a placeholder and open nothing.
					if (!xml.getf1().equals("无记录")) {						
				    	Intent intent = new Intent();
				    	intent.setClass(FHts.this, FHTab.class);
				    	Bundle ba = new Bundle();
				    	ba.putString("fh", xml.getf1());
				    	intent.putExtras(ba);
				    	FHts.this.startActivityForResult(intent,0);
				    } 

				}
			});
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menuyz, menu);
		return true;
	}
	
	/**
	 * Always goes back to page 1 and builds a new adapter from the current `sellx` and `sellh`.
	 */
	public void LoadData() {
		page = 1;
		
		list = getRss(path + "&page=" + page + "&lx=" + sellx + "&lh=" + sellh);
		XJbase adapter = new XJbase(this, list);				
		lv1.setAdapter(adapter);
	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// 在这里处理item的点击事件
		int id = item.getItemId();
		boolean result = false;
		// Settings is consumed without any action. The QR item starts `QR` and still passes the
		// item on to the superclass, returning its answer.
		if (id == R.id.action_settings) {
			result = true;
		} else {
			if (id == R.id.action_qr) {
				Intent intent = new Intent();
				intent.setClass(this, QR.class);
				startActivity(intent); 
			}
			result = super.onOptionsItemSelected(item);
		} 
		return result;
	}
	
	/**
	 * Same parse as `getRss2`. On any failure it sets result 8080 with the exception text under
	 * "error" and calls `finish()`, but still returns the empty list, so the caller goes on to set
	 * an empty adapter.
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
			Intent intent = new Intent(); 
			Bundle b = new Bundle();
			b.putString("error",  e + "");
			intent.putExtras(b);
			setResult(8080, intent);
			finish();
		}
		return result;
	}	

	
	private List<Xmllist> getRss2(String path) {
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
			Intent intent = new Intent(); 
			Bundle b = new Bundle();
			b.putString("error",  e + "");
			intent.putExtras(b);
			setResult(8080, intent);
			finish();
		}
		return result;
	}	

	
	public boolean isTablet(Context context) {
	    // Masks the size bits of `screenLayout`, so both large and extra-large count as a tablet.
	    return (context.getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)
	            >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}	
	
	private void showDialog(String title, String mess) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setNegativeButton("返回", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { }
		    }).show();
	} 
	
	/**
	 * The first call creates the toast with the given context; later calls only change its text
	 * and duration before showing it again.
	 */
	public static void showToast(Context context, String msg){
        if(mToast == null) {
            mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(msg);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();            
    }


}
