/*
 * Activity that links a scanned NFC tag to a record on the server. It reads the tag id, hashes it,
 * asks the server for any existing binding, lets the user pick a type and a house or device
 * number, then posts the binding. Foreground dispatch set up in onResume routes each tag to
 * onNewIntent, which fills the nfc field and calls LoadNFC to prefill the form. The type chooser,
 * the search dialogs and the save all work on the same form fields. Save is refused until both the
 * nfc field and the number are filled.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class NFCadd extends Activity {
	public EditText bh,mc,bz,nfc;
	public String usr,pws,path,code;
	Preferences prefer;
	SharedPreferences preference;
	private Button ok;
	private Button back;
	private Button sel;
	/**
	 * xq, lx and lxsm are static so that the static showSel and reshowlxsm can reach them; they
	 * hold the views of the most recently created instance.
	 */
	private static TextView xq;
	private static TextView lxsm;
	private static TextView lx;
	private TextView lab1;
	private TextView lab2;
	private List<Xmllist> list = null;
	/**
	 * listfh holds the latest search result; the search dialogs' click handlers index into it by
	 * row position.
	 */
	private List<Xmllist> listfh = null;
	@Override
    public void onCreate(Bundle savedInstanceState) {
  	  super.onCreate(savedInstanceState);
  	  setContentView(R.layout.nfcadd);
  	  setTitle("设置NFC标签");
	  xq =  (TextView)findViewById(R.id.xq);
	  lx = (TextView)findViewById(R.id.lx);
	  bh =  (EditText)findViewById(R.id.bh);
	  mc =  (EditText)findViewById(R.id.mc);
	  bz =  (EditText)findViewById(R.id.bz);
	  nfc =  (EditText)findViewById(R.id.nfc);
	  
	  lab1 =  (TextView)findViewById(R.id.lab1);
	  lab2 =  (TextView)findViewById(R.id.lab2);
	  lxsm =  (TextView)findViewById(R.id.lxsm);
	  ok = (Button) findViewById(R.id.Cmdok);
      sel =  (Button) findViewById(R.id.Cmdsel);
      back = (Button) findViewById(R.id.Cmdback);
      NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
	//nfc检测
  		if (nfcAdapter == null) {
   		// Without an adapter the activity only warns and stays open; onResume then skips
   		// foreground dispatch.
   		Toast.makeText(this, "设备不支持NFC", Toast.LENGTH_SHORT).show();
 	  }
  		//接收页面传值
		Intent intent = getIntent();
		// The caller must pass extras lx, bh and mc; with no extras getExtras returns null and the
		// next line throws.
		Bundle bundle = intent.getExtras();
		lx.setText(bundle.getString("lx"));
		bh.setText(bundle.getString("bh"));
		mc.setText(bundle.getString("mc"));  
		xq.setText(SZ.Selxq);  
		
		//选择类型
		  lx.setOnClickListener(new View.OnClickListener(){
	  			public void onClick(View v) {
	  		// showSel splits the option string on |, giving three choices.
	  		showSel(NFCadd.this,"业主|水电抄表|首页加载业主",lx);
		  }}
			);
		  
		  //点击确定按钮
		  ok.setOnClickListener(new View.OnClickListener(){
	  			public void onClick(View v) {
	  				// The tag code is checked before anything else; onNewIntent fills it when a
	  				// tag is read.
	  				if(TextUtils.isEmpty(nfc.getText())){showDialog("提示","未读取nfc标签代码！");
	  				}else{
	  					if(TextUtils.isEmpty(bh.getText())){
	  						String bhbs="";
	  						// The hint names the number expected for the chosen type: only 公共设备
	  						// asks for a device number, and every other type asks for a house
	  						// number.
	  						if(lx.getText().equals("业主")){bhbs="【业主房号】";}
	  						else if(lx.getText().equals("首页加载业主")){bhbs="【业主房号】";}
	  						else if(lx.getText().equals("公共设备")){bhbs="【公共设备编号】";}
	  						else if(lx.getText().equals("水电抄表")){bhbs="【业主房号】";}else{bhbs="【业主房号】";}
	  						showDialog("提示","编号"+bhbs+"不能为空！");
	  					}else{
	  						//登陆返回用户信息
	  			  			MyApplication app = ((MyApplication)getApplication());  
	  						usr=app.getUsername();
	  						pws=app.getPass();
	  						// Login parameters from SZ.Loginstr and the selected xq value ride on
	  						// the URL, while the form values go in the POST body.
	  						path=SZ.APIurl+"WY.asp?cmd=savenfc"+SZ.Loginstr+"&xq="+SZ.Selxq;
	  	  						Map<String, String> params = new HashMap<String, String>();
	  	  						params.put("lx", lx.getText().toString());
	  	  						params.put("bh", bh.getText().toString());
	  	  						params.put("mc", mc.getText().toString());
	  	  						params.put("bz", bz.getText().toString());
	  	  						params.put("nfc", nfc.getText().toString());
	  	  						// The user field comes from the app's stored login name, not from
	  	  						// the form.
	  	  						params.put("user", app.getUsername());
	  	  						String strResult = HttpUtils.submitPostData(path, params, "utf-8");
	  	  						// The result dialog closes this activity when its button is
	  	  						// pressed.
	  	  						showDialog2("结果",strResult); 
	  	  						
	  					}
	  				}}
		  });
		  
		  
		  //点击返回按钮
		  back.setOnClickListener(new View.OnClickListener(){
	  			public void onClick(View v) {
	  				finish();
	  			}});
		  
		  
		  //点击弹出查询
		  sel.setOnClickListener(new View.OnClickListener(){
	  			public void onClick(View v) {
	  				// Only these three types open a search; 首页加载业主 has no list, so the button does
	  				// nothing for it.
	  				if(lx.getText().toString().equals("业主")){
	  					showSelfh();
	  				}else if(lx.getText().toString().equals("公共设备")){
	  					showSelsb();
	  				}else if(lx.getText().toString().equals("水电抄表")){
	  					showSelfh();
	  				}
	  			}});
    }
//高优先级监听
    @Override
    protected void onResume() {
    	super.onResume();
    	NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    	if (nfcAdapter != null) {
    	// The pending intent targets this same activity with SINGLE_TOP, so a scanned tag is
    	// delivered to onNewIntent of the running instance instead of starting a new one;
    	// FLAG_MUTABLE lets the system add the tag extras.
    	PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
    	new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
    	// Null filters and tech lists ask for every tag while this activity is in the foreground.
    	nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    	}
    	}
    	@Override
    	protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    	Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    	if (tag != null) {
    	// The stored code is md5Password16 applied to the hex id; for id bytes 0x04 and 0xA1 the
    	// input is 04:A1:.
    	byte[] tagId = tag.getId();
    	String hexId = bytesToHex(tagId);
    	//输入nfc代码输出标识
    	String NFCcode=MD5.md5Password16(hexId);
    	nfc.setText(NFCcode);
    	// LoadNFC then overwrites the form with any binding the server already holds for this
    	// code.
    	LoadNFC(NFCcode);
    	}

    	// Read NDEF messages if available
    	if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
    	// NDEF text is read only when the intent's action is NDEF_DISCOVERED; the results are
    	// shown as toasts and do not touch the form.
    	Parcelable[] rawMessages = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
    	if (rawMessages != null) {
    	NdefMessage[] messages = new NdefMessage[rawMessages.length];
    	for (int i = 0; i < rawMessages.length; i++) {
    	messages[i] = (NdefMessage) rawMessages[i];
    	}
    	readNdefMessages(messages);
    	} else {
    	SZ.showToast(this, "No NDEF messages found.");
    	}
    	}
    	}

    	private void readNdefMessages(NdefMessage[] messages) {
    	for (NdefMessage message : messages) {
    	NdefRecord[] records = message.getRecords();
    	for (NdefRecord record : records) {
    	// Only well-known text records are decoded; other records are skipped silently.
    	if (record.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(record.getType(), NdefRecord.RTD_TEXT)) {
    	try {
    	String text = readText(record);
    	SZ.showToast(this, "Read Text: " + text);
    	} catch (UnsupportedEncodingException e) {
    	SZ.showToast(this, "Unsupported Encoding");
    	}
    	}
    	}
    	}
    	}

    	private String readText(NdefRecord record) throws UnsupportedEncodingException {
    	// Get the Text Encoding
    	byte[] payload = record.getPayload();
    	if (payload == null || payload.length == 0) {
    	return "";
    	}
    	// The first payload byte is the status byte: bit 7 (octal 0200) picks UTF-16 over UTF-8,
    	// and the low six bits (octal 0077) give the language code length. For status 0x02
    	// followed by en, the text starts at offset 3.
    	String textEncoding = ((payload[0] & 0200) == 0) ? "UTF-8" : "UTF-16";

    	// Get the Language Code
    	int languageCodeLength = payload[0] & 0077;
    	// A language length that runs past the payload yields an empty string instead of an
    	// out-of-range read.
    	if (languageCodeLength + 1 > payload.length) {
    	return "";
    	}

    	// Get the Text
    	return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
    	}

    	private String bytesToHex(byte[] bytes) {
    	StringBuilder hexString = new StringBuilder();
    	for (byte b : bytes) {
    	// Each byte becomes two upper-case hex digits plus a colon, including after the last byte;
    	// %02X prints a negative byte such as 0xA1 as A1.
    	hexString.append(String.format("%02X:", b));
    	}
    	return hexString.toString();
    	}
    	//Load nfc code from server
    	public void LoadNFC(String nfccode){

    	Map<String, String> params = new HashMap<String, String>();
    	
    	// The app version name is sent along with the code.
    	params.put("ver", APPver.getVerName(this));
    	params.put("nfc", nfccode);
    	String strResult = HttpUtils.submitPostData(SZ.APIurl+"WY.asp?cmd=loadnfc"+SZ.Loginstr+"&xq="+SZ.Selxq, params, "utf-8");
    	try {
    			// Missing keys give empty strings through optString, so an unbound tag clears bh,
    			// mc and bz; a reply that is not JSON throws and leaves the form as it was.
    			JSONObject jsonObject = new JSONObject(strResult);
    			bh.setText(jsonObject.optString("bh",""));
    			mc.setText(jsonObject.optString("mc",""));
    			bz.setText(jsonObject.optString("bz",""));
    			// The server's type name lxmc replaces the chosen type, and reshowlxsm updates the
    			// description to match.
    			lx.setText(jsonObject.optString("lxmc",""));
    			reshowlxsm();
    			
    			} catch (Exception e) {
    			e.printStackTrace();
    			}
    	}
    	private static void reshowlxsm(){
    		// Types outside these four leave the previous description in place.
    		if(lx.getText().equals("业主")){
  				lxsm.setText("碰一碰标签查看业主信息");
  			}else if(lx.getText().equals("首页加载业主")){
  				lxsm.setText("碰一碰标签查看业主信息");
  			}else if(lx.getText().equals("公共设备")){
  				lxsm.setText("碰一碰标签登记设备区域的巡检记录");
  			}else if(lx.getText().equals("水电抄表")){
  				lxsm.setText("碰一碰标签打开水电抄表");
  			}
    	}
		/**
		 * This dialog only closes itself, unlike showDialog2, which also finishes the activity.
		 */
		private void showDialog(String mess1,String mess2) {
		    new AlertDialog.Builder(this).setTitle(mess1)
		    .setMessage(mess2)
		    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        }
		    }).show();
  } 
		private void showDialog2(String mess1,String mess2) {
		    new AlertDialog.Builder(this).setTitle(mess1)
		    .setMessage(mess2)
		    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        	 finish();
		        }
		    }).show();
		}
		
	    //业主查询
	    private List<Xmllist> getRss(String path){  
	    	// Downloads XML from path and parses it with XmlHandler into Xmllist entries; the list
	    	// starts empty, so any failure shows a toast and returns an empty list.
	    	List<Xmllist> rssitem  = new ArrayList<Xmllist>();  
	    	   try {  
	    	    URL url = new URL(path);  
	    	    // 建立SAXParserFactory物件     
	    	    SAXParserFactory spf = SAXParserFactory.newInstance();    
	    	   // 自spf中取得SAXParser物件    
	    	    SAXParser sp = spf.newSAXParser();       
	    	    // 自sp中取得operate XMLReader物件    
	    	    XMLReader xr = sp.getXMLReader();    
	    	    // 不解析外部实体
	    	    try {
	    	    // Not every parser supports these features, so a refusal is ignored and parsing
	    	    // goes on.
	    	    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	    } catch (Exception ignored) {
	    	    }
	    	    // 建立handler物件    
	    	   XmlHandler myExampleHandler = new XmlHandler();    
	    	   // 為xr設定Handler    
	    	    xr.setContentHandler(myExampleHandler);    
	    	     // 開始剖析    
	    	   try (InputStream in = url.openStream()) {
	    	   	xr.parse(new InputSource(in));    
	    	   }
	    	    // 剖析結果就會存在handler的rssitem中    
	    	   rssitem = myExampleHandler.getParsedData();    
	    	}  
	    	   catch (Exception e) {  
	    	   SZ.showToast(this, "Error:"+e); 
	    	        }  
	    	return rssitem;
	    	  }
	    
	    
	    //键值汉字组
	    private static void showSel(Context ca,String liststr,TextView seltv) {       
		    		  // This static chooser hides the search box and splits liststr on |; picking
		    		  // row i writes that option into seltv and refreshes the description. For
		    		  // 业主|水电抄表|首页加载业主 the list has three rows.
		    		  final TextView selview=seltv;
		    		  AlertDialog.Builder builder = new AlertDialog.Builder(ca);
		    				 
		    	    	  final View  view = LayoutInflater.from(ca).inflate(R.layout.selfh, null);
		    	    	  builder.setView(view);
		    	    	  final AlertDialog dialog = builder.show();
		    	    	  final EditText key = (EditText) view.findViewById(R.id.key);
		    	    	  // Hiding the key field reuses the selfh search layout as a plain option
		    	    	  // list.
		    	    	  key.setVisibility(android.view.View.GONE);	  
		    	    	  final ListView lv = (ListView)view.findViewById(android.R.id.list);
		    	    	  String diy=liststr;
		    	    	  String[] data = diy.split("\\|");
		    	    	  final ArrayAdapter<String> adapter = new ArrayAdapter<String>(ca, R.layout.sel_list_xml2, data);
		    	    	  lv.setAdapter(adapter);	 

		    	    	  //单击事件
		    	    	  lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){            
		    					  @Override            
		    					  public void onItemClick(AdapterView<?> a, View v, int position, long arg3) {                
		    						  // 在这获取被选择Item的数据  
		    						selview.setText(adapter.getItem(position));
		    						//恢复描述文字
		    						reshowlxsm();
		    						  dialog.dismiss();        
		    						  }    
		    						  }
		    	    	  ); 
		 }      
	    private void showSelfh() {       
    		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
    				 
    	    	  final View  view = LayoutInflater.from(this).inflate(R.layout.selfh, null);
    	    	  builder.setView(view);
    	    	  final AlertDialog dialog = builder.show();
    	    	  final ListView lv = (ListView)view.findViewById(android.R.id.list);
    	    	  final EditText key = (EditText) view.findViewById(R.id.key);
    	    	  // Owner search is scoped to the selected xq and passes topdata=30 with the login
    	    	  // parameters; the first query runs before any key is typed.
    	    	  final String selpath=SZ.APIurl+"FHlist.asp?cmd=listfh"+SZ.Loginstr+"&xq="+SZ.Selxq+"&topdata=30";
    	    	  //查询路径
    	    	  listfh=getRss(selpath);
    	    	  //显示原列表
    	    	  XJbase adapter = new XJbase(this, listfh);
    	    	  lv.setAdapter(adapter);
    	    	  // On Enter the search reruns with the typed text URL-encoded as key. listfh and
    	    	  // the adapter are replaced together so click positions match the rows shown.
    	    	  // Returning false leaves the key event to the EditText.
    	    	  key.setOnKeyListener(new View.OnKeyListener() {//输入框的键盘侦听事件 
    	    	            public boolean onKey(View v, int keyCode, KeyEvent event) {  
    	    	                if(keyCode==KeyEvent.KEYCODE_ENTER) {//如果和enter键按下
    	    	                	//重新查询
    	    		    	  listfh=getRss(selpath+"&key="+Uri.encode(key.getText().toString()));
    	    		    	  //显示新列表
    	    		    	  XJbase adapter = new XJbase(NFCadd.this, listfh);
    	    		    	  lv.setAdapter(adapter);
    	    	                }
    	    	                return false;    
    	    	            }
    	    	  });
    	    	  //单击事件
    	    	  lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){            
    					  @Override            
    					  public void onItemClick(AdapterView<?> a, View v, int position, long arg3) {                
    						  // 在这获取被选择Item的数据
    						  Xmllist xml = listfh.get(position);
    								// Owner rows give bh from f1 and mc from f3, while device rows
    								// in showSelsb take mc from f2.
    								bh.setText(xml.getf1().toString());	
    								mc.setText(xml.getf3().toString());	
    						  dialog.dismiss();        
    						  }    
    						  }
    	    	  ); 
    }
	    private void showSelsb() {       
  		  AlertDialog.Builder builder = new AlertDialog.Builder(this);
  				 
  	    	  final View  view = LayoutInflater.from(this).inflate(R.layout.selfh, null);
  	    	  builder.setView(view);
  	    	  final AlertDialog dialog = builder.show();
  	    	  final ListView lv = (ListView)view.findViewById(android.R.id.list);
  	    	  final EditText key = (EditText) view.findViewById(R.id.key);
  	    	  // Device search leaves out the xq parameter, unlike the owner search.
  	    	  final String selpath=SZ.APIurl+"FHlist.asp?cmd=listxjsb"+SZ.Loginstr+"&topdata=30";
  	    	  //查询路径
  	    	  listfh=getRss(selpath);
  	    	  lv.setAdapter(new XJbase(this, listfh));
  	    	  key.setOnKeyListener(new View.OnKeyListener() {//输入框的键盘侦听事件 
  	    	            public boolean onKey(View v, int keyCode, KeyEvent event) {  
  	    	                if(keyCode==KeyEvent.KEYCODE_ENTER) {//如果和enter键按下
  	    	                	//重新查询
  	    		    	  listfh=getRss(selpath+"&key="+Uri.encode(key.getText().toString()));
  	    		    	  lv.setAdapter(new XJbase(NFCadd.this, listfh));
  	    	                }
  	    	                return false;    
  	    	            }
  	    	  });
  	    	  //单击事件
  	    	  lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){            
  					  @Override            
  					  public void onItemClick(AdapterView<?> a, View v, int position, long arg3) {                
  						  // 在这获取被选择Item的数据
  						  Xmllist xml = listfh.get(position);
  								bh.setText(xml.getf1().toString());	
  								mc.setText(xml.getf2().toString());
  						  dialog.dismiss();        
  						  }    
  						  }
  	    	  ); 
  }
}
