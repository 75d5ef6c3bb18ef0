/*
 * Loads one record's list for the current TSTab host and shows it in a ListView. onCreateView
 * reads dh and id from the host activity and builds a loadts query from the shared SZ settings. It
 * then calls getRss, which fetches and SAX-parses the reply into Xmllist rows for Listshowbase.
 * The fetch runs inside onCreateView, so the view is returned only after the request finishes or
 * fails.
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

public class TStab_1 extends Fragment {
	private View tab1view;
	public ListView lv;
	private List<Xmllist> list = null;
	public String dh,fh;
	SharedPreferences preference;
	Preferences prefer;
	public String id,name,path;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tab1view = inflater.inflate(R.layout.wxtab_1, container, false);
		lv = (ListView) tab1view.findViewById(R.id.list);
		// The cast requires the host activity to be a TSTab; any other host throws
		// ClassCastException here.
		dh = ((TSTab) getActivity()).getDH();
		id = ((TSTab) getActivity()).getID();
		this.preference = this.getActivity().getSharedPreferences("wyset", Context.MODE_PRIVATE);

		Map<String, String> params = new HashMap<String, String>();
		params.put("http", this.preference.getString("http", ""));
		MyApplication myApp = (MyApplication) getActivity().getApplication();
		// Example: dh "D1" and id "7" give QT.asp?cmd=loadts, then Loginstr, then &xq= with the
		// selected value, then &dh=D1&id=7, all appended to SZ.APIurl.
		list = getRss(SZ.APIurl+"QT.asp?cmd=loadts" +SZ.Loginstr+"&xq="+SZ.Selxq+"&dh="+dh+"&id="+id);
		Listshowbase adapter = new Listshowbase(getActivity(), list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Xmllist xmllist = list.get(position);
				}
		});

		
		
		return tab1view;
	}
	
	
	/**
	 * Returns an empty list, never null, when the URL, parser setup, download or parse throws,
	 * because infos is replaced only after a complete parse; the adapter then shows no rows.
	 */
	private List<Xmllist> getRss(String path) {
		List<Xmllist> infos = new ArrayList<Xmllist>();
		try {
			URL url = new URL(path);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 禁止解析外部实体
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			XmlHandler myExampleHandler = new XmlHandler();
			xr.setContentHandler(myExampleHandler);
			// try-with-resources closes the stream whether parsing succeeds or throws.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			infos = myExampleHandler.getParsedData();
		} catch (Exception ex) {
		}
		return infos;
	}

	
	/**
	 * Shows mess in a dialog titled 提示 whose only button, 返回, just closes it.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage(mess)
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

}
