/*
 * Shows a list for a date range fetched from the server. The two date fields pick a start and an
 * end date. The find button appends both dates to a base query URL, fetches the XML through getRss
 * and binds the parsed rows with HZshowbase. Tapping a row opens a dialog built from that row's
 * fields. The two fields share one picker listener, and rqindex tells it which field to write. The
 * base URL is built once in onCreate, so a change to the stored address takes effect only when the
 * screen is created again.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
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

public class HZ4cls extends ListActivity {
	Preferences prefer;
    SharedPreferences preference;
	public String usr,pws,path;
	private List<Xmllist> list=null;
	private TextView rq1,rq2;
	private Button find,back;
	/**
	 * rqindex is 1 or 2 for whichever date field opened the picker. mYear, mMonth and mDay hold
	 * the last date chosen, with mMonth zero-based as Calendar gives it, and they seed every new
	 * picker.
	 */
	public int rqindex,mYear,mMonth,mDay;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.hz7form);
		setTitle(SZ.Selxq+ " - 收款人统计");
		
		final Calendar ca = Calendar.getInstance();
    	mYear = ca.get(Calendar.YEAR);
    	mMonth = ca.get(Calendar.MONTH);
    	mDay = ca.get(Calendar.DAY_OF_MONTH);
    	
    	rq1=(TextView) findViewById(R.id.rq1);
    	rq2=(TextView) findViewById(R.id.rq2);
        find=(Button) findViewById(R.id.Cmdfind);
        back=(Button) findViewById(R.id.Cmdback);
        
        // The starting text is not zero-padded, and it uses mMonth + 1 because Calendar months
        // count from 0; on 5 March 2024 both fields read 2024-3-5.
        String days=new StringBuffer().append(mYear).append("-").append((mMonth + 1)).append("-").append((mDay)).append("").toString();
        rq1.setText(days);
        rq2.setText(days);
        
        MyApplication app = (MyApplication)getApplication(); 
    	usr = app.getUsername();
    	pws = app.getPass();
    	
    	preference=getSharedPreferences("wyset",MODE_PRIVATE);
    	Map<String,String> map=new HashMap<String, String>(); 
        map.put("http",preference.getString("http",""));
        // The base URL comes from the "http" key in the "wyset" preferences. If it is unset, the
        // URL is relative, new URL() throws, and getRss shows the error and returns an empty list.
        path=map.get("http")+"HZ.asp?cmd=loadhz4"+SZ.Loginstr+"&xq="+SZ.Selxq;
        
        rq1.setOnClickListener(new View.OnClickListener(){  
        	@Override  
            public void onClick(View v) 
        	{  
            	rqindex=1;
            	// Both fields open the picker at the last date picked in either one, because they
            	// share mYear, mMonth and mDay.
            	new DatePickerDialog(HZ4cls.this,onDateSetListener,mYear,mMonth, mDay).show();  
            }  
        }); 
        
        rq2.setOnClickListener(new View.OnClickListener(){  
        	@Override  
            public void onClick(View v) {  
            	rqindex=2;
            	new DatePickerDialog(HZ4cls.this,onDateSetListener,mYear,mMonth, mDay).show();  
            }  
        }); 
       
        find.setOnClickListener( new View.OnClickListener() 
		{
			public void onClick(View v) 
			{ 
				// The dates are sent exactly as the fields display them. The list is replaced even
				// when getRss returns an empty list.
				list=getRss(path+"&rq1="+rq1.getText()+"&rq2="+rq2.getText());
				setListAdapter(new HZshowbase(HZ4cls.this,list)); 			 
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
    
    /**
     * Shared by both date fields, it stores the picked date so the next picker opens there,
     * formats it, and writes it to the field chosen by rqindex.
     */
    private DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener(){  
        public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {  
        	mYear = year; 
        	mMonth = monthOfYear; 
        	mDay = dayOfMonth; 
        	String days;
            // Month and day get a leading zero when below 10. Picking 5 March 2024 gives
            // monthOfYear 2, so mMonth + 1 is 3 and the text becomes 2024-03-05; 15 November gives
            // 2024-11-15.
            if ((mMonth + 1) < 10) 
            {	 
            	if(mDay<10)
           		 	days = new StringBuffer().append(mYear).append("-").append("0").append((mMonth + 1)).append("-").append("0").append((mDay)).append("").toString();
           	else
           		 	days = new StringBuffer().append(mYear).append("-").append("0").append((mMonth + 1)).append("-").append((mDay)).append("").toString();
           		
            } 
            else 
            {
           		if(mDay<10)
           			days = new StringBuffer().append(mYear).append("-").append((mMonth + 1)).append("-").append("0").append((mDay)).append("").toString();
           		else
           			days = new StringBuffer().append(mYear).append("-").append((mMonth + 1)).append("-").append((mDay)).append("").toString(); 
            
            }
        
            // Any rqindex other than 1 writes to the end-date field.
            if(rqindex==1)
           		rq1.setText(days); 
           	else
          		rq2.setText(days);
        }  
  }; 

    @Override
	public void onListItemClick(ListView l, View v, int position, long id) 
	{
		// Rows exist only after a find has set list, so position indexes the same list the adapter
		// was given.
		Xmllist xml=list.get(position);
        showDialog(xml.getf1()+" "+xml.getf2(),xml.getf3());
	}
	
	/**
	 * Fetches and parses the XML at path. Any failure is shown as a toast, and an empty list comes
	 * back instead.
	 */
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
	        // The try-with-resources closes the stream even when parsing throws, and the outer
	        // catch then leaves result as the empty list.
	        try (InputStream in = url.openStream()) {
	        	xr.parse(new InputSource(in)); 
	        }
			// 从解析器中获取解析好的数据 
        	result = myExampleHandler.getParsedData(); 
        }
        catch(Exception e)
        {
        	SZ.showToast(this, e + "");
        }

        return result;  
    }  
	
	private void showDialog(String title,String mess)
	{
       // The button's handler does nothing, so pressing it only closes the dialog, which
       // AlertDialog does for its buttons.
       new AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(mess)
        .setNegativeButton("返回",new DialogInterface.OnClickListener()  
        {  
             public void onClick(DialogInterface dialog, int which){}
        }).show(); 
	}
	
}
