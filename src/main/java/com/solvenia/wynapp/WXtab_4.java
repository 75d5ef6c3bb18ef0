/*
 * Edits one repair order. onCreateView binds the form, shows or hides the take-order and assign
 * buttons by characters of SZ.lQX, and then loadbxd fills the form from the server's JSON for dh.
 * Taking the order copies the current user into the worker fields, assigning picks a worker from a
 * searchable list (showSelyg), and the status label opens a fixed four-choice picker (showSel).
 * Save posts every field to updatebx, but an account without the assign right may save only an
 * order whose worker is itself. The form views and dh are static so the static loadbxd can fill
 * them.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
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

public class WXtab_4 extends Fragment {

	public static String dh;
	public String id;
	public String path, name, fh;
	public static ListView lv;
	private static List<Xmllist> list = null;
	private static List<Xmllist> listyg = null;
	private Button cmdpd, cmdjd, cmdok, cmdback;
	/**
	 * Static so the static loadbxd can set them; each new instance rebinds them to its own views.
	 */
	private static EditText jg, je, yg, lxdh, wxid;
	private static TextView nr, zt; // 故障内容,状态
	Preferences prefer;
	private View tab4view;
	SharedPreferences preference;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tab4view = inflater.inflate(R.layout.wxtab_3, container, false);
		// 获取控件
		cmdpd = (Button) tab4view.findViewById(R.id.Cmdpd);
		cmdjd = (Button) tab4view.findViewById(R.id.Cmdjd);
		cmdok = (Button) tab4view.findViewById(R.id.Cmdok);
		cmdback = (Button) tab4view.findViewById(R.id.Cmdback);

		jg = (EditText) tab4view.findViewById(R.id.jg);
		yg = (EditText) tab4view.findViewById(R.id.yg);
		je = (EditText) tab4view.findViewById(R.id.je);
		lxdh = (EditText) tab4view.findViewById(R.id.lxdh);
		wxid = (EditText) tab4view.findViewById(R.id.wxid);
		nr = (TextView) tab4view.findViewById(R.id.nr);
		zt = (TextView) tab4view.findViewById(R.id.zt);

		dh = ((WXTab) this.getActivity()).getDH();
		id = ((WXTab) this.getActivity()).getID();

		// 判断权限
		if (SZ.lQX.charAt(27) != '1') {
			cmdjd.setVisibility(View.GONE);
			// This check runs before loadbxd, so yg still holds the layout's initial text when it
			// is tested.
			if (TextUtils.isEmpty(yg.getText())) // 无下一步权限，判断是否为空
				cmdjd.setEnabled(false);
		} else
			cmdjd.setVisibility(View.VISIBLE);

		if (SZ.lQX.charAt(28) != '1')
			cmdpd.setVisibility(View.GONE);
		else
			cmdpd.setVisibility(View.VISIBLE);

		loadbxd();

		cmdjd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SZ.playSound(getActivity(), 1, 0);
				// Taking an order only fills the worker fields on screen; they reach the server
				// only when cmdok posts them.
				if (TextUtils.isEmpty(yg.getText())) {
					yg.setText(SZ.lUsr);
					lxdh.setText(SZ.lDh);
					wxid.setText(SZ.lWxid);
				} else
					showDialog("该单已分配维修人，如需更改，需要重新派单！");
			}
		});

		cmdpd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SZ.playSound(getActivity(), 1, 0);
				showSelyg();
			}
		});

		zt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SZ.playSound(getActivity(), 1, 0);
				showSel("已登记|已受理|维修中|已完结", zt);
			}
		});

		// 返回
		cmdback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// 提交维修单
		cmdok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SZ.playSound(getActivity(), 1, 0);
				if (TextUtils.isEmpty(yg.getText()))
					showDialog("维修人员不能为空，需要先接单或派单指定维修人员！");
				else if (SZ.lQX.charAt(28) != '1')
				{
					if (yg.getText().toString().equals(SZ.lUsr) == false)
						showDialog("当前帐号不是此单的维修人员，无法保存！");
					else {
						// Both save branches post the same seven fields to updatebx and show the
						// server's reply, whether it reports success or not.
						path = SZ.APIurl + "WY.asp?cmd=updatebx"
								+ SZ.Loginstr + "&xq=" + SZ.Selxq;
						Map<String, String> params = new HashMap<String, String>();
						params.put("dh", dh);
						params.put("yg", yg.getText().toString());
						params.put("lxdh", lxdh.getText().toString());
						params.put("wxid", wxid.getText().toString());
						params.put("jg", jg.getText().toString());
						params.put("je", je.getText().toString());
						params.put("zt", zt.getText().toString());
						String strResult = HttpUtils.submitPostData(path,
								params, "utf-8");
						showDialog(strResult);
					}
				} else {
					path = SZ.APIurl + "WY.asp?cmd=updatebx"
							+ SZ.Loginstr + "&xq=" + SZ.Selxq;
					Map<String, String> params = new HashMap<String, String>();
					params.put("dh", dh);
					params.put("yg", yg.getText().toString());
					params.put("lxdh", lxdh.getText().toString());
					params.put("wxid", wxid.getText().toString());
					params.put("jg", jg.getText().toString());
					params.put("je", je.getText().toString());
					params.put("zt", zt.getText().toString());
					String strResult = HttpUtils.submitPostData(path, params,
							"utf-8");
					showDialog(strResult);
				}

			}
		});
		return tab4view;
	}

	// 加载报修单
	public static void loadbxd() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("dh", dh);
		String paths = SZ.APIurl + "WY.asp?cmd=loadbxd"
				+ SZ.Loginstr + "&xq=" + SZ.Selxq;
		String strResult = HttpUtils.submitPostData(paths, params, "utf-8"); // 获取服务器数据

		try {
			// If the reply is not a JSON object, the exception is printed and every field keeps
			// the text it had before.
			JSONObject jsonObject = new JSONObject(strResult);
			nr.setText(jsonObject.optString("xnr", ""));
			yg.setText(jsonObject.optString("xfzr", ""));
			lxdh.setText(jsonObject.optString("xfzrdh", ""));
			wxid.setText(jsonObject.optString("xfzrwxid", ""));
			jg.setText(jsonObject.optString("xjg", ""));
			// optString defaults fill in missing keys: je becomes "0" and zt becomes the first of
			// the four statuses offered by showSel.
			je.setText(jsonObject.optString("xje", "0"));
			zt.setText(jsonObject.optString("xzt", "已登记"));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty list, never null, on any failure, so the XJbase adapters always get a list.
	 */
	private List<Xmllist> getRss(String path) {
		List<Xmllist> infos = new ArrayList<Xmllist>();
		try {
			URL url = new URL(path);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 禁止解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XmlHandler myExampleHandler = new XmlHandler();
			xr.setContentHandler(myExampleHandler);
			// The reply stream is closed even when parse throws, and any exception leaves infos
			// empty.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			infos = myExampleHandler.getParsedData();

		} catch (Exception e) {
		}

		return infos;
	}

	private void showDialog(String mess) {
		new AlertDialog.Builder(this.getActivity()).setTitle("提示")
				.setMessage(mess)
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	// 选择工单里人员
	private void showSelyg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		LayoutInflater mInflater = LayoutInflater.from(this.getActivity());
		View view = mInflater.inflate(R.layout.selfh, null);
		builder.setView(view);
		final AlertDialog dialog = builder.show();

		ListView lv = (ListView) view.findViewById(android.R.id.list);
		final EditText key = (EditText) view.findViewById(R.id.key);

		// 自动加入列表
		final String selpath = SZ.APIurl + "FHlist.asp?cmd=listyg"
				+ SZ.Loginstr + "&xq=" + SZ.Selxq
				+ "&topdata=30";
		listyg = getRss(selpath);
		XJbase adapter = new XJbase(this.getActivity(), listyg);
		lv.setAdapter(adapter);

		key.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					// The typed text is URL-encoded before it is appended. listyg is replaced so
					// that tap positions index the reloaded list rather than the old one.
					listyg = getRss(selpath + "&key=" + Uri.encode(key.getText().toString()));
					XJbase adapter = new XJbase(getActivity(), listyg);
					lv.setAdapter(adapter);
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// the key itself.
				return false;
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SZ.playSound(getActivity(), 1, 0);
				Xmllist xml = listyg.get(position);
				// Copies the item's f3, f5 and f6 into yg, lxdh and wxid. The order is not saved
				// until cmdok posts the form.
				yg.setText(xml.getf3().toString());
				lxdh.setText(xml.getf5().toString());
				wxid.setText(xml.getf6().toString());
				dialog.dismiss();
			}
		});

	}

	private void showSel(String liststr, TextView selview) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		LayoutInflater mInflater = LayoutInflater.from(this.getActivity());
		View view = mInflater.inflate(R.layout.selfh, null);
		builder.setView(view);
		final AlertDialog dialog = builder.show();
		ListView lv = (ListView) view.findViewById(android.R.id.list);

		// 自动加入列表
		String[] data = liststr.split("\\|");
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this.getActivity(), R.layout.sel_list_xml2, data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// selview can be used inside the listener because it is never reassigned, so it
				// counts as effectively final.
				selview.setText(adapter.getItem(position));
				dialog.dismiss();
			}
		});

	}
}
