/*
 * Fragment tab that lists one rental record's details. It takes dh and id from the hosting ZLTab
 * activity, requests cmd=loadzl from SZ.APIurl for the selected estate, parses the XML reply with
 * XmlHandler and shows the rows through Listshowbase. Loading runs inside onCreateView, so the
 * list is filled before the view is returned.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import java.io.StringReader;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ZLtab_1 extends Fragment
{
	
	private View tab1view;
	private List<Xmllist> list = null;
	public ListView lv;
	public String name;
	public String dh;
	public String id;
	public String path;
	public String fh;
	SharedPreferences preference;
	Preferences prefer;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		
		tab1view = inflater.inflate(R.layout.wxtab_1, container, false);	
		lv=(ListView) tab1view.findViewById(R.id.list);
		// Casts the host activity, so this fragment only works inside ZLTab, which supplies the
		// record's dh and id.
		dh=((ZLTab)getActivity()).getDH();
		id=((ZLTab)getActivity()).getID();
		preference=getActivity().getSharedPreferences("wyset", Context.MODE_PRIVATE);
		Map<String,String> map=new HashMap<String,String>();
		// The stored "http" base is read into map, but the request below is built on SZ.APIurl
		// instead.
		map.put("http",preference.getString("http",""));
		MyApplication application = (MyApplication) getActivity().getApplication();
		
		// Loginstr and the selected estate are appended the same way as in the other list queries,
		// followed by this record's dh and id.
		list = getRss(SZ.APIurl+"QT.asp?cmd=loadzl"+SZ.Loginstr + "&xq=" + SZ.Selxq+"&dh="+dh+"&id="+id);
		
		Listshowbase adapter =new Listshowbase(getActivity(),list);
		lv.setAdapter(adapter);
			
		// Row clicks only look up the tapped row; nothing else happens.
		lv.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Xmllist xmllist = list.get(position);
			}
		});
		
	
		return tab1view;
	}

	/**
	 * Any failure is shown as a toast and leaves an empty list.
	 */
	private List<Xmllist> getRss(String path)
	{
		// Starts empty so a failed fetch still hands the adapter a non-null list.
		List<Xmllist> result = new ArrayList<Xmllist>();
		try
		{
			URL url = new URL(path);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// 不加载外部实体
			xr.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			XmlHandler myExampleHandler = new XmlHandler();
			xr.setContentHandler(myExampleHandler);
			// The stream is closed by try-with-resources whether or not parsing succeeds.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			result = myExampleHandler.getParsedData();
		}
		catch (Exception e)
		{
			SZ.showToast(getActivity(), "" + e);
		}
		return result;
	}

	/**
	 * Shows mess under the title "提示" with a single "返回" button that just closes it.
	 */
	private void showDialog(String mess)
	{
		new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(mess).setNegativeButton("返回", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		}).show();

	}
	
	
	
}
