/*
 * Shows a server-side item list filtered by a store chosen from radio buttons, with an optional
 * search key. onCreate builds the base query from the saved API URL and the login parameters,
 * turns the server's '|'-separated store names into radio buttons, and loads the first store.
 * Every later change reloads through getRss and swaps in a new HZshowbase adapter: a radio change,
 * Enter in the key field, or the find button. The list field is replaced together with the
 * adapter, so item clicks index the rows on screen. A rightward fling or the back button closes
 * the screen, and the options menu opens WPcls.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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

public class KFcls extends Activity implements
 View.OnTouchListener {
	public RadioGroup rg;
	public RadioButton rb;
	private GestureDetector mGestureDetector; 
	/**
	 * Minimum travel in pixels, along either axis, for onFling to count a swipe; a 100-pixel
	 * rightward move closes the screen, while a 60-pixel one does nothing.
	 */
	protected static final float FLIP_DISTANCE = 80;
	
	/**
	 * path holds the base list query built in onCreate; each reload appends &kf, and &key when
	 * searching, to a copy rather than changing path itself.
	 */
	public String path,usr,pws;
	/**
	 * Rows currently shown; each reload replaces it together with the adapter, so onItemClick's
	 * position points into the same list that is displayed.
	 */
	private List<Xmllist> list = null;
	Preferences prefer;
	SharedPreferences  preference;
	public ListView lv;
	private EditText key;
	private Button find;
	private Button back;
	/**
	 * Store filter sent URL-encoded as kf; it starts as 全部, then takes the first server label,
	 * then the text of whichever radio is checked.
	 */
	public String kf;
	/**
	 * Used in showDialog both as the negative button label and as the number dialed.
	 */
	public String sj;
	private String myTitle;
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	    super.onCreate(savedInstanceState);  
        setContentView(R.layout.kflist);    
        setTitle(SZ.Selxq+" - 库房管理");
        lv = (ListView) findViewById(android.R.id.list);
        lv.setEmptyView(findViewById(R.id.no_data));   

        key=(EditText) findViewById(R.id.key);
        find=(Button) findViewById(R.id.Cmdfind);
        back=(Button) findViewById(R.id.Cmdback);
        // Touches that reach the window's decor view are passed to this detector through onTouch;
        // the view is made clickable and long-clickable so it keeps getting the rest of a gesture
        // after the down event.
        mGestureDetector = new GestureDetector(new simpleGestureListener());
		View tv=getWindow().getDecorView();
		tv.setOnTouchListener(KFcls.this);  
        tv.setFocusable(true);  
        tv.setClickable(true);  
        tv.setLongClickable(true);  
	   
        MyApplication app = (MyApplication) getApplication();
  		usr=app.getUsername();
  		pws=app.getPass();

        preference = getSharedPreferences("wyset", MODE_PRIVATE);  
		Map<String, String> map = new HashMap<String, String>();
		map.put("http", preference.getString("http", ""));

		// Base list query: the API base URL that Login saved under http, followed by SZ.Loginstr
		// and SZ.Selxq.
		path=map.get("http")+"FHlist.asp?cmd=listwp&topdata=30"+SZ.Loginstr+"&xq="+SZ.Selxq;
		kf = "全部";
		String URL="WY.asp?cmd=listkf&selxq="+SZ.Selxq;
		// Store names come back as one '|'-separated string, and one radio button is made for each
		// piece; an empty reply still splits into one empty piece, so one blank button appears.
		String strResult=SZ.getWYdata(URL);
		RadioGroup abc = (RadioGroup) findViewById(R.id.optgroup);        
        String[] OText = strResult.split("\\|");
        
        for (int i = 0; i < OText.length; i++) {
            RadioButton tempButton = (RadioButton) getLayoutInflater().inflate(
                    R.layout.radiobutton, null);
            tempButton.setText(OText[i]);
            // 每一个按钮加到RadioGroup中，RadioGroup中的内容就可以滚动显示了
            abc.addView(tempButton,
                    RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);

            // The first button is checked before the change listener is attached further down, so
            // checking it triggers no fetch; the first load happens after the listeners are set.
            if (i == 0) {
                // 库房默认取备选内容中的第一个字符串内容
                kf = OText[i];
                // 第一个按钮被选中
                tempButton.setChecked(true);            
                }
        }
        
		    rg = (RadioGroup) findViewById(R.id.optgroup);
	        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	            @Override
	            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
	                // The checked id resolves to the tapped button, and its text becomes the new
	                // store filter for the reload.
	                rb = (RadioButton) findViewById(checkedId);
	                kf=rb.getText().toString();
	                list = getRss(path+"&kf="+Uri.encode(kf));
					HZshowbase adapter = new HZshowbase(KFcls.this, list);
					lv.setAdapter(adapter);
	            }
	        });
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the list field; the row's f6 and f5 values are passed to WPTab
				// as id and bh.
				Xmllist xml = list.get(position);
				Intent intent =new Intent();
				intent.setClass(KFcls.this, WPTab.class);
				Bundle ba=new Bundle();
				ba.putString("id",xml.getf6());
				ba.putString("bh",xml.getf5());
				intent.putExtras(ba);
				startActivityForResult(intent, 0);
			}
		});

		// Initial load for the default store, which is the first radio label whenever the server
		// returned any.
		list = getRss(path+"&kf="+Uri.encode(kf));
		HZshowbase adapter = new HZshowbase(this, list);
		lv.setAdapter(adapter);
		
		key.setOnKeyListener(new View.OnKeyListener(){    
            //重写onKey方法，最后一个布尔型变量根据情况决定  
            public boolean onKey(View v, int keyCode, KeyEvent event){  
                // Enter runs the same search as the find button, with the typed text as key;
                // returning false lets the EditText still handle the key itself.
                if(keyCode == KeyEvent.KEYCODE_ENTER){  
                	list = getRss(path+"&kf="+Uri.encode(kf)+"&key="+Uri.encode(key.getText().toString()));
            		HZshowbase adapter = new HZshowbase(KFcls.this, list);
            		lv.setAdapter(adapter);
                }  
                return false;  
            }  
        }
		); 
		
		find.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
            	list = getRss(path+"&kf="+Uri.encode(kf)+"&key="+Uri.encode(key.getText().toString()));
        		HZshowbase adapter = new HZshowbase(KFcls.this, list);
        		lv.setAdapter(adapter); 
			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	@Override  
    public boolean onTouch(View v, MotionEvent event) {  
        return mGestureDetector.onTouchEvent(event);  
    } 
	/**
	 * Opens path, parses the XML with XmlHandler and returns that handler's parsed rows. Any
	 * failure, such as a bad URL, a network error or a parse error, toasts the exception text and
	 * returns the empty list created at the start.
	 */
	private List<Xmllist> getRss(String path) {       
        URL url;  
        List<Xmllist> result= new ArrayList<Xmllist>();
        try {  
            url = new URL(path);  
            SAXParserFactory spf = SAXParserFactory.newInstance();  
            SAXParser sp = spf.newSAXParser();  
            XMLReader xr = sp.getXMLReader();  
            // 不解析外部实体
            xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            XmlHandler myExampleHandler = new XmlHandler();  
            xr.setContentHandler(myExampleHandler);  
            // try-with-resources closes the stream even when parsing throws.
            try (InputStream in = url.openStream()) {
            	xr.parse(new InputSource(in)); 
            }
            result=myExampleHandler.getParsedData();
           
        } catch (Exception e) 
        {  
        	SZ.showToast(KFcls.this, "" + e);
        }  
        return result; 
	}
	private class simpleGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override  
        public boolean onScroll(MotionEvent e1, MotionEvent e2,  
                float distanceX, float distanceY) {  
			Log.i("调试","onScroll:" + (e2.getX() - e1.getX()) + "   " + distanceX);  
			return true;
		}  
       
		@Override  
        public boolean onFling(MotionEvent e1, MotionEvent e2,  
                float velocityX, float velocityY) {  
            Log.i("调试","onFling");  
            boolean result = false;
            // Horizontal moves are tested before vertical ones, so a diagonal fling from (300,100)
            // to (150,300) counts as leftward because 150 > 80. Of the four directions, only the
            // rightward one acts, by closing the screen.
            if ((e1.getX() - e2.getX()) > FLIP_DISTANCE) {  
                Log.i("调试","向左滑...");  
                result = true;    
            }  
            else if ((e2.getX() - e1.getX()) > FLIP_DISTANCE) {  
                Log.i("调试","向右滑...");  
                result = true;   
                finish();
            }  
            else if ((e1.getY() - e2.getY()) > FLIP_DISTANCE) {  
                Log.i("调试","向上滑...");  
                result = true;    
            }  
            else if ((e2.getY() - e1.getY()) > FLIP_DISTANCE) {  
                Log.i("调试","向下滑...");  
                result = true;    
            }     
            return result;
        }  
      
    }
	/**
	 * Shows title and message; the negative button opens the dialer with sj when sj is non-empty,
	 * and the positive button only closes the dialog.
	 */
	private void showDialog(final String title,final String mess) {  
		new AlertDialog.Builder(KFcls.this).setTitle(title).setMessage(mess)
		.setNegativeButton(sj,  new DialogInterface.OnClickListener() {  
		 @Override  
			public void onClick(DialogInterface dialog, int which) {  
		  if(sj.length()>0) {
				Intent callsj=new Intent();
				callsj.setAction(Intent.ACTION_DIAL);//添加一个Action  
				Uri data = Uri.parse("tel:"+sj);//把字符型转化为Uri类型  
				callsj.setData(data); //设置数据  
				startActivity(callsj);
			 }
		}  
       }).setPositiveButton("返回", new DialogInterface.OnClickListener() {  
       @Override  
       public void onClick(DialogInterface dialog, int which) {  
    	 
       }  
         }).show(); 
	} 	
	
	//物品、库房和库存记录
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("库存记录");
		return true;
	}

	/**
	 * Any selected item opens WPcls; onCreateOptionsMenu adds a single entry.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(KFcls.this, WPcls.class));
		return true;
	}
}
