/*
 * Screen that asks for rate statistics for a year, a month and an lh value, grouped by the option
 * picked from a row of radio buttons, and lists the rows returned. onCreate fetches the
 * comma-separated lh choices with a POST to SZ.APIurl, builds the radio buttons, and builds the
 * query base URL from the "http" entry of the "wyset" preferences. The checked option's label is
 * kept in sel. The query button maps sel to the number lx and sends it with the field texts.
 * Changing the option reruns the query straight away.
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

public class HZ3cls extends ListActivity {
	private Button find;
	private Button back;
	private TextView nf;
	private TextView yf;
	private TextView lh;
	public String usr;
    public String pws;
    Preferences prefer;
    SharedPreferences preference;
    
    public int mYear;
    public int mMonth;
    public int mDay;
    
    public String path;
    /**
     * Label of the checked radio button; the query button maps it to lx.
     */
    public String sel;
    /**
     * Grouping code sent as lx: "费用项目" 0, "业主" 1, "楼号" 2, "类型" 3, "年份" 4.
     */
    public int lx;
    /**
     * Comma-separated choices for the lh field, fetched once in onCreate.
     */
    public String lhlist;
    
    public RadioButton rb;
    public RadioGroup rg;
	public int rqindex;
	private List<Xmllist> list = null;
    
    @Override	
    public void onCreate(Bundle savedInstanceState) {	
    	super.onCreate(savedInstanceState);	
    	setContentView(R.layout.hz3form);
        
        this.setTitle(SZ.Selxq + " - 费用项目收费率统计");
    	Calendar ca = Calendar.getInstance();    
    	mYear = ca.get(Calendar.YEAR);    
    	mMonth = ca.get(Calendar.MONTH);    
    	mDay = ca.get(Calendar.DAY_OF_MONTH);
    	nf = (TextView) findViewById(R.id.nf); 
    	yf = (TextView) findViewById(R.id.yf);
    	lh = (TextView) findViewById(R.id.lh); 
        find = (Button) findViewById(R.id.Cmdfind);
        back = (Button) findViewById(R.id.Cmdback);       
        
        nf.setText(String.valueOf(mYear));  
        yf.setText("0");
        
        Map<String, String> params = new HashMap<String, String>(); 
        // The reply is stored as it is and only split on commas when lh is tapped, so it is not
        // refreshed until the screen is created again.
        lhlist = HttpUtils.submitPostData(SZ.APIurl + "QT.asp?cmd=loadlh" + SZ.Loginstr + "&xq=" + SZ.Selxq, params,"utf-8");
		
      //	添加单选按钮
		sel = "费用项目";
		lx=0;
		// The five grouping labels, in the order their buttons appear; the first one starts
		// checked.
		String strResult="费用项目,类型,楼号,年份,业主";   
        RadioGroup	group =(RadioGroup)findViewById(R.id.optgroup);
        String[] OText = strResult.split(",");
        for (int i=0;i<OText.length;i ++){    
            RadioButton tempButton=(RadioButton)getLayoutInflater().inflate(R.layout.radiobutton, null);    
            tempButton.setText(OText[i]);    
            group.addView(tempButton,    
                    RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);    
            
            if (i==0){
            	sel=OText[i];
            	// This button is checked before the change listener is attached below, so the
            	// default choice does not start a query while the screen is built.
            	tempButton.setChecked(true);
            }
          }
		rg = (RadioGroup)findViewById(R.id.optgroup);   
		
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {    
            
            @Override    
            public void onCheckedChanged(RadioGroup group, int checkdId) {    
            	 // checkdId names the newly checked button. Its label becomes sel, and the query
            	 // reruns at once with the current field texts.
            	 rb  = (RadioButton)findViewById(checkdId);
            	 sel=rb.getText().toString(); 
            	find.performClick();
            }    
        }); 
      	
        MyApplication app = (MyApplication)getApplication();
        this.usr = app.getUsername();
    	this.pws = app.getPass();
 	   	preference = getSharedPreferences("wyset",
                MODE_PRIVATE);
 	   	Map<String, String> map = new HashMap<String, String>(); 
        map.put("http", preference.getString("http", "")); 
        path = map.get("http") + "HZ.asp?cmd=loadhz3" + SZ.Loginstr + "&xq=" + SZ.Selxq;            	      
        
    	nf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strList = "";
				// Years from 2015 through two past the current year; the trailing comma adds no
				// empty item once split.
				for(int x =2015; x<=mYear+2; x++){
					strList += String.valueOf(x) + ",";
				}
				showSel(strList, nf);
				
			}
		});
    	 yf.setOnClickListener(new View.OnClickListener() {	
 			@Override	
 			public void onClick(View v) {	
 				String strList = "";
				for(int x =0; x<=12; x++){
					strList += String.valueOf(x) + ",";
				}
				showSel(strList, yf);
 	        }	
 	    });	
 	
    
    	lh.setOnClickListener(new View.OnClickListener() {	
			@Override	
			public void onClick(View v) {	
				// Offers the fetched lh list; if it is empty, the popup shows one blank choice.
				showSel(lhlist, lh);

	        }	
	    });	
    	
    	//    	查询的监听事件
    	find.setOnClickListener(new View.OnClickListener() {	
   			@Override	
   			public void onClick(View v) {	
   				// Each label sets lx, and a label matching none leaves lx at its previous value.
   				// sel only ever holds one of the five labels built in onCreate.
   				if (sel.equals("费用项目")){
    				lx=0;

    			}else if (sel.equals("业主")){      				
    				lx=1;
    				// Grouping by "业主" needs an lh value. When lh's text equals "", a notice is
    				// shown and no request is sent.
    				if (lh.getText().equals("")){
    					showDialog("提示","按业主统计，必须选择楼号！");
    					return;
    				}
    			}else if (sel.equals("楼号")){
    		
    				lx=2;

    			}else if (sel.equals("类型")){
    				lx=3;

    			}else if (sel.equals("年份")){
    				lx=4;

    			}                 

   				// All field texts are sent as displayed, including an empty lh for the other
   				// groupings; ms is fixed at 0 here.
   				list = getRss(path + "&ms=0&lx=" + lx + "&nf=" + nf.getText() + "&yf=" + yf.getText() + "&lh=" + lh.getText());
   				setListAdapter( new Menushowbase(HZ3cls.this, list));
   				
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
     * Parses the XML at path with external entities off. On any exception it shows a toast and
     * returns the empty list created first.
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
			
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			
			result = myExampleHandler.getParsedData();
		} catch (Exception e) {
			SZ.showToast(this, e + "");
		}

		return result;
	}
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
     * Pops up the comma-separated choices and writes the tapped one into ny. The dialog from
     * builder.show() is what the click handler dismisses.
     */
    private void showSel(String strList,final TextView ny){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// 给AlertDialog设置布局文件
		LayoutInflater inflater = LayoutInflater.from(this); 
		View view=inflater.inflate(R.layout.selfh, null);
		builder.setView(view);//给弹出窗设置内容
		final AlertDialog dialog = builder.show();//弹出弹出窗
		
		// 实现弹出窗中的功能
		ListView lv=(ListView)view.findViewById(android.R.id.list);
		EditText skey=(EditText) view.findViewById(R.id.key);
		skey.setVisibility(View.GONE);//隐藏查询框
		
		String[] data=null;
		// Splitting "" gives one blank item, and a trailing comma gives no extra one.
		data = strList.split(",");
		
		final ArrayAdapter<String> adapter=new ArrayAdapter<String>(this, R.layout.sel_list_xml, data);
		lv.setAdapter(adapter);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen text is read by the next query, or by the "业主" check when the field
				// is lh.
				ny.setText(adapter.getItem(position));
				dialog.dismiss();
			}
		});
	}
}
