/*
 * Hosts a four-tab complaint detail screen built on FragmentTabHost. onCreate reads fh, id and dh
 * from the launching intent, sets path from SZ.APIurl and builds the tabs. The public accessors,
 * together with SelTab and GetTab, let code holding this activity read or change those values and
 * switch tabs. The four arrays are parallel: entry i of each supplies the tag, title, icon and
 * fragment class of tab i.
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

public class TSTab extends FragmentActivity { 
    private String path;
    private LayoutInflater inflater;
    private String fh;
    private String id;
    private String name;
    private String dh;
    private String appverstr;
    Preferences prefer;
    SharedPreferences preference;
    
    /**
     * The order matters across all four arrays: tab index 1 is tag tab4, showing TStab_4 with the
     * title 投诉处理, so SelTab(1) opens the handling tab rather than tab2.
     */
    private String[] tabTagArray = new String[] {
            "tab1",
            "tab4",
            "tab2",
            "tab3"
    }; 
    
    private String[] tabTitleArray = new String[] {
            "投诉信息",
            "投诉处理",
            "相关图片",
            "扩展信息" 
    };
    
    private int[] tabImgArray = new int[] {
            R.drawable.btabclick4,
            R.drawable.btabclick,
            R.drawable.btabclick3,
            R.drawable.btabclick2
    };
    
    private Class[] fragmentArray = new Class[] {
    		 TStab_1.class,	
    		 TStab_4.class,
    		 TStab_2.class,
    		 TStab_3.class
    };
    
    private FragmentTabHost tabhost;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.fhtabform);
	    
	    MyApplication application = (MyApplication) getApplication();

        preference = getSharedPreferences("wyset", MODE_PRIVATE);
        Map<String, String> map = new HashMap<String, String>();  
        map.put("http", preference.getString("http", ""));
  
        path = SZ.APIurl;
	  	
	    Intent intent = getIntent();
	    Bundle b = intent.getExtras();
	    // The intent must carry extras; a missing key leaves the field null rather than empty.
	    fh = b.getString("fh");
	    id = b.getString("id");
	    dh = b.getString("dh");
	    this.setTitle("投诉信息" );   
	   
        initTabHost();          
    }
	
    @Override
	protected void onRestart() {
		super.onRestart();   
		// Login is reopened only when the fragment class table is null; otherwise a restart keeps
		// the current tabs.
		if (fragmentArray == null) {
			finish();
			Intent intent = new Intent();
			intent.setClass(TSTab.this, Login.class);
			startActivity(intent);
		}
	}
    
	private void initTabHost() {
        inflater = LayoutInflater.from(this);
		tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup has to run before addTab; realtabcontent is the container in which the selected
		// fragment is shown.
		tabhost.setup(TSTab.this, getSupportFragmentManager(), R.id.realtabcontent);
		for(int i=0;i<fragmentArray.length;i++){
		    TabHost.TabSpec tabSpec = tabhost.newTabSpec(tabTagArray[i])
		    .setIndicator(getTabItem(i));
			// Passing null gives each fragment no arguments bundle, so the intent values stay on
			// this activity.
			tabhost.addTab(tabSpec, fragmentArray[i], null);
		}

		// 去掉分隔横线
	    tabhost.getTabWidget().setDividerDrawable(null);
	}
	 
	/**
	 * Inflates a new btab_item view for each tab, with the matching title and icon; index must be
	 * between 0 and 3.
	 */
	private View getTabItem(int index) {
		    View view = inflater.inflate(R.layout.btab_item, null);
		    ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
		    TextView textview = (TextView) view.findViewById(R.id.textview);
		    textview.setText(tabTitleArray[index]);
		    imageview.setImageResource(tabImgArray[index]);	
		    return view;
		    
    }
	 
	 public String getFH() { 
		  return this.fh; 
			
		 }
	 public void setFH(String fh) { 
		  this.fh = fh; 
			
		 }
	 
	 public String getDH() { 
		  return this.dh; 
			
		 }
	 public void setDH(String dh) { 
		  this.dh = dh; 
			
		 }
	 
	 public String getID() { 
		  return this.id; 
			
		 }
	 public void setID(String id) { 
		  this.id = id; 
			
		 }	
	 
	 /**
	  * Looks the host up again by its id; index is a position in the arrays above, so 2 selects
	  * 相关图片.
	  */
	 public void SelTab(int index) { 
		 tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost); 
		 tabhost.setCurrentTab(index); 		 
	 } 
	 
	 /**
	  * Returns the selected position in the same array order.
	  */
	 public int GetTab() { 
		 tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost); 
		 return tabhost.getCurrentTab(); 		 
	 } 
		 
	    private void showDialog(String title, String mess) {
		 	 new AlertDialog.Builder(TSTab.this)
			.setTitle(title)
			.setMessage(mess)
			.setNegativeButton("返回",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
							
						}
			}).show();
		}
	 
 
}
