/*
 * Lists employees for the selected property (SZ.Selxq) and lets the user filter by department and
 * keyword. On create, it fetches a comma-separated department list and turns it into radio
 * buttons. It then loads the first page of employees from the server address saved in preferences.
 * Changing the department, pressing Enter in the key box, or tapping find all reload the list by
 * calling getRss with the bm and key parameters. Each reload swaps in a new XJbase adapter.
 * Tapping a row opens YGTab with that row's id and bh.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

@SuppressWarnings("deprecation")
public class YGcls extends ListActivity {
	public String usr;
  	public String pws;
  	private EditText key;
  	private String myTitle;
  	private Button find,back;
  	public String path;
  	public String bm;
  	public RadioGroup rg;
  	public RadioButton rb;
  	private List<Xmllist> list = null;
  	SharedPreferences preference;
  	Preferences prefer;
  	public String dh;
  	public String sj;
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.yglist);
		setTitle(SZ.Selxq+" - 员工信息");
		
		key = (EditText) findViewById(R.id.key);
	    find = (Button) findViewById(R.id.Cmdfind);
	    back = (Button) findViewById(R.id.Cmdback);
	    MyApplication appState = ((MyApplication)getApplication());
	    usr=appState.getUsername();
	    pws=appState.getPass();
	    // Fallback department value, overwritten below by the first button's text.
	    bm="全部";//默认显示全部
	    Map<String, String> map=new HashMap<String, String>();
	    // Synchronous POST with an empty body; the reply is expected as a comma-separated list of
	    // department names.
	    String strResult = HttpUtils.submitPostData(SZ.APIurl+"QT.asp?cmd=loadygbm"+SZ.Loginstr+"&xq="+SZ.Selxq,map, "utf-8");
	    // An empty reply still yields one button, "全部", so the group is never empty.
	    if(strResult.equals("")){
	    	strResult="全部";
	    }
    	RadioGroup group = (RadioGroup) findViewById(R.id.optgroup);
    	//解析返回的字符串
    	String[] OText = strResult.split(",");
    	for (int i=0; i < OText.length ; i ++) {
   		 RadioButton tempButton= (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null);
   		//动态设置RadionButton的值
   		 tempButton.setText(OText[i]);
   		 group.addView(tempButton, ViewGroup.LayoutParams.FILL_PARENT,
   		 ViewGroup.LayoutParams.WRAP_CONTENT);
   		 //默认选中第一项
   		 if (i==0){
   			 bm=OText[i];
   			 tempButton.setChecked(true);
   		 }
    	}
    	//radio button的单击处理事件
        rg=(RadioGroup) findViewById(R.id.optgroup);
        // The listener is registered before path is assigned further down; it only fires on later
        // user taps, by which time path is set.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
         //获取被选择的radiobutton的对象
	         public void onCheckedChanged(RadioGroup radioGroup, int checkdId) {
		         rb=(RadioButton)findViewById(checkdId);
		    bm=rb.getText().toString();
		    // Department and current key text are appended raw to the query; the key box's content
		    // is kept across department changes.
		    list = getRss(path+"&bm="+bm+"&key="+key.getText());
		    setListAdapter(new XJbase(YGcls.this, list));
	       }
        });
	    preference=getSharedPreferences("wyset", MODE_PRIVATE);
		Map<String, String> maphttp=new HashMap<String, String>();
		maphttp.put("http", preference.getString("http", ""));
	    // Base list URL from the saved "http" preference (empty if never set), asking for the top
	    // 30 rows; all later searches append &bm and &key to this path.
	    path=maphttp.get("http")+"FHlist.asp?cmd=listyg&topdata=30"+SZ.Loginstr+"&xq="+SZ.Selxq;
	    // The first load sends no bm or key, so it is not filtered by the department checked
	    // above.
	    list = getRss(path);
	    setListAdapter(new XJbase(YGcls.this, list));
	    
	    //搜索框
	    key.setOnKeyListener(new View.OnKeyListener() {
	    	public boolean onKey(View v, int keyCode, KeyEvent event) {
	    		//按回车键时搜索
	    		if(keyCode == KeyEvent.KEYCODE_ENTER){
	    		        list = getRss(path+"&bm="+bm+"&key="+key.getText());
	    		        setListAdapter(new XJbase(YGcls.this, list));
	    		}
	    		// Returning false lets the EditText still process the key normally.
	    		return false;
	    	}
	    });
	    //搜索按钮
	    find.setOnClickListener(new View.OnClickListener(){ 
			@Override 
			public void onClick(View v) { 
			  list = getRss(path+"&bm="+bm+"&key="+key.getText());
			  setListAdapter(new XJbase(YGcls.this, list));
			} 
  		});
	    //退出按钮
        back.setOnClickListener(new View.OnClickListener(){ 
 			@Override 
			public void onClick(View v) { 
 				finish();
				}
        }); 
	}
    /**
     * position indexes the list field, which always matches the adapter because both are replaced
     * together.
     */
    public void onListItemClick(ListView l, View v, int position, long id) {
	    Xmllist xml = list.get(position);
	    Intent intent = new Intent();
		intent.setClass(this,YGTab.class);
		Bundle ba=new Bundle();
		ba.putString("id", xml.getf10());
		ba.putString("bh", xml.getf1());
		intent.putExtras(ba);
		// Started for a result with request code 0, but no result handler is shown here.
		startActivityForResult(intent, 0);
	    
	}
		
        /**
         * Opens the URL and runs a SAX parse with XmlHandler, returning its parsed records.
         * Turning off external general and parameter entities is tried, and ignored where the
         * parser lacks those features. The stream is closed by try-with-resources. On any
         * exception, the error text is toasted and an empty list is returned, since result is
         * replaced only after a full parse.
         */
        private List<Xmllist> getRss(String path) {
		List<Xmllist> result = new ArrayList<Xmllist>();
		try {
			URL url = new URL(path);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			//禁止解析外部实体
			try {
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ignored) {
			}
			XmlHandler myExampleHandler = new XmlHandler();
			xr.setContentHandler(myExampleHandler);
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			result = myExampleHandler.getParsedData();
		} catch (Exception e) {
			SZ.showToast(this,""+e);
		}
		return result;
	}
        //信息对话框
		private void showDialog(String title,String mess) {
       	    new AlertDialog.Builder(this).setTitle(title).setMessage(mess)
    	    .setNegativeButton(sj, new DialogInterface.OnClickListener()  {
    	     public void onClick(DialogInterface dialog, int which) {          
    	        if (sj.length()>0){
    	              //拨打电话号码
    	              Intent callsj = new Intent("android.intent.action.DIAL");  
    	              Uri data = Uri.parse("tel:" + sj);
                      callsj.setData(data);  
                      startActivity(callsj); 
    	        }
    	         }
    	       })
    	       .setPositiveButton("返回", new DialogInterface.OnClickListener()  {
        	     public void onClick(DialogInterface dialog, int which) {          

        	         }
        	       })
    	       .show();
           }

}
