/*
 * Shows one record's detail form and lets the user set its handler, result and status, then save
 * them. onCreateView binds the form, hides the take and assign buttons according to permission
 * flags in SZ.lQX, and calls loadtsd to fill the form from a JSON reply. Take fills the handler
 * fields with the current user, assign picks from a staff list in showSelyg, and the status field
 * picks from four fixed values via showSel; none of these saves anything by itself. The save
 * button posts the six form fields to updatets once the handler and permission checks pass. The
 * form widgets and dh are static so that the static loadtsd can write them.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class TStab_4 extends Fragment {
	public static ListView lv;
	private View tab4view;
	private static List<Xmllist> list = null;
	/**
	 * Holds the staff rows of the open assign dialog; a search replaces it, so taps index the list
	 * currently shown.
	 */
	private static List<Xmllist> listyg = null;

	public static String dh;
	public String fh;
	SharedPreferences preference;
	Preferences prefer;
	public String id, name, path;
	private Button cmdpd, cmdjd, cmdok, cmdback;
	private static EditText wxid, yg, lxdh, jg;
	private static TextView nr, zt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tab4view = inflater.inflate(R.layout.tstab_3, container, false);
		cmdpd = (Button) tab4view.findViewById(R.id.Cmdpd);
		cmdjd = (Button) tab4view.findViewById(R.id.Cmdjd);
		cmdok = (Button) tab4view.findViewById(R.id.Cmdok);
		cmdback = (Button) tab4view.findViewById(R.id.Cmdback);

		jg = (EditText) tab4view.findViewById(R.id.jg);
		yg = (EditText) tab4view.findViewById(R.id.yg);
		lxdh = (EditText) tab4view.findViewById(R.id.lxdh);
		wxid = (EditText) tab4view.findViewById(R.id.wxid);
		nr = (TextView) tab4view.findViewById(R.id.nr);
		zt = (TextView) tab4view.findViewById(R.id.zt);

		dh = ((TSTab) getActivity()).getDH();
		id = ((TSTab) getActivity()).getID();
		// 检查接单权限
		if (SZ.lQX.charAt(27) != '1') {
			cmdjd.setVisibility(View.GONE);
			if (TextUtils.isEmpty(yg.getText()))
				cmdjd.setEnabled(false);
		} else
			cmdjd.setVisibility(View.VISIBLE);
		// 检查派单权限
		if (SZ.lQX.charAt(28) != '1') {
			cmdpd.setVisibility(View.GONE);
		} else
			cmdpd.setVisibility(View.VISIBLE);

		// Runs after all widgets are bound, because loadtsd writes into the static fields.
		loadtsd();

		// 接单
		cmdjd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SZ.playSound(getActivity(), 1, 0);
				// Only an empty handler is filled in; once one is set, the user is told to
				// reassign instead. The fields change on screen only until they are saved.
				if (TextUtils.isEmpty(yg.getText())) {
					yg.setText(SZ.lUsr);
					lxdh.setText(SZ.lDh);
					wxid.setText(SZ.lWxid);
				} else
					showDialog("该单已分配负责人，如需更改，需要重新派单！");
			}
		});
		// 派单
		cmdpd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SZ.playSound(getActivity(), 1, 0);
				showSelyg();
			}
		});
		// 状态
		zt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SZ.playSound(getActivity(), 1, 0);
				showSel("已登记|已受理|处理中|已完结", zt);
			}
		});
		// 返回
		cmdback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// 保存
		cmdok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SZ.playSound(getActivity(), 1, 0);
				// The nesting reads as follows: an empty handler is refused; otherwise, without
				// flag 28, the record saves only when yg equals SZ.lUsr; with flag 28 set to '1',
				// it saves without that check. The first else below pairs with the inner if, and
				// the last else pairs with the flag-28 test. Example: without flag 28, yg "A" and
				// lUsr "B" is refused.
				if (TextUtils.isEmpty(yg.getText())) // 检查负责人员是否添加
					showDialog("负责人员不能为空，需要先接单或派单指定负责人！");
				else if (SZ.lQX.charAt(28) != '1') // 检查是否当前责任人
					if (!yg.getText().toString().equals(SZ.lUsr))
						showDialog("当前帐号不是此单的负责人，无法保存！");
					else { // 可以保存
						path = SZ.APIurl + "WY.asp?cmd=updatets"
								+ SZ.Loginstr + "&xq=" + SZ.Selxq;
						Map<String, String> params = new HashMap<String, String>();
						params.put("dh", dh);
						params.put("yg", yg.getText().toString());
						params.put("lxdh", lxdh.getText().toString());
						params.put("wxid", wxid.getText().toString());
						params.put("jg", jg.getText().toString());
						params.put("zt", zt.getText().toString());
						// Both save branches post the same six fields and show the server's reply
						// text as it is, whether it reports success or an error.
						String strResult = HttpUtils.submitPostData(path,
								params, "utf-8");
						showDialog(strResult);
					}
				else {// 有派单权限时不检查，可以保存
					path = SZ.APIurl + "WY.asp?cmd=updatets"
							+ SZ.Loginstr + "&xq=" + SZ.Selxq;
					Map<String, String> params = new HashMap<String, String>();
					params.put("dh", dh);
					params.put("yg", yg.getText().toString());
					params.put("lxdh", lxdh.getText().toString());
					params.put("wxid", wxid.getText().toString());
					params.put("jg", jg.getText().toString());
					params.put("zt", zt.getText().toString());
					String strResult = HttpUtils.submitPostData(path, params,
							"utf-8");
					showDialog(strResult);
				}
			}
		});

		return tab4view;
	}

	/**
	 * 通过接口获取单据详细信息
	 */
	public static void loadtsd() {
		// 需要postデータを用意
		Map<String, String> params = new HashMap<String, String>();
		params.put("dh", dh);
		// Posts dh and reads the reply as a JSON object; if the reply is not valid JSON, the
		// exception is printed and every field keeps its earlier text.
		String strResult = HttpUtils.submitPostData(SZ.APIurl
				+ "WY.asp?cmd=loadtsd" + SZ.Loginstr + "&xq="
				+ SZ.Selxq, params, "utf-8");
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			nr.setText(jsonObject.optString("tnr", ""));
			yg.setText(jsonObject.optString("tfzr", ""));
			lxdh.setText(jsonObject.optString("tfzrdh", ""));
			wxid.setText(jsonObject.optString("tfzrwxid", ""));
			jg.setText(jsonObject.optString("tjg", ""));
			// A missing tzt falls back to 已登记, the first of the four status choices; other missing
			// keys give empty text.
			zt.setText(jsonObject.optString("tzt", "已登记"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used by the assign dialog; returns an empty list instead of throwing when the fetch or the
	 * parse fails.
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

	/**
	 * Shows mess under the title 提示 with a 返回 button that only closes the dialog; it is used for
	 * refusals and for save replies.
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

	private void showSelyg() {
		AlertDialog.Builder aldb = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View myEventView = inflater.inflate(R.layout.selfh, null);
		aldb.setView(myEventView);
		final AlertDialog dialog = aldb.show();
		// This local lv is the dialog's list and hides the static lv field.
		final ListView lv = (ListView) myEventView
				.findViewById(android.R.id.list);
		final EditText key = (EditText) myEventView.findViewById(R.id.key);
		// topdata=30 is sent with the first query and with every search. A search adds &key= with
		// the typed text; for example, typing li appends &key=li.
		final String selpath = SZ.APIurl + "FHlist.asp?cmd=listyg"
				+ SZ.Loginstr + "&xq=" + SZ.Selxq + "&topdata=30";
		listyg = getRss(selpath);
		XJbase adapter = new XJbase(getActivity(), listyg);
		lv.setAdapter(adapter);

		key.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == android.view.KeyEvent.KEYCODE_ENTER) {
					listyg = getRss(selpath + "&key=" + key.getText());
					XJbase adapter = new XJbase(getActivity(), listyg);
					lv.setAdapter(adapter);
				}
				// Returning false leaves the key event to the EditText's normal handling.
				return false;
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SZ.playSound(getActivity(), 1, 0);
				Xmllist xml = listyg.get(position);
				// From the tapped staff row, f3 fills the handler, f5 the phone number and f6
				// wxid; the dialog then closes.
				yg.setText(xml.getf3().toString());
				lxdh.setText(xml.getf5().toString());
				wxid.setText(xml.getf6().toString());
				dialog.dismiss();
			}
		});
	}

	private void showSel(String liststr, final TextView selview) {
		AlertDialog.Builder aldb = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View myEventView = inflater.inflate(R.layout.selfh, null);
		aldb.setView(myEventView);
		final AlertDialog dialog = aldb.show();
		final ListView lv = (ListView) myEventView
				.findViewById(android.R.id.list);
		// The options are split on '|', escaped because split takes a regex; "已登记|已受理|处理中|已完结"
		// gives four rows.
		String[] data = liststr.split("\\|");
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), R.layout.sel_list_xml2, data);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Writes the chosen text into the target view, here the status field, which save
				// then sends as zt.
				selview.setText(adapter.getItem(position));
				dialog.dismiss();
			}
		});
	}

}
