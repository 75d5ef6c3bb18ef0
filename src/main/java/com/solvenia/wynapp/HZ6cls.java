/*
 * Shows a yearly report. The field holds a year, the find button fetches the rows for it with ms=0
 * through getRss, and Menushowbase binds them. Tapping any row starts HZ5cls with that row's first
 * field as loadstr, which makes that screen load its list straight away. When a fetch fails here,
 * the activity ends and hands the error text back to its caller instead of staying open.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

public class HZ6cls extends ListActivity {
	Preferences prefer;
    SharedPreferences preference;
	public String usr,pws,path;
	private List<Xmllist> list=null;
	private TextView rq1;
	private Button find,back;
	public int rqindex,mYear,mMonth,mDay;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.hz6form);
		setTitle(SZ.Selxq+ " - 收费月报表");
		
		final Calendar ca = Calendar.getInstance();
    	mYear = ca.get(Calendar.YEAR);
    	mMonth = ca.get(Calendar.MONTH);
    	mDay = ca.get(Calendar.DAY_OF_MONTH);
    	
    	rq1=(TextView) findViewById(R.id.rq1);
        find=(Button) findViewById(R.id.Cmdfind);
        back=(Button) findViewById(R.id.Cmdback);
        
        // Only the year is shown, for example 2024. The picker still tracks month and day, so it
        // reopens at the full date last chosen.
        String days=new StringBuffer().append(mYear).append("").toString();
        rq1.setText(days);
                
        
        MyApplication app = (MyApplication)getApplication(); 
    	usr = app.getUsername();
    	pws = app.getPass();
    	
    	preference=getSharedPreferences("wyset",MODE_PRIVATE);
    	Map<String,String> map=new HashMap<String, String>(); 
        map.put("http",preference.getString("http",""));
        path=map.get("http")+"HZ.asp?cmd=loadhz6"+SZ.Loginstr+"&xq="+SZ.Selxq;
        
        rq1.setOnClickListener(new View.OnClickListener(){  
        	@Override  
            public void onClick(View v) 
        	{  
            	rqindex=1;
            	new DatePickerDialog(HZ6cls.this,onDateSetListener,mYear,mMonth, mDay).show();  
            }  
        }); 
        
        find.setOnClickListener( new View.OnClickListener() 
		{
			public void onClick(View v) 
			{ 
				// The trailing empty string adds nothing to the query.
				list=getRss(path+"&ms=0&rq1="+rq1.getText()+"");
				setListAdapter(new Menushowbase(HZ6cls.this,list)); 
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
        	// Only the year reaches the field. Month and day stay in mMonth and mDay for the next
        	// picker.
        	days = new StringBuffer().append(mYear).toString();
        	rq1.setText(days);
        }  
  }; 

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		// Every row starts HZ5cls, including any header or total row; unlike HZ5cls, this class
		// does not filter such rows out.
		Xmllist xml=list.get(position);
				
		Intent intent =new Intent();
    	intent.setClass(HZ6cls.this,HZ5cls.class);
    	Bundle b=new Bundle();
    	// HZ5cls puts this value straight into its month field and into the rq1 query parameter.
    	b.putString("loadstr",xml.getf1());
    	intent.putExtras(b);
    	startActivityForResult(intent,0);
	}
	
	private List<Xmllist> getRss(String path) 
    {  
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
        	// On any failure the activity returns result code 8080 with the exception text under
        	// the key "error", then finishes. result is still returned empty, so the find handler
        	// sets an empty adapter while the activity closes.
        	Intent intent = new Intent();
        	Bundle b=new Bundle();
        	b.putString("error",""+e);
        	intent.putExtras(b);
        	setResult(8080,intent);
        	finish();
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
