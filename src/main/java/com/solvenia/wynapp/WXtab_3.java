/*
 * Shows the custom-field rows of type 4 for the current order and lets the user edit one value at
 * a time. onCreateView fetches the rows into the static list and shows them in the static lv.
 * Tapping a row opens Showedit, which loads suggested values for that field, lets the user pick or
 * type a value, and posts it back; on success it patches the item in list and refreshes lv. The
 * add button calls loadyz, which fetches a "|"-separated option list into a pick dialog. Because
 * dh, lv and list are static, Showedit works on whichever instance ran onCreateView last.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class WXtab_3 extends Fragment {

	/**
	 * Static so the static Showedit and its save handler can send it; every new instance
	 * overwrites it.
	 */
	public static String dh;
	public String id;
	public String path, name, fh;
	public static ListView lv;
	/**
	 * Shared with Showedit, which indexes it by the tapped row position, so it must hold the rows
	 * that lv's adapter was built from.
	 */
	private static List<Xmllist> list = null;
	private static List<Xmllist> listsel = null;
	Preferences prefer;
	private View tab3view;
	SharedPreferences preference;
	private ImageView cmdadd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tab3view = inflater.inflate(R.layout.wxtab_4, container, false);
		lv = (ListView) tab3view.findViewById(R.id.list);
		cmdadd = (ImageView) tab3view.findViewById(R.id.Cmdadd);

		dh = ((WXTab) this.getActivity()).getDH();
		id = ((WXTab) this.getActivity()).getID();

		String paths = SZ.APIurl + "QT.asp?cmd=loadzdv"
				+ SZ.Loginstr + "&xq=" + SZ.Selxq + "&lx=4"
				+ "&dh=" + dh + "&id=" + id;
		list = this.getRss(paths);
		ListViewbase adapter = new ListViewbase(this.getActivity(), list);
		lv.setAdapter(adapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Xmllist xml = list.get(position);
			}
		});

		// A ListView keeps only one item-click listener, so this one replaces the listener set
		// just above and is the one that runs.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 显示选择项目
				WXtab_3.Showedit(WXtab_3.this.getActivity(), position);
			}
		});

		cmdadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadyz("报修自定义字段");
			}
		});

		return tab3view;

	}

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

	// 加载可选项目并显示选择对话框
	private void loadyz(String xm) {
		path = SZ.APIurl + "WY.asp?cmd=loadyzxm" + SZ.Loginstr
				+ "&xq=" + SZ.Selxq;
		Map<String, String> params = new HashMap<String, String>();
		params.put("xm", xm);
		String strResult = HttpUtils.submitPostData(path, params, "utf-8"); // 获取服务器数据

		// 自动生成选择对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
		LayoutInflater mInflater = LayoutInflater.from(this.getActivity());
		View view = mInflater.inflate(R.layout.selfh, null);
		builder.setView(view);
		final AlertDialog dialog = builder.show();
		ListView lv = (ListView) view.findViewById(android.R.id.list);

		// 自动加入列表
		String[] data = strResult.split("\\|");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				this.getActivity(), R.layout.sel_list_xml2, data);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Choosing an option only closes the dialog; the chosen text is not used.
				dialog.dismiss();
			}
		});
	}

	public static void Showedit(final Context context, final int index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater mInflater = LayoutInflater.from(context);
		View view = mInflater.inflate(R.layout.editinfo, null);
		builder.setView(view);
		final AlertDialog dialog = builder.show();

		// 设置对话框高度
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.height = SZ.dialogHeight;
		dialog.getWindow().setAttributes(p);

		final TextView xm = (TextView) view.findViewById(R.id.editxm);
		final EditText nr = (EditText) view.findViewById(R.id.editnr);
		final ListView lvs = (ListView) view.findViewById(R.id.list);
		Button save = (Button) view.findViewById(R.id.editsave);
		Button close = (Button) view.findViewById(R.id.editclose);

		// index is the tapped row position in lv, so it is valid only while list still matches the
		// adapter that produced that position.
		Xmllist xml = list.get(index);
		xm.setText(xml.getf1());
		nr.setText(xml.getf3());

		// 加载选择项目
		listsel = SZ.getRss(SZ.APIurl
				+ "FHlist.asp?cmd=loadzdvsel" + "&lx=4" + SZ.Loginstr
				+ "&xq=" + SZ.Selxq + "&xm=" + Uri.encode(xml.getf1().toString()));
		ListViewbase adaptersel = new ListViewbase(context, listsel);
		lvs.setAdapter(adaptersel);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 保存自定义字段内容
				Map<String, String> params = new HashMap<String, String>();
				// dh is sent under both dh and zvbh, and the type 4 under both lx and zvlx.
				params.put("dh", dh);
				params.put("zvbh", dh);
				params.put("lx", "4");
				params.put("zvlx", "4");
				params.put("xm", xm.getText().toString());
				params.put("nr", nr.getText().toString());
				String path = SZ.APIurl + "QT.asp?cmd=savezdv"
						+ SZ.Loginstr + "&xq=" + SZ.Selxq;
				String strResult = HttpUtils.submitPostData(path, params,
						"utf-8"); // 获取服务器数据

				// Only the exact reply "OK" counts as success; any other text is shown to the user
				// as the message.
				if (strResult.equals("OK")) {
					SZ.showToast(context, "保存完毕！");
					// 修改内存值
					xml.setf3(nr.getText().toString());
					// Writing into the item held in list and notifying lv's adapter refreshes the
					// row in place without fetching the list again. lv is the static list view
					// bound in onCreateView.
					ListViewbase adapter = (ListViewbase) lv.getAdapter();
					adapter.notifyDataSetChanged();
				} else {
					SZ.showToast(context, strResult);
				}
			}
		});

		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		lvs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Picking a suggestion copies its f1 into the editor; nothing is saved until the
				// save button is pressed.
				Xmllist xmls = listsel.get(position);
				nr.setText(xmls.getf1());

			}
		});

	}

}
