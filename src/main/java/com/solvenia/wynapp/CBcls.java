/*
 * Shows a meter-reading screen for one estate, titled for water or electricity by the "lx" extra,
 * with a category choice, a building list (lv2) and a paged room list (lv1). The categories come
 * from the server as comma-separated text and become radio buttons; the two lists are fetched as
 * XML and parsed with XmlHandler through getRss and getRss2. The category (sellx), building
 * (sellh), search text and page are shared state, and every room-list reload rebuilds its URL from
 * path plus those values. Swiping, scrolling to the bottom or back to the top changes which pages
 * are shown, and tapping a room opens CB for that room.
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
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

/**
 * One activity drives all three lists, and its listeners share the filter and paging fields below.
 */
public class CBcls extends Activity{
	
	private static Toast mToast = null;

	/**
	 * Server base address, read from the "wyset" preference "http" and prefixed to every request.
	 */
	public String URL;
	/**
	 * Rows shown in lv1; LoadMore appends later pages to this same list.
	 */
	private List<Xmllist> list = null;
	private List<Xmllist> listm = null;
	private List<String> cblist;
	public ListView lv1;
	public ListView lv2;
	public BaseAdapter adapterlh;	
	public String usr;

	public String pws;

	Preferences prefer;
	SharedPreferences preference;
	/**
	 * Building rows shown in lv2; a row's f1 value becomes the lh filter.
	 */
	private List<Xmllist> list2 = null;

	/**
	 * Current page, 1-based; pages is the total page count that getRss reads from each room-list
	 * response.
	 */
	public int page = 1;
	public int pages = 1;
	/**
	 * 0 when a LoadMore may run and 1 just after a load, so one scroll pass does not fetch twice.
	 */
	private int loading=0;
	private Button find;
	private Button back;
	private EditText key; 
	
	/**
	 * Selected category and building; an empty string means no filter, and "全部" (all) is always
	 * turned into "" before it is sent.
	 */
	private String sellx;
	private String sellh;
	public RadioGroup rg;
	public RadioButton rb;
	/**
	 * firstVisibleItem from the previous onScroll call, used to detect a return to the top of the
	 * list.
	 */
	private int Scrolltop=0;
	

	public String lx;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cblist);

		Intent intent = getIntent();
	 	Bundle ba = intent.getExtras();
	 	// Only the values "水费" and "电费" set a title; any other value leaves the default title.
	 	lx=ba.getString("lx");
	 	if (lx.equals("水费"))
	 		setTitle(SZ.Selxq+" - 水费抄表");
	 	if (lx.equals("电费"))
	 		setTitle(SZ.Selxq+" - 电费抄表");

		key = (EditText) findViewById(R.id.key);
		find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);

		lv1 = (ListView) findViewById(android.R.id.list);
		lv2 = (ListView) findViewById(R.id.list2);

		MyApplication app = (MyApplication) getApplication();
		usr = app.getUsername();
		pws = app.getPass();
		sellx="";
		sellh="";

		preference = getSharedPreferences("wyset", MODE_PRIVATE);
		Map<String,String> map=new HashMap<String, String>();		

		map.put("http", preference.getString("http", ""));

		URL=map.get("http");
		Map<String, String> params = new HashMap<String, String>();

		// The call is made inline and its reply is used at once. The reply is split on commas, and
		// each piece becomes one radio button.
		String strResult = HttpUtils.submitPostData(map.get("http")+"WY.asp?cmd=listts_lx"+SZ.Loginstr+"&xq="+SZ.Selxq,params, "utf-8");
		
		RadioGroup group = (RadioGroup) findViewById(R.id.optgroup); 
		String[] OText;
		OText = (strResult.split(","));
		for (int i = 0; i < OText.length; i++) { 
			RadioButton tempButton = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null); 
			tempButton.setText(OText[i]); 
			group.addView(tempButton, 
					ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		    // The first option is checked and used as the starting category. The change listener
		    // is attached after this loop, so this check does not trigger a reload.
		    if (i==0)
		   	{
		    	sellx=OText[i];
		    	tempButton.setChecked(true);
		    }
		  } 

		rg = (RadioGroup)CBcls.this.findViewById(R.id.optgroup);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){

				@Override
				public void onCheckedChanged (RadioGroup radioGroup, int checkdId)
				{

                    CBcls.this.rb = (RadioButton)CBcls.this.findViewById(checkdId);

                    sellx = rb.getText().toString();
                    SZ.showToast(CBcls.this,sellx);
					// A new category clears the building filter, because the building list is
					// rebuilt for that category just below.
					sellh="";
					
					if (sellx.equals("全部"))
						sellx="";

					list2 = getRss2(URL + "QT.asp?cmd=loadlhlist"+SZ.Loginstr+"&xq="+SZ.Selxq+"&lx="+sellx);		
					
					Listbase adapterlh = new Listbase(CBcls.this, list2);
					lv2.setAdapter(adapterlh);
					page=1;
					
					if (sellx.equals("全部"))
						sellx="";
					if (sellh.equals("全部"))
						sellh="";					
					// path is assigned later in onCreate, but this listener only runs on user
					// input, which comes after onCreate has set it.
					list = getRss(path + "&page=" + page + "&key=" + Uri.encode(key.getText().toString()) + "&lx=" + sellx + "&lh=" + sellh);	
					HZshowbase adapter = new HZshowbase(CBcls.this,list);
					lv1.setAdapter(adapter);

											
				}
		});
		// The first building list has no category filter, while later ones pass lx.
		list2 = getRss2(URL + "QT.asp?cmd=loadlhlist"+SZ.Loginstr+"&xq="+SZ.Selxq);		
		Listbase adapterlh = new Listbase(this, list2);
		lv2.setAdapter(adapterlh);

		path = URL + "FHlist.asp?cmd=listcb"+SZ.Loginstr+"&xq="+SZ.Selxq+"&topdata=30";
		
		page = 1;

		if (sellx.equals("全部"))
			sellx="";
		if (sellh.equals("全部"))
			sellh="";	
		
		// The first room-list load also sets pages, which the paging code below needs.
		list = getRss(path + "&page=" + page + "&key=" + Uri.encode(key.getText().toString()) + "&lx=" + sellx + "&lh=" + sellh);
		HZshowbase adapter = new HZshowbase(this,list);
				
		lv1.setAdapter(adapter);

		/*
		 * 查询房号
		 */
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// position indexes list2, which is the list backing this adapter.
								Xmllist xml2 = list2.get(position);
								
								sellh=xml2.getf1();
								SZ.showToast(CBcls.this, sellh);
								page = 1;

								if (sellx.equals("全部"))
									sellx="";
								if (sellh.equals("全部"))
									sellh="";	
								
								list = getRss(path + "&page=" + page + "&key=" + Uri.encode(key.getText().toString()) + "&lx=" + sellx + "&lh=" + sellh);
								HZshowbase adapter = new HZshowbase(CBcls.this,list);
								lv1.setAdapter(adapter);

								((Listbase)parent.getAdapter()).setSelectItem(position);
					            ((Listbase)parent.getAdapter()).notifyDataSetInvalidated();
							}
						});
		/*
		 * 增加上一页，下一页功能
		 */
		lv1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A horizontal swipe counts only if it moves more than 280 px sideways and less
				// than 180 px vertically. It changes page, clamped to 1..pages, and loads that page
				// in place of the list.
				mTouch = 0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPosX = mCurPosX = event.getX();
					mPosY = mCurPosY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					// mCurPosX and mCurPosY are updated only on ACTION_MOVE, so a tap with no move
					// gives zero distance and changes nothing. For example, down at x=100 and up
					// at x=450 with 50 px of vertical drift moves right 350 px, which gives the
					// next page.
					if (mCurPosX - mPosX > 0 && (Math.abs(mCurPosX - mPosX) > 280) && Math.abs(mCurPosY - mPosY) < 180) {
						page++;
						if (page > pages) {
							page = pages;
						}
					} else if (mCurPosX - mPosX < 0 && (Math.abs(mCurPosX - mPosX) > 280)
							&& Math.abs(mCurPosY - mPosY) < 180) {
						if (page > 1) {
							page--;
						}
					} else {
						// A short or mostly vertical gesture leaves the page and list alone.
						break;
					}
					// Resetting Scrolltop keeps the new adapter's first onScroll from counting as
					// a return to the top.
					Scrolltop = 0;
					list = getRss(path + "&page=" + page + "&key=" + Uri.encode(key.getText().toString()) + "&lx=" + sellx + "&lh=" + sellh);
					lv1.setAdapter(new HZshowbase(CBcls.this, list));
					break;
				case MotionEvent.ACTION_MOVE:
					mCurPosX = event.getX();
					mCurPosY = event.getY();
					break;
				}
				// Returning false lets the ListView still scroll and deliver item clicks.
				return false;
			}
		});

		/*
		 * 打开所选房号的抄表页面
		 */
		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								
								if (mTouch == 1)
									return;

								Xmllist xml = list.get(position);
								// 意图对象：动态调用
								Intent intent = new Intent();
								intent.setClass(CBcls.this, CB.class);
								Bundle ba = new Bundle();
								// CB receives the row's f4 as "lx" and its f1 as "fh", and it is
								// started with request code 0.
								ba.putString("lx",xml.getf4());
								ba.putString("fh", xml.getf1());
								intent.putExtras(ba);
								startActivityForResult(intent, 0);
							}
						});
		
		lv1.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// This fires only when the list comes back to row 0 from a lower row, and it
				// reloads page 1 in place of all appended pages.
				if (firstVisibleItem ==0 && Scrolltop !=0) {
							page = 1;

							if (sellx.equals("全部"))
								sellx="";
							if (sellh.equals("全部"))
								sellh="";
							
							list = getRss(path + "&page=" + page + "&key=" + Uri.encode(key.getText().toString()) + "&lx=" + sellx + "&lh=" + sellh);
							HZshowbase adapter = new HZshowbase(CBcls.this,list);
							lv1.setAdapter(adapter);
							loading=1;
						 }
						 else loading=0;
						
               
                 // When the last row is visible, the next page is appended. For example, with 30
                 // rows loaded and rows 22 to 29 on screen, LoadMore runs.
                 if(view.getLastVisiblePosition()==(totalItemCount-1)){
                  	LoadMore();
                  	loading=1;
                 }
                 else 
                 loading=0;
                 Scrolltop=firstVisibleItem;

			}
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
	
		key.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// The search runs on Enter. Returning false lets the EditText still handle the
				// key.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					
					page = 1;

					if (sellx.equals("全部"))
						sellx="";
					if (sellh.equals("全部"))
						sellh="";

					list = getRss(path + "&page=" + page + "&key=" + Uri.encode(key.getText().toString()) + "&lx=" + sellx + "&lh=" + sellh);
					HZshowbase adapter = new HZshowbase(CBcls.this,list);
					lv1.setAdapter(adapter);
				}
				return false;
			}
		});
		
		find.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Logs the query URL without page and with the search text unencoded.
				Log.d("SQL",path + "&key=" + key.getText() + "&lx=" + sellx + "&lh=" + sellh);
				
				page = 1;

				if (sellx.equals("全部"))
					sellx="";
				if (sellh.equals("全部"))
					sellh="";

				list = getRss(path + "&page=" + page + "&key=" + Uri.encode(key.getText().toString()) + "&lx=" + sellx + "&lh=" + sellh);
				HZshowbase adapter = new HZshowbase(CBcls.this,list);
				lv1.setAdapter(adapter);

			}
		});
		
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CBcls.this.finish();
			}
		});

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menucb, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		} 
		else if (id == R.id.action_qr) {
            Intent intent = new Intent();
			intent.setClass(this, QRcb.class);
			Bundle ba = new Bundle();
		 	ba.putString("lx", lx);
			intent.putExtras(ba);
            this.startActivity(intent);
        }

		return super.onOptionsItemSelected(item);
	}

	public String path;
	public float mPosX;
	public float mPosY;
	public float mCurPosX;
	public float mCurPosY;
	public int mTouch = 0;
	public int mTouchPosition = 0;

	/**
	 * LoadMore fetches the next page and appends it to list while the adapter keeps its scroll
	 * position. It is skipped on the last page or while loading is 1. For example, on page 2 of 5
	 * it fetches page 3 and adds those rows under the current ones.
	 */
	public void LoadMore() {
			if (page != pages) {
				if (loading==0){
				page++;
				// This branch is reached only if page already exceeded pages before the increment.
				if (page > pages) {
					page = pages;
					SZ.showToast(this, "已加载至最后一页");
				} 
				else {
					loading=1;

					if(sellx.equals("全部"))
						sellx = "";
					if(sellh.equals("全部"))
						sellh = "";

					listm = getRss(path + "&page=" + page + "&key=" + Uri.encode(key.getText().toString()) + "&lx=" + sellx + "&lh=" + sellh);
					list.addAll(listm);	
					// The cast holds because every reload sets an HZshowbase on lv1, and notifying
					// it shows the rows added to the shared list.
					HZshowbase adapter= (HZshowbase)lv1.getAdapter();
					adapter.notifyDataSetChanged();
				}
			}

			}
		}
 
	/**
	 * getRss downloads path, parses it with XmlHandler, returns its rows and stores its page count
	 * in pages, then shows "page/pages". Any failure shows the exception text; if the failure
	 * comes before the rows are read, the result is an empty list and pages keeps its old value.
	 */
	private List<Xmllist> getRss(String path) {
			List<Xmllist> result = new ArrayList<Xmllist>();
			try {
				URL url;
				url = new URL(path);

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// 禁止解析外部实体
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
					// 解析器不支持这些特性
				}

				XmlHandler myExampleHandler = new XmlHandler();
				xr.setContentHandler(myExampleHandler);
				// try-with-resources closes the stream even if parsing throws.
				try (InputStream in = url.openStream()) {
					xr.parse(new InputSource(in));
				}

				result = myExampleHandler.getParsedData();
				// Integer.parseInt throws if the page value is missing or not a number, and the
				// catch below handles it.
				pages = Integer.parseInt(myExampleHandler.getPage());
				SZ.showToast(this, page + "/" + myExampleHandler.getPage());
				loading=0;
				
			}
			 catch (Exception e) {
				SZ.showToast(this, e+"");	
				}
			return result;
	}
		
	/**
	 * getRss2 uses the same download and parse as getRss but reads no page count and shows no
	 * progress toast; it serves the building list.
	 */
	private List<Xmllist> getRss2(String path) {
			List<Xmllist> result = new ArrayList<Xmllist>();
			try {
				URL url;
				url = new URL(path);

				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// 禁止解析外部实体
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception ignored) {
					// 解析器不支持这些特性
				}

				XmlHandler myExampleHandler = new XmlHandler();
				xr.setContentHandler(myExampleHandler);
				try (InputStream in = url.openStream()) {
					xr.parse(new InputSource(in));
				}

				result = myExampleHandler.getParsedData();

			}
			 catch (Exception e) {
				SZ.showToast(this, e+"");		
				}
			return result;
		}
		
	private void showDialog(String title, String mess) {
			// Shows a message with a single "返回" (back) button, whose handler does nothing more
			// than close the dialog.
			new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setNegativeButton("返回", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
	}

}
