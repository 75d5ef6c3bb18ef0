/*
 * Screen that asks a server for a summary for a chosen year and month and lists the rows it
 * returns. onCreate builds the base request URL from the "http" entry of the "wyset" preferences
 * and SZ values, sets the year field to the current year and the month field to "0", and wires the
 * controls. Tapping a field opens showSel with a comma-joined list of choices, and the choice is
 * written back into that field. The two query buttons send the same field texts and differ only in
 * ms, 0 or 1. Each then parses the reply with getRss and shows the rows.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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

public class HZ2cls extends ListActivity {
	private Button find;
	private Button find2;
	private Button back;
	private TextView nf;
	private TextView yf;
	public String usr;
    public String pws;
    Preferences prefer;
    SharedPreferences preference;
    
    /**
     * Current year, read later as the upper bound of the year choices.
     */
    public int mYear;
    public int mMonth;
    public int mDay;
	public int rqindex;

    public String path;
    private List<Xmllist> list = null;
    
    @Override	
    public void onCreate(Bundle savedInstanceState) {	
    	super.onCreate(savedInstanceState);	
    	setContentView(R.layout.hz2form);
        
        this.setTitle(SZ.Selxq + " - 费用项目汇总");
    	Calendar ca = Calendar.getInstance();    
    	mYear = ca.get(Calendar.YEAR);    
    	mMonth = ca.get(Calendar.MONTH);    
    	mDay = ca.get(Calendar.DAY_OF_MONTH);
    	nf = (TextView) findViewById(R.id.nf); 
    	yf = (TextView) findViewById(R.id.yf); 
        find = (Button) findViewById(R.id.Cmdfind);
        find2 = (Button) findViewById(R.id.Cmdfind2);
        back = (Button) findViewById(R.id.Cmdback);       
        
        nf.setText(String.valueOf(mYear));  
        // The month field starts at "0", the first of the 0 to 12 choices offered below.
        yf.setText("0");
       
        MyApplication app = (MyApplication)getApplication();
        this.usr = app.getUsername();
    	this.pws = app.getPass();
 	   	preference = getSharedPreferences("wyset",
                MODE_PRIVATE);
 	   	Map<String, String> map = new HashMap<String, String>(); 
        map.put("http", preference.getString("http", "")); 
        path = map.get("http") + "HZ.asp?cmd=loadhz2" + SZ.Loginstr + "&xq=" + SZ.Selxq; 
    	
    	nf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strList = "";
				// Years from 2015 through two past the current year, each followed by a comma. The
				// trailing comma adds no empty item, because String.split drops trailing empty
				// strings.
				for(int x =2015; x<=mYear+2; x++){
					strList += String.valueOf(x) + ",";
				}
				showSel(strList, nf);
				
			};
		});
	
    	 yf.setOnClickListener(new View.OnClickListener() {	
			@Override	
			public void onClick(View v) {	
				String strList = "";
				// Thirteen choices, 0 through 12.
				for(int x =0; x<=12; x++){
					strList += String.valueOf(x) + ",";
				}
				showSel(strList, yf);
				
   	        }	
	    });	
	
    	 //    	查询的监听事件
    	find.setOnClickListener(new View.OnClickListener() {	
   			@Override	
   			public void onClick(View v) {	


   				// Field texts are sent as displayed. ms=0 here versus ms=1 from find2 is the only
   				// difference between the two queries.
   				list = getRss(path + "&ms=0&nf=" + nf.getText() + "&yf=" + yf.getText());
   				setListAdapter( new Menushowbase(HZ2cls.this, list));
   				
   			}	
   		});
    	
    	
    	 //    	查询的监听事件
    	find2.setOnClickListener(new View.OnClickListener() {	
   			@Override	
   			public void onClick(View v) {	


   				list = getRss(path + "&ms=1&nf=" + nf.getText() + "&yf=" + yf.getText());
   				setListAdapter( new Menushowbase(HZ2cls.this, list));
   				
   			}	
   		});
	 
         
         //返回的监听事件   
         back.setOnClickListener(new View.OnClickListener() {    
            			
                @Override    
                public void onClick(View v) {    
                  finish();  		
                }    
        });    
	 
    }
    
    @Override    
    public void onListItemClick(ListView l, View v, int position, long id) {    
    	Xmllist xmllist = this.list.get(position);    
    }   

    /**
     * Fetches the XML at path and parses it with SAX, with external entities turned off. Any
     * exception is shown as a toast, and the empty list created first is returned in that case.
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
			
			// try-with-resources closes the response stream even when parsing throws.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			
			result = myExampleHandler.getParsedData();
		} catch (Exception e) {
			SZ.showToast(this, e + "");
		}

		return result;
	}
 	/**
 	 * Shows a message with one button whose empty handler leaves only the dialog closing.
 	 */
 	private void showDialog( String title, String mess){
		new AlertDialog.Builder(this)
			.setTitle(title)
			.setMessage(mess)
			.setNegativeButton("返回",
				new DialogInterface.OnClickListener(){//添加取消
					@Override
					public void onClick(DialogInterface dialog, int which) {
				
					}
				}	
			)
			.show(); 
	}
    /**
     * Pops up a list of the comma-separated choices in strList and writes the tapped one into ny.
     */
    private void showSel(String strList,final TextView ny){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 给AlertDialog设置布局文件
		LayoutInflater inflater = LayoutInflater.from(this); 
		View view=inflater.inflate(R.layout.selfh, null);
		builder.setView(view);//给弹出窗设置内容
		// builder.show() returns the dialog that the item click handler below must dismiss.
		final AlertDialog dialog = builder.show();//弹出弹出窗
		
		// 实现弹出窗中的功能
		ListView lv=(ListView)view.findViewById(android.R.id.list);
		EditText skey=(EditText) view.findViewById(R.id.key);
		// The layout's search box is hidden; only the fixed list of choices is shown.
		skey.setVisibility(View.GONE);//隐藏查询框
		
		String[] data=null;
		// An empty strList still gives one blank choice, because splitting "" returns a single
		// element.
		data = strList.split(",");
		
		final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.sel_list_xml, data);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The choice lands in the field that opened the popup, and the next query reads it
				// from there.
				ny.setText(adapter.getItem(position));
				dialog.dismiss();
			}
		});
	}
}
