/*
 * Edits preset entry lists, one per item. onCreate loads the items into lv1. Tapping an item
 * records its key in selxm and loads that item's entries into lv2 as list2. add and del change
 * list2 only in memory: add appends the text from nr, and del removes the row picked in lv2,
 * tracked by sel. save joins all entries with "|" and posts them with the item key, treating the
 * exact reply "OK" as success. selxm, list2 and sel are shared between the handlers, and an item
 * must be tapped before add or save can act.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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

public class YZdata extends Activity
{

	/**
	 * list holds the item rows; list2 stays null until an item is tapped and then holds that
	 * item's entries.
	 */
	private List<Xmllist> list = null;
	private List<Xmllist> list2 = null;

	public ListView lv1;
	public ListView lv2;
	public Button add, del, save;
	public EditText nr;
	/**
	 * An empty selxm means no item is loaded; add and save refuse to act then, and getRss clears
	 * it on failure.
	 */
	public String selxm;
	/**
	 * Index into list2 of the selected entry, or -1 for none.
	 */
	public int sel = -1;

	Preferences prefer;
	SharedPreferences preference;

	public String path, usr, pws;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yzdata);
		setTitle("预置数据设置");

		lv1 = (ListView) findViewById(R.id.list);
		lv2 = (ListView) findViewById(R.id.list2);

		add = (Button) findViewById(R.id.Cmdadd);
		del = (Button) findViewById(R.id.Cmddel);
		save = (Button) findViewById(R.id.Cmdsave);
		nr = (EditText) findViewById(R.id.nr);

		selxm = "";

		// topdata=30 is passed to the server unchanged.
		path = SZ.APIurl + "QT.asp?cmd=loadyzdataxm&topdata=30" + SZ.Loginstr + "&xq=" + SZ.Selxq;
		list = getRss(path);
		Listbase adapter = new Listbase(YZdata.this, list);
		lv1.setAdapter(adapter);

		lv1.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				Xmllist xml = list.get(position);
				// The item's f1 is the key sent as xm when loading and saving its entries.
				selxm = xml.getf1();

				String path2 = SZ.APIurl + "QT.asp?cmd=loadyzdata&xm=" + selxm + "&topdata=30" + SZ.Loginstr + "&xq=" + SZ.Selxq;

				list2 = getRss(path2);
				Listbase adapter = new Listbase(YZdata.this, list2);
				lv2.setAdapter(adapter);

				// Cleared because the old index referred to the previous list2.
				sel = -1;

				((Listbase) parent.getAdapter()).setSelectItem(position);
				((Listbase) parent.getAdapter()).notifyDataSetInvalidated();

			}
		});

		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				sel = position;
				((Listbase) parent.getAdapter()).setSelectItem(position);
				((Listbase) parent.getAdapter()).notifyDataSetInvalidated();
			}
		});

		add.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A non-empty selxm also means list2 was loaded, since a failed load clears selxm.
				if (selxm.equals(""))
				{
					showDialog("提示", "未选择项目！");
					return;
				} else if (nr.getText().toString().equals(""))
				{
					showDialog("提示", "内容不能为空！");
					return;
				} else
				{
					// Only f1 is set, and f1 is the only field save reads.
					Xmllist data = new Xmllist();
					data.setf1(nr.getText().toString());

					list2.add(data);

					Listbase adapter = (Listbase) lv2.getAdapter();
					adapter.notifyDataSetChanged();
				}
			}
		});

		del.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (sel < 0)
				{
					showDialog("提示", "未选择要删除的内容！");
					return;
				}

				// lv2 rows map directly to list2 indexes because its adapter was built on list2.
				list2.remove(sel);

				Listbase adapter = (Listbase) lv2.getAdapter();
				adapter.notifyDataSetChanged();

				sel = -1;
			}
		});

		save.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Like add, save needs an item whose entries were loaded; else it would replace them.
				if (selxm.equals(""))
				{
					showDialog("提示", "未选择项目！");
					return;
				}
				// Entries "a" and "b" give "a|b|", with a trailing separator; no entries give "".
				String nrtext = "";
				for (int i = 0; i < list2.size(); i++)
				{
					nrtext = nrtext + list2.get(i).getf1().toString() + "|";
				}

				Map<String, String> params = new HashMap<String, String>();
				params.put("xm", selxm);
				params.put("nr", nrtext);
				String strResult = HttpUtils.submitPostData(SZ.APIurl + "QT.asp?cmd=saveyzdata" + SZ.Loginstr + "&xq=" + SZ.Selxq, params, "utf-8");

				// Any reply other than exactly "OK" is shown in a dialog.
				if (strResult.equals("OK"))
				{
					SZ.showToast(YZdata.this, "保存完毕！");
				} else
				{
					showDialog("结果", strResult);
				}

			}
		});

	}

	// ####################获取XML
	private List<Xmllist> getRss(String path)
	{
		// Returns an empty list on any failure, shown as a toast; the chosen item is dropped, as its entries are unknown.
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
			XmlHandler myExampleHandler = new XmlHandler();

			xr.setContentHandler(myExampleHandler);
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			// The handler's list replaces the empty default only after the parse completes.
			result = myExampleHandler.getParsedData();

		} catch (Exception e)
		{
			SZ.showToast(YZdata.this, "" + e);
			selxm = "";
		}
		return result;
	}

	// ###########弹出提示信息
	private void showDialog(String title, String mess)
	{
		// The single button only closes the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setNegativeButton("返回", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).show();
	}

}
