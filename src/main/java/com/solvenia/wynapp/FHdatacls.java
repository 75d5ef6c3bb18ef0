/*
 * Shows one list of records for a single unit, chosen by the "bh" and "cmd" extras of the
 * launching intent. onCreate builds a query URL from the saved server address, the application's
 * login and the command. getRss then downloads the reply and SAX-parses it into Xmllist items,
 * which HZshowbase displays. Tapping a row opens a detail screen or a text dialog, depending on
 * cmd, while a touch listener watches for swipes. The two listeners share mTouch, so a right swipe
 * closes the screen without also opening the row under the finger.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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

public class FHdatacls extends Activity {
	/**
	 * Filled once in onCreate and read by the click listener by position, so its order must match
	 * what the adapter shows.
	 */
	private List<Xmllist> list =null;        //定义一个集合，存储
 	public ListView lv;
 	public String path,usr,pws,bh,cmd;
 	private String myTitle;
 	Preferences prefer;
 	SharedPreferences preference;
	/**
	 * Raw touch coordinates in pixels: where the gesture went down and where the last move event
	 * was.
	 */
	public float mPosX,mPosY,mCurPosX,mCurPosY;
	/**
	 * mTouch is 1 after a right swipe and is reset to 0 on every touch event; mTouchPosition keeps
	 * the row under a left swipe.
	 */
	public int mTouch=0,mTouchPosition =0;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fhlistdata);
	  	Intent intent=getIntent();
		Bundle b = intent.getExtras(); 
		// Extras are read without a null check, so the caller must always pass both "bh" and
		// "cmd".
		bh=b.getString("bh");
		cmd=b.getString("cmd");
		this.setTitle("查看"+bh+cmd);
		lv = (ListView) findViewById(android.R.id.list);
		MyApplication app=(MyApplication) getApplication();
		usr=app.getUsername();pws=app.getPass();
		preference = this.getSharedPreferences("wyset", Context.MODE_PRIVATE);
		Map<String, String> map = new HashMap<String, String>();
		map.put("http", preference.getString("http", ""));
		// path is the "http" value saved in the "wyset" preferences, or an empty string when
		// nothing was saved; every request URL starts with it.
		path = map.get("http")  ;	

		// Each command maps to one cmd value for FHlist.asp, which is sent with the user name,
		// password and unit number bh.
		if (cmd.equals("租户记录")) 	{
			list = getRss(path + "FHlist.asp?cmd=loadfhzh&usr=" + usr + "&pws=" + pws+ "&fh="+bh);
		}else if (cmd.equals("报修记录")) 	{
			list = getRss(path + "FHlist.asp?cmd=loadfhwx&usr=" + usr + "&pws=" + pws+ "&fh="+bh);
		}else if (cmd.equals("家庭成员")) 	{
			list = getRss(path + "FHlist.asp?cmd=loadfhcy&usr=" + usr + "&pws=" + pws+ "&fh="+bh);
		}else if (cmd.equals("押金记录")) 	{
			list = getRss(path + "FHlist.asp?cmd=loadfhyj&usr=" + usr + "&pws=" + pws+ "&fh="+bh);
		}else if (cmd.equals("充值记录")) 	{
			list = getRss(path + "FHlist.asp?cmd=loadfhcz&usr=" + usr + "&pws=" + pws+ "&fh="+bh);
		}else if (cmd.equals("投诉记录")) 	{
			list = getRss(path + "FHlist.asp?cmd=loadfhts&usr=" + usr + "&pws=" + pws+ "&fh="+bh);
		}else if (cmd.equals("缴费记录")) 	{
			list = getRss(path + "FHlist.asp?cmd=loadfhsf&usr=" + usr + "&pws=" + pws+ "&fh="+bh);
		}else if (cmd.equals("临时费记录")) 	{
			list = getRss(path + "FHlist.asp?cmd=loadfhsft&usr=" + usr + "&pws=" + pws+ "&fh="+bh);
		}
			HZshowbase adapter1 = new HZshowbase(this , list);
			lv.setAdapter(adapter1);  
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()  {
				public void onItemClick(AdapterView<?> parent, View view,  int position, long id)  {
					// The touch listener runs before the ListView handles the tap, so a row is not
					// opened by the same gesture that closed the screen.
					if(mTouch!=1) {
						Xmllist xml = list.get(position);
						// Repair and complaint rows open their detail screen only when f6 holds an
						// id, passing f6, f7 and f8 as id, dh and bh.
						if (cmd.equals("报修记录")) {
							if (!xml.getf6().equals("")) {
								Intent intent = new Intent();
								intent.setClass(FHdatacls.this, WXshow.class);
								Bundle b = new Bundle();
								b.putString("id", xml.getf6());
								b.putString("dh", xml.getf7());
								b.putString("bh", xml.getf8());
								intent.putExtras(b);
								startActivityForResult(intent, 0);
							}
						} else if (cmd.equals("投诉记录")) {
							if (!xml.getf6().equals("")) {
								Intent intent = new Intent();
								intent.setClass(FHdatacls.this, TSshow.class);
								Bundle b = new Bundle();
								b.putString("id", xml.getf6());
								b.putString("dh", xml.getf7());
								b.putString("bh", xml.getf8());
								intent.putExtras(b);
								startActivityForResult(intent, 0);
							}
						} else if (cmd.equals("临时费记录")) {
							Intent intent = new Intent();
							intent.setClass(FHdatacls.this, SFTMXcls.class);
							Bundle b = new Bundle();
							b.putString("dh", xml.getf7());
							intent.putExtras(b);
							startActivityForResult(intent, 0);
						} else {
							// Any other command shows f3 in a dialog titled f1, and does nothing
							// when f3 is empty.
							if (!xml.getf3().equals(""))
								showDialog(xml.getf1(), xml.getf3());
						}
					}
				}
			});

		lv.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					mTouch=0;
					switch (event.getAction())					{
						case MotionEvent.ACTION_DOWN:
							mPosX= event.getX();
							mPosY = event.getY();
							break;
						case MotionEvent.ACTION_MOVE:
							mCurPosX= event.getX();
							mCurPosY = event.getY();
							break;
						case MotionEvent.ACTION_UP:
							// A right swipe needs the finger to end more than 180 pixels right of
							// where it went down. For example, down at x=100 and a last move at
							// x=300 gives 200, which finishes the activity.
							if (mCurPosX - mPosX > 0&& (Math.abs(mCurPosX - mPosX) > 180))//向右滑动
							{
								finish();
								mTouch=1;
							}else
							if (mCurPosX - mPosX < 0&& (Math.abs(mCurPosX - mPosX) > 280)&& (Math.abs(mCurPosY - mPosY) > 40))//向左滑动
							{
								mTouchPosition = lv.pointToPosition((int) event.getX(), (int) event.getY());
							}
							break;
					}
					// Returning false lets the ListView still process the event, so scrolling and
					// item clicks keep working.
					return false;
				}
			});
	}
	/**
	 * Returns the parsed items, or an empty list if building the URL, creating the parser,
	 * downloading or parsing throws. In that case it also sets result code 8080 with the exception
	 * text under "error" and finishes the activity, yet the caller still receives the empty list.
	 */
	private List<Xmllist> getRss(String url)//该方法用于解析 只需要将相应的加载流放到解析器中 执行解析就可以了
	{
		List<Xmllist> list = new ArrayList<Xmllist>();        // 在try之前定义  
		try {
			URL rssUrl = new URL(url);				//定义网络地址
			SAXParserFactory spf = SAXParserFactory.newInstance(); 
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XmlHandler myExampleHandler = new XmlHandler();
			xr.setContentHandler(myExampleHandler);						
			// try-with-resources closes the connection stream even when parse throws.
			try (InputStream in = rssUrl.openStream()) {
				xr.parse(new InputSource(in));	//这是解析rss流文件
			}
			list = myExampleHandler.getParsedData();		//获取解析类返回的集合 
		} catch (Exception e) {
				Intent intent = new Intent();
				Bundle b = new Bundle();
				b.putString("error", ""+e);
				intent.putExtras(b);
				setResult(8080,intent);
				finish();
		}
		return list;	
	}
	private void showDialog(String strTitle, String text) {
		new AlertDialog.Builder(this)
			.setTitle(strTitle)
			.setMessage(text)
			.setPositiveButton("返回", new DialogInterface.OnClickListener() {
				// The empty listener only lets the button close the dialog.
				public void onClick(DialogInterface dialog, int which) {				}
			}).show();														
	}
}
