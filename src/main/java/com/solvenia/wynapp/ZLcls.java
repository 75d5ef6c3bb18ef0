/*
 * Shows a filterable list of rental records for the selected estate. onCreate builds the request
 * base in path from the stored "http" setting and sets the dates, status and keyword controls. The
 * radio group, the Enter key and the find button each rebuild the same query from the two date
 * texts, sel and the keyword. They pass it to getRss, which fetches and parses the XML reply, and
 * they show the result through HZshowbase. Tapping a row whose f9 is non-empty opens ZLTab with f9
 * as "id" and f8 as "dh".
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import java.io.StringReader;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

// 租赁管理列表
public class ZLcls extends ListActivity
{

	public ListView lv1;

	/**
	 * Result of the last query; onListItemClick reads it by position, so it must be the same list
	 * that was handed to the current adapter.
	 */
	private List<Xmllist> list = null;
	/**
	 * Status label sent as zt; it starts as the first radio label and is replaced by the checked
	 * button's text.
	 */
	public String sel;
	private TextView startDateText, endDateText;
	/**
	 * Last chosen date, shared by both pickers, so the second picker opens on the date picked in
	 * the first; mMonth is zero-based as Calendar gives it.
	 */
	public int mYear;
	public int mMonth;
	public int mDay;

	private EditText key;
	
	/**
	 * page is only shown in the toast; pages is overwritten from the page count each successful
	 * parse reports.
	 */
	public int page=1;
	public int pages=1;
	
	private Button  find;
	private Button  back;
	/**
	 * 1 or 2, set just before a picker opens, telling onDateSet which date field to write.
	 */
	public int rqindex;
	/**
	 * Used both as the label of showDialog's negative button and as the number it dials.
	 */
	public String sj;
	public RadioGroup rg;
	public RadioButton rb;
	
	private int loading=0;
	Preferences prefer;
	SharedPreferences preference;
	public String usr ;
	public String pws;
	public String path;
	public String liststr;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zllist);

		setTitle(SZ.Selxq +" - 租赁管理记录");

		
		final Calendar ca = Calendar.getInstance();
		mYear = ca.get(Calendar.YEAR);
		mMonth = ca.get(Calendar.MONTH);
		mDay = ca.get(Calendar.DAY_OF_MONTH);

		startDateText = (TextView) findViewById(R.id.rq1);
		endDateText = (TextView) findViewById(R.id.rq2);
		key = (EditText) findViewById(R.id.key);
		find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);
		lv1 = (ListView) findViewById(android.R.id.list);
		lv1.setEmptyView(findViewById(R.id.no_data));
		
		
		
		
		// The four comma-separated labels become four radio buttons, and the first one is checked.
		liststr="租赁中,已到期,已结束,全部";
		RadioGroup group =  (RadioGroup) this.findViewById(R.id.optgroup); 
		String[] OText=liststr.split(",");
		for(int i=0; i<OText.length; i++)
        {
			RadioButton tempButton=(RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null);
			tempButton.setText(OText[i]);  
			group.addView(tempButton,LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// The checked-change listener is attached only after this loop, so checking the first
			// button here starts no query.
			if (i==0) tempButton.setChecked(true);
        }
		 
		 // Must equal the first label, because checking that button above did not reach the
		 // listener that normally sets sel.
		 sel="租赁中";
		 
		 rg = (RadioGroup) findViewById(R.id.optgroup);
		 rg.setOnCheckedChangeListener(new OnCheckedChangeListener()
	        {
	   
	            @Override
	            public void onCheckedChanged(RadioGroup radioGroup, int checkdId)
	            {
	                rb = (RadioButton) findViewById(checkdId);
	                sel=rb.getText().toString();
	                // path is assigned later in onCreate, but this handler only runs on user input
	                // after onCreate has finished, so it sees the full base.
	                list = getRss(path+"&rq1=" + startDateText.getText() + "&rq2=" + endDateText.getText() + "&zt=" + sel + "&key=" + key.getText());
	    			setListAdapter(new HZshowbase(ZLcls.this , list));
	            }
	        });
	        
		
		// Unpadded initial date: for zero-based month 2 and day 5 it gives year-3-5, whereas
		// onDateSet would write year-03-05.
		String date = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).append("").toString();
		startDateText.setText(date);
		endDateText.setText(date);
		//取得登录信息
		MyApplication app = (MyApplication) getApplication();
		usr=app.getUsername();
		pws=app.getPass();
		//取得固定信息
		preference=getSharedPreferences("wyset", MODE_PRIVATE);
		Map<String,String> map=new HashMap<String,String>();
		// If "http" was never stored the base is empty, path starts with "FHlist.asp", new URL
		// rejects it, and getRss only shows the error toast.
		map.put("http",preference.getString("http",""));
		path=map.get("http")+"FHlist.asp?cmd=listzl"+SZ.Loginstr + "&xq=" + SZ.Selxq;
		
		page=1;
		
		startDateText.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				rqindex=1;
				// Opens on mYear/mMonth/mDay, i.e. today or the date picked last.
				new DatePickerDialog(ZLcls.this, onDateSetListener, mYear, mMonth, mDay).show();
			}
		});

		endDateText.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				rqindex=2;
				new DatePickerDialog(ZLcls.this, onDateSetListener, mYear, mMonth, mDay).show();
			}
		});

	

		key.setOnKeyListener(new OnKeyListener()
		{
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				Log.d("key", String.valueOf(keyCode));
				// 判断是否为确定按键
				if (keyCode==KeyEvent.KEYCODE_ENTER)
				{ 
					list = getRss(path+"&rq1=" + startDateText.getText() + "&rq2=" + endDateText.getText() + "&zt=" + sel + "&key=" + key.getText()); 
					setListAdapter(new HZshowbase(ZLcls.this , list));
					
				}
				// Returning false leaves the key event unconsumed, so the EditText still handles
				// the Enter key itself.
				return false;
			}
		});

		find.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				// Same query as the radio and Enter handlers, rebuilt from the current field texts
				// on each press.
				list = getRss(path+"&rq1=" + startDateText.getText() + "&rq2=" + endDateText.getText() + "&zt=" + sel + "&key=" + key.getText());
				
				setListAdapter(new HZshowbase(ZLcls.this , list));
			}
		});
		
		
		back.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});
		



	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
	
	
		
		// position indexes list directly; rows with an empty f9 open nothing.
		Xmllist xml = list.get(position);
		if (!xml.getf9().equals(""))
		{
			Intent intent = new Intent();
			intent.setClass(this,  ZLTab.class);
			Bundle ba = new Bundle();
			ba.putString("id", xml.getf9());
			ba.putString("dh", xml.getf8());
			intent.putExtras(ba);
			// Request code 0.
			startActivityForResult(intent, 0);
		}
		
	}

	/**
	 * Writes the picked date into the field chosen by rqindex, zero-padding month and day: month
	 * index 2, day 5 gives year-03-05; month index 10, day 12 gives year-11-12.
	 */
	private OnDateSetListener onDateSetListener = new OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			
			String date;
			
			if (mMonth + 1 <10)
			{
				
				if (mDay<10)
					date = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-").append("0").append(mDay).append("").toString();
				else
					date = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-").append(mDay).append("").toString();
			}
			else
			{
				if (mDay<10)
					date = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append("0").append(mDay).append("").toString();
				else
					date = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).append("").toString();

			}
			// Any rqindex other than 1 writes the end date.
			if (rqindex==1)
				startDateText.setText(date);
			else
				endDateText.setText(date);

		}
	};
	


	/**
	 * Fetches path and parses it with XmlHandler, returning its rows; on an exception it shows the
	 * exception text as a toast and returns whatever result held at that point.
	 */
	private List<Xmllist> getRss(String path)
	{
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
			// 不加载外部实体
			xr.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			XmlHandler myExampleHandler = new XmlHandler();
			xr.setContentHandler(myExampleHandler);
			// try-with-resources closes the connection stream even when parsing throws.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			result = myExampleHandler.getParsedData();
			// Runs after result is assigned, so a non-numeric page value still returns the parsed
			// rows, with an error toast in place of the page toast.
			pages= Integer.parseInt(myExampleHandler.getPage());
			SZ.showToast(this,page+"/"+myExampleHandler.getPage());
			loading=0;
		}
		catch (Exception e)
		{
			SZ.showToast(this, "" + e);
		}
	
		
		return result;
	}
	
	/**
	 * The negative button opens the dialer with sj prefilled only when sj is non-empty;
	 * ACTION_DIAL does not place the call. The "返回" button only closes the dialog.
	 */
	private void showDialog(String title,String mess)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess)				
		.setNegativeButton(sj, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (sj.length()>0)
				{
					Intent callsj = new Intent("android.intent.action.DIAL");
					Uri data =Uri.parse("tel:" + sj);
					callsj.setData(data);
					startActivity(callsj);
				}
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
