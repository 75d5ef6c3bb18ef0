/*
 * Shows a monthly report list. The month field and the find button build a query with ms=0 and the
 * month, getRss fetches and parses the XML, and Menushowbase binds the rows. When the screen is
 * started with a non-empty loadstr extra, as HZ6cls does from one of its rows, the field is
 * prefilled and the query runs at once inside onCreate. Tapping a data row opens SFcls with that
 * row's first field as both the start and the end of the range. Header and total rows are ignored.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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

public class HZ5cls extends ListActivity {
	Preferences prefer;
    SharedPreferences preference;
	public String usr,pws,path;
	public String loadstr;
	private List<Xmllist> list=null;
	private TextView rq1;
	private Button find,back;
	/**
	 * Only rq1 exists here, so rqindex is set but the picker listener never reads it. mMonth is
	 * zero-based.
	 */
	public int rqindex,mYear,mMonth,mDay;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.hz5form);
		setTitle(SZ.Selxq+ " - 收费日报表");
		
		final Calendar ca = Calendar.getInstance();
    	mYear = ca.get(Calendar.YEAR);
    	mMonth = ca.get(Calendar.MONTH);
    	mDay = ca.get(Calendar.DAY_OF_MONTH);
    	
    	rq1=(TextView) findViewById(R.id.rq1);
        find=(Button) findViewById(R.id.Cmdfind);
        back=(Button) findViewById(R.id.Cmdback);
        String months;
        // The starting text is year and month without padding, for example 2024-3 in March 2024.
        months = new StringBuffer().append(mYear).append("-").append(mMonth + 1).toString();
        rq1.setText(months);
                
        MyApplication app = (MyApplication)getApplication(); 
    	usr = app.getUsername();
    	pws = app.getPass();
    	
    	preference=getSharedPreferences("wyset",MODE_PRIVATE);
    	Map<String,String> map=new HashMap<String, String>(); 
        map.put("http",preference.getString("http",""));
        path=map.get("http")+"HZ.asp?cmd=loadhz5"+SZ.Loginstr+"&xq="+SZ.Selxq;
        
        Intent intent = this.getIntent();		
        Bundle b = intent.getExtras();		
		// getExtras returns null when the starting Intent carries no extras, so each caller is
		// expected to attach a bundle; HZ6cls puts loadstr in it.
		loadstr=b.getString("loadstr");
		
		// TextUtils.isEmpty is true for both null and an empty string. A missing key therefore
		// leaves the current month shown and the list empty until find is pressed.
		if(!TextUtils.isEmpty(loadstr))
        {
        	rq1.setText(loadstr);
        	list=getRss(path+"&ms=0&rq1="+loadstr);
        	setListAdapter(new Menushowbase(HZ5cls.this,list));
        }
       
        rq1.setOnClickListener(new View.OnClickListener(){  
        	@Override  
            public void onClick(View v) 
        	{  
            	rqindex=1;
            	new DatePickerDialog(HZ5cls.this,onDateSetListener,mYear,mMonth, mDay).show();  
            }  
        }); 
        
        find.setOnClickListener( new View.OnClickListener() 
		{
			public void onClick(View v) 
			{ 
				// The month is sent as displayed, so a month chosen in the picker goes as 2024-03,
				// while the untouched starting value goes as 2024-3.
				list=getRss(path+"&ms=0&rq1="+rq1.getText());
				setListAdapter(new Menushowbase(HZ5cls.this,list)); 			 
			}
			
		});
         
      	back.setOnClickListener( new View.OnClickListener() 
		{
			public void onClick(View v) 
			{ 
				finish();
			}
			
		});   
    }
    
    private DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener(){  
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {  
        	mYear = year; 
        	mMonth = monthOfYear; 
        	mDay = dayOfMonth; 
        	String days;
            // Only the month is padded. The day plays no part in the text, so both inner branches
            // produce the same string: any day in March 2024 gives 2024-03, and any day in
            // November gives 2024-11.
            if ((mMonth + 1) < 10) 
            {	 
            	if(mDay<10)
           		 	days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).toString();
           	else
           		 	days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).toString();
           		
            } 
            else 
            {
           		if(mDay<10)
           			days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).toString();
           		else
           			days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).toString(); 
            
            }
        
            rq1.setText(days);
        }  
  }; 

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		Xmllist xml=list.get(position);
        
		// 表头行和合计行不打开明细
		if("统计月份".equals(xml.getf1()) || "合计：".equals(xml.getf1()))
		{ 
			;
		}
		else
		{			 
			// SFcls receives the row's first field under both loadrq1 and loadrq2, so its range
			// starts and ends on that one value.
			Intent SF =new Intent();
	    	SF.setClass(HZ5cls.this,SFcls.class);
	    	Bundle b=new Bundle();
	    	b.putString("loadrq1",xml.getf1());
	    	b.putString("loadrq2",xml.getf1());
	    	SF.putExtras(b);
	    	startActivityForResult(SF,0);
		}
	}
	
	private List<Xmllist> getRss(String path) 
    {  
        // result stays empty if any step throws, so the adapter is still given a list and never
        // null.
        List<Xmllist> result=new ArrayList<Xmllist>();
        try
        { 
        	URL url = new URL(path); 
        	SAXParserFactory spf = SAXParserFactory.newInstance(); 
        	SAXParser sp = spf.newSAXParser();  
        	XMLReader xr = sp.getXMLReader(); 
        	// 不解析外部实体
        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        // 解析器  	
	        XmlHandler myExampleHandler = new XmlHandler(); 
	        xr.setContentHandler(myExampleHandler); 
	        try (InputStream in = url.openStream()) {
	        	xr.parse(new InputSource(in)); 
	        }
			// 从解析器中获取解析好的数据 
        	result = myExampleHandler.getParsedData(); 
        }
        catch(Exception e)
        {
        	// Concatenating with "" turns the exception into its class name and message before it
        	// is passed on.
        	SZ.showToast(HZ5cls.this,""+e);
        }

        return result;  
    }  
	
	private void showDialog(String title,String mess)
	{
       new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(mess)
        .setNegativeButton("返回",new DialogInterface.OnClickListener()  
        {  
             public void onClick(DialogInterface dialog, int which){}
        }).show(); 
	}
	
}
