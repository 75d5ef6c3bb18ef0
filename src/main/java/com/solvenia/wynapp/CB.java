/*
 * Runs a meter-reading form for one room, whose key arrives as the "fh" intent extra. On create it
 * fetches a comma-separated list of reading items and shows them as radio buttons. loadRoomData
 * then posts lx, bh, nf, yf and bs, fills the form from the XML reply and fills the history list
 * through getRss. Any change to the start reading, end reading or price calls sum, which rewrites
 * the usage and amount. The command button posts the form to the "savecb" URL, a year or month
 * pick reloads the data, and a right fling closes the screen.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Xml;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.io.StringReader;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xmlpull.v1.XmlPullParser;

public class CB extends Activity implements View.OnTouchListener {
	
	/**
	 * Minimum travel between the fling's start and end events, in MotionEvent coordinates
	 * (pixels), before onFling treats it as a swipe in that direction.
	 */
	protected static final float FLIP_DISTANCE = 80;
	private TextView roomView, feeTypeView, locationView, itemNameView, yearView, monthView;
	private EditText startReadingEdit, endReadingEdit, usageEdit, priceEdit;
	private TextView amountView, titleView;
	private Button cmd ;
	public Double djval;
	public RadioButton rb;
	public int qmval, zmval, slval;
	public String usr, pws;
    public ListView lv;
    /**
     * lx, nf, yf, bs and bh are shared between loadRoomData and the submit handler, so they must
     * be set before either one runs.
     */
    public String path, bh, name, lx="", yf, nf, bs;
    
    Preferences prefer;
	SharedPreferences preference;
	public int  mYear;
	public int  mMonth; 
	public Double jeval;
    public RadioGroup rg;
	private List<Xmllist> list=null;
	private List<String> cblist;
	
	private GestureDetector mGestureDetector;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cb);
        
        titleView = (TextView) findViewById(R.id.bt);
        lv=(ListView) findViewById(R.id.list);
        MyApplication app = (MyApplication) getApplication();
        usr = app.getUsername();
        pws = app.getPass();
        bs = "0";
        
        Calendar ca = Calendar.getInstance();
        mYear = ca.get(Calendar.YEAR);
        mMonth = ca.get(Calendar.MONTH)+1;
        
        
        roomView = (TextView) findViewById(R.id.fh);
        feeTypeView = (TextView) findViewById(R.id.fylx);
        locationView = (TextView) findViewById(R.id.wz);
        itemNameView = (TextView) findViewById(R.id.xm);
        yearView = (TextView) findViewById(R.id.nf);
        monthView = (TextView) findViewById(R.id.yf);
        startReadingEdit = (EditText) findViewById(R.id.qm);
        endReadingEdit = (EditText) findViewById(R.id.zm);
        usageEdit = (EditText) findViewById(R.id.sl);
        priceEdit = (EditText) findViewById(R.id.dj);
        amountView = (TextView) findViewById(R.id.je);
        cmd = (Button) findViewById(R.id.Cmd);
        endReadingEdit.requestFocus();
        Intent intent = getIntent();
  		Bundle b = intent.getExtras();
  		// bh is fixed for the life of the screen and is sent as "fh" on every load and history
  		// request.
  		bh = b.getString("fh");
  		// The fee type from the extras goes into the item-list URL below. A later loadRoomData can
  		// overwrite it with the server's "lx" element.
  		feeTypeView.setText(b.getString("lx"));
  		//显示抄表收费项目
  		Map<String, String> CBparams = new HashMap<String, String>();
		String strUrlPathCb = SZ.APIurl+"WY.asp?cmd=loadcbxm"+ SZ.Loginstr+"&xq="+SZ.Selxq+"&lx="+feeTypeView.getText();
	 	String strResultCbxm = HttpUtils.submitPostData(strUrlPathCb, CBparams,"utf-8");
	 	String strResult = strResultCbxm;
	 	RadioGroup group = (RadioGroup)CB.this.findViewById(R.id.optgroup);
	 	// An empty reply still splits into one empty string, so one blank button is added and lx
	 	// becomes "". The submit handler then refuses to send because lx is empty.
	 	String[] OText = strResult.split(",");
        for (int i=0; i<OText.length; i++) { 
     		RadioButton tempButton=(RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null);
     		tempButton.setText(OText[i]);
     		group.addView(tempButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
     		// The first item is checked here, before the change listener is attached, so this
     		// choice does not trigger loadRoomData. The explicit call after the date fields are
     		// set does the first load.
     		if (i==0) {
     			lx = OText[i];
         		titleView.setText(lx+"抄表单");
     			tempButton.setChecked(true); 
     		}
        }
        
        rg=(RadioGroup)findViewById(R.id.optgroup);
		rg.setOnCheckedChangeListener(new android.widget.RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkdId) {
			  rb = (RadioButton) CB.this.findViewById(checkdId);
			  lx= rb.getText().toString();
			  titleView.setText(lx+"抄表单");
			  // Reloads the form for the same room, year and month under the newly chosen item
			  // name.
			  loadRoomData();
	      }
		});        
        
        mGestureDetector = new GestureDetector(new simpleGestureListener());
        View tv = getWindow().getDecorView();
    	// Touches on the whole window go to onTouch and then to the gesture detector, so a swipe
    	// anywhere can close the screen.
    	tv.setOnTouchListener(this);
    	yearView.setText(Integer.toString(mYear));
    	monthView.setText(Integer.toString(mMonth));
    	// nf and yf must hold the current year and month before the first loadRoomData, because
    	// they are posted as parameters.
    	nf=Integer.toString(mYear);
    	yf=Integer.toString(mMonth);
    	yearView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nfstr="";
				// Offers three years, from the year before to the year after. The trailing comma
				// is harmless because String.split drops trailing empty strings.
				for (int i=mYear-1;i<mYear+2;i++) {
		    		nfstr=nfstr+Integer.toString(i)+",";
		    	}
				showSel(nfstr, yearView);
			}
		});
    	monthView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nfstr="";
				for (int i=1;i<=12;i++) {
		    		nfstr=nfstr+Integer.toString(i)+",";
		    	}
				showSel(nfstr, monthView);
			}
		});
    	
    	// First data load. It runs after lx, nf and yf all have values.
    	loadRoomData();
    	
    	cmd.setOnClickListener(new android.view.View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Checks run in order and only the first failure is shown. The room number and
    			// item name must be set, and the end reading must be entered. An empty start
    			// reading or price is allowed and counts as 0 in sum.
    			if (TextUtils.isEmpty(roomView.getText())) { showDialog("提示","房号为空！"); }
    			else if(TextUtils.isEmpty(lx)) { showDialog("提示","未设置抄表费用项目名称！"); }
    		    else if(TextUtils.isEmpty(endReadingEdit.getText())) { showDialog("提示","止码未录入！"); }
    			else {
    				preference = getSharedPreferences("wyset", MODE_PRIVATE);
    				Map<String,String> map = new HashMap<String, String>();
    				map.put("http", preference.getString("http", ""));
    				// The save URL takes its base from the "http" value in the "wyset"
    				// preferences, while the item list above uses SZ.APIurl.
    				path = map.get("http") + "WY.asp?cmd=savecb"+SZ.Loginstr+"&xq="+SZ.Selxq;
    				Map<String, String> params = new HashMap<String, String>();
    				//提交抄表数据到服务器
    		    	params.put("fh", roomView.getText().toString());
    		    	params.put("xm", itemNameView.getText().toString());
    		    	params.put("fylx", feeTypeView.getText().toString());
    		    	params.put("lx", lx);
    		    	params.put("bs", bs);
    		    	params.put("nf", nf);
    		    	params.put("yf", yf);
    		    	params.put("qm", startReadingEdit.getText().toString());
    		    	params.put("zm", endReadingEdit.getText().toString());
    		    	// Usage and amount are sent as the text sum last wrote, not recomputed here.
    		    	params.put("sl", usageEdit.getText().toString());
    		    	params.put("dj", priceEdit.getText().toString());
    		    	params.put("je", amountView.getText().toString());
    		    	params.put("cby", SZ.lUsr);
    		    	String strResult = HttpUtils.submitPostData(path, params,"utf-8");
    		    	// Whatever text the server returns is shown as-is in a dialog.
    		    	showDialog("结果",strResult);
    		   }
    		}    		
    	});
    	
    	// The three watchers all call sum. usageEdit has no watcher, so sum writing to it does not
    	// re-enter sum.
    	startReadingEdit.addTextChangedListener(new TextWatcher() {
 			
 			@Override
 			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
 				
 			}
 			
 			@Override
 			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
 				
 			}
 			
 			@Override
 			public void afterTextChanged(Editable startReading) {
 					sum();
 				}
 		});
    	endReadingEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable endReading) {
				Log.d("debug", startReadingEdit.getText().toString());
					sum();
				}
		});
    	priceEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable price) {
					sum();
				}
		});
    }
	
    //更新水电抄表数据
  	private void loadRoomData(){
    	preference = getSharedPreferences("wyset", MODE_PRIVATE);
  		Map<String,String> map = new HashMap<String, String>();
  		map.put("http", preference.getString("http", ""));
  		// Builds the load URL from the same preference base as the save, with "topdata=1".
  		path = map.get("http") + "FHlist.asp?cmd=loadcb"+SZ.Loginstr+"&xq="+SZ.Selxq+"&topdata=1";
  		Log.d("http", path);
  		Map<String, String> params = new HashMap<String, String>();

  		params.put("lx", lx);
  		params.put("fh", bh);
  		params.put("nf", nf);
  		params.put("yf", yf);
  		params.put("bs", bs);
  		String strResult = HttpUtils.submitPostData(path, params,"utf-8");
  		Log.d("内容",strResult);
  		try {
  			XmlPullParser pullParser=Xml.newPullParser();
  			StringReader sr = new StringReader(strResult);
  			pullParser.setInput(sr);
  			int eventType=pullParser.getEventType();
  			StringBuilder stringBuilder=new StringBuilder();
  			
  			// Location is cleared because the location fields below are appended rather than set.
  			// The readings are cleared so old values don't stay if the reply lacks them. Room
  			// number, item name and price are not cleared and keep earlier values if their
  			// elements are missing.
  			locationView.setText("");
  			startReadingEdit.setText("");
  			endReadingEdit.setText("");
  			while (eventType!=XmlPullParser.END_DOCUMENT) {
  				switch (eventType) {
  				case XmlPullParser.START_TAG:
  					// name keeps the open tag until its end tag, so each text event is assigned to
  					// the element it stands in.
  					name=pullParser.getName();
  					
  				    break;
  				case XmlPullParser.END_TAG:
  					name="";
  				    break;
  				case XmlPullParser.TEXT:
  					if (name.equals("bh")) { roomView.setText(pullParser.getText());}
  					// Each part is appended with a leading space, in document order. For example,
  					// xq "A" and lh "3" give " A 3".
  					if (name.equals("xq")||name.equals("lh")||name.equals("dy")||name.equals("lc")||name.equals("cx")) { locationView.setText(locationView.getText()+" " +pullParser.getText());}
  					if (name.equals("xm")) { itemNameView.setText(pullParser.getText());}
  					if (name.equals("lx")) { feeTypeView.setText(pullParser.getText());}
  					if (name.equals("dj")) { priceEdit.setText(pullParser.getText());}
  					if (name.equals("qm")) { startReadingEdit.setText(pullParser.getText());}
  					if (name.equals("zm")) { endReadingEdit.setText(pullParser.getText());}
  					// The "ll" value is shown briefly but is overwritten when sum runs after
  					// parsing.
  					if (name.equals("ll")) { usageEdit.setText(pullParser.getText());}
  				    break;
  				};
  				eventType=pullParser.next();
  			}
  			// The setText calls above already fired sum through the watchers. This final call
  			// makes usage and amount match the values as loaded.
  			sum();
  			// The history request uses lx, bs and bh but not nf or yf, so the list does not change
  			// when only the year or month changes.
  			list = getRss(SZ.APIurl+"FHlist.asp?cmd=loadcbdata"+SZ.Loginstr+"&xq="+SZ.Selxq+"&lx="+lx+"&bs="+bs+"&fh="+bh);
  			HZshowbase adapter=new HZshowbase(this,list);
  			lv.setAdapter(adapter);  			
  		} catch (Exception e) { e.printStackTrace(); }
  	}
  	
  	//计算用量和金额
  	private void sum() {
	    if(TextUtils.isEmpty(priceEdit.getText())) {
	    	djval = 0.00;
	    }else {
	    	// The price may have decimals. The readings below go through Integer.parseInt and must
	    	// be whole numbers, or a NumberFormatException escapes the watcher.
	    	djval = Double.parseDouble(priceEdit.getText().toString());
	    }
	    if(TextUtils.isEmpty(startReadingEdit.getText())) {
	    	qmval = 0;
	    }else {
	    	qmval = Integer.parseInt(startReadingEdit.getText().toString());
	    }
	    if(TextUtils.isEmpty(endReadingEdit.getText())) {
	    	zmval = 0;
	    }else {
	    	zmval = Integer.parseInt(endReadingEdit.getText().toString());
	    }
	    
	    // Example: start 120, end 135 and price 0.5 give usage 15 and amount 7.5, shown as "7.50".
	    // An end reading below the start is clamped to usage 0, so the amount is 0.00.
	    slval = zmval - qmval;
	     if(slval < 0) {slval = 0;}
	     jeval = slval * djval;
	     usageEdit.setText(String.valueOf(slval));
	     amountView.setText(doubleToString(jeval));
	}
	//设置含两位小数
	public static String doubleToString(double num){
		//using DecimalFormat
		DecimalFormat df = new DecimalFormat("0.00"); //设置保留两位小数
		// The "0.00" pattern always gives two decimals, for example 3 gives "3.00" and 7.456 gives
		// "7.46".
		return df.format(num);
	}
	
  	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// 接收屏幕触摸消息
		return mGestureDetector.onTouchEvent(event);
	}
  	
    private class simpleGestureListener extends GestureDetector.SimpleOnGestureListener {
    	@Override
    	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
        float distanceY) {
    		Log.i("调试", "onScroll:" + (e2.getX() - e1.getX()) + "   " + distanceX);
    		return true;
    		}
    		@Override
             public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
            Log.i("调试", "onFling");
    		// Horizontal tests run before vertical ones, so a diagonal fling counts as horizontal
    		// if its x travel passes the threshold. Example: x going from 100 to 200 is a right
    		// swipe (100 > 80) and finishes the activity.
    		if (e1.getX() - e2.getX() > FLIP_DISTANCE) { // Fling left
             Log.i("调试", "向左滑...");
    		} else if (e2.getX() - e1.getX() > FLIP_DISTANCE) { //Fling right
        	 Log.i("调试", "向右滑...");
        	 CB.this.finish(); 
	    } else if (e1.getY() - e2.getY() > FLIP_DISTANCE) { // Fling up
	       Log.i("调试", "向上滑...");
	    } else if (e2.getY() - e1.getY() > FLIP_DISTANCE) { // Fling down
	       Log.i("调试", "向下滑...");
	    } else {
       	// Returns false when no axis moved more than FLIP_DISTANCE, so the gesture is not
       	// consumed.
       	return false;
          }
    	return true;
    	}
	}
    //将spinner显示某项
    public static void setSpinnerItemSelectedByValue(Spinner spinner,String value){
        SpinnerAdapter apsAdapter= spinner.getAdapter(); //得到SpinnerAdapter对象
        int k= apsAdapter.getCount();
        for(int i=0;i<k;i++){
           // Selects the first item whose toString equals value. If nothing matches, the spinner's
           // selection is left unchanged.
           if(value.equals(apsAdapter.getItem(i).toString())){
               spinner.setSelection(i,true);// 默认选中项
               break;
           }
        }
    }
    //解析XML  
	private List<Xmllist> getRss(String path)
	{
		// Any failure, including a parse error partway through, is shown as a toast and returns this
		// empty list, because result is replaced only after a full parse.
		List<Xmllist> result = new ArrayList<Xmllist>();
		try
		{
			URL url = new URL(path);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XmlHandler myExampleHandler = new XmlHandler();
			xr.setContentHandler(myExampleHandler);
			// try-with-resources closes the stream whether parse finishes or throws.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			// The handler's list is read only after parse returns normally.
			result = myExampleHandler.getParsedData();
		} catch (Exception e)
		{
			SZ.showToast(this, e + "");
		}
		return result;
	}
	
	/**
	 * Shows a pick list built from a comma-separated string. The filter box in the selfh layout is
	 * hidden here because the lists are short.
	 */
	private void showSel(String liststr, final TextView selview) {

		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view=inflater.inflate(R.layout.selfh, null);
		builder.setView(view);
		final AlertDialog dialog =builder.show();
		ListView lv = (ListView)view.findViewById(android.R.id.list);
		EditText key=(EditText)view.findViewById(R.id.key);
		key.setVisibility(View.GONE);
		String[] data = liststr.split(",");
		
		//定义Adapter
		final ArrayAdapter<String> adapter = new ArrayAdapter<String> (this, R.layout.sel_list_xml, data);    
		//加载数据
        lv.setAdapter(adapter);    				    
       
        //添加列表项被单击的监听器 
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
            	selview.setText(adapter.getItem(position));
            	// Both year and month are read back from their views, so picking either one
            	// updates both nf and yf before the reload.
            	nf=yearView.getText().toString();
            	yf=monthView.getText().toString();
             	loadRoomData();
             	dialog.dismiss();  //结束对话框
            }
        });	
	}
	
	/**
	 * A dialog with only a close button. Its empty handler relies on AlertDialog dismissing itself
	 * when a button is clicked.
	 */
	private void showDialog(String title, String mess) {
	    //下面是弹出一个提示框
	    new AlertDialog.Builder(this).setTitle(title).setMessage(mess)
	    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
	    public void onClick(DialogInterface dialog, int which) {				
		 				
	    }
	    }).show();
	}
	
}
