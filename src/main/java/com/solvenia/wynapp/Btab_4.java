/*
 * Builds a grid menu tab whose entries are fetched as XML from a URL built from SZ.APIurl,
 * SZ.Loginstr and SZ.Selxq, parsed by XmlHandler into Xmllist items and shown through
 * Menushowbase. A tap plays a sound and then checks the application's state: unless getZt()
 * returns 1, only a prompt appears. Otherwise the entry's getf1() title picks a branch. Most
 * branches test one character of SZ.lQX and either open a screen or show a no-permission alert via
 * showDialog. The menu is loaded inside onCreateView, and the click listener reads the same list
 * the adapter was built from.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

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

public class Btab_4 extends Fragment {
	private View tab4view;
	public GridView lv;
	/**
	 * Shared by the adapter and the click listener, so a grid position maps directly to an index
	 * in this list.
	 */
	private List<Xmllist> list = null;
	public String path;
	public String name;
	SharedPreferences preference;
	Preferences prefer;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tab4view = inflater.inflate(R.layout.btab_4, container, false);
		lv = (GridView) tab4view.findViewById(R.id.list);
		SZ.initSoundPool(this.getActivity());
		preference = getActivity().getSharedPreferences("wyset", getActivity().MODE_PRIVATE);
		Map<String, String> params = new HashMap<String, String>();
		params.put("http", preference.getString("http", ""));
		MyApplication mapp = (MyApplication) getActivity().getApplication();  
		// Blocks until the download and parse finish; on any failure getRss returns an empty list,
		// so the grid shows nothing rather than receiving null.
		list = getRss(SZ.APIurl+"Main.asp?cmd=loadtab4menu"+ SZ.Loginstr+"&xq="+ SZ.Selxq);
		Menushowbase adapter = new Menushowbase(this.getActivity(), list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The sound plays on every tap before any check, including taps that end in a
				// denial.
				SZ.playSound(getActivity(),1, 0);
			    Xmllist xml = list.get( position);
				MyApplication mapp = (MyApplication) getActivity().getApplication(); 
				// Any state other than 1 counts as logged out; for example, 0 and 2 both lead to
				// the prompt, and no screen opens.
				if (mapp.getZt()!=1){
					showDialog("未登录！是否登录？");
				}else{
					// each menu entry is guarded by one flag character in the permission string
					String qxStr= SZ.lQX; 
					// Titles are matched by exact text, and a title that no branch matches does
					// nothing. The login entry needs no permission flag.
					if (xml.getf1().equals("登录/退出")) {
						showDialog("已登录！用户名："+mapp.getUsername());
					}else if (xml.getf1().equals("公告资讯")) {
						Intent SF = new Intent();
						SF.setClass(getActivity(), ARTcls.class);
						Bundle b = new Bundle();
						b.putString("cmd",xml.getf1());
						b.putString("lx","全部");
						SF.putExtras(b);
						// Every screen launched through an Intent here uses request code 0.
						startActivityForResult(SF, 0);
					}else if (xml.getf1().equals("修改密码")) {
						// Flag index 0 gates this entry: '1' allows it and any other character
						// denies it. The indexes used below run up to 26.
						if (qxStr.charAt(0)!='1' ){
							showDialog("无权限！");
						}else{
							Intent SF = new Intent();
							SF.setClass(getActivity(), Passcls.class);
							Bundle b = new Bundle();
							b.putString("cmd",xml.getf1());
							SF.putExtras(b);
							startActivityForResult(SF, 0);
						}
					}else if (xml.getf1().equals("员工信息")) {
						if (qxStr.charAt(19)!='1' ){
							showDialog("无权限！");
						}else{
							Intent SF = new Intent();
							SF.setClass(getActivity(), YGcls.class);
							Bundle b = new Bundle();
							b.putString("cmd",xml.getf1());
							SF.putExtras(b);
							startActivityForResult(SF, 0);
						}
					}else if (xml.getf1().equals("收支统计")) {
						if (qxStr.charAt(21)!='1' ){
							showDialog("无权限！");
						}else{
							Intent SF = new Intent();
							SF.setClass(getActivity(), SZcls.class);
							Bundle b = new Bundle();
							b.putString("cmd",xml.getf1());
							SF.putExtras(b);
							startActivityForResult(SF, 0);
						}
					}else if (xml.getf1().equals("库房物品")) {
						if (qxStr.charAt(20)!='1' ){
							showDialog("无权限！");
						}else{
							Intent SF = new Intent();
							SF.setClass(getActivity(), KFcls.class);
							Bundle b = new Bundle();
							b.putString("cmd",xml.getf1());
							SF.putExtras(b);
							startActivityForResult(SF, 0);
						}
					}else if (xml.getf1().equals("审批管理")) {
						if (qxStr.charAt(15)!='1' ){
							showDialog("无权限！");
						}else{
							Intent SF = new Intent();
							SF.setClass(getActivity(), SPDcls.class);
							Bundle b = new Bundle();
							b.putString("cmd",xml.getf1());
							SF.putExtras(b);
							startActivityForResult(SF, 0);
						}
					}else if (xml.getf1().equals("公共设备")) {
						if (qxStr.charAt(12)!='1' ){
							showDialog("无权限！");
						}else{
							Intent SF = new Intent();
							SF.setClass(getActivity(), GGSBcls.class);
							Bundle b = new Bundle();
							b.putString("cmd",xml.getf1());
							SF.putExtras(b);
							startActivityForResult(SF, 0);
						}
					}else if (xml.getf1().equals("操作日志")) {
						if (qxStr.charAt(26)!='1' ){
							showDialog("无权限！");
						}else{
							// These three entries open through SZ.OpenForm and, unlike the Intent
							// branches, pass no title extra.
							SZ.OpenForm( getActivity(), SYScls.class);
						}
					}else if (xml.getf1().equals("费用项目设置")) {
						if (qxStr.charAt(23)!='1' ){
							showDialog("无权限！");
						}else{
							SZ.OpenForm( getActivity(), FYXMcls.class);
						}
					}else if (xml.getf1().equals("预置数据设置")) {
						if (qxStr.charAt(24)!='1' ){
							showDialog("无权限！");
						}else{
							SZ.OpenForm( getActivity(), YZdata.class);
						}
						
					}else if (xml.getf1().equals("NFC标签")) {
						if (qxStr.charAt(25)!='1' ){
							showDialog("无权限！");
						}else{
							// The NFC screen gets "lx", "bh" and "mc" extras, the last two empty,
							// and no "cmd".
							Intent SF = new Intent();
							SF.setClass(getActivity(), NFCadd.class);
							Bundle b = new Bundle();
							b.putString("lx","业主");
							b.putString("bh","");
							b.putString("mc","");
							SF.putExtras(b);
							startActivityForResult(SF, 0);
						}						
					}
				}
			}
		});
		return tab4view;
	}

	/**
	 * Downloads the XML at path and lets XmlHandler collect the items. Any exception is swallowed,
	 * so the result is never null.
	 */
	private List<Xmllist> getRss(String path) {
		List<Xmllist> rssList = new ArrayList<Xmllist>();
		try {
			URL rssUrl = new URL(path);
			SAXParserFactory mSaxParserFactory =SAXParserFactory.newInstance();
			SAXParser mSAXParser = mSaxParserFactory.newSAXParser();
			XMLReader mXMLReader = mSAXParser.getXMLReader();
			// do not resolve external entities in the downloaded menu
			mXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			mXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XmlHandler myExampleHandler = new XmlHandler();
			mXMLReader.setContentHandler(myExampleHandler);
			// try-with-resources closes the stream even when parse throws.
			try (InputStream in = rssUrl.openStream()) {
				mXMLReader.parse(new InputSource(in));
			}
			// Reached only after a complete parse; if anything above throws, the empty list
			// created at the top is returned instead.
			rssList = myExampleHandler.getParsedData();
		} catch (Exception e) {
		}

		return rssList;
	}
	/**
	 * Shows an alert with a fixed title and a single button whose listener does nothing, so
	 * pressing it only dismisses the alert. It serves both the login prompts and the permission
	 * denials.
	 */
	private void showDialog(String mess){
		 new AlertDialog.Builder(getActivity()).setTitle("权限提示").setMessage(mess).setNegativeButton("返回", new DialogInterface.OnClickListener(){
			 @Override
			 public void onClick(DialogInterface dialog,int which){
			 }
		 }).show();
	}  
}
