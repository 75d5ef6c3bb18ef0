/*
 * Hosts three fragment tabs in a FragmentTabHost for one property record, identified by the "id"
 * and "bh" extras of the launching Intent. onCreate stores those extras before building the tabs,
 * and each tab fragment later reads them back through getID and getBH when it creates its view.
 * Each tab's indicator is built from parallel arrays of tags, titles, icons and fragment classes.
 * SelTab and GetTab let other code switch or query the visible tab.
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

public class WYTab extends FragmentActivity  {
    Preferences prefer;  
    SharedPreferences preference; 
    private LayoutInflater inflater;  
    private FragmentTabHost tabhost;  
    
    private String  name,bh,path,id,appverstr;
  
    /**
     * This array and the three below are read with the same index, so entry i of each gives the
     * tag, title, icon and fragment class of tab i, and all four must keep the same length because
     * initTabHost loops over fragmentArray.length.
     */
    private String tabTagArray[] = {"tab1","tab2","tab3"};  
    private String tabTitleArray[] = {"附属物业信息","相关图片","扩展信息"};  
    private int tabImgArray[] = { R.drawable.btabclick4, R.drawable.btabclick3, R.drawable.btabclick2 } ;    
    /**
     * The tab host creates these fragment classes itself, which is why the fragments must fetch
     * their data from this activity rather than receive it through constructor arguments.
     */
    private Class<?> fragmentArray[] = { WYtab_1.class, WYtab_2.class,WYtab_3.class };  
    
    
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.fhtabform);  
		
		MyApplication application = (MyApplication)this.getApplication();
        preference=getSharedPreferences("wyset", MODE_PRIVATE);
        Map<String, String> httppost = new HashMap<String, String>();
        httppost.put("http", preference.getString("http", ""));
        
        path=SZ.APIurl;
        // The launching Intent must carry extras; reading id and bh here, before initTabHost,
        // guarantees they are set by the time any tab fragment calls getID or getBH.
        Intent i=getIntent();
        Bundle b =i.getExtras();
        id =b.getString("id");
        bh=b.getString("bh");
        
        setTitle("附属物业信息");
       
		initTabHost();
	}  
	
	@Override
	protected void onRestart() {
		super.onRestart();
        // On return from the stopped state, a null fragmentArray closes this screen and opens
        // Login instead.
        if(fragmentArray==null)
        {
        	WYTab.this.finish();
        	Intent intent = new Intent();
        	intent.setClass(WYTab.this,Login.class);
    		startActivity(intent);
        } 
	}	

	private void initTabHost() {  
		inflater = LayoutInflater.from(this);  
		tabhost = (FragmentTabHost)findViewById(android.R.id.tabhost);  
		// setup must run before any addTab; R.id.realtabcontent is the container into which the
		// tab host swaps the selected tab's fragment.
		tabhost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);  

		for (int i = 0; i < fragmentArray.length; i++) {  
			// Each tab's indicator is a custom view from getTabItem, so the icon and title come
			// from the arrays instead of the default tab look.
			TabHost.TabSpec tabSpec = tabhost.newTabSpec(tabTagArray[i]).setIndicator(getTabItem(i));
			tabhost.addTab(tabSpec, fragmentArray[i], null);  
		}  

		// Passing null removes the drawn divider between tab indicators.
		tabhost.getTabWidget().setDividerDrawable(null);  
	} 

	/**
	 * Inflates one btab_item view without a parent and fills its text and icon for the given
	 * index, which must be 0 to 2 to stay inside the arrays.
	 */
	private View getTabItem(int index) {

		View view = inflater.inflate(R.layout.btab_item, null);  

		ImageView imageview = (ImageView)view.findViewById(R.id.imageview);  
		TextView textview = (TextView)view.findViewById(R.id.textview);  
		textview.setText(tabTitleArray[index]);      
		imageview.setImageResource(tabImgArray[index]);  
	
		return view;  
	}  

    public String getBH(){
        return this.bh;
    }
    
    public void setBH(String bh){
    	this.bh=bh;
    	
    }
    
    public String getID(){
        return this.id;
    }
    
    public void setID(String id){
    	this.id=id;
    	
    }
    
	/**
	 * Looks the tab host up again by id rather than relying on the field, then selects tab v (0, 1
	 * or 2 for the three tabs).
	 */
	public void SelTab(int  v){
		tabhost = (FragmentTabHost)findViewById(android.R.id.tabhost);  
			tabhost.setCurrentTab(v);  
	}
	
	public int  GetTab(){
		tabhost = (FragmentTabHost)findViewById(android.R.id.tabhost);  
			return tabhost.getCurrentTab();  
	}	
	
	/**
	 * Shows a dialog whose single button has an empty handler, so pressing it just closes the
	 * dialog.
	 */
	private void showDialog(String s1,String s2){  
		new AlertDialog.Builder(this)  
		.setTitle(s1)  
		.setMessage(s2)             
		.setNegativeButton("返回", new android.content.DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialoginterface, int i) {    
			}  
		})  
		.show();  
	}  

}
