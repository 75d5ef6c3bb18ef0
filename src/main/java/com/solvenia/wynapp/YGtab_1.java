/*
 * Shows the employee's basic information as the first tab of YGTab. On view creation it takes bh
 * and id from the host activity and fetches the loadyg XML for that employee. It displays the
 * parsed records through a Listshowbase adapter. The host must be a YGTab, or the casts in
 * onCreateView fail.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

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

public class YGtab_1 extends Fragment{
	
    private View tab1view;
	public ListView lv;
    SharedPreferences preference;
	Preferences prefer;
	public String path,id,bh,name;
	private List<Xmllist> list = null;
	   
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 // Reuses the wxtab_1 layout, the same one YGtab_3 inflates.
		 tab1view = inflater.inflate(R.layout.wxtab_1, container, false);
	     lv = (ListView) tab1view.findViewById(R.id.list);
	     // Values come from the intent extras YGTab read in its onCreate, which runs before its
	     // fragments create views.
	     bh=((YGTab)getActivity()).getBH(); //部门
	     id=((YGTab)getActivity()).getID(); //id
	    	//读取参数设置
			preference=getActivity().getSharedPreferences("wyset", Context.MODE_PRIVATE);
			Map<String, String> map=new HashMap<String, String>();
			map.put("http", preference.getString("http", ""));
			 //参数
			 MyApplication appState = ((MyApplication)getActivity().getApplication());
	    // The request carries login parameters, the selected property, and this employee's bh and
	    // id; it runs on every view creation, so revisiting the tab refetches.
	    list = getRss(SZ.APIurl+"QT.asp?cmd=loadyg"+SZ.Loginstr+"&xq="+SZ.Selxq+"&bh="+bh+"&id="+id);
	    Listshowbase adapter = new Listshowbase(getActivity(), list);
		lv.setAdapter(adapter);
		//listview选项监听
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				//点击listview事件
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Xmllist xml = list.get(position);
			}
			});
		return tab1view;	 
	}
	
	/**
	 * Same SAX fetch as the other screens, but any exception is swallowed without a message,
	 * leaving an empty list and an empty tab.
	 */
	private List<Xmllist> getRss(String path) {
		List<Xmllist> result = new ArrayList<Xmllist>();
		try {
			URL url = new URL(path);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			//禁止解析外部实体
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			XmlHandler myExampleHandler = new XmlHandler();
			xr.setContentHandler(myExampleHandler);
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			result = myExampleHandler.getParsedData();
		} 
		catch (Exception e) {
		}
		return result;
	}
	
	//提示对话框
	private void showDialog( String mess) {
	    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(mess)
	    .setNegativeButton("返回", new DialogInterface.OnClickListener()  {
	     public void onClick(DialogInterface dialog, int which) {}
	       })
	       .show();
     }
}
