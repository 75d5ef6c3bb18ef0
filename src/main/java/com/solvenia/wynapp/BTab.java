package com.solvenia.wynapp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Main screen after sign-in: home grid, statistics and settings tabs.
 */
public class BTab extends FragmentActivity { 
    private LayoutInflater inflater;
    
    private String[] tabTagArray = new String[] {
            "tab1",
            "tab2",
            "tab4"
    }; 
    
    private String[] tabTitleArray = new String[] {
            "首页",
            "汇总统计",
            "我的"
    };
    
    private int[] tabImgArray = new int[] {
            R.drawable.btabclick,
            R.drawable.btabclick2,
            R.drawable.btabclick4
    };
    
    private Class[] fragmentArray = new Class[] {
    		 Btab_1.class,	
    		 Btab_2.class,
    		 Btab_4.class
    };
    
    private FragmentTabHost tabhost;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        setContentView(R.layout.fhtabform);
        //登录的小区
        SZ.Selxq = SZ.lXQ;
	    this.setTitle(SZ.Selxq);   
        initTabHost();          
    }
	
	private void initTabHost() {
        inflater = LayoutInflater.from(this);
		tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabhost.setup(BTab.this, getSupportFragmentManager(), R.id.realtabcontent);
		for(int i=0;i<fragmentArray.length;i++){
		    TabHost.TabSpec tabSpec = tabhost.newTabSpec(tabTagArray[i])
		    .setIndicator(getTabItem(i));
			tabhost.addTab(tabSpec, fragmentArray[i], null);
		}

		// 去掉分隔横线
	    tabhost.getTabWidget().setDividerDrawable(null);
	}
	 
	private View getTabItem(int index) {
		    View view = inflater.inflate(R.layout.btab_item, null);
		    ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
		    TextView textview = (TextView) view.findViewById(R.id.textview);
		    textview.setText(tabTitleArray[index]);
		    imageview.setImageResource(tabImgArray[index]);	
		    return view;
    }
	 
	 public void SelTab(int index) { 
		 tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost); 
		 tabhost.setCurrentTab(index); 		 
	 } 
}
