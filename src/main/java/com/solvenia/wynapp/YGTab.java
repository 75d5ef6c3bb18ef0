/*
 * Hosts the employee detail screen as three tabs in a FragmentTabHost, backed by the YGtab_1,
 * YGtab_2 and YGtab_3 fragments. onCreate reads id and bh from the launching intent's extras, then
 * builds the tabs. The fragments call back into getBH and getID, which is why those values live on
 * the activity. SelTab and GetTab let other code switch or query the current tab.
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

@SuppressWarnings("deprecation")
public class YGTab extends FragmentActivity{
	private FragmentTabHost tabhost;
	private LayoutInflater inflater;
	SharedPreferences preference;
	Preferences prefer;
	private String name,bh,id,path,appverstr;
	
	/**
	 * The tag, title, image and fragment arrays are parallel: index i of each describes tab i, so
	 * all four must keep the same length and order.
	 */
	private String[] tabTagArray = {"tab1", "tab2", "tab3"};//标签Tab
	private String[] tabTitleArray = {"员工信息","相关图片","扩展信息"};//文字Title
	private int[] tabImgArray = {R.drawable.btabclick4, R.drawable.btabclick3,R.drawable.btabclick2}; //图标
	
  /**
   * Its length sets the number of tabs built in initTabHost; adding a fragment here needs matching
   * entries in the other three arrays.
   */
  @SuppressWarnings({ "deprecation", "unchecked", "rawtypes" })
private Class[] fragmentArray = {YGtab_1.class, YGtab_2.class,YGtab_3.class}; //TabFragment
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fhtabform);
        MyApplication appState = ((MyApplication)getApplication());
        //读取参数设置
        preference=getSharedPreferences("wyset", MODE_PRIVATE);
		Map<String, String> map=new HashMap<String, String>();
		map.put("http", preference.getString("http", ""));
        // SZ.APIurl is copied into path, but the fragments build their own URLs from SZ directly.
        path=SZ.APIurl;
        Intent timer = getIntent();
        Bundle b = timer.getExtras();
        // These extras are put by YGcls.onListItemClick: id comes from the row's getf10 and bh
        // from its getf1.
        id=b.getString("id");
        bh=b.getString("bh");
        setTitle("员工信息");
        // Runs last so that id and bh are already set when the first tab's fragment asks for them.
        initTabHost(); 
    }
  //重写onRestart()方法
    @Override
    protected void onRestart() {
        super.onRestart();
        if (fragmentArray==null){
    	   this.finish();
			Intent timer=new Intent();
			timer.setClass(this,Login.class);
		    startActivity(timer);
        }
    }
    
    private void initTabHost() {       
        inflater = LayoutInflater.from(this);
        //实例化TabHost对象，得到TabHost       
        tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);        
        // setup must come before any addTab call; it binds the tab host to this activity's
        // fragment manager and to the realtabcontent container where fragments are placed.
        tabhost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);       
        //得到fragment的个数        
        int count = fragmentArray.length;           

        // For each index, a tab is created with its tag and a custom indicator view, then linked
        // to its fragment class with no arguments bundle.
        for(int i = 0; i < count; i++) {      

            //为每一个Tab按钮设置图标、文字和内容           
            TabHost.TabSpec tabSpec = tabhost.newTabSpec(tabTagArray[i]).setIndicator(getTabItem(i));            
            //将Tab按钮添加进Tab选项卡中           
            tabhost.addTab(tabSpec, fragmentArray[i], null);         
            }
          //去除tabhost下面的分割线
       	  tabhost.getTabWidget().setDividerDrawable(null);
    
	}  
    
	/**
	 * Inflates one tab button from btab_item and fills its text and icon from the parallel arrays
	 * at index; an index of 3 or more would overrun them.
	 */
	private View getTabItem(int index) {        
        View view = inflater.inflate(R.layout.btab_item, null);                  
        ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
        TextView textview = (TextView) view.findViewById(R.id.textview);        
        textview.setText(tabTitleArray[index]);
        imageview.setImageResource(tabImgArray[index]);
        return view;    
        
	}
	
	//得到部门人员编号
	public String getBH() {
		return this.bh;
	}
	public void setBH(String bh) {
		this.bh=bh;
	}
	
	//得到id
	public String getID() {
		return this.id;
	}
	public void setID(String id) {
		this.id=id;
	}
	//选择当前窗口
	public void SelTab(int v) {
		 tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
	     tabhost.setCurrentTab(v);
	}
	/**
	 * Returns the 0-based index of the selected tab.
	 */
	public int GetTab() {
		tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		return tabhost.getCurrentTab();
	}
	//消息对话框
	private void showDialog( String title,String mess) {
	    new AlertDialog.Builder(this).setTitle(title).setMessage(mess)
	    .setNegativeButton("返回", new DialogInterface.OnClickListener()  {
	     public void onClick(DialogInterface dialog, int which) {          

	         }
	       })
	       .show();
       }
}
