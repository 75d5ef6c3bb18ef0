/*
 * Lists records from the listts query, filtered by the date range rq1 to rq2, a search key and a
 * status label sel, and reloads the list whenever any filter action fires. The status radio
 * buttons are built at run time from liststr with the first one checked. sel starts at that same
 * first label, so the first query and the buttons agree. Both date fields share one picker
 * listener, and rqindex records which field opened it. Each reload replaces the adapter together
 * with the list field that onListItemClick indexes; a row with a non-empty getf9 opens TSTab, and
 * add opens TSadd with empty fields.
 */
package com.solvenia.wynapp;

import android.app.Activity;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class TScls extends ListActivity {
	/**
	 * Date the picker opens on, shared by rq1 and rq2, so a pick for one field also moves the
	 * starting date for the other.
	 */
	public int mYear;  
	public int mMonth;  
	public int mDay;  
	/**
	 * 1 means the picker was opened from rq1; any other value sends the pick to rq2.
	 */
	public int rqindex;
	Preferences prefer;
	SharedPreferences preference;
	public String path;
	public String usr;
	public String pws;
	/**
	 * Status label sent as zt; it starts at the first radio label and follows the checked button.
	 */
	public String sel;
	public RadioGroup rg;
	public RadioButton rb;
	/**
	 * Matches the current adapter row for row; onListItemClick reads it by position.
	 */
	private List<Xmllist> list = null;
	private Button find;
	private Button back;
	private Button add;
	private ImageView add2;
	private EditText key;
	public ListView lv1; 
	private TextView rq1;
	private TextView rq2;
	public String liststr;
	/**
	 * getf6 of the last tapped row, cut to at most 11 characters.
	 */
	public String sj;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tslist);
		setTitle(SZ.Selxq+" - 投诉记录");
	 	//获得当前系统日期 
	 	Calendar ca = Calendar.getInstance(); 
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH);  
        mDay = ca.get(Calendar.DAY_OF_MONTH);
        // 初始化变量     	
 	    rq1 = (TextView) findViewById(R.id.rq1);
 	    rq2 = (TextView) findViewById(R.id.rq2);
 	    key = (EditText) findViewById(R.id.key);
 	    find = (Button) findViewById(R.id.Cmdfind);
 	    back = (Button) findViewById(R.id.Cmdback);
 	    add = (Button) findViewById(R.id.Cmdadd);
 	    add2 = (ImageView) findViewById(R.id.Cmdadd2);
        lv1 = (ListView) findViewById(android.R.id.list);
        // The no_data view shows whenever the adapter is empty, for example after a failed fetch.
        lv1.setEmptyView(findViewById(R.id.no_data));   
 	    // Both bounds start at the same unpadded current date.
 	    String days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).append("").toString();   
 	    rq1.setText(days);
 	    rq2.setText(days);
 	    // Five comma-separated labels; their order is the order of the radio buttons.
 	    liststr = "已登记,已受理,处理中,已完结,全部"; 
       	// 创建单选按钮
      	RadioGroup group = (RadioGroup) findViewById(R.id.optgroup);
      	String[] OText = liststr.split(",");
        for (int i = 0; i < OText.length; i++) {
    	// Each button is inflated from radiobutton and added at full width.
    	RadioButton tempButton = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null);
    	tempButton.setText(OText[i]);
    	group.addView(tempButton, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	// The first button is checked before the change listener is attached below, so no fetch
    	// fires here while path is still unset.
    	if (i == 0){
    		tempButton.setChecked(true);
    	}
       }
       sel = "已登记";
	   rg = (RadioGroup) findViewById(R.id.optgroup);
	   rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
	  	@Override
	  	public void onCheckedChanged(RadioGroup radioGroup, int checkdId){
	  		// Looks up the checked button by id and sends its text as zt, with the current dates
	  		// and the percent-encoded key.
	  		rb = (RadioButton) findViewById(checkdId);
	    	sel = rb.getText().toString();
 			//------------快捷查找----------------------------------------------------------
			list = getRss(path
					+ "&rq1=" + rq1.getText() 
					+ "&rq2=" + rq2.getText() 
					+ "&key=" + Uri.encode(key.getText().toString())
					+ "&zt=" + sel
					);	
  	    	setListAdapter(new HZshowbase(TScls.this, list)); 
	    }
	   });		
 	    MyApplication app = (MyApplication)getApplication();
 		usr = app.getUsername();
 		pws = app.getPass();
   	    preference = getSharedPreferences("wyset",Activity.MODE_PRIVATE); 
	    Map<String, String> map = new HashMap<String, String>();
	    map.put("http", preference.getString("http", ""));
 	    // Set after the listener above is attached; that listener runs only on later user changes,
 	    // when path is already set.
 	    path = map.get("http")+"FHlist.asp?cmd=listts"+SZ.Loginstr+"&xq="+SZ.Selxq;
	    // First load: both dates are today, the key is empty and the status is the first label.
	    list = getRss(path
			+ "&rq1=" + rq1.getText() 
			+ "&rq2=" + rq2.getText() 
			+ "&key=" + Uri.encode(key.getText().toString())
			+ "&zt=" + sel
			);
	    setListAdapter(new HZshowbase(this, list));
	    rq1.setOnClickListener(new View.OnClickListener() {  
	   @Override  
	    public void onClick(View v) {
	     // rqindex is set before the dialog opens so onDateSet knows which field to fill.
	     rqindex=1;
	     DatePickerDialog dialog = new DatePickerDialog(TScls.this, onDateSetListener, mYear,  
	           mMonth, mDay);  
	     dialog.show();
	    }  
	   });
	    rq2.setOnClickListener(new View.OnClickListener() {  
		   @Override  
		    public void onClick(View v) {
		     rqindex=2;
		     DatePickerDialog dialog = new DatePickerDialog(TScls.this, onDateSetListener, mYear,  
		           mMonth, mDay);  
		     dialog.show();
		    }  
		   });
	    key.setOnKeyListener(new EditText.OnKeyListener() {
		   public boolean onKey(View v, int keyCode, KeyEvent event) {
		    // Logs every key code; Enter reruns the same query as the find button, and returning
		    // false leaves the key to the EditText too.
		    Log.d("key", String.valueOf(keyCode));
		    if(keyCode == KeyEvent.KEYCODE_ENTER){
		         list = getRss(path
	 	     		+"&rq1="+rq1.getText()
	 	     		+"&rq2="+rq2.getText()
	 	     		+"&key="+Uri.encode(key.getText().toString())
	 	     		+ "&zt=" + sel
		          );
		         setListAdapter(new HZshowbase(TScls.this, list));
		    }
		    return false;
		   }
		  });
	    find.setOnClickListener(new View.OnClickListener() {  
		  public void onClick(View v) {
			 list = getRss(path
			     		+"&rq1="+rq1.getText()
			     		+"&rq2="+rq2.getText()
			     		+"&key="+Uri.encode(key.getText().toString())
			     		+ "&zt=" + sel
			          );
		      setListAdapter(new HZshowbase(TScls.this, list));
			}  
		   });
		back.setOnClickListener(new View.OnClickListener() {
        @Override  
        public void onClick(View v) {
	    finish();
	}  
   });
		add.setOnClickListener(new View.OnClickListener() {
	        @Override  
	        public void onClick(View v) {
		   // TSadd reads fh, xm and lxdh from its extras, so all three are sent, here empty.
		   Intent WX = new Intent(); 					
		   WX.setClass(TScls.this, TSadd.class);
		   Bundle b = new Bundle();
		   b.putString("fh","");
		   b.putString("xm","");
		   b.putString("lxdh","");
		   WX.putExtras(b);
		   startActivityForResult(WX,0); 
		}  
   });	 
		add2.setOnClickListener(new View.OnClickListener() {
	        @Override  
	        public void onClick(View v) {
		    // The image button just triggers the add button's handler.
		    add.performClick();
		}  
   });
  }
	 //日期选择器对话框监听	 
	 private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {  
	  @Override  
	  public void onDateSet(DatePicker dp, int year, int month,  
	                         int dayOfMonth) {
	   mYear = year;  
	   mMonth = month;  
	   mDay = dayOfMonth;  
	   String days;
	   // Month and day below 10 get a leading zero: month index 0 and day 3 give -01-03.
	   if((mMonth+1)<10){
		   if(mDay<10){
			   days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-").append("0").append(mDay).append("").toString();   
		   }else{
			   days = new StringBuffer().append(mYear).append("-").append("0").append(mMonth + 1).append("-").append(mDay).append("").toString(); 
		   }
	   }else{
		   if(mDay<10){
			   days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append("0").append(mDay).append("").toString();   
		   }else{
			   days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).append("").toString(); 
		   }
	   }
	   // Only rqindex 1 targets rq1; 0 or 2 both fill rq2.
	   if(rqindex==1){
		   rq1.setText(days);
	   }else{
	       rq2.setText(days);					  
	   }
	  } 
	 }; 
	 
	 @Override 
	 public void onListItemClick(ListView l, View v, int position, long id) { 
		   // A 13-character getf6 leaves its first 11 characters in sj, while the full getf6 still
		   // goes to TSTab as dh.
		   Xmllist xml = list.get(position);
		   sj = xml.getf6();
		   if(sj.length()>11){ sj = sj.substring(0, 11);}
		   // Rows with an empty getf9 do nothing when tapped; otherwise getf9 is passed on as id.
		   if(!xml.getf9().equals("")){
		   Intent intent = new Intent();
		   intent.setClass(TScls.this, TSTab.class);
		   Bundle ba = new Bundle();
		   ba.putString("id", xml.getf9());						   
		   ba.putString("dh", xml.getf6());						   
		   ba.putString("fh", xml.getf1());
		   intent.putExtras(ba);						   
		   startActivityForResult(intent,0);
		   }					  
	} 
	 
	  /**
	   * Same fetch and SAX parse as in TSadd, with external entities off, but a failure only shows
	   * the exception text in a toast and returns an empty list, leaving the screen open.
	   */
	  private List<Xmllist> getRss(String path){ 
		  java.util.List<Xmllist> result = new ArrayList<Xmllist>();
		  try
		  {
		   URL url = new URL(path);
		   // 1.取得SAXParserFactory实例
		   SAXParserFactory factory = SAXParserFactory.newInstance();
		   // 2.从factory获取SAXPaser实例
		   SAXParser parser = factory.newSAXParser();
		   // 3.创建Handler
		   XMLReader reader = parser.getXMLReader();
		   // 不解析外部实体
		   reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		   reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		   XmlHandler myExampleHandler = new XmlHandler();
		   // 4.设置内容Handler给reader 
		   reader.setContentHandler(myExampleHandler);
		   // 5.开始解析指定的xml
		   try (InputStream in = url.openStream()) {
		   	InputSource is=new InputSource(in);
		   	reader.parse(is);
		   }
		   // 6.取结果
		   result = myExampleHandler.getParsedData(); 
		  }
		  catch (Exception e)
		  {
			   SZ.showToast(this, ""+e); 
		  }
		  return result;
}
	 
	 /**
	  * Two-button dialog: the negative button is labelled with sj and, when sj is not empty, opens
	  * the dialer on tel:sj; the positive button only dismisses.
	  */
	 private void showDialog(String title,String mess){
	    	new AlertDialog.Builder(this) 
	        .setTitle(title)
	        .setMessage(mess) 
	        .setNegativeButton(sj,
            new DialogInterface.OnClickListener() { 
                public void onClick(DialogInterface dialog, int which) { 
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
		   public void onClick(DialogInterface dialog, int which) { 
		   } 
		   })
		   .show();
		}
}
