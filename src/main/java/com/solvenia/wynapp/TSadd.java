/*
 * Presents a form for one new record: fh, xm and lxdh arrive as intent extras, the other fields
 * are typed in or chosen from two pick-lists, and every field is then posted to the savets
 * endpoint. onCreate does all server reads up front. A POST reply goes straight into dh, the
 * loadtslx reply is kept in liststr for the fl list, and selpath is left pointing at the FHlist
 * query used by the fh list. The fh picker loads XML through getRss into the shared list field,
 * and its item click reads that same list. Saving shows the server reply in a dialog whose button
 * closes the activity.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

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

public class TSadd extends Activity {
	/**
	 * mYear, mMonth and mDay hold the date the picker opens on; mMonth is zero-based as Calendar
	 * gives it, so the displayed month is mMonth + 1.
	 */
	public int mYear;  
	public int mMonth;  
	public int mDay;  
	Preferences prefer;
	SharedPreferences preference;
	/**
	 * Holds the loadtslx URL first, then the FHlist URL that showSelfh reads.
	 */
	public String selpath;
	public String path;
	public String usr;
	public String pws;
	public String code;
	public int selopt;
	public int rqindex;
	/**
	 * Raw comma-separated reply of loadtslx, which showSellx splits into the fl choices.
	 */
	public String liststr;
	public ListView lv;
	private EditText key;
	/**
	 * Rows currently shown by the fh picker; its item click indexes into this list, so it must be
	 * replaced together with the adapter.
	 */
	private List<Xmllist> list = null;
	private EditText rq;
	private EditText dh;
	private EditText lxdh;
	private EditText xm;
	private EditText fh;
	private EditText nr;
	private EditText fl;
	private EditText dx;
	private Button ok;
	private Button back;
	private Button sel;
	@Override  
	public void onCreate(Bundle savedInstanceState) {  
	 super.onCreate(savedInstanceState);  
	 setContentView(R.layout.tsadd);
	 setTitle("登记投诉");
	 //获得当前系统日期 
	 Calendar ca = Calendar.getInstance();
	 mYear = ca.get(Calendar.YEAR);
	 mMonth = ca.get(Calendar.MONTH);  
	 mDay = ca.get(Calendar.DAY_OF_MONTH);
	 //初始化变量
 	 rq = (EditText) findViewById(R.id.rq);
 	 dh = (EditText) findViewById(R.id.dh);
 	 lxdh = (EditText) findViewById(R.id.lxdh);
 	 xm = (EditText) findViewById(R.id.xm);
 	 fh = (EditText) findViewById(R.id.fh);
 	 nr = (EditText) findViewById(R.id.nr);
 	 fl = (EditText) findViewById(R.id.fl);
 	 dx = (EditText) findViewById(R.id.dx);
 	 ok = (Button) findViewById(R.id.Cmdok);
 	 back = (Button) findViewById(R.id.Cmdback);
 	 sel = (Button) findViewById(R.id.Cmdsel);
 	 //获得带入数据
 	 Intent intent = this.getIntent();
	 // The activity expects its starter to supply a bundle with fh, xm and lxdh; TScls supplies
	 // all three as empty strings.
	 Bundle b = intent.getExtras();
	 String strfh = b.getString("fh");
	 fh.setText(strfh);
	 xm.setText(b.getString("xm"));
	 lxdh.setText(b.getString("lxdh"));
	 // The base address for the loadtslx, FHlist and savets URLs is read from the wyset
	 // preferences under key http.
	 preference = getSharedPreferences("wyset",Activity.MODE_PRIVATE); 
	 Map<String, String> map = new HashMap<String, String>();
	 map.put("http", preference.getString("http", ""));
	 MyApplication app = (MyApplication)getApplication();
	 usr = app.getUsername();
	 pws = app.getPass();
	 Map<String,String> params2 = new HashMap<String, String>();
	 String strUrlPath2 = SZ.APIurl+"GetDH.asp?cmd=ts"+SZ.Loginstr+"&xq="+SZ.Selxq; 
	 params2.put("bs", "");
	 // The reply body of this POST, sent with a single empty bs parameter, becomes the initial dh
	 // text unchanged.
	 String strResult2 = HttpUtils.submitPostData(strUrlPath2, params2, "utf-8");
	 dh.setText(strResult2);
	 selpath = map.get("http")+"WY.asp?cmd=loadtslx"+SZ.Loginstr+"&xq="+SZ.Selxq;
	 Map<String,String> params = new HashMap<String, String>();
	 // This request runs only here, so the fl choices stay fixed for the life of the screen.
	 String strResult = HttpUtils.submitPostData(selpath, params, "utf-8");
	 liststr = strResult;
     // From here on selpath is the FHlist query, topdata=30 included, which showSelfh fetches and
     // extends with a key parameter.
     selpath = map.get("http")+"FHlist.asp?cmd=listfh"+SZ.Loginstr+"&xq="+SZ.Selxq+"&topdata=30";
	 // With no focus and no key listener, the date picker is the only way to change rq.
	 rq.setFocusable(false);
	 rq.setKeyListener(null);
	 // This initial text is not zero-padded, whereas onDateSet pads: month index 2 and day 5 show
	 // as -3-5 here but -03-05 after picking.
	 String days = new StringBuffer().append(mYear).append("-").append(mMonth + 1).append("-").append(mDay).append("").toString();
	 rq.setText(days);
	 rq.setOnClickListener(new View.OnClickListener() {  
	  @Override  
	  public void onClick(View v) {
	   // The picker opens on the stored date, and onDateSetListener writes the choice back to the
	   // fields and to rq.
	   DatePickerDialog dialog = new DatePickerDialog(TSadd.this, onDateSetListener, mYear,  
	         mMonth, mDay);  
	   dialog.show();
	  }  
	 }); 	
	 fh.setOnClickListener(new View.OnClickListener() {  
	  @Override  
	  public void onClick(View v) {
		   showSelfh();
		}  
	 });
	 fl.setOnClickListener(new View.OnClickListener() {  
	  @Override  
	  public void onClick(View v) {
		   showSellx();
		}  
	 });
	 ok.setOnClickListener(new View.OnClickListener() {  
	  @Override  
	  public void onClick(View v) {
		// TextUtils.isEmpty is true for null or zero length; nr is the only required field, and an
		// empty one stops here before any request.
		if(TextUtils.isEmpty(nr.getText())){
	    	showDialog("提示","投诉内容未录入！");
	    	return;
		}
		MyApplication app = (MyApplication)getApplication();
		usr = app.getUsername();
		pws = app.getPass();
	    // The base address is read from preferences again at save time rather than reused from
	    // onCreate.
	    preference = getSharedPreferences("wyset",Activity.MODE_PRIVATE); 
	    Map<String, String> map = new HashMap<String, String>();
	    map.put("http", preference.getString("http", ""));
	    path = map.get("http")+"WY.asp?cmd=savets"+SZ.Loginstr+"&xq="+SZ.Selxq;
	    Map<String,String> params = new HashMap<String, String>();
	    // Each form field goes into the POST body under its own name, and user comes from the
	    // application object.
	    params.put("rq", rq.getText().toString());
	    params.put("xm", xm.getText().toString());
	    params.put("dh", dh.getText().toString());
	    params.put("lxdh", lxdh.getText().toString());
	    params.put("fh", fh.getText().toString());
	    params.put("nr", nr.getText().toString());
	    params.put("dx", dx.getText().toString());
	    params.put("fl", fl.getText().toString());
	    params.put("user", app.getUsername());
		String strResult = HttpUtils.submitPostData(path, params, "utf-8");
		// The reply text is shown as it is, and its dialog closes the activity whatever the reply
		// says.
		showDialog2("结果",strResult);
	  }  
	 });
	 back.setOnClickListener(new View.OnClickListener() {
	  @Override  
	  public void onClick(View v) {
		  finish();
		}  
	 });
	 // The sel button opens the same fh picker as tapping the fh field.
	 sel.setOnClickListener(new View.OnClickListener() {
	  @Override  
	  public void onClick(View v) {
		   showSelfh();
		}  
	 });
	 }
				//日期选择器对话框监听	 
			 private DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {  
			  @Override  
			  public void onDateSet(DatePicker dp, int year, int month,  
			                         int dayOfMonth) {
			   // Stored so the next picker opens on this date.
			   mYear = year;  
			   mMonth = month;  
			   mDay = dayOfMonth;  
			   String days;
			   // Month and day below 10 get a leading zero: month index 8 and day 7 give -09-07,
			   // month index 10 and day 12 give -11-12.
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
			   rq.setText(days);
			  } 
			 };
			 
			 /**
			  * Message dialog whose only button just dismisses it; used for the empty nr warning.
			  */
			 private void showDialog(String title,String mess){
			    	new AlertDialog.Builder(this) 
			        .setTitle(title)
			        .setMessage(mess) 
			        .setNegativeButton("返回",
		            new DialogInterface.OnClickListener() { 
		                public void onClick(DialogInterface dialog, int which) { 
		                		} 
		            })
			        .show();
				}
			 /**
			  * Same dialog, but its button calls finish, ending the form after a save.
			  */
			 private void showDialog2(String title,String mess){
			    	new AlertDialog.Builder(this) 
			        .setTitle(title)
			        .setMessage(mess) 
			        .setNegativeButton("返回",
		            new DialogInterface.OnClickListener() { 
		                public void onClick(DialogInterface dialog, int which) { 
		                		finish();
		                		} 
		            })
			        .show();
				}
			  /**
			   * Reads path with URL.openStream, parses it with SAX through XmlHandler and returns
			   * the handler's list; on any failure it returns an empty list after ending the
			   * activity.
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
				   // On any exception its text goes back to the caller as extra error with result
				   // code 8080, and the activity finishes.
				   Intent intent = new Intent();  
				   Bundle b = new Bundle();
				   b.putString("error", ""+e); 
				   intent.putExtras(b); 
				   setResult(8080, intent); 
				   finish();
				  }
				  return result;
		}	
			  //显示房号列表 
			  private void showSelfh(){
				    // Opens a dialog with the selfh layout; dialog is kept final so the item click
				    // can dismiss it.
				    AlertDialog.Builder builder = new AlertDialog.Builder(this);
				    View view = LayoutInflater.from(this).inflate(R.layout.selfh, null);
				    builder.setView(view);
				    final AlertDialog dialog = builder.show();
				    lv = (ListView)view.findViewById(android.R.id.list);
				    key = (EditText) view.findViewById(R.id.key);
				    // The first load uses selpath without a key parameter.
				    list = getRss(selpath);
					XJbase adapter = new XJbase(this, list);
					lv.setAdapter(adapter);
					key.setOnKeyListener(new EditText.OnKeyListener() {
						   public boolean onKey(View v, int keyCode, KeyEvent event) {
						    if(keyCode == KeyEvent.KEYCODE_ENTER){
						    	// On Enter the query is repeated with the typed text
						    	// percent-encoded as key, and list and adapter are replaced
						    	// together so positions still match; returning false lets the
						    	// EditText handle the key as well.
						    	list =getRss(selpath+"&key="+Uri.encode(key.getText().toString())); 
						    	XJbase adapter = new XJbase(TSadd.this, list);
								lv.setAdapter(adapter);
						    }
						    return false;
						   }
						  });
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						 @Override  
						   public void onItemClick(AdapterView<?> parent, View view, int position,  
						                                     long id) {
							   // Copies getf1, getf3 and getf5 of the chosen row into fh, xm and
							   // lxdh, then closes the dialog.
							   Xmllist xml = list.get(position);
							   fh.setText(xml.getf1()); 
							   xm.setText(xml.getf3());
							   lxdh.setText(xml.getf5());
							   dialog.dismiss();
						   } 
					});
		}
			  
			    /**
			     * Reuses the selfh layout with the search box hidden, since these choices come
			     * from liststr instead of a server query.
			     */
			    private void showSellx(){
				    AlertDialog.Builder builder = new AlertDialog.Builder(this);
				    View view = LayoutInflater.from(this).inflate(R.layout.selfh, null);
				    builder.setView(view);
				    final AlertDialog dialog = builder.show();
				    lv = (ListView)view.findViewById(android.R.id.list);
				    key = (EditText) view.findViewById(R.id.key);
				    key.setVisibility(View.GONE);
		         	// A reply of a,b,c gives three rows; an empty liststr splits into one empty
		         	// entry, leaving a single blank row.
		         	String [] data=liststr.split(",");
		         	final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.sel_list_xml,data); 
					lv.setAdapter(adapter);
					lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						 @Override  
						   public void onItemClick(AdapterView<?> parent, View view, int position,  
						                                     long id) {
							   // The chosen string is written to fl unchanged.
							   String xml = adapter.getItem(position);
							   fl.setText(xml); 
							   dialog.dismiss();
							   } 
					});
		}
}
