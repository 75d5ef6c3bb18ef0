/*
 * Collects a repair request and sends it to the server. On start it fills the fh, xm, lxdh and wz
 * fields from the launching Intent's extras, fetches a value for dh by POST, and shows today's
 * date in a field that only the date picker can change. A household picked from a server-supplied
 * XML list overwrites those four fields. The confirm button refuses to send while nr is empty;
 * otherwise it posts every field and shows the server reply in a dialog that closes the activity.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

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

public class WXadd extends Activity {
	private RadioButton opt1,opt2;
	private EditText key,rq,fh,xm,lxdh,wz,dh,nr;
	private Button back,ok,sel;
	public ListView lv;
	/**
	 * Sent as lx: 0 after opt1 is tapped and 1 after opt2; as an int field it holds 0 until either
	 * is tapped.
	 */
	public int selopt;
	Preferences prefer;
    SharedPreferences preference;
	/**
	 * path is rebuilt on each submit; selpath is the household-list URL built once in onCreate and
	 * extended with a key parameter when searching.
	 */
	public String path,code,selpath;
	/**
	 * Rows behind the picker's adapter; each fetch replaces both together so item positions match
	 * the rows shown.
	 */
	private List<Xmllist> list = null;
	 /**
	  * Last date shown, seeded with the current day and updated by the picker; mMonth is
	  * zero-based, as Calendar and DatePicker use it, so it gets +1 when formatted.
	  */
	 public int mYear,mMonth,mDay,rqindex;
	 public String usr,pws;
	 
	    /**
	     * Writes the picked date into rq as year-month-day with month and day padded to two
	     * digits.
	     */
	    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String days;
				// Stored so that the next picker opens on this date.
				mYear = year;
				mMonth = monthOfYear;
				mDay = dayOfMonth;
				// Four branches choose the padding: monthOfYear 8 gives month 9, written "09";
				// monthOfYear 9 gives 10, written as is; dayOfMonth 7 becomes "07".
				if(mMonth+1<10)
				{
					if(mDay<10){days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-")
					.append("0").append(mDay).append("").toString();} 
					else
					{days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-")
					.append(mDay).append("").toString();}
				}
				else
				{
					if(mDay<10){
				    	days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-")
					.append("0").append(mDay).append("").toString();}
					else
					{days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-")
					.append(mDay).append("").toString();}
				}
				rq.setText(days);
				}
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wxadd);
		setTitle("登记报修");
		final Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);
        mDay = ca.get(Calendar.DAY_OF_MONTH);
        
		opt1 = (RadioButton)findViewById(R.id.opt1);
		opt2 = (RadioButton)findViewById(R.id.opt2);
		rq = (EditText)findViewById(R.id.rq);
		dh = (EditText)findViewById(R.id.dh);
		xm = (EditText)findViewById(R.id.xm);
		fh = (EditText)findViewById(R.id.fh);
		lxdh = (EditText)findViewById(R.id.lxdh);
		nr = (EditText)findViewById(R.id.nr);
		wz = (EditText)findViewById(R.id.wz);
		ok = (Button)findViewById(R.id.Cmdok);
		back = (Button)findViewById(R.id.Cmdback);
		sel = (Button)findViewById(R.id.Cmdsel);
		
		// Expects an extras bundle holding fh, xm, lxdh and wz; WXcls passes all four as empty
		// strings.
		Intent intent = this.getIntent();
		Bundle b = intent.getExtras();
		fh.setText(b.getString("fh"));
		xm.setText(b.getString("xm"));
		lxdh.setText(b.getString("lxdh"));
		wz.setText(b.getString("wz"));
		
		// The "http" entry of the "wyset" preferences is the base of the server URLs, or an empty
		// string when unset.
		preference = getSharedPreferences("wyset", MODE_PRIVATE);
				
        Map<String, String> map = new HashMap<String, String>();
        map.put("http", preference.getString("http", ""));
        
        MyApplication app = (MyApplication) getApplication();
        usr = app.getUsername();
        pws = app.getPass();
        // Scoped by the login string and SZ.Selxq; topdata=30 is passed through as is.
        selpath = map.get("http") + "FHlist.asp?cmd=listfh" + SZ.Loginstr + "&xq=" + SZ.Selxq + "&topdata=30";
        
        Map<String, String> params = new HashMap<String, String>();
		// Runs synchronously with a single empty "bs" parameter; the raw response text becomes the
		// content of dh.
		String strUrlPath = SZ.APIurl + "GetDH.asp?cmd=bx" + SZ.Loginstr + "&xq=" + SZ.Selxq; 
		params.put("bs", "");
		String strResult = HttpUtils.submitPostData(strUrlPath, params, "utf-8");	
        dh.setText(strResult);
        
        // With focus and key input removed, the click listener and its picker are the only way to
        // change the date.
        rq.setFocusable(false); // 文本框不获得焦点
		rq.setKeyListener(null);   //文本框不能被编辑
		// The starting date shifts the zero-based month by one but pads nothing; only dates set
		// through the picker are padded.
		String days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-")
		.append(mDay).append("").toString();
		rq.setText(days);
		rq.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    				new DatePickerDialog(WXadd.this,onDateSetListener,mYear,mMonth,mDay).show();
    		}
    	});
		
	    opt1.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    			selopt=0;
    			}
    	});
		
	    opt2.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    			selopt=1;
    			}
    	});
	    
	    // Tapping fh and pressing sel both open the same household picker.
	    fh.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    			showSelfh();
    			}
    	});
	   
	   ok.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    			// Only nr is required; every other field may be sent empty.
    			if (TextUtils.isEmpty(nr.getText()))
	    		{ showDialog("提示","报修内容未录入！");}
	    		else{
	    			MyApplication app = (MyApplication) getApplication();
	    	        usr = app.getUsername();
	    	        pws = app.getPass();
	    			preference = getSharedPreferences("wyset", MODE_PRIVATE);
	    					
	    	        Map<String, String> map = new HashMap<String, String>();
	    	        map.put("http", preference.getString("http", ""));
	    	        
	    			// The base URL is read again at click time, so a changed preference applies
	    			// without restarting the activity.
	    			path = map.get("http") + "WY.asp?cmd=savewx" + SZ.Loginstr + "&xq=" + SZ.Selxq;
	    			
	    			//HttpUtils 提交
	    			Map<String, String> params = new HashMap<String, String>();
	    			// Each form field is posted under its own name, plus lx from selopt and user
	    			// from the application.
	    			params.put("dh",dh.getText().toString());
	    			params.put("rq", rq.getText().toString());
	    			params.put("xm", xm.getText().toString());
	    			params.put("lxdh", lxdh.getText().toString());
	    			params.put("fh", fh.getText().toString());
	    			params.put("nr", nr.getText().toString());
	    			params.put("wz", wz.getText().toString());
	    			params.put("lx", String.valueOf(selopt));
	    			params.put("user", app.getUsername());
	    			String strResult = HttpUtils.submitPostData(path, params, "utf-8");
	    			
	    			// showDialog2 is used so that closing the reply also closes the form.
	    			showDialog2("结果",strResult);
	    			}    			
    			}
    	});
	   
		back.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
				finish();
				}
		});
		
		//选择户
		sel.setOnClickListener(new OnClickListener(){
    		public void onClick(View v) {
    			showSelfh();
    			}
    	});
		
	}
	
	/**
	 * Its button only closes the dialog, leaving the form open for correction.
	 */
	private void showDialog(String title,String mess)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setNegativeButton("返回",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						//do nothing
						  }
				}).show();
	}
	
	/**
	 * Like showDialog, but its button also finishes the activity; used once the reply to a submit
	 * arrives.
	 */
	private void showDialog2(String title,String mess)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess).setNegativeButton("返回",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
						  }
				}).show();
	}
	
	/**
	 * Downloads the XML at path and lets XmlHandler turn it into rows. If anything throws, such as
	 * a malformed URL, a network error or a parse error, a toast shows the error and the empty
	 * list created here is returned.
	 */
	private List<Xmllist> getRss(String path) {
		List<Xmllist> result = new ArrayList<Xmllist>();
		try {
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
		} catch (Exception e) {
			SZ.showToast(this, "Error:" + e);
		}

		return result;
	}
	
	
	/**
	 * Shows the household picker as a dialog built from layout selfh and loads the first list at
	 * once. Enter in the key field reloads it with the search text URL-encoded. Tapping a row
	 * copies columns f1, f3, f5 and f2 into fh, xm, lxdh and wz.
	 */
	private void showSelfh()
    {
        AlertDialog.Builder builder =new AlertDialog.Builder(this);  
        LayoutInflater factory = LayoutInflater.from(this);  
        final View view = factory.inflate(R.layout.selfh, null);  
        builder.setView(view);    
        // show() returns the dialog, kept final so the item listener can dismiss it.
        final AlertDialog dialog = builder.show();
         
        lv = (ListView) view.findViewById(android.R.id.list);
		key = (EditText) view.findViewById(R.id.key);
		list = getRss(selpath);
		XJbase adapter = new XJbase(this, list);
		lv.setAdapter(adapter);
		
		key.setOnKeyListener(new OnKeyListener(){
   		public boolean onKey(View v, int keyCode, KeyEvent event){
   			    if(keyCode == KeyEvent.KEYCODE_ENTER){
   			    	// Only the key code is checked before the search request is sent.
   			    	list = getRss(selpath + "&key=" + Uri.encode(key.getText().toString()));
	    		    XJbase adapter = new XJbase(WXadd.this, list);
	    	        lv.setAdapter(adapter);
   			}
   		// Returning false lets the EditText handle the key as usual.
   		return false;}
   	});
         		
		lv.setOnItemClickListener(new OnItemClickListener(){
	    	public void onItemClick(AdapterView<?> parent,View v,int position, long id){
	    		// list is reassigned on each search together with the adapter, so position indexes
	    		// the rows currently shown.
	    		Xmllist xml = list.get(position);
	    		fh.setText(xml.getf1());
    			xm.setText(xml.getf3());
    			lxdh.setText(xml.getf5());
    			wz.setText(xml.getf2());
	    		
	    		dialog.dismiss();
	    		}
	    	});
	}
	
	
}
