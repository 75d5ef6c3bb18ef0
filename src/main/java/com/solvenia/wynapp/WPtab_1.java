/*
 * Fragment for the first tab of the WPTab screen, listing one record's rows fetched as XML.
 * onCreateView takes bh and id from the hosting activity, so it must be attached to a WPTab. It
 * builds the request from SZ.APIurl, SZ.Loginstr and SZ.Selxq and binds the parsed rows to the
 * list through Listshowbase. getRss returns an empty list when the fetch or parse fails, without
 * any message.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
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

public class WPtab_1 extends Fragment {
	SharedPreferences preference;
	Preferences prefer;

	private View tab1view;
	private List<Xmllist> list = null;
	public ListView lv;
	public String bh;
	public String id;
	public String name;
	public String path;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//第一个选项卡
		tab1view = inflater.inflate(R.layout.wxtab_1, container, false);
		lv = (ListView)tab1view.findViewById(R.id.list);
		// The cast throws if the fragment is hosted by any activity other than WPTab.
		bh = ((WPTab)getActivity()).getBH();
		id = ((WPTab)getActivity()).getID();
		preference = getActivity().getSharedPreferences("wyset", getActivity().MODE_PRIVATE);  // 实例化SharedPreferences对象
		Map<String,String> map = new HashMap<String,String>();
		map.put("http",preference.getString("http", ""));
		MyApplication app = (MyApplication)getActivity().getApplication();
		// bh is sent as the dh parameter alongside id, e.g. bh A1 and id 7 give ...&dh=A1&id=7.
		list = getRss(SZ.APIurl+"QT.asp?cmd=loadwp"+SZ.Loginstr+"&xq="+SZ.Selxq+"&dh="+bh+"&id="+id);
		Listshowbase adapter = new Listshowbase(getActivity(),list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			public void onItemClick(AdapterView<?> adapterView, View view, int  
					position, long id) {
				Xmllist xml = list.get(position);
			} 
		});
		return tab1view;
	}
	
	/**
	 * Same fetch-and-parse path as the list screen: external entities are switched off where the
	 * parser allows it, and try-with-resources closes the stream.
	 */
	private List<Xmllist> getRss(String path) {
        List<Xmllist> fxlist = new ArrayList<Xmllist>();
        try {
            URL url = new URL(path); //根据提供的URL字符串创建URL
            SAXParserFactory spf = SAXParserFactory.newInstance(); //创建SAX解析工厂的新实例
            SAXParser sp = spf.newSAXParser(); //创建SAX解析器的新实例
            XMLReader xr = sp.getXMLReader(); //创建XMLReader实例
            try {
                // 禁止解析外部实体
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }

            //自己实现的处理Rss业务的XmlHandler对象
            XmlHandler myExampleHandler = new XmlHandler();

            xr.setContentHandler(myExampleHandler); //设置XMLReader的内容处理程序
            try (InputStream in = url.openStream()) {
            	xr.parse(new InputSource(in)); //解析给定URL并通过创建的处理程序对象处理它
            }

            // Reached only when the parse completes; an earlier exception skips this line, leaving
            // the empty list, and is dropped silently below.
            fxlist = myExampleHandler.getParsedData();
        } catch (Exception e) {
        }

        return fxlist;
    }
	private void showDialog(String mess) {
		// Dismissal is left to the dialog's default behaviour after the button press.
		new AlertDialog.Builder(this.getActivity()).setTitle("提示").setMessage(mess) 
		.setNegativeButton("返回",new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) { 
		} 
		}).show(); 
	}
}
