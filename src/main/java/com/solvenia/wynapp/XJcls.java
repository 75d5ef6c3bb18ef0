/*
 * Lists records fetched as XML from a server address, filtered by two date fields, a keyword and
 * one of six radio labels. onCreate wires the widgets and ends by clicking the find button, so the
 * first load takes the same path as every later refresh. That path builds the query, calls getRss,
 * and wraps the rows in an XJbase adapter. getRss parses the response with XmlHandler into Xmllist
 * rows, and the list field keeps those rows so a tapped row can be looked up by position. Picking
 * a date, changing the level and pressing Enter all re-run that query.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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

public class XJcls extends ListActivity {  
    /**
     * Rows currently bound to the list view; replaced on every query and indexed by
     * onListItemClick, so it must stay in step with the adapter set from it.
     */
    private List<Xmllist> list = null;    
    private TextView rq1;    
    private TextView rq2;    
    private EditText key;
    public RadioButton rb;
    public String liststr,sj;
	public String usr,pws;
	/**
	 * 1 when the first date field opened the picker, 2 for the second; onDateSetListener reads it
	 * to decide which field receives the picked date.
	 */
	public int rqindex;
	/**
	 * Level label sent as the jb parameter; starts as the first label, matching the radio button
	 * checked at creation.
	 */
	public String sel;
	public RadioGroup rg;
    private Button add,find,back;    
    private ImageView add2;    
    public String path;
    Preferences prefer;
    SharedPreferences preference;
    public ListView lv1;
    /**
     * Date a picker opens on; starts as today and afterwards holds the last date picked in either
     * field, with mMonth zero-based as Calendar returns it.
     */
    public int mYear;
    public int mMonth;
    public int mDay;
   @Override  
   public void onCreate(Bundle savedInstanceState) {    
       super.onCreate(savedInstanceState);    
       setContentView(R.layout.xjlist);
       setTitle(SZ.Selxq+" - 小区巡检记录");
       Calendar ca = Calendar.getInstance();
       mYear = ca.get(Calendar.YEAR);
       mMonth = ca.get(Calendar.MONTH);
       mDay = ca.get(Calendar.DAY_OF_MONTH);         
       rq1 = (TextView) findViewById(R.id.rq1);            
       rq2 = (TextView) findViewById(R.id.rq2);            
       key = (EditText) findViewById(R.id.key);            
       add = (Button) findViewById(R.id.Cmdadd);            
       find = (Button) findViewById(R.id.Cmdfind); 
       back = (Button) findViewById(R.id.Cmdback);      
       add2 = (ImageView) findViewById(R.id.Cmdadd2); 
       lv1 =(ListView)findViewById(android.R.id.list);
       lv1.setEmptyView(findViewById(R.id.no_data));
       // Initial text is year-month-day with the month shifted to 1-based and no zero padding,
       // e.g. month index 2 and day 5 give YYYY-3-5, whereas picked dates are padded.
       String idsString = new StringBuffer().append(mYear).append("-").append(mMonth +1).append("-").append(mDay).append("").toString();
       rq1.setText(idsString);            
       rq2.setText(idsString);
   	   MyApplication app =(MyApplication)getApplication();
	   usr =app.getUsername();
	   pws = app.getPass();
       // Base server address is read from the wyset preferences under http, defaulting to empty;
       // path is built only here, so a changed address takes effect when the activity is created
       // again.
       preference = getSharedPreferences("wyset", MODE_PRIVATE); 
       Map<String, String> map = new HashMap<String, String>();
       map.put("http", preference.getString("http", ""));
       path = map.get("http")+"FHlist.asp?cmd=listxj"+SZ.Loginstr+"&xq="+SZ.Selxq;
       // Label order sets the button order, and the first label is also the initial sel.
       liststr="全部,正常,普通,紧急,严重,非常严重";
       RadioGroup group = (RadioGroup) findViewById(R.id.optgroup);  
       String[] OText = liststr.split(",");   
       // One radio button per label is inflated into the group; the first is checked before the
       // change listener is attached below, so this does not trigger a fetch.
       for (int i = 0; i < OText.length; i++) {   
           RadioButton tempButton = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null);
           tempButton.setText(OText[i]);   
           group.addView(tempButton, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);   
           if (i == 0) {   
               tempButton.setChecked(true);   
           }   } 
       sel="全部";
       rg = (RadioGroup) findViewById(R.id.optgroup);
       rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {			 
           public void onCheckedChanged(RadioGroup radioGroup, int checkdId) {
               // Text of the newly checked button becomes the level filter and the list is queried
               // again at once.
               rb  = (RadioButton) findViewById(checkdId);
               sel=rb.getText().toString();
               // Query appends rq1, rq2, the URI-encoded keyword and jb to path; the same string
               // is built in four places, so a new parameter must be added to each.
               list = getRss(path+"&rq1="+rq1.getText()+"&rq2="+rq2.getText()+"&key="+Uri.encode(key.getText().toString())+"&jb="+sel);
   			   setListAdapter(new XJbase(XJcls.this, list));
           }
      }); 
       rq1.setOnClickListener(new OnClickListener(){
    	    public void onClick(View v) {
    	    	rqindex=1;
    	        // Picker opens on the last date chosen in either field, not on this field's own
    	        // text.
    	        new DatePickerDialog(XJcls.this,onDateSetListener,mYear,mMonth,mDay).show();
    	    }});
       rq2.setOnClickListener(new OnClickListener(){
    	    public void onClick(View v) {
    	    	rqindex=2;
    	        new DatePickerDialog(XJcls.this,onDateSetListener,mYear,mMonth,mDay).show();
    	    }});
       key.setOnKeyListener(new OnKeyListener(){
            // Every key is logged; only Enter runs the query, and returning false lets the
            // EditText still handle the key itself.
            public boolean onKey(View v, int keyCode,KeyEvent event){
            	Log.d("key", String.valueOf(keyCode));
                 if(keyCode == KeyEvent.KEYCODE_ENTER){
                	 list = getRss(path+"&rq1="+rq1.getText()+"&rq2="+rq2.getText()+"&key="+Uri.encode(key.getText().toString())+"&jb="+sel);
        			 setListAdapter(new XJbase(XJcls.this, list));
                 }
                 return false;
            }
         });
       find.setOnClickListener(new OnClickListener(){
    	    public void onClick(View v) {
                list = getRss(path+"&rq1="+rq1.getText()+"&rq2="+rq2.getText()+"&key="+Uri.encode(key.getText().toString())+"&jb="+sel);
   			    setListAdapter(new XJbase(XJcls.this, list));
    	    }});
       back.setOnClickListener(new OnClickListener(){
   	    public void onClick(View v) {
   		    finish();
   	    }});
        // Opens XJadd with an empty dh, whereas a tapped row passes its f10 value as dh.
        add.setOnClickListener(new OnClickListener(){
    	    public void onClick(View v) {
    	    	Bundle b = new Bundle();
    	    	b.putString("dh", "");
    	    	SZ.OpenFormB(XJcls.this, XJadd.class, b);
    	    }});
        add2.setOnClickListener(new OnClickListener(){
    	    public void onClick(View v) {
    	    	add.performClick();  //调用按钮事件，实现联动
        }});
        // Initial load runs through the same listener as the find button.
        find.performClick();
   }
   
   /**
    * Pads month and day to two digits, e.g. month index 2 and day 5 give YYYY-03-05, month index
    * 11 and day 20 give YYYY-12-20. It then writes the text into the field chosen by rqindex and
    * refreshes.
    */
   private DatePickerDialog.OnDateSetListener onDateSetListener  = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		       mYear = year;
		       mMonth = monthOfYear;
		       mDay = dayOfMonth;
	           String days;
	           if (mMonth + 1 < 10) {
	               if (mDay < 10) {
	            	   days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth+1).append("-").append("0").append(mDay).append("").toString();
	               } else {
	            	   days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth+1).append("-").append(mDay).append("").toString();
	               }
	           } else {
	               if (mDay < 10) {
	            	   days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append("0").append(mDay).append("").toString();
	               } else {
	            	   days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).append("").toString();
	               }
	           }
	           if(rqindex==1){
	        	   rq1.setText(days);
	           }else{
	        	   rq2.setText(days);
	           }
	    	  find.performClick();  //自动刷新
		}
   };

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Rows whose f10 is empty are ignored; otherwise f10 is handed to XJadd under the key dh.
		Xmllist xml= list.get(position);   //返回当前列表实例化对象数组
		if (!xml.getf10().equals("")) {
			Bundle b = new Bundle();
			 b.putString("dh", xml.getf10());
	         SZ.OpenFormB(this, XJadd.class,b);	
		}
	}
    
	/**
	 * 返回一个列表实例化后的数据
	 * @param path 远程路径
	 * @return 返回实例化列表数据
	 */
	private List<Xmllist> getRss(String path) {
		// Starts as an empty list, so on any failure (bad URL, network or parse error) the caller
		// gets no rows rather than null, plus a toast showing the exception text.
		List<Xmllist> result = new ArrayList<Xmllist>();
		try {
			// 取得xml连接
			URL url = new URL(path);
			// 创建SAXParserFactory实例的一个类方法。
			SAXParserFactory spf = SAXParserFactory.newInstance();
			// 解析工厂的内部类 用于创建和分析XML文档的实例。
			SAXParser sp = spf.newSAXParser();
			// 返回XMLReader。
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// 数据流处理
			XmlHandler myExampleHandler = new XmlHandler();
			// 注册ContentHandler。
			xr.setContentHandler(myExampleHandler);
			// InputSource处理URL的内容
			try (InputStream in = url.openStream()) {
				// try-with-resources closes the stream after parsing, also when parse throws;
				// result is assigned only after a full parse succeeds.
				xr.parse(new InputSource(in));
			}
			// 取得解析后的数据
			result = myExampleHandler.getParsedData();
		} catch (Exception e) {
			SZ.showToast(this,""+e);
		}
		return result;
	}

	/**
	 * Two-button dialog: the negative button is labelled with sj and dials it, the positive one
	 * only closes.
	 */
	private void showDialog(String title,String mess) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess)
				.setNegativeButton(sj,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// An empty sj skips the dial intent; ACTION_DIAL opens the dialer
								// with the number filled in, it does not place the call.
								if(sj.length()>0){
									Intent callsj = new Intent(Intent.ACTION_DIAL);
									Uri data = Uri.parse("tel:" + sj);
									callsj.setData(data);
									startActivity(callsj);
								}
							}
						})
				.setPositiveButton("返回",
						new DialogInterface.OnClickListener() {   
							public void onClick(DialogInterface dialog,   
                                                    int which) {   
							}})
				.show();
	}
}
