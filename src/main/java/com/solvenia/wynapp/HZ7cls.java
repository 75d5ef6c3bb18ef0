/*
 * Shows payment-method totals for a chosen date range, fetched from a server as XML. onCreate
 * fills both date fields with today's date, builds the base request URL from the stored "http"
 * preference plus SZ.Loginstr and SZ.Selxq, and wires the buttons. Tapping a date field records
 * which field it is in rqindex and opens a date picker that shares one callback, which writes the
 * chosen date back to that field. The find button appends both field texts to the URL, parses the
 * reply with getRss and shows the rows through HZshowbase. Tapping a row shows its fields in a
 * dialog.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ListActivity;
import android.content.Context;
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

public class HZ7cls extends ListActivity {
	SharedPreferences preference;
	Preferences prefer;
	public String usr;  
    public String pws;
    private List<Xmllist> list=null;
    private TextView rq1;
    private TextView rq2;
    /**
     * Last picked date, with mMonth zero-based as Calendar returns it, so it is shown as mMonth+1.
     * Both pickers open at this date, so the second picker starts where the first one was left.
     */
    public int mYear,mMonth,mDay;
    private Button find;
    private Button back;
    public String path; 
    /**
     * Set to 1 or 2 just before a picker opens, so that onDateSetListener knows which field to
     * fill.
     */
    public int rqindex;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hz7form);
		setTitle(SZ.Selxq+" - 收款方式统计");
		
		Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);       
        mMonth = ca.get(Calendar.MONTH);      
        mDay = ca.get(Calendar.DAY_OF_MONTH);
        
        rq1 = (TextView) findViewById(R.id.rq1);
        rq2 = (TextView) findViewById(R.id.rq2);
        find = (Button) findViewById(R.id.Cmdfind);
        back = (Button) findViewById(R.id.Cmdback);
             
        // The first text has no zero padding: mMonth 2 and mDay 5 give "year-3-5". Dates picked
        // later are padded, as "year-03-05".
        String days=new StringBuffer().append(mYear).append("-").append(mMonth+1).append("-").append(mDay).append("").toString();
        
        rq1.setText(days);
        rq2.setText(days);
        
        MyApplication app = (MyApplication)getApplication();
        usr = app.getUsername();
        pws = app.getPass();
               
        preference = getSharedPreferences("wyset", Context.MODE_PRIVATE);
        Map<String,String> map =new HashMap<String,String>();
		map.put("http", preference.getString("http", ""));
        // If the "http" preference is unset, the URL starts with "HZ.asp" and has no protocol. new
        // URL in getRss then throws, and the error is shown as a toast.
        path = map.get("http")+"HZ.asp?cmd=loadhz7"+ SZ.Loginstr+"&xq="+ SZ.Selxq;
        
        rq1.setOnClickListener( 
                new View.OnClickListener() { 
                    public void onClick(View v) { 
                    	rqindex=1;
                        new DatePickerDialog(HZ7cls.this, 
                           onDateSetListener, 
                            mYear,mMonth,mDay).show(); 
                    } 
                }); 
        rq2.setOnClickListener( 
                new View.OnClickListener() { 
                    public void onClick(View v) { 
                    	rqindex=2;
                        new DatePickerDialog(HZ7cls.this, 
                           onDateSetListener, 
                            mYear,mMonth,mDay).show(); 
                    } 
                }); 
        
        find.setOnClickListener(new View.OnClickListener() { 
            public void onClick(View v) {     
            	 // Both field texts are appended exactly as displayed. If the fetch fails, getRss
            	 // returns an empty list and the list view is cleared.
            	 list = getRss(path+"&rq1="+rq1.getText()+"&rq2="+rq2.getText());
                 setListAdapter(new HZshowbase(HZ7cls.this, list));
            } 
      }); 
        
      back.setOnClickListener(new View.OnClickListener() { 
          public void onClick(View v) {  
        	  finish();
          } 
      });   
                
    }
    private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() { 
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) { 
        	String days ;
            mYear = year; 
            mMonth = monthOfYear; 
            mDay = dayOfMonth;  
            // Month and day below 10 get a leading zero. For example, monthOfYear 2 and day 5 give
            // "-03-05", and monthOfYear 10 and day 12 give "-11-12".
            if ((mMonth+1)<10){
                if (mDay<10){
                	days =new StringBuffer().append(mYear).append("-") .append("0").append(mMonth+1).append("-").append("0").append(mDay).append("") .toString(); 
                } else {
                    days =new StringBuffer().append(mYear).append("-") .append("0").append(mMonth+1).append("-").append(mDay).append("") .toString();	
                };
              } else {
            	    if (mDay<10){
                        days =new StringBuffer().append(mYear).append("-") .append(mMonth+1).append("-").append("0").append(mDay).append("") .toString(); 
                    } else {
                        days =new StringBuffer().append(mYear).append("-") .append(mMonth+1).append("-").append(mDay).append("") .toString();	
                    };
             	}  
            // Any rqindex other than 1 writes to rq2.
            if(rqindex==1){
               rq1.setText(days);} 
            else {
               rq2.setText(days);}
            }  
        	}; 
    	public void onListItemClick(ListView l, View v, int position, long id) {
    		// position indexes the same list that was handed to the adapter by the last find, so
    		// it stays in range.
    		Xmllist xml = list.get(position);
    		showDialog(xml.getf1()+" "+xml.getf2(),xml.getf3());
    }
    /**
     * Fetches the XML at path and parses it with XmlHandler. Any exception is shown as a toast
     * and gives back the new empty list.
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
			// try-with-resources closes the stream even when parse throws.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			// The handler's data replaces the empty default only after the whole document has
			// parsed.
			result = myExampleHandler.getParsedData();
		} catch (Exception e) {
			SZ.showToast(this, e + "");
		}

		return result;
	}
    /**
     * The button has an empty handler; clicking it just dismisses the dialog.
     */
    private void showDialog(String title, String mess) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(mess)
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}  
}
