/*
 * Shows deposit records for a date range, fetched from the server as paged XML and shown in the
 * list through HZshowbase. onCreate builds the base query URL from the stored "http" preference,
 * SZ.Loginstr and SZ.Selxq, and wires the controls. Each query adds page, rq1, rq2 and usually key
 * to that URL. getRss parses the reply with XmlHandler and updates the shared page count. The
 * search button and a scroll back to the top reload page 1 and replace the adapter. Reaching the
 * last row calls LoadMore, which adds the next page to the same list in place, with the loading
 * flag guarding it.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class YJcls extends ListActivity
{

	private TextView rq1, rq2;
	private Button find, back;
	private EditText key;

	/**
	 * The rows the current adapter shows; LoadMore appends into this same object and
	 * onListItemClick indexes it by row position, so it must stay the list the adapter was built
	 * on.
	 */
	private List<Xmllist> list = null;
	/**
	 * Holds one fetched page only long enough to append it to list.
	 */
	private List<Xmllist> listm = null;
	public ListView lv1;

	public String path, usr, pws;
	public String loadrq1, loadrq2;

	/**
	 * page is the last page requested; pages is the page total from the last successful getRss,
	 * and LoadMore never asks beyond it.
	 */
	public int page = 1, pages = 1;
	/**
	 * loading set to 1 makes LoadMore do nothing; Scrolltop keeps the previous first visible row
	 * so onScroll can tell a return to row 0 from staying there.
	 */
	private int loading = 0, Scrolltop = 0;

	/**
	 * Chooses which field onDateSetListener writes: 1 means rq1, any other value means rq2.
	 */
	public int rqindex;
	/**
	 * Start at today and then hold the last picked date, so each picker opens there; mMonth is
	 * zero-based as Calendar gives it.
	 */
	public int mYear;
	public int mMonth;
	public int mDay;
	Preferences prefer;
	SharedPreferences preference;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yjlist);
		setTitle(SZ.Selxq + " - " + "押金收退记录");

		Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR);
		mMonth = ca.get(Calendar.MONTH);
		mDay = ca.get(Calendar.DAY_OF_MONTH);

		rq1 = (TextView) findViewById(R.id.rq1);
		rq2 = (TextView) findViewById(R.id.rq2);
		find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);
		key = (EditText) findViewById(R.id.key);
		lv1 = (ListView) findViewById(android.R.id.list);
		this.lv1.setEmptyView(findViewById(R.id.no_data));

		// Unpadded, unlike picker output: month index 2, day 5 prints "-3-5" here but "-03-05"
		// after a pick.
		String days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).append("").toString();
		rq1.setText(days);
		rq2.setText(days);

		MyApplication app = (MyApplication) getApplication();
		this.usr = app.getUsername();
		this.pws = app.getPass();

		// 读取服务器参数
		preference = getSharedPreferences("wyset", Activity.MODE_PRIVATE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("http", preference.getString("http", ""));				

		// 连接url
		path = map.get("http") + "FHlist.asp?cmd=listyj" + SZ.Loginstr + "&xq=" + SZ.Selxq;

		// Intent
		Intent intent = getIntent(); // 通过Intent对象取出数据
		Bundle b = intent.getExtras();
		loadrq1 = b.getString("loadrq1");
		loadrq2 = b.getString("loadrq2");

		// A first query runs only when the launching intent carries a start date, and it sends no
		// key; otherwise the no_data view shows until a search is made.
		if (!TextUtils.isEmpty(loadrq1))
		{
			rq1.setText(loadrq1);
			rq2.setText(loadrq2);

			list = getRss(path + "&page=" + page + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText());

			setListAdapter(new HZshowbase(this, list));
		}

		rq1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				rqindex = 1;
				// Opens at the last picked date, not at the date currently shown in rq1.
				new DatePickerDialog(YJcls.this, onDateSetListener, mYear, mMonth, mDay).show();

			}

		});
		rq2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				rqindex = 2;
				new DatePickerDialog(YJcls.this, onDateSetListener, mYear, mMonth, mDay).show();
			}
		});

		key.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				Log.d("key", String.valueOf(keyCode));

				// if判断回车键
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					// 点击查找按钮
					find.performClick();
				}
				// Returning false lets the EditText handle the key as well, so typing is
				// unaffected.
				return false;
			}
		});

		find.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// A new search starts over at page 1 and builds a new adapter, dropping pages
				// appended earlier.
				page = 1;
				list = getRss(path + "&page=" + page + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText() + "&key=" + key.getText());
				setListAdapter(new HZshowbase(YJcls.this, list));
			}
		});

		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		lv1.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Runs only on a return to row 0 after the list was scrolled down (Scrolltop
				// nonzero), reloading page 1 as a refresh.
				if (firstVisibleItem == 0 && Scrolltop != 0)
				{
					page = 1;
					list = getRss(path + "&page=" + page + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText() + "&key=" + key.getText());
					setListAdapter(new HZshowbase(YJcls.this, list));
					loading = 1;
				} else
				{
					loading = 0;
				}

				// On an empty list getLastVisiblePosition gives -1, equal to 0 - 1, so LoadMore
				// runs; with pages at 1 it raises page to 2, clamps back to 1 and fetches nothing.
				if (view.getLastVisiblePosition() == totalItemCount - 1)
				{
					LoadMore();
					loading = 1;
				} else
				{
					loading = 0;
				}
				Scrolltop = firstVisibleItem;

			}

		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		// Positions match list indexes because the adapter holds this list and LoadMore appends to
		// it in place.
		Xmllist xml = list.get(position);
		showDialog("押金单", xml.getf6(), xml.getf7());
	}

	/* #####################翻页功能##################### */
	public void LoadMore()
	{
		if (loading == 0)
		{
			page++;
			// With pages 3 and page 3, page becomes 4, is reset to 3 and nothing is fetched.
			if (page > pages)
			{
				page = pages;
			} else
			{
				loading = 1;

				listm = getRss(path + "&page=" + page + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText() + "&key=" + key.getText());
				// On a failed fetch getRss returns an empty list, so nothing is added, but page
				// stays advanced.
				list.addAll(listm);

				// The cast holds because every setListAdapter call in this class installs an
				// HZshowbase.
				HZshowbase adapter = (HZshowbase) this.lv1.getAdapter();
				adapter.notifyDataSetChanged();
			}
		}
	}

	// ###########获取XML##############

	private List<Xmllist> getRss(String path)
	{
		// Starts empty so a failure returns an empty list, never null, which addAll and the
		// adapters rely on.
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

			result = myExampleHandler.getParsedData();
			// result is assigned first, so if the page string is not a number the parsed rows are
			// still returned while pages keeps its old value.
			pages = Integer.parseInt(myExampleHandler.getPage());
			// Shows current page over total, e.g. "2/5".
			SZ.showToast(YJcls.this, page + "/" + myExampleHandler.getPage());
			// Cleared only after a successful parse.
			loading = 0;

		} catch (Exception e)
		{
			SZ.showToast(YJcls.this, e + "");
		}
		return result;
	}

	/* #########弹出的日期控件########### */
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener()
	{

		@Override
		public void onDateSet(DatePicker view, int mYear, int mMonth, int mDay)
		{
			// Stores the pick so the next picker opens at it.
			YJcls.this.mYear = mYear;
			YJcls.this.mMonth = mMonth;
			YJcls.this.mDay = mDay;

			String R;
			// Pads month and day to two digits: month index 2, day 5 gives "-03-05"; month index
			// 10, day 12 gives "-11-12".
			if (YJcls.this.mMonth + 1 < 10)
			{
				if (YJcls.this.mDay < 10)
				{
					R = new StringBuffer().append(YJcls.this.mYear).append("-").append("0").append(YJcls.this.mMonth + 1).append("-")
							.append("0").append(YJcls.this.mDay).append("").toString();
				} else
				{
					R = new StringBuffer().append(YJcls.this.mYear).append("-").append("0").append(YJcls.this.mMonth + 1).append("-")
							.append(YJcls.this.mDay).append("").toString();
				}
			} else
			{
				if (YJcls.this.mDay < 10)
				{
					R = new StringBuffer().append(YJcls.this.mYear).append("-").append(YJcls.this.mMonth + 1).append("-").append("0")
							.append(YJcls.this.mDay).append("").toString();
				} else
				{
					R = new StringBuffer().append(YJcls.this.mYear).append("-").append(YJcls.this.mMonth + 1).append("-")
							.append(YJcls.this.mDay).append("").toString();
				}
			}

			if (rqindex == 1)
			{
				YJcls.this.rq1.setText(R);
			} else
			{
				YJcls.this.rq2.setText(R);
			}
		}

	};

	/* ###########弹出提示信息############### */
	private void showDialog(String title, String mess, String dh)
	{
		// Both buttons only close the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setNegativeButton("查看押金", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).setPositiveButton("返回", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).show();
	}

}
