/*
 * Shows the line items of one charge document as a list parsed from server XML, with three radio
 * buttons that switch between three query URLs for details, payment methods and extended
 * information. onCreate reads the server address and code from the "wyset" preferences and the
 * document number from the intent, then builds the three URLs. It loads the first mode and posts
 * the household value to fill the header fields from JSON. The parsed rows sit in a static list
 * and the list view in a static field, so the static Showedit can edit a row by index, save it by
 * POST and refresh that view's adapter. Showedit therefore needs onCreate to have loaded the list
 * and set an SFSKFSbase adapter first.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class SFMXcls extends ListActivity {

	public RadioGroup rg;
	public RadioButton rb;
	/**
	 * Static so the static Showedit can read the row it edits by index; each mode switch, refresh
	 * or onCreate replaces it with a new parse, and the adapter holds this same list object.
	 */
	private static List<Xmllist> list = null;
	/**
	 * Options for the edit dialog's selection list; its item-click handler reads this list by
	 * position, so it must stay the list given to that adapter.
	 */
	private static List<Xmllist> listsel=null;
	private Button find,back;
	private TextView text1,text3;
	private TextView fh,mj,xm,wz,ye,qf,yj;	
	/**
	 * lx holds the checked radio label and decides both which URL is loaded and what a row click
	 * does; dh is the document number, and ffh is the value posted to fill the header.
	 */
	public String dh,lx,ffh;
	public String path,path2,path3,usr,pws,code;
	SharedPreferences preference;
	Preferences prefer;
	/**
	 * Static handle to this screen's list so Showedit can reach its adapter after a save.
	 */
	public static ListView lv1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sfmxlist);
		lv1 =(ListView)findViewById(android.R.id.list);
		fh=(TextView)findViewById(R.id.fh);
		mj=(TextView)findViewById(R.id.mj);
		xm=(TextView)findViewById(R.id.xm);
		wz=(TextView)findViewById(R.id.wz);
		ye=(TextView)findViewById(R.id.ye);
		qf=(TextView)findViewById(R.id.qf);
		yj=(TextView)findViewById(R.id.yj);
		text1=(TextView)findViewById(R.id.text1) ;
		text3=(TextView)findViewById(R.id.text3) ;
		find = (Button) findViewById(R.id.Cmdfind);
		back = (Button) findViewById(R.id.Cmdback);
		lx="收费明细";
		String strResult="收费明细,收款方式,扩展信息";
		// 定义按钮群组变量
		RadioGroup group = (RadioGroup) findViewById(R.id.optgroup);
		// 将字符串依照切割符号 "," 切割
		String[] OText = strResult.split(",");
		// Adds one radio button per label and checks only the first; the change listener is
		// attached afterwards, so this check loads nothing before the paths exist.
		for (int i = 0; i < OText.length; i++) {
			// 建立RadioButton变量
			RadioButton tempButton = (RadioButton) getLayoutInflater().inflate(R.layout.radiobutton, null);
			// 定义RadioButton上的文字
			tempButton.setText(OText[i]);
			group.addView(tempButton, RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.WRAP_CONTENT);
			if (i == 0) {
				lx = OText[i];
				tempButton.setChecked(true);
			}
		}
		
		rg = (RadioGroup) findViewById(R.id.optgroup);
		// Each selection change fetches the whole list again for that mode and installs a new
		// adapter; any label other than the two named ones falls back to path.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() { 
            @Override 
            public void onCheckedChanged(RadioGroup group,int checkdId) {
            	rb = (RadioButton) findViewById(checkdId); 
            	lx = rb.getText().toString();
            	if(lx.equals("收款方式")){
            		list = getRss(path2);
            		setListAdapter(new SFSKFSbase(SFMXcls.this, list));
            	} else if(lx.equals("扩展信息")){
            		list = getRss(path3);
            		setListAdapter(new SFSKFSbase(SFMXcls.this, list));
            	} else {
            		list = getRss(path);
            		setListAdapter(new SFSKFSbase(SFMXcls.this, list));
            	} 
            }
		});
		
		MyApplication app = (MyApplication) getApplication();
		usr = app.getUsername();
		pws = app.getPass();
		preference = getSharedPreferences("wyset", MODE_PRIVATE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("http", preference.getString("http", ""));
		map.put("code", preference.getString("code",""));
		code = map.get("code");
		// getExtras returns null when the intent carries no extras, and dh, yz and sj are all read
		// from it below.
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		text1.setText(b.getString("dh"));
		ffh=b.getString("yz");
		text3.setText(b.getString("sj"));
		dh=b.getString("dh");
		// The three URLs differ only in cmd; each appends SZ.Loginstr, SZ.Selxq as xq, the stored
		// code and the document number to the stored base address.
		path=map.get("http")+"FHList.asp?cmd=loadsfdmx"+SZ.Loginstr+"&xq="+SZ.Selxq+"&code="+code+"&dh="+dh;
		path2=map.get("http")+"FHList.asp?cmd=loadsfdskfs"+SZ.Loginstr+"&xq="+SZ.Selxq+"&code="+code+"&dh="+dh;
		path3=map.get("http")+"FHList.asp?cmd=loadsfdzdv"+SZ.Loginstr+"&xq="+SZ.Selxq+"&code="+code+"&dh="+dh;
		// The first load uses path, matching the first radio button checked above.
		list = getRss(path);
		setListAdapter(new SFSKFSbase(this, list));
		loadfh(ffh);
		// Refresh always reloads path, whatever mode is selected.
		find.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				list = getRss(path);
				setListAdapter(new SFSKFSbase(SFMXcls.this, list));
			}});

		back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
	}
	
	/**
	 * Posts lfh as fh and fills the seven header fields from the same-named keys of the JSON
	 * reply; a reply that is not JSON leaves them unchanged and the error is only printed.
	 */
	private void loadfh(String lfh){
		Map<String, String> params = new HashMap<String, String>();
		params.put("fh", lfh);
		String strResult = HttpUtils.submitPostData(SZ.APIurl+"WY.asp?cmd=loadhomefh"+SZ.Loginstr+"&xq="+SZ.Selxq,params, "utf-8");
		try {
			JSONObject jsonObject = new JSONObject(strResult);
			fh.setText(jsonObject.optString("fh",null));
			xm.setText(jsonObject.optString("xm",null));
			mj.setText(jsonObject.optString("mj",null));
			wz.setText(jsonObject.optString("wz",null));
			ye.setText(jsonObject.optString("ye",null));
			yj.setText(jsonObject.optString("yj",null));
			qf.setText(jsonObject.optString("qf",null));
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Xmllist xml = list.get(position);
		// Payment-method rows do nothing on click, extended-info rows open the editor for that
		// position, and every other mode shows f1 as the title and f4 as the message.
		if(lx.equals("收款方式")) {
		}else if(lx.equals("扩展信息")){
			Showedit(SFMXcls.this,position,dh);
		}else{
			showDialog(xml.getf1(), xml.getf4());
		}
	}

	/**
	 * Fetches and SAX-parses the XML at path on the calling thread and returns what XmlHandler
	 * collected; on any failure it shows the exception as a toast and returns the empty list it
	 * started with.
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
			// try-with-resources closes the stream even when parsing throws.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in)); 
			}
			result = myExampleHandler.getParsedData();
		} catch (Exception e) { 
			SZ.showToast(this, e + "");
		}
		return result;
	}
	
	private void showDialog(String title, String mess) {
		new AlertDialog.Builder(this).setTitle(title)
				.setMessage(mess)
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}
	
	/**
	 * Static so it can be called with any context; index must be a valid position in the static
	 * list, and zddh is the document number sent on save.
	 */
	public static void Showedit(Context context,int index,String zddh) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.editinfo, null);
    	builder.setView(layout);
	    // p is read from the window that show() created and written back, which sets the dialog
	    // height to SZ.dialogHeight.
	    final AlertDialog dialog=builder.show();
	    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
	    p.height = SZ.dialogHeight;
	    dialog.getWindow().setAttributes(p);
	    
	    TextView xm=(TextView) layout.findViewById(R.id.editxm);
	    EditText nr=(EditText) layout.findViewById(R.id.editnr);
	    ListView lvs=(ListView) layout.findViewById(R.id.list);
	    Button save=(Button) layout.findViewById(R.id.editsave);
	    Button close=(Button) layout.findViewById(R.id.editclose);
	    
	    final Xmllist xml = list.get(index);
		xm.setText(xml.getf1());
		nr.setText(xml.getf2());
		lvs.setVisibility(View.GONE);
		
		// Options are requested for this row's f1 with lx=12, the same type code the save sends.
		listsel = SZ.getRss(SZ.APIurl+"FHlist.asp?cmd=loadzdvsel&lx=12"+SZ.Loginstr+"&xq="+SZ.Selxq+"&xm="+xml.getf1().toString());
	    ListViewbase adaptersel = new ListViewbase(context, listsel);
	    lvs.setAdapter(adaptersel);
	   
	    save.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View v) {
		    	// Both dh and zvbh carry the document number, and both lx and zvlx carry 12; xm
		    	// and nr are read at click time, so edits made after opening are the ones sent.
		    	Map<String, String> params = new HashMap<String, String>();
				params.put("dh", zddh);
				params.put("zvbh", zddh);
				params.put("lx", "12");
				params.put("zvlx", "12");
				params.put("xm", xm.getText().toString());
				params.put("nr", nr.getText().toString());
				String strResult = HttpUtils.submitPostData(SZ.APIurl+"WY.asp?cmd=savezdv"+SZ.Loginstr+"&xq="+SZ.Selxq,params, "utf-8");
				// Only the exact reply OK counts as success: the row's f2 is updated in place and,
				// because the adapter shares that list, notifying it redraws the row; lv1's
				// adapter must be an SFSKFSbase for the cast to hold.
				if (strResult.equals("OK")) {
					SZ.showToast(context, "保存完毕！");
					xml.setf2(nr.getText().toString());
					SFSKFSbase adapter = (SFSKFSbase) lv1.getAdapter();
					adapter.notifyDataSetChanged();
				} else
					SZ.showToast(context, strResult);		
			}
		});
	    
	    close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    
   	    // Copies the chosen option's f1 into the text field and leaves the dialog open so it can
   	    // still be saved.
   	    lvs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
   		 	@Override
   		    public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
   	 		 Xmllist xmls = listsel.get(position);
   	 		 nr.setText(xmls.getf1());
   		  }
		});
	}
}
