/*
 * Builds path from getCmd once and presets both dates to today. Every request sends page, rq1, rq2
 * and the key text. The private getRss parses the reply with XmlHandler, stores the server's page
 * count in pages, toasts page/pages and clears loading. Find, and scrolling back to the top, reset
 * page to 1 and replace both list and its adapter. Reaching the last row calls LoadMore, which
 * appends the next page to list and tells the adapter to refresh.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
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
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Records of the date range rq1 to rq2 and the key text, one page at a time, as YJcls lists them:
 * the screens 收费记录, 收款记录, 充值记录, 审批管理 and 操作日志 differ only in their command, title
 * and what a row does.
 */
public abstract class Rqlist extends ListActivity
{

	private TextView rq1, rq2;
	private Button find, back;
	private EditText key;

	protected List<Xmllist> list = null;
	private List<Xmllist> listm = null;
	public ListView lv1;

	public String path;
	public String loadrq1, loadrq2;

	/**
	 * page is the last page requested and pages is the count the server last reported; before any
	 * reply both are 1.
	 */
	public int page = 1, pages = 1;
	/**
	 * LoadMore fetches only while loading is 0; Scrolltop holds the first visible row from the
	 * previous onScroll call, to detect a return to the top.
	 */
	private int loading = 0, Scrolltop = 0;

	public int rqindex;
	public int mYear;
	public int mMonth;
	public int mDay;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yjlist);

		setTitle(SZ.Selxq + " - " + getTitleText());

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

		// Calendar months count from 0, so 1 is added; this start-up text is built here, not with
		// SZ.padDate.
		String days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).append("").toString();
		rq1.setText(days);
		rq2.setText(days);

		// Built once from getCmd(); paging and searching append to this saved value.
		path = SZ.APIurl + "FHlist.asp?cmd=" + getCmd() + SZ.Loginstr + "&xq=" + SZ.Selxq;

		// A non-empty loadrq1 presets both dates and loads page 1 at once; Btab_1 sends
		// them empty, Btab_4 and SZ.OpenForm not at all, so the list waits for Find.
		Bundle b = getIntent().getExtras();
		if (b != null)
		{
			loadrq1 = b.getString("loadrq1");
			loadrq2 = b.getString("loadrq2");
		}
		if (!TextUtils.isEmpty(loadrq1))
		{
			rq1.setText(loadrq1);
			// Only loadrq1 is tested; loadrq2 is copied into rq2 as it was passed.
			rq2.setText(loadrq2);
			list = getRss(path + "&page=" + page + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText() + "&key=" + key.getText());
			setListAdapter(new HZshowbase(this, list));
		}

		rq1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				rqindex = 1;
				new DatePickerDialog(Rqlist.this, onDateSetListener, mYear, mMonth, mDay).show();
			}
		});
		rq2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				rqindex = 2;
				new DatePickerDialog(Rqlist.this, onDateSetListener, mYear, mMonth, mDay).show();
			}
		});

		key.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_ENTER)
				{
					find.performClick();
				}
				return false;
			}
		});

		find.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Resetting page makes the toast and later LoadMore calls count from the first
				// page again.
				page = 1;
				list = getRss(path + "&page=" + page + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText() + "&key=" + key.getText());
				setListAdapter(new HZshowbase(Rqlist.this, list));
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
				// Back at the top from further down reloads page 1; showing the last row loads the next page.
				if (firstVisibleItem == 0 && Scrolltop != 0)
				{
					// This runs once per return to row 0, because the previous call's Scrolltop
					// must be non-zero.
					page = 1;
					list = getRss(path + "&page=" + page + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText() + "&key=" + key.getText());
					setListAdapter(new HZshowbase(Rqlist.this, list));
					// Setting loading here stops the LoadMore call below from fetching again in
					// the same event, right after this reload.
					loading = 1;
				} else
				{
					loading = 0;
				}

				// This also holds when every row fits on screen, including an empty list (-1 == 0
				// - 1), so each scroll event then tries the next page; page > pages keeps it from
				// fetching past the end.
				if (view.getLastVisiblePosition() == totalItemCount - 1)
				{
					LoadMore();
					loading = 1;
				} else
				{
					loading = 0;
				}
				// Saved last, so the next event can tell whether the list has just come back to
				// the top.
				Scrolltop = firstVisibleItem;
			}
		});
	}

	//列表命令，如listsk
	protected abstract String getCmd();

	protected abstract String getTitleText();

	/* #####################翻页功能##################### */
	public void LoadMore()
	{
		// Example: with pages = 3 and page = 3, page becomes 4, exceeds pages, and is set back to
		// 3 without a request.
		if (loading == 0)
		{
			page++;
			if (page > pages)
			{
				page = pages;
			} else
			{
				// getRss clears loading again once a reply parses.
				loading = 1;
				listm = getRss(path + "&page=" + page + "&rq1=" + rq1.getText() + "&rq2=" + rq2.getText() + "&key=" + key.getText());
				// The appended rows reach the screen through the current adapter, which is cast to
				// HZshowbase and told that its data changed.
				list.addAll(listm);
				((HZshowbase) lv1.getAdapter()).notifyDataSetChanged();
			}
		}
	}

	// ###########获取XML##############
	// Like SZ.getRss, but also keeps the server's page count for LoadMore.
	private List<Xmllist> getRss(String path)
	{
		// Starts empty, so any failure returns an empty list rather than null.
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
			// try-with-resources closes the stream even when parsing throws.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}

			result = myExampleHandler.getParsedData();
			// If the page count is not a whole number, parseInt throws, but the rows already taken
			// are still returned; pages and loading keep their old values.
			pages = Integer.parseInt(myExampleHandler.getPage());
			// Shows the page just requested over the total, for example 2/5.
			SZ.showToast(Rqlist.this, page + "/" + myExampleHandler.getPage());
			loading = 0;
		} catch (Exception e)
		{
			// A failure reaches the user only as a toast of the exception text.
			SZ.showToast(Rqlist.this, e + "");
		}
		return result;
	}

	/* #########弹出的日期控件########### */
	private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			// Both pickers share these fields, so the next picker opens on the date last picked.
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;

			String days = SZ.padDate(mYear, mMonth, mDay);

			// rqindex was set by whichever date field opened the picker.
			if (rqindex == 1)
			{
				rq1.setText(days);
			} else
			{
				rq2.setText(days);
			}
		}
	};

	/* ###########弹出提示信息############### */
	protected void showDialog(String title, String mess)
	{
		// The button only closes the dialog.
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setPositiveButton("返回", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			}
		}).show();
	}

}
