/*
 * Shows a paged, filterable grid of records for the selected SZ.Selxq, fetched as XML from server
 * endpoints built on SZ.APIurl. On create it asks the server for a comma-separated category list
 * and builds one radio button per entry. It then fills the side list lv2 for the chosen category
 * and loads page 1 of the main grid lv1. The filters sellx and sellh, the search text and the ui
 * layout text are added to every main-list request. LoadData replaces list with page 1 and builds
 * a new adapter, while LoadMore appends the next page to the same list and only notifies the
 * current adapter. getRss also updates pages and loading.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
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

public class FHcls extends Activity {
	public BaseAdapter adapterlh;
	private Spinner lh;
	private List<String> cblist;

	private Spinner qy;
	private TextView ui;
	private EditText key;
	private Button find;
	private Button back;
	private Button opt;
	public String liststr;

	private String lhlist;
	private String qylist;
	/**
	 * Data behind lv1. LoadMore adds later pages into this same object and then only calls
	 * notifyDataSetChanged, instead of building a new adapter.
	 */
	private List<Xmllist> list=null;
	/**
	 * Holds just the most recently fetched page until LoadMore merges it into list.
	 */
	private List<Xmllist> listm=null;
	/**
	 * Backs lv2. Its click handler reads the f1 value of the entry at the clicked position.
	 */
	private List<Xmllist> list2=null;
	public GridView lv1;
	public ListView lv2;
	public String usr;
	public String pws;
	public String str;
	/**
	 * mPosX/mPosY hold the ACTION_DOWN point and mCurPosX/mCurPosY the latest move point.
	 * ACTION_UP compares them to detect a horizontal swipe on lv1.
	 */
	public float mPosX;
	public float mPosY;
	public float mCurPosX;
	public float mCurPosY;
	/**
	 * page is the 1-based page last requested. pages is the total that the last successful getRss
	 * reported, and LoadMore stops there.
	 */
	public int page=1;
	public int pages=1;
	/**
	 * LoadMore fetches only while this is 0. It is set to 1 while a next-page fetch runs, and a
	 * successful getRss sets it back to 0.
	 */
	private int loading=0;
	/**
	 * firstVisibleItem from the previous onScroll call, so the top reload fires only when the grid
	 * moves to the top from elsewhere.
	 */
	private int Scrolltop=0;
	private int selindex2=-1;
	/**
	 * Set to 1 when the last gesture was a swipe, so the item click reported after that ACTION_UP
	 * is ignored.
	 */
	public int mTouch=0;
	public int mTouchPosition=0;
	public int Cols=1;
	public String sql;
	public String URL;
	public String path;

	/**
	 * An empty sellx or sellh means no filter. The label 全部 is mapped to an empty string before
	 * most requests.
	 */
	private String sellx,sellh,myTitle;

	public RadioGroup rg;
	public RadioButton rb;
	
	Preferences prefer;  
	SharedPreferences preference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fhlist);
		setTitle(SZ.Selxq+" - 业主信息");
		ui=(TextView)findViewById(R.id.ui);
		key=(EditText)findViewById(R.id.key);
		find=(Button)findViewById(R.id.Cmdfind);
		back=(Button)findViewById(R.id.Cmdback);
		opt=(Button)findViewById(R.id.Cmdopt);
		lv1=(GridView)findViewById(android.R.id.list);
		lv2=(ListView)findViewById(R.id.list2);
		SZ.initSoundPool(this);
		preference = getSharedPreferences("wyset", MODE_PRIVATE);  
		Map<String, String> map = new HashMap<String, String>();  
		map.put("http", preference.getString("http", ""));
		map.put("UI", preference.getString("UI", ""));
		URL=SZ.APIurl;
		SZ.UI=map.get("UI");
		// With no saved layout, the default 列表 ensures Setadapter matches one of its three
		// branches.
		if(TextUtils.isEmpty(SZ.UI)){
			SZ.UI="列表";
		}
		ui.setText(SZ.UI);
		sellh="";
		sellx="";
		Map<String, String> params = new HashMap<String, String>();
		// For example, a reply of "全部,A,B" gives three buttons with 全部 checked. An empty reply
		// still gives one button with empty text, because split returns one empty element.
		String strResult = HttpUtils.submitPostData(SZ.APIurl+"WY.asp?cmd=listts_lx"+SZ.Loginstr+"&xq="+SZ.Selxq,params, "utf-8");
		RadioGroup group = (RadioGroup)this.findViewById(R.id.optgroup);
		String OText[]=strResult.split(",");			
			for (int i = 0; i < OText.length; i++){
				RadioButton tempButton = (RadioButton)  getLayoutInflater().inflate(R.layout.radiobutton, null);
		            tempButton.setText(OText[i]);
		            group.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		            // Preselecting the first entry means the initial lv2 and lv1 loads use it as
		            // the category.
		            if(i==0){sellx=OText[i];tempButton.setChecked(true);}
			}
		rg = (RadioGroup)findViewById(R.id.optgroup);
		// sellh is cleared on a category change because lv2 is reloaded for the new category, so
		// its old selection no longer applies.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {  
		                 
		                @Override  
		                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {  
		                		rb=(RadioButton)findViewById(checkedId);
		                		sellx=rb.getText().toString();
		                		sellh="";
								if(sellx.equals("全部")){sellx="";}
								if(sellh.equals("全部")){sellh="";}
								list2=getRss2(URL+"QT.asp?cmd=loadlhlist"+SZ.Loginstr+"&xq="+SZ.Selxq+"&lx="+sellx);		//全局用//
								Listbase adapterlh = new Listbase(FHcls.this, list2);
								lv2.setAdapter(adapterlh);
								LoadData();  
		                }  
		        }); 
		list2=getRss2(URL+"QT.asp?cmd=loadlhlist"+SZ.Loginstr+"&xq="+SZ.Selxq+"&lx="+sellx);		//全局用//
		Listbase adapterlh = new Listbase(FHcls.this, list2);
		lv2.setAdapter(adapterlh);
		// Base query for the main list. Each request then appends ui, page and the filters, and
		// all but the initial load also append key.
		path=URL+"FHlist.asp?cmd=listfh"+SZ.Loginstr+"&xq="+SZ.Selxq+"&topdata=30";
		page=1;
		Log.d("sql", path+"&page="+page);
		if(sellx.equals("全部")){sellx="";}
		if(sellh.equals("全部")){sellh="";}
		list=getRss(path+"&ui="+ui.getText()+"&page="+page+"&lx="+sellx+"&lh="+sellh);		//全局用//
		Setadapter();

		ui.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				showSel("列表|图标|卡片",ui);
			}
		});


		// Picking a lv2 row filters the grid by that row's f1 and reloads from page 1. The adapter
		// is then told which row to highlight.
		lv2.setOnItemClickListener( new ListView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				Xmllist xml2=list2.get(position);
				sellh=xml2.getf1();
				showToast(FHcls.this,sellh);
				LoadData();
				/* 将点击的position传给我们自定义的适配器，使得该适配器知道哪个item被选中了 */
				((Listbase) parent.getAdapter()).setSelectItem(position);
				/* 通知适配器进行更新 */
				((Listbase) parent.getAdapter()).notifyDataSetInvalidated();
			}
		});

		// Returns false so the grid still scrolls and clicks normally. For example, down at
		// x=100,y=50 and up at x=450,y=90 gives dx=350 and dy=40, which passes the right-swipe
		// test and shows lv2. A left swipe of more than 280 with dy under 100 hides lv2.
		lv1.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Reset on every event, so only the ACTION_UP of a qualifying swipe leaves it at
				// 1.
				mTouch=0;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mPosX = mCurPosX = event.getX();
					mPosY = mCurPosY = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					mCurPosX = event.getX();
					mCurPosY = event.getY();
					break;
				case MotionEvent.ACTION_UP:
					if (mCurPosX - mPosX > 0 && (Math.abs(mCurPosX - mPosX) > 280) && (Math.abs(mCurPosY - mPosY) < 80)) {
						lv2.setVisibility(View.VISIBLE);
						mTouch=1;
					} else if (mCurPosX - mPosX < 0 && (Math.abs(mCurPosX - mPosX) > 280)	&& (Math.abs(mCurPosY - mPosY) < 100)) {
						lv2.setVisibility(View.GONE);
						mTouch=1;
					}
					break;
				}
				return false;
			}
		});
		

		// Opens FHTab with the tapped record's f1 as the fh extra, unless the gesture was a swipe.
		lv1.setOnItemClickListener( new ListView.OnItemClickListener(){
			public void onItemClick( AdapterView<?> parent, View view, int position, long id )
			{
				if(mTouch!=1){
					Xmllist xml=list.get(position);
					SZ.playSound(FHcls.this,1, 0);
					Intent intent = new Intent();
					intent.setClass(FHcls.this, FHTab.class);
					Bundle ba = new Bundle();
					ba.putString("fh",xml.getf1());
					intent.putExtras(ba);
					startActivityForResult(intent,0);
				}

			}
		});			



		OnScrollListener mListener = new OnScrollListener() {  
		    @Override  
		    public void onScrollStateChanged( AbsListView view, int scrollState) {    
		  
		    }  
		  
		    @Override  
		    public void onScroll( AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {  
		    	// For example, with Scrolltop=5 and the user scrolling back to item 0, page is
		    	// reset and page 1 reloads into a fresh adapter.
		    	if  ( ( firstVisibleItem)== 0  && Scrolltop != 0 ) {  
		            // 在最顶端  
		        	 page=1;  
		            LoadData();  
		            loading=1;
		        } else  {  
		        	loading=0;
		        	 //在中间   
		        } 
		    	// The last item is visible. This also holds when every item fits on screen, in
		    	// which case LoadMore returns early once page equals pages.
		    	if  ( view.getLastVisiblePosition( ) == totalItemCount - 1 ) {  
		            // 在底端  
		            LoadMore();  
		            loading=1;
		        } else {  
		        	loading=0;
		        	 //在中间   
		        }  
		    	// Stored after both checks so the next call can tell a move to the top from
		    	// staying there.
		    	Scrolltop=firstVisibleItem;
		   }  
		}; 
		lv1.setOnScrollListener(mListener); 

		key.setOnKeyListener(new OnKeyListener() {
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	        if (keyCode == KeyEvent.KEYCODE_ENTER) {
	        	// With lv2 hidden by a left swipe, the search drops the secondary filter and
	        	// covers the whole category.
	        	if(lv2.getVisibility()==View.GONE){
	        		sellh="";
	        	}
				page=1;
				if(sellx.equals("全部")){sellx="";}
				if(sellh.equals("全部")){sellh="";}
				list=getRss(path+"&ui="+ui.getText()+"&page="+page+"&key="+Uri.encode(key.getText().toString())+"&lx="+sellx+"&lh="+sellh);
				Setadapter();
	        }
	        return false;
	        }
	    });
		
		// Same request as pressing Enter in the key field. showSel also triggers it through
		// performClick after the layout changes.
		find.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				if(lv2.getVisibility()==View.GONE){
					sellh="";
				}
				page=1;
				if(sellx.equals("全部")){sellx="";}
				if(sellh.equals("全部")){sellh="";}
				list=getRss(path+"&ui="+ui.getText()+"&page="+page+"&key="+Uri.encode(key.getText().toString())+"&lx="+sellx+"&lh="+sellh);
				Setadapter();
			}
		});

		back.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				FHcls.this.finish();
			}
		});

		opt.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
			}
		});


	}

	/**
	 * Picks the column count from the layout mode and device, then sets a new XJbase over list.
	 * For example, 列表 on a 10-inch tablet in landscape gives 5 columns, and on a phone 1. If
	 * neither isLandscape nor isPortrait holds, Cols keeps its previous value. Text that matches
	 * no mode leaves the adapter unchanged.
	 */
	void  Setadapter(){
		if(ui.getText().equals("列表")){		
			if(SZ.isTablet(FHcls.this)){
				if(SZ.getPhysicsScreenSize(FHcls.this)>=10){		//10寸平板
					if(SZ.isLandscape(FHcls.this)){Cols=5;}
					if(SZ.isPortrait(FHcls.this)){Cols=2;}
				}else{		//7寸平板
					if(SZ.isLandscape(FHcls.this)){Cols=3;}
					if(SZ.isPortrait(FHcls.this)){Cols=1;}
				}
			}else{
				Cols=1;
			}
			XJbase adapter=new XJbase(this,list);
			lv1.setAdapter(adapter);
			lv1.setNumColumns(Cols);
		}
		else if(ui.getText().equals("图标")){
			if(SZ.isTablet(FHcls.this)){
				if(SZ.getPhysicsScreenSize(FHcls.this)>=10){		//10寸平板
					if(SZ.isLandscape(FHcls.this)){Cols=8;}
					if(SZ.isPortrait(FHcls.this)){Cols=5;}
				}else{		//7寸平板
					if(SZ.isLandscape(FHcls.this)){Cols=6;}
					if(SZ.isPortrait(FHcls.this)){Cols=4;}
				}
			}else{
				Cols=3;
			}
			XJbase adapter=new XJbase(this,list);
			lv1.setAdapter(adapter);
			lv1.setNumColumns(Cols);
		}
		else if(ui.getText().equals("卡片")){
			if(SZ.isTablet(FHcls.this)){
				if(SZ.getPhysicsScreenSize(FHcls.this)>=10){		//10寸平板
					if(SZ.isLandscape(FHcls.this)){Cols=3;}
					if(SZ.isPortrait(FHcls.this)){Cols=2;}
				}else{		//7寸平板
					if(SZ.isLandscape(FHcls.this)){Cols=2;}
					if(SZ.isPortrait(FHcls.this)){Cols=1;}
				}
			}else{
				Cols=1;
			}
			XJbase adapter=new XJbase(this,list);
			lv1.setAdapter(adapter);
			lv1.setNumColumns(Cols);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menuyz, menu);
		return true;
	}

	/**
	 * action_settings is consumed here. action_qr opens QR and still falls through to the
	 * superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}else if (id == R.id.action_qr) {
			Intent intent = new Intent();
			intent.setClass(FHcls.this, QR.class);
			startActivity(intent);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Always restarts at page 1 and replaces list. getRss refreshes pages from the reply.
	 */
	public void LoadData(){
		page=1;
		if(sellx.equals("全部")){sellx="";}
		if(sellh.equals("全部")){sellh="";}
		list=getRss(path+"&ui="+ui.getText()+"&page="+page+"&key="+Uri.encode(key.getText().toString())+"&lx="+sellx+"&lh="+sellh);
		Setadapter();
	}

	/**
	 * For example, with page=2, pages=3 and loading=0, page becomes 3, that page is fetched and
	 * appended, and the grid is notified. If the fetch fails, getRss returns an empty list, so
	 * nothing is added although page has already advanced.
	 */
	public void LoadMore(){
		if(page==pages){return;}
		if(loading==0){
			page=page+1;
			if(page>pages){
				page=pages;
				SZ.showToast(this,"已加载至最后一页");
			}else{
					loading=1;
					if(sellx.equals("全部")){sellx="";}
					if(sellh.equals("全部")){sellh="";}
					listm=getRss(path+"&ui="+ui.getText()+"&page="+page+"&key="+Uri.encode(key.getText().toString())+"&lx="+sellx+"&lh="+sellh);		//全局用//
					list.addAll(listm);
					// The three branches are identical. The cast holds because Setadapter always
					// installs an XJbase.
					if(ui.getText().equals("列表")){
						XJbase adapter=(XJbase)lv1.getAdapter();
						adapter.notifyDataSetChanged();
					}
					else if(ui.getText().equals("图标")){
						XJbase adapter=(XJbase)lv1.getAdapter();
						adapter.notifyDataSetChanged();
					}
				else if(ui.getText().equals("卡片")){
					XJbase adapter=(XJbase)lv1.getAdapter();
					adapter.notifyDataSetChanged();
				}
			}	

		}

	}

	//从服务器获取数据方法
	private List<Xmllist> getRss(String path){
		// Parses the reply with XmlHandler. For example, with page=2 and getPage returning "5",
		// pages becomes 5 and the toast reads 2/5. On any exception the error text is toasted. A
		// non-numeric page count still returns the parsed rows, but pages and loading stay
		// unchanged.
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
			// try-with-resources closes the stream even when parse throws.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			result=myExampleHandler.getParsedData();	
			pages=Integer.parseInt(myExampleHandler.getPage());			//获取全部页数
			SZ.showToast(this,page+"/"+myExampleHandler.getPage());
			loading=0;
		} catch (Exception e) {
			SZ.showToast(this,""+e);
		}
		return result;
	}

	/**
	 * Same parsing as getRss, used for lv2, but it leaves page, pages and loading untouched.
	 */
	private List<Xmllist> getRss2(String path){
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
			result=myExampleHandler.getParsedData();	
		} catch (Exception e) {
			SZ.showToast(this,""+e);
		}
		return result;
	}


	/**
	 * The empty 返回 listener is enough, because AlertDialog buttons dismiss the dialog themselves.
	 */
	private void showDialog(String title,String mess){
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess)
        .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
        }).show();
	}

	/**
	 * Search dialog using the vipfind layout. Confirm reloads page 1 without calling Setadapter,
	 * so lv1 keeps its current column count.
	 */
	private void showFind(){
		AlertDialog.Builder builder = new AlertDialog.Builder(FHcls.this);
		View view = LayoutInflater.from(FHcls.this).inflate(R.layout.vipfind, null);
		builder.setView(view);
		final AlertDialog dialog = builder.show();
		view.findViewById(R.id.btn_confirm).setOnClickListener(
	            new View.OnClickListener() {
	
	                @Override
	                public void onClick(View v) {
	                    sql = "";
	                    page=1;
	                	// Unlike LoadData, this path skips the 全部 mapping and always uses XJbase,
	                	// whatever the ui text.
	                	list=getRss(path+"&ui="+ui.getText()+"&page="+page+"&key="+Uri.encode(key.getText().toString())+"&lx="+sellx+"&lh="+sellh);
	                	XJbase adapter=new XJbase(FHcls.this,list);
	        			lv1.setAdapter(adapter);
	                    dialog.dismiss();
	                }
	            });
		view.findViewById(R.id.btn_cancle).setOnClickListener(
	            new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                    dialog.dismiss();
	                }
	            });
	
	}


	/**
	 * Lists the options in a dialog and applies the tapped one to selview. With ui as selview, the
	 * new text is saved as the UI preference and the grid reloads in that layout.
	 */
	private void showSel(String liststr,final TextView selview){
		AlertDialog.Builder builder = new AlertDialog.Builder(FHcls.this);
		View view = LayoutInflater.from(FHcls.this).inflate(R.layout.selfh, null);
		builder.setView(view);
		final AlertDialog dialog = builder.show();
		// This local key hides the field of the same name, so the hidden dialog field never
		// affects searches.
		EditText key=(EditText)view.findViewById(R.id.key);
		final ListView lv=(ListView)view.findViewById(android.R.id.list);
		key.setVisibility(View.GONE);
	        // The pipe is escaped because split takes a regex, where a bare | would split between
	        // every character.
	        String []Str2=liststr.split("\\|");
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.sel_list_xml2, Str2);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new ListView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selview.setText(adapter.getItem(position));
				SZ.UI=ui.getText().toString();
				preference = getSharedPreferences("wyset", MODE_PRIVATE);  
		        // commit writes synchronously, so the saved mode is stored before the reload
		        // below.
		        preference.edit().putString("UI", SZ.UI).commit();    
		        find.performClick();
				dialog.dismiss();
			}
	
		});
	}


	/**
	 * A single shared Toast is reused, so a new message replaces the visible one instead of
	 * queueing behind it. The Context from the first call stays in this static field.
	 */
	private static Toast mToast = null;   
	public static void showToast(Context context, String msg) {   
		if (mToast == null) {   
			mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);   
		} else {   
			mToast.setText(msg);   
			mToast.setDuration(Toast.LENGTH_SHORT);   
		}   
		mToast.show();   
	}    
}
