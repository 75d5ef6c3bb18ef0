/*
 * Lists one record's entries of type 5 and lets the user edit the text of each one in a dialog.
 * onCreateView fetches the loadzdv list for the dh and id from the host TSTab, and a row tap opens
 * Showedit for that position. Showedit is static, so the list, the suggestion list, dh and the
 * main ListView are static fields shared between it and the fragment; it must run after
 * onCreateView has filled them. Saving posts the text to savezdv. On success it patches the row in
 * place and refreshes the main list instead of reloading it.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

public class TStab_3 extends Fragment {
	private View tab3view;
	/**
	 * Static so that Showedit can refresh this list's adapter after a save; it refers to the view
	 * of the most recently created fragment.
	 */
	public static ListView lv;
	private static List<Xmllist> list = null;
	/**
	 * Holds the suggestion rows for the open edit dialog and is replaced each time Showedit runs.
	 */
	private static List<Xmllist> listsel = null;
	public static String dh;
	public String fh;
	SharedPreferences preference;
	Preferences prefer;
	public String id,name,path;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tab3view = inflater.inflate(R.layout.wxtab_1, container, false);
		lv = (ListView) tab3view.findViewById(R.id.list);
		dh = ((TSTab) getActivity()).getDH();
		id = ((TSTab) getActivity()).getID();
		// lx=5 selects the entry type; the same 5 is sent as lx and zvlx when saving.
		list = getRss(SZ.APIurl+"QT.asp?cmd=loadzdv" +SZ.Loginstr+"&xq="+SZ.Selxq+"&lx=5&dh="+dh+"&id="+id);
		ListViewbase adapter = new ListViewbase(getActivity(), list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Xmllist xmllist = list.get(position);
				}
		});
		// A ListView keeps a single item-click listener, and this is the one it keeps: a tap opens
		// the editor for that row's position.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					Showedit(getActivity(), position);
			}
		});
		return tab3view;
	}



	/**
	 * Any failure leaves the result as an empty list, because the parsed rows replace it only
	 * after a complete parse.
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
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			infos = myExampleHandler.getParsedData();
		} catch (Exception ex) {
		}
		return infos;
	}
	
	
	private void showDialog(String mess) {
		new AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage(mess)
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	
	/**
	 * Fills the dialog from list.get(position): f1 goes to the read-only name and f3 to the
	 * editable text, so position must be valid for list.
	 */
	public static void Showedit(Context context, int position) {
		final AlertDialog.Builder aldb;
		aldb = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
        View myEventView = inflater.inflate(R.layout.editinfo, null);
        aldb.setView(myEventView);
        final AlertDialog dialog = aldb.show();
		// The window height is forced to SZ.dialogHeight once the dialog is shown.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.height = SZ.dialogHeight;
		dialog.getWindow().setAttributes(params);
		final TextView xm = (TextView) myEventView.findViewById(R.id.editxm);
		final EditText nr = (EditText) myEventView.findViewById(R.id.editnr);
		final ListView lvs = (ListView) myEventView.findViewById(R.id.list);
		Button save = (Button) myEventView.findViewById(R.id.editsave);
		Button close = (Button) myEventView.findViewById(R.id.editclose);
		final Xmllist xml = list.get(position);
		xm.setText(xml.getf1());
		nr.setText(xml.getf3());
		// Suggestions are fetched for the current name f1; for example, xm=ABC loads the
		// loadzdvsel lx=5 list for ABC. Tapping a suggestion copies its f1 into the text box.
		listsel = SZ.getRss(SZ.APIurl+"FHlist.asp?cmd=loadzdvsel&lx=5" +SZ.Loginstr+"&xq="+SZ.Selxq+"&xm="+xml.getf1().toString());
		ListViewbase adaptersel = new ListViewbase(context, listsel);
		lvs.setAdapter(adaptersel);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				// dh is sent twice, as dh and as zvbh.
				params.put("dh", dh);
				params.put("zvbh", dh);
				params.put("lx", "5");
				params.put("zvlx", "5");
				params.put("xm", xm.getText().toString());
				params.put("nr", nr.getText().toString());
				String strResult = HttpUtils.submitPostData(SZ.APIurl+"QT.asp?cmd=savezdv" +SZ.Loginstr+"&xq="+SZ.Selxq , params, "utf-8");
				// Only the exact reply "OK" counts as success. Any other reply text is shown as a
				// toast, and the dialog stays open either way.
				if (strResult.equals("OK")) {
					SZ.showToast(context,"保存完毕！");
					// Updating the shared Xmllist and notifying the main adapter shows the new
					// text in the row without a fresh loadzdv request.
					xml.setf3(nr.getText().toString());
					ListViewbase adapter = (ListViewbase) lv.getAdapter();
					adapter.notifyDataSetChanged();	
				}else{
					SZ.showToast(context,strResult);
					
				}
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		lvs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// listsel is static, so this reads the list loaded by the latest Showedit call.
				Xmllist xmls = listsel.get(position);
				nr.setText(xmls.getf1());
			}
		});
	}
	

	
}
