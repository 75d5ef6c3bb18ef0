/*
 * Shows a read-only list of records for the order held by the host WXTab activity. onCreateView
 * reads the order's dh and id from that activity and builds the loadwx query URL. getRss downloads
 * and parses the XML reply into Xmllist items, which a Listshowbase adapter shows in lv. Tapping a
 * row reads its item and does nothing more.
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

public class WXtab_1 extends Fragment {

	public String dh, id;
	public String path, name, fh;
	public ListView lv;
	private List<Xmllist> list = null;
	Preferences prefer;
	private View tab1view;
	SharedPreferences preference;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tab1view = inflater.inflate(R.layout.wxtab_1, container, false);
		lv = (ListView) tab1view.findViewById(R.id.list);

		// The cast requires the host activity to be a WXTab; attaching this fragment to any other
		// activity throws ClassCastException here.
		dh = ((WXTab) this.getActivity()).getDH();
		id = ((WXTab) this.getActivity()).getID();

		preference = this.getActivity().getSharedPreferences(
				"wyset", getActivity().MODE_PRIVATE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("http", preference.getString("http", ""));

		MyApplication myApp = (MyApplication) getActivity().getApplication();

		String paths = SZ.APIurl + "QT.asp?cmd=loadwx"
				+ SZ.Loginstr + "&xq=" + SZ.Selxq + "&dh="
				+ dh + "&id=" + id;
		// The fetch runs inside onCreateView, so the view is returned only after the download and
		// parse finish. On any failure the list is empty rather than null.
		list = this.getRss(paths);

		Listshowbase adapter = new Listshowbase(this.getActivity(), list);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Xmllist xml = list.get(position);
			}
		});

		return tab1view;
	}

	private List<Xmllist> getRss(String path) {
		List<Xmllist> infos = new ArrayList<Xmllist>();
		try {
			// Any failure from here on (bad URL, network error, malformed XML) is caught below and
			// leaves infos as the empty list created above.
			URL url = new URL(path);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 禁止解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XmlHandler myExampleHandler = new XmlHandler();
			xr.setContentHandler(myExampleHandler);
			// try-with-resources closes the connection stream even when parse throws.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			// Reached only after a complete parse, so a reply that fails halfway yields no rows at
			// all instead of the items read so far.
			infos = myExampleHandler.getParsedData();

		} catch (Exception e) {
		}

		return infos;
	}


	private void showDialog(String mess) {
		// The negative button's handler is empty because AlertDialog buttons dismiss the dialog on
		// their own.
		new AlertDialog.Builder(this.getActivity()).setTitle("提示")
				.setMessage(mess)
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	
}
