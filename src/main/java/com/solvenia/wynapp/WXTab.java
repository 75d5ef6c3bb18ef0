/*
 * Hosts a four-tab detail screen built on FragmentTabHost. It reads the record's fh, id and dh
 * from the launching intent, and its fragments fetch them through the getters. The four arrays are
 * read by the same index: position i sets the tag, title, icon and fragment class of tab i. SelTab
 * and GetTab let fragments switch to a tab or read the selected one by that index.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class WXTab extends FragmentActivity {
	private LayoutInflater inflater;
	SharedPreferences preference;
	Preferences prefer;
	
	private String fh;
	private String id;
	private String dh;
	private String name;
	private String path;
	private String appverstr;
	private FragmentTabHost tabhost;
	/**
	 * Tags are not in numeric order: position 1 is tab4 with WXtab_4, so the tabs run tab1, tab4,
	 * tab2, tab3.
	 */
	private String[] tabTagArray = {"tab1", "tab4", "tab2", "tab3"};
	private String[] tabTitleArray = {"报修信息", "维修受理", "相关图片", "扩展信息"};
	private int[] tabImgArray = {R.drawable.btabclick4,R.drawable.btabclick,R.drawable.btabclick3,R.drawable.btabclick2};
	private Class[] fragmentArray = { WXtab_1.class, WXtab_4.class,WXtab_2.class, WXtab_3.class};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fhtabform);
		//得到全局变量
	      MyApplication app = (MyApplication)getApplication();
	      //路径
	      preference = getSharedPreferences("wyset", MODE_PRIVATE);  // 实例化SharedPreferences对象
	  	  Map<String,String> map = new HashMap<String,String>();
	  	  map.put("http",preference.getString("http", ""));
	      path = SZ.APIurl;
		//传参数
		  Intent intent = getIntent();
	      // The activity must be started with extras; a missing key gives a null value rather than
	      // an error.
	      Bundle b = intent.getExtras();
	      fh = b.getString("fh");
	      id = b.getString("id");
	      dh = b.getString("dh");      
	      setTitle("报修信息");
		initTabHost();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// When fragmentArray is null the activity closes itself and opens the login screen instead
		// of resuming.
		if (fragmentArray == null) {
		finish(); 
		Intent intent = new Intent();
      	intent.setClass(WXTab.this,Login.class);
    	startActivity(intent); 
		}
	}
	private void initTabHost() {
		inflater = LayoutInflater.from(this);
		tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabhost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < fragmentArray.length; i++) {
			TabHost.TabSpec tabSpec = tabhost.newTabSpec( 
				tabTagArray[i]).setIndicator(getTabItem(i));
			// No arguments bundle is passed, so fragments get their data from this activity's
			// getters.
			tabhost.addTab(tabSpec, fragmentArray[i], null);
		}
		// Removes the divider drawn between tab indicators.
		tabhost.getTabWidget().setDividerDrawable(null);
	}
	private View getTabItem(int index) {
		View view = inflater.inflate(R.layout.btab_item, null);
		ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
		TextView  textview  = (TextView) view.findViewById(R.id.textview);
		textview.setText(tabTitleArray[index]);
		imageview.setImageResource(tabImgArray[index]);
		return view;
	}
	public String getFH() {
		return fh;
	}
    public void setFH(String fh) {
        this.fh = fh;
    }
	public String getDH() {
		return dh;
	}
    public void setDH(String dh) {
        this.dh = dh;
    }
	public String getID() {
		return id;
	}
    public void setID(String id) {
        this.id = id;
    }
    //选中Fragmen
    public void SelTab(int v){
    	//初始化Tabhost实例
    	tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
    	// The index follows the array order, so SelTab(1) selects the 维修受理 tab backed by WXtab_4;
    	// the tab host is looked up again before use.
    	tabhost.setCurrentTab(v);
    }
    //得到当前Fragmen
    public int GetTab(){
    	//初始化Tabhost实例
    	tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
    	// Returns the same array index, e.g. 3 while the tab3 page is shown.
    	return tabhost.getCurrentTab();
    }
	private void showDialog(String title, String mess){
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess) 
			.setNegativeButton("返回",new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
			} 
			}).show(); 
	}
}
