/*
 * Hosts three fragment tabs, ZLtab_1 to ZLtab_3, in a FragmentTabHost and keeps the id and dh
 * values passed by the launching intent. The tabs are built in one pass over parallel arrays, with
 * index i giving each tab its tag, title, icon and fragment class. The stored values can be read
 * and replaced through getID, getDH and their setters, and SelTab and GetTab switch or read the
 * current tab by index.
 */
package com.solvenia.wynapp;

import android.app.Activity;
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

public class ZLTab extends FragmentActivity
{

	/**
	 * Parallel arrays indexed by tab; the loop runs over fragmentArray, so the others must be at
	 * least as long.
	 */
	private String[] tabTagArray = new String[] { "tab1", "tab2", "tab3" };

	private String[] tabTitleArray = new String[] { "租赁信息", "相关图片", "扩展信息" };

	private int[] tabImgArray = new int[] { R.drawable.btabclick4, R.drawable.btabclick3, R.drawable.btabclick2 };

	@SuppressWarnings("rawtypes")
	private Class[] fragmentArray = { ZLtab_1.class, ZLtab_2.class, ZLtab_3.class };

	private FragmentTabHost tabhost;

	private LayoutInflater inflater;

	private String dh;
	private String id;
	private String name;
	private String appverstr;

	private String fh, path;
	Preferences prefer;
	SharedPreferences preference;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fhtabform);

		// 读取服务器参数
		MyApplication application = (MyApplication) getApplication();
		
		preference = getSharedPreferences("wyset", Activity.MODE_PRIVATE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("http", preference.getString("http", ""));
		
		path = SZ.APIurl;

		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The launching intent must carry extras; id and dh are read from the keys "id" and "dh".
		id = b.getString("id");
		dh = b.getString("dh");

		
		setTitle("公共租赁信息");

		initTabHost();
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();

		// 如果初始化错误，退回
		if (fragmentArray == null)
		{

			finish();
			Intent intent = new Intent();
			intent.setClass(this, Login.class);
			startActivity(intent);
		}

	}

	private void initTabHost()
	{
		inflater = LayoutInflater.from(this);

		tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must come before any addTab, and fragments are placed in realtabcontent.
		tabhost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		for (int i = 0; i < fragmentArray.length; i++)
		{
			TabHost.TabSpec tabSpec = tabhost.newTabSpec(tabTagArray[i]).setIndicator(getTabItem(i));
			// Each fragment is created from its class with no arguments bundle.
			tabhost.addTab(tabSpec, fragmentArray[i], null);
		}

		tabhost.getTabWidget().setDividerDrawable(null);
	}

	private View getTabItem(int index)
	{
		// A new view is inflated per call, because a view can only sit under one parent and each
		// tab needs its own indicator.
		View view = inflater.inflate(R.layout.btab_item, null);

		ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
		TextView textview = (TextView) view.findViewById(R.id.textview);

		textview.setText(tabTitleArray[index]);
		imageview.setImageResource(tabImgArray[index]);
		return view;
	}

	public String getDH()
	{
		return dh;
	}

	public void setDH(String Value)
	{
		this.dh = Value;
	}

	public String getID()
	{
		return id;
	}

	public void setID(String Value)
	{
		this.id = Value;
	}

	// ####################选择Table页
	public void SelTab(int v)
	{
		// v follows the array order: 0 is the first tab, 2 the last.
		tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabhost.setCurrentTab(v);
	}

	// ####################获取当前Table页
	public int GetTab()
	{
		tabhost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		return tabhost.getCurrentTab();
	}

	// ###########弹出提示信息
	private void showDialog(String title, String mess)
	{
		// The single button only closes the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setNegativeButton("返回", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).show();
	}

}
