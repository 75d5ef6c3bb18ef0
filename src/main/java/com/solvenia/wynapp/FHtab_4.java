/*
 * Shows the records of one unit code `fh`, taken from the hosting `FHTab` activity, sorted into
 * eight categories picked from a radio group built at run time. Choosing a category builds a
 * server URL from the `SZ` values plus `fh`, then fetches and parses XML through `getRss`. The
 * result replaces the static `list` and a new adapter on the static `lv`. Tapping a row either
 * opens another screen or, for "扩展信息", opens the static `Showedit` dialog. That dialog relies on
 * `list`, `lv` and `fh` having been set here first, so `onCreateView` must run before it.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class FHtab_4 extends Fragment  {
	private View tab4view;
	public String sel;
	public String path;
	public String name;
	public RadioGroup rg;
	public RadioButton rb;
	public static String fh;
	public static ListView lv;
	private static List<Xmllist> list = null;
	private static List<Xmllist> listsel = null;
	Preferences prefer;
	SharedPreferences preference;
	
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {

    	tab4view = inflater.inflate(R.layout.fhtab_4, container, false);
        lv = (ListView) tab4view.findViewById(R.id.list);

    	// The cast assumes the fragment sits inside `FHTab`. `fh` is static so the static
    	// `Showedit` save handler can send it.
    	fh = ((FHTab) getActivity()).getFH();
    	
        preference = getActivity().getSharedPreferences("wyset", getActivity().MODE_PRIVATE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("http", preference.getString("http", ""));
	    MyApplication app = (MyApplication) getActivity().getApplication();
		
    	sel = "附属物业";
    	String strResult = "附属物业,扩展信息,记事,充值,押金,报修,投诉,付款记录";
        RadioGroup group = (RadioGroup)tab4view.findViewById(R.id.optgroup);
        String[] OText = strResult.split(",");
		for (int i = 0; i < OText.length; i++) {
            RadioButton tempButton = (RadioButton) getActivity().getLayoutInflater().inflate(R.layout.radiobutton, null);
            tempButton.setText(OText[i]);
            group.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
            	sel = OText[i];
                tempButton.setChecked(true);
            }
        }
	    rg = (RadioGroup) tab4view.findViewById(R.id.optgroup);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkdId) {
				// The checked button is looked up by the id the group reports, and its text
				// becomes `sel`, which the item-click handler also reads.
				rb = (RadioButton) tab4view.findViewById(checkdId); 
				sel = rb.getText().toString();

				// Each branch fetches a fresh list and swaps in a new adapter, so rows never mix
				// between categories.
				if (sel.equals("附属物业")) {
					path = SZ.APIurl + "FHlist.asp?cmd=loadfhwy" + SZ.Loginstr + "&xq=" + SZ.Selxq + "&fh=" + fh;
					list = getRss(path);
					HZshowbase adapter = new HZshowbase(getActivity(), list);				
					lv.setAdapter(adapter);

				} else if (sel.equals("扩展信息")) {
					// Unlike the other branches, this one calls QT.asp, passes `fh` as `dh`, and
					// uses `ListViewbase`. `Showedit` depends on that adapter type when it
					// refreshes after a save.
					path = SZ.APIurl + "QT.asp?cmd=loadfhv" + SZ.Loginstr + "&xq=" + SZ.Selxq + "&dh=" + fh;
					list = getRss(path);
					ListViewbase adapter = new ListViewbase(getActivity(), list);				
					lv.setAdapter(adapter);

		        } else if (sel.equals("记事")) {

				} else if (sel.equals("充值")) {
					path = SZ.APIurl + "FHlist.asp?cmd=loadfhcz" + SZ.Loginstr + "&xq=" + SZ.Selxq + "&fh=" + fh;
					list = getRss(path);
					HZshowbase adapter = new HZshowbase(getActivity(), list);				
					lv.setAdapter(adapter);

				} else if (sel.equals("押金")) {
					path = SZ.APIurl + "FHlist.asp?cmd=loadfhyj" + SZ.Loginstr + "&xq=" + SZ.Selxq + "&fh=" + fh;
					list = getRss(path);
					HZshowbase adapter = new HZshowbase(getActivity(), list);				
					lv.setAdapter(adapter);

				} else if (sel.equals("报修")) {
					path = SZ.APIurl + "FHlist.asp?cmd=loadfhwx" + SZ.Loginstr + "&xq=" + SZ.Selxq + "&fh=" + fh;
					list = getRss(path);
					HZshowbase adapter = new HZshowbase(getActivity(), list);				
					lv.setAdapter(adapter);

				} else if (sel.equals("投诉")) {
					path = SZ.APIurl + "FHlist.asp?cmd=loadfhts" + SZ.Loginstr + "&xq=" + SZ.Selxq + "&fh=" + fh;
					list = getRss(path);
					HZshowbase adapter = new HZshowbase(getActivity(), list);				
					lv.setAdapter(adapter);

				} else if (sel.equals("付款记录")) {
					path = SZ.APIurl + "FHlist.asp?cmd=loadfhsk" + SZ.Loginstr + "&xq=" + SZ.Selxq + "&fh=" + fh;
					list = getRss(path);
					HZshowbase adapter = new HZshowbase(getActivity(), list);				
					lv.setAdapter(adapter);

				}
			}
        });

        // Initial load for the first category, "附属物业". It uses the same URL as its branch in the
        // change listener.
        path = SZ.APIurl + "FHlist.asp?cmd=loadfhwy" + SZ.Loginstr + "&xq=" + SZ.Selxq + "&fh=" + fh;
		list = getRss(path);
		HZshowbase adapter = new HZshowbase(getActivity(), list);				
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				// `list` always holds the rows of the adapter currently on `lv`, so `position`
				// indexes the row that was tapped.
				Xmllist xml = list.get(position);
				if (sel.equals("充值") || sel.equals("记事")) {
					
				} else if (sel.equals("扩展信息")) {
					Showedit(getActivity(),position);
					
				} else if (sel.equals("押金")) {
					
				} else if (sel.equals("附属物业")) {
					// The unit row's `f6` is passed as `id` and `f1` as `bh`.
					Intent intent = new Intent();
					intent.setClass(getActivity(), WYTab.class);
					Bundle ba = new Bundle();
					ba.putString("id", xml.getf6());
					ba.putString("bh", xml.getf1());
					intent.putExtras(ba);
					FHtab_4.this.startActivityForResult(intent, 0);
				} else if (sel.equals("报修")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), WXTab.class);
					Bundle ba = new Bundle();
					// For repair rows, `f9` is the record id and `f8` the owner code. Complaint
					// rows below take `dh` from `f6` instead.
					ba.putString("id", xml.getf9());
					ba.putString("dh", xml.getf8());// 业主代号
					ba.putString("fh", xml.getf1());// 房号
					intent.putExtras(ba);
					FHtab_4.this.startActivityForResult(intent, 0);
				} else if (sel.equals("投诉")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), TSTab.class);
					Bundle ba = new Bundle();
					ba.putString("id", xml.getf9());
					ba.putString("dh", xml.getf6());// 投诉人
					ba.putString("fh", xml.getf1());// 房号
					intent.putExtras(ba);
					FHtab_4.this.startActivityForResult(intent, 0);
				}
			}
		});
		return tab4view;
    }
    
	/**
	 * Opens the URL, streams it through a SAX parser with `XmlHandler`, and returns the parsed
	 * rows. `result` is only replaced after a full parse, so any exception leaves the empty list
	 * and the tab shows no rows.
	 */
	private List<Xmllist> getRss(String path1) {
		List<Xmllist> result = new ArrayList<Xmllist>();
		try {
			URL url = new URL(path1);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XmlHandler myExampleHandler = new XmlHandler();
			xr.setContentHandler(myExampleHandler);
			// try-with-resources closes the stream even when `parse` throws.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			result = myExampleHandler.getParsedData();
		} catch (Exception e) {
		}
		return result;
	}	
    
	private void showDialog(String title, String mess) {
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(mess).setNegativeButton("返回", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) { }
		    }).show();
	} 
	
    /**
     * Edit dialog for one "扩展信息" row. `index` must be a valid position in the current `list`, and
     * `lv` must still hold the `ListViewbase` set by that branch.
     */
    public static void Showedit(final Context context, final int index){
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	View view = LayoutInflater.from(context).inflate(R.layout.editinfo, null);
    	builder.setView(view);
    	final AlertDialog dialog = builder.show();//显示对话框
        // The height from `SZ.dialogHeight` is applied after `show()` so it overrides the window's
        // own layout height.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        p.height = SZ.dialogHeight;   //设置对话框的高度
        dialog.getWindow().setAttributes(p);     //设置生效

    	final TextView xm = (TextView) view.findViewById(R.id.editxm); 
    	final EditText nr = (EditText) view.findViewById(R.id.editnr);
    	final ListView lvs = (ListView) view.findViewById(R.id.list); 
    	Button save = (Button) view.findViewById(R.id.editsave); 
    	Button close = (Button) view.findViewById(R.id.editclose); 
    	
    	// `xml` is a reference into `list`, so the `setf3` call in the save handler changes the
    	// row shown in `lv` directly.
    	Xmllist xml = list.get(index);
    	xm.setText(xml.getf1()); 
    	nr.setText(xml.getf3()); 
	
	   	// Fetches the suggested values for this item name (`f1`) into static `listsel`. Tapping
	   	// one copies its `f1` into the edit box.
	   	listsel = SZ.getRss(SZ.APIurl + "FHlist.asp?cmd=loadfhvsel" + SZ.Loginstr + "&xq=" + SZ.Selxq + "&xm=" + xml.getf1().toString());
	   	ListViewbase adaptersel = new ListViewbase(context, listsel);				
	   	lvs.setAdapter(adaptersel);
        
        save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				Map<String, String> params = new HashMap<String, String>();
				// Both `dh` and `fh` carry the same unit code.
				params.put("dh", fh);
				params.put("fh", fh);
				params.put("xm", xm.getText().toString());
				params.put("nr", nr.getText().toString());
				String strResult = HttpUtils.submitPostData(SZ.APIurl + "QT.asp?cmd=savefhv" + SZ.Loginstr + "&xq=" + SZ.Selxq, params, "utf-8");
				// Only the exact reply "OK" counts as saved. Any other reply is shown to the user
				// as is, and the dialog stays open until close is pressed.
				if (strResult.equals("OK")) {
					SZ.showToast(context, "保存完毕！");
					xml.setf3(nr.getText().toString());
			        // This cast holds because `Showedit` is only opened from the "扩展信息" branch.
			        // `notifyDataSetChanged` redraws the row with the new value.
			        ListViewbase adapter = (ListViewbase)lv.getAdapter();
			        adapter.notifyDataSetChanged();        
			    } else {
					SZ.showToast(context, strResult);
			    }
			}
		});
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
				dialog.dismiss();
			}
		});
		lvs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
				Xmllist xmls = listsel.get(position);
				nr.setText(xmls.getf1());
			}
		});
    	
    }
	   
}
