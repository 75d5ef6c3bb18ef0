/*
 * Builds a home tab fragment with two grids: a picture grid (lv2) and a menu grid (lv). Each grid
 * is filled with a list fetched by getRss from SZ.APIurl, with a cmd name, SZ.Loginstr and the
 * selected xq appended. A tap on a menu cell goes to RunCmd2 by position. A tap on a picture cell
 * flips the cell and then calls RunCmd with the item's f1 text. Both dispatchers need a status of
 * 1 and a '1' at a fixed index of a permission string before they start a sub-activity with the
 * item text as "cmd". ReShow is static and reloads the picture grid in place, so onCreateView must
 * have run first.
 */
package com.solvenia.wynapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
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
import android.widget.Toast;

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

public class Btab_1 extends Fragment{
	public View tab1view;
	public GridView lv;
	/**
	 * Static so the static ReShow can reach the picture grid without an instance; each
	 * onCreateView overwrites it with the newest view.
	 */
	public static GridView lv2;
	public String name,path;
	Preferences prefer;
	SharedPreferences preference;
	private List<Xmllist> list = null;
	/**
	 * Static and shared with ReShow; onCreateView replaces it, and ReShow then refills that same
	 * object.
	 */
	private static List<Xmllist> list2 = null;
	/**
	 * Holds only the latest fetch made by ReShow before it is copied into list2.
	 */
	private static List<Xmllist> listR = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tab1view = inflater.inflate(R.layout.btab_1, container, false);
		lv = (GridView) tab1view.findViewById(R.id.list);
		lv2 = (GridView) tab1view.findViewById(R.id.list2);
		
	 	SZ.initSoundPool(getActivity());
	 	// Column count grows with physical screen size on tablets: below 10 gives 3 columns, 10 up
	 	// to but not including 12 gives 4, and 12 or more gives 5. For example, 11 gives 4.
	 	// Non-tablets keep the count set in the layout.
	 	if (SZ.isTablet(getActivity())) {
	 		if (SZ.getPhysicsScreenSize(getActivity()) < 10) {
	 			lv.setNumColumns(3);
	 		} else {
	 			if (SZ.getPhysicsScreenSize(getActivity()) < 12) {
	 				lv.setNumColumns(4);
	 			} else {
	 				lv.setNumColumns(5);
	 			}
	 			
	 		}
	 	}
	 	
		MyApplication application = (MyApplication) getActivity().getApplication();
		preference = getActivity().getSharedPreferences("wyset",	getActivity().MODE_PRIVATE);

		Map<String, String> params = new HashMap<String, String>(); // 存放的是地址
		params.put("http", preference.getString("http", ""));
		  
		path=SZ.APIurl;
		// The picture list is fetched before the menu list; on any fetch or parse error getRss
		// returns an empty list, so the grid simply shows no cells.
		list2 = getRss(SZ.APIurl+"Main.asp?cmd=loadtab1pic"+SZ.Loginstr+"&xq="+SZ.Selxq);
		Menushowbase adapter2 = new Menushowbase(getActivity(), list2);
		lv2.setAdapter(adapter2);
		
		list = getRss(SZ.APIurl+"Main.asp?cmd=loadtab1menu"+SZ.Loginstr+"&xq="+SZ.Selxq);
		Menushowbase adapter = new Menushowbase(getActivity(), list);
		
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				SZ.playSound(getActivity(), 1, 0);
				Xmllist bean =	list.get(position);
				// Only the position is passed; RunCmd2 reads the item from list itself, so list
				// must still match what the grid shows.
				RunCmd2(position);				
			}
		});	
		lv2.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				SZ.playSound(getActivity(), 1, 0);
				ObjectAnimator animator;
				// Rotates the tapped cell around its X axis from 180 to 360 degrees over 300 ms,
				// so the command runs only after the flip ends.
				animator =ObjectAnimator.ofFloat(view, "rotationX",180f,360f);
				animator.setDuration(300);
				animator.start();							
				// start() does not finish the animation at once, so adding the listener right
				// after it still catches onAnimationEnd.
				animator.addListener(new AnimatorListenerAdapter(){
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
	    				// position is final so this callback, run about 300 ms later, still reads
	    				// the tapped item from list2.
	    				Xmllist bean = list2.get(position);
	    				RunCmd(bean.getf1().toString());
					} 
				});
			}});
		return tab1view;
	}
	/**
	 * Maps a menu item's f1 text to a target screen. Each branch checks one character of the
	 * permission string, and all branches except "消息通知" need that character to be '1'. Any text
	 * that matches no branch falls through to a toast naming the item.
	 */
	void RunCmd2(int position){
		Xmllist bean = list.get(position);
		MyApplication application = (MyApplication) getActivity().getApplication();
		String qxStr;
		// Any status other than 1 shows the login prompt and stops here, before any permission
		// check.
		if(application.getZt()!=1){
			showDialog("未登录！是否登录？");
		}else{
			// Uses SZ.lQX as it is, while RunCmd strips commas from the application's string, so
			// index positions can differ between the two dispatchers.
			qxStr = SZ.lQX;
			if(bean.getf1().equals("物业图示")){
				// Index 2 guards this screen. With qxStr "0010…", charAt(2) is '1' and the screen
				// opens; any other character shows the no-permission dialog. A string shorter than
				// the index throws StringIndexOutOfBoundsException.
				if(qxStr.charAt(2)!= '1')showDialog("无权限！");
				else{
					Intent SF = new Intent();
					SF.setClass(getActivity(), FHts.class);
					Bundle b = new Bundle();
					b.putString("cmd", bean.getf1());
					SF.putExtras(b);
					startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("业主信息")){
				if(qxStr.charAt(2)!= '1')showDialog("无权限！");
				else{
					Intent SF = new Intent();
					SF.setClass(getActivity(), FHcls.class);
					Bundle b = new Bundle();
					b.putString("cmd", bean.getf1());
					SF.putExtras(b);
					startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("汇总统计")){
				// Instead of starting an activity, this casts the host to BTab and switches it to
				// tab 1, so it only works when this fragment sits inside a BTab.
				if(qxStr.charAt(3)!= '1')showDialog("无权限！");
				else{
					((BTab)getActivity()).SelTab(1);
				}
			}else if(bean.getf1().equals("水电抄表")){
				if(qxStr.charAt(4)!= '1')showDialog("无权限！");
				else{
					Intent SF = new Intent();
					SF.setClass(getActivity(), CBcls.class);
					Bundle b = new Bundle();
					b.putString("cmd", bean.getf1());
					// The "lx" extra tells CBcls which meter type to show; this branch and "水费抄表"
					// pass the same value.
					b.putString("lx","水费");
					SF.putExtras(b);
					startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("水费抄表")){
				if(qxStr.charAt(4)!= '1')showDialog("无权限！");
				else{
					Intent SF = new Intent();
					SF.setClass(getActivity(), CBcls.class);
					Bundle b = new Bundle();
					b.putString("cmd", bean.getf1());
					b.putString("lx","水费");
					SF.putExtras(b);
					startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("电费抄表")){
				if(qxStr.charAt(4)!= '1')showDialog("无权限！");
				else{
					Intent SF = new Intent();
					SF.setClass(getActivity(), CBcls.class);
					Bundle b = new Bundle();
					b.putString("cmd", bean.getf1());
					b.putString("lx","电费");
					SF.putExtras(b);
					startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("收费记录")){
				if(qxStr.charAt(5)!= '1')showDialog("无权限！");
				else{
				Intent SF = new Intent();
				SF.setClass(getActivity(), SFcls.class);
				Bundle b = new Bundle();
				b.putString("cmd", bean.getf1());
				// Empty loadrq1 and loadrq2 give the target screen no preset range.
				b.putString("loadrq1","");
				b.putString("loadrq2", "");
				SF.putExtras(b);
				startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("收款记录")){
				if(qxStr.charAt(6)!= '1')showDialog("无权限！");
				else{
				Intent SF = new Intent();
				SF.setClass(getActivity(), SKcls.class);
				Bundle b = new Bundle();
				b.putString("cmd", bean.getf1());
				b.putString("loadrq1","");
				b.putString("loadrq2", "");
				SF.putExtras(b);
				startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("租赁管理")){
				if(qxStr.charAt(9)!= '1')showDialog("无权限！");
				else{
				Intent SF = new Intent();
				SF.setClass(getActivity(), ZLcls.class);
				Bundle b = new Bundle();
				b.putString("cmd", bean.getf1());
				SF.putExtras(b);
				startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("报修记录")){
				if(qxStr.charAt(10)!= '1')showDialog("无权限！");
				else{
				Intent SF = new Intent();
				SF.setClass(getActivity(), WXcls.class);
				Bundle b = new Bundle();
				b.putString("cmd", bean.getf1());
				SF.putExtras(b);
				startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("小区巡检")){
				if(qxStr.charAt(12)!= '1')showDialog("无权限！");
				else{
					Intent SF = new Intent();
					SF.setClass(getActivity(), XJcls.class);
					Bundle b = new Bundle();
					b.putString("cmd", bean.getf1());
					SF.putExtras(b);
					startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("外来人员")){
				if(qxStr.charAt(8)!= '1')showDialog("无权限！");
				else{
					Intent SF = new Intent();
					SF.setClass(getActivity(), WLcls.class);
					Bundle b = new Bundle();
					b.putString("cmd", bean.getf1());
					SF.putExtras(b);
					startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("审批管理")){
				if(qxStr.charAt(15)!= '1')showDialog("无权限！");
				else{
					Intent SF = new Intent();
					SF.setClass(getActivity(), SPDcls.class);
					Bundle b = new Bundle();
					b.putString("cmd", bean.getf1());
					b.putString("loadrq1","");
					b.putString("loadrq2", "");
					SF.putExtras(b);
					startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("投诉记录")){
				if(qxStr.charAt(11)!= '1')showDialog("无权限！");
				else{
					Intent SF = new Intent();
					SF.setClass(getActivity(), TScls.class);
					Bundle b = new Bundle();
					b.putString("cmd", bean.getf1());
					b.putString("loadrq1","");
					b.putString("loadrq2", "");
					SF.putExtras(b);
					startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("车位信息")){
				if(qxStr.charAt(13)!= '1')showDialog("无权限！");
				else{
					Intent SF = new Intent();
					SF.setClass(getActivity(), CWcls.class);
					Bundle b = new Bundle();
					b.putString("cmd", bean.getf1());
					SF.putExtras(b);
					startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("充值记录")){
				if(qxStr.charAt(7)!= '1')showDialog("无权限！");
				else{
					Intent SF = new Intent();
					SF.setClass(getActivity(), CZcls.class);
					Bundle b = new Bundle();
					b.putString("cmd", bean.getf1());
					b.putString("loadrq1","");
					b.putString("loadrq2", "");
					SF.putExtras(b);
					startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("押金记录")){
				if(qxStr.charAt(8)!= '1')showDialog("无权限！");
				else{
					Intent SF = new Intent();
					SF.setClass(getActivity(), YJcls.class);
					Bundle b = new Bundle();
					b.putString("cmd", bean.getf1());
					b.putString("loadrq1","");
					b.putString("loadrq2", "");
					SF.putExtras(b);
					startActivityForResult(SF, 0);
				}
			}else if(bean.getf1().equals("消息通知")){
				// This item skips the permission check entirely and needs only the logged-in
				// status.
				Intent SF = new Intent();
				SF.setClass(getActivity(), SMScls.class);
				Bundle b = new Bundle();
				b.putString("cmd", bean.getf1());
				SF.putExtras(b);
				startActivityForResult(SF, 0);
			}
			else{
				// Unmatched items, including any new server-side menu text, end here rather than
				// failing.
				Toast.makeText(getActivity(), "【"+ bean.getf1() +"】暂不可用！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Dispatches a picture-grid command by its text with the same login rule as RunCmd2. Here the
	 * permission string comes from application.getQx().
	 */
	void RunCmd(String cmdxm){
		MyApplication application = (MyApplication) getActivity().getApplication();
		if(application.getZt()!=1){
			showDialog("未登录！是否登录？");
		}else{
		    String qxStr = application.getQx().toString();		    
	    	// Removing commas turns a value like "1,1,1,0" into "1110", so charAt(2) reads the
	    	// third flag, '1'.
	    	qxStr = qxStr.replace(",", "");
			if(cmdxm.equals("业主数量")){
				if(qxStr.charAt(2)!= '1')showDialog("无权限！");
				else{
				Intent SF = new Intent();
				SF.setClass(getActivity(), FHcls.class);
				Bundle b = new Bundle();
				b.putString("cmd", cmdxm);
				SF.putExtras(b);
				startActivityForResult(SF, 0);
				}
			}else if(cmdxm.equals("收费单")|cmdxm.equals("自助缴费费")){
				if(qxStr.charAt(5)!= '1')showDialog("无权限！");
				else{
				Intent SF = new Intent();
				SF.setClass(getActivity(), SFcls.class);
				Bundle b = new Bundle();
				b.putString("cmd", cmdxm);
				b.putString("loadrq1","");
				b.putString("loadrq2", "");
				SF.putExtras(b);
				startActivityForResult(SF, 0);
				}
			}else if(cmdxm.equals("报修单")){
				if(qxStr.charAt(10)!= '1')showDialog("无权限！");
				else{
				Intent SF = new Intent();
				SF.setClass(getActivity(), WXcls.class);
				Bundle b = new Bundle();
				b.putString("cmd", cmdxm);
				SF.putExtras(b);
				startActivityForResult(SF, 0);
				}
			}else if(cmdxm.equals("外来人员")){
				if(qxStr.charAt(8)!= '1')showDialog("无权限！");
				else{
				Intent SF = new Intent();
				SF.setClass(getActivity(), WLcls.class);
				Bundle b = new Bundle();
				b.putString("cmd", cmdxm);
				SF.putExtras(b);
				startActivityForResult(SF, 0);
				}
			}else if(cmdxm.equals("审批管理")){
				if(qxStr.charAt(8)!= '1')showDialog("无权限！");
				else{
				Intent SF = new Intent();
				SF.setClass(getActivity(), SPDcls.class);
				Bundle b = new Bundle();
				b.putString("cmd", cmdxm);
				b.putString("loadrq1","");
				b.putString("loadrq2", "");
				SF.putExtras(b);
				startActivityForResult(SF, 0);
				}
			}else if(cmdxm.equals("投诉单")){
				if(qxStr.charAt(11)!= '1')showDialog("无权限！");
				else{
				Intent SF = new Intent();
				SF.setClass(getActivity(), TScls.class);
				Bundle b = new Bundle();
				b.putString("cmd", cmdxm);
				b.putString("loadrq1","");
				b.putString("loadrq2", "");
				SF.putExtras(b);
				startActivityForResult(SF, 0);
				}
			}else if(cmdxm.equals("消息通知")){
				// 不处理
			}else{
				Toast.makeText(getActivity(), "【"+ cmdxm +"】暂不可用！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Opens the URL, parses the XML stream with XmlHandler and returns its parsed list. Any
	 * exception leaves result as the fresh empty list, so callers never get null from here.
	 */
	private static List<Xmllist> getRss(String path){
		List<Xmllist> result = new ArrayList<Xmllist>();
		try{
			URL url = new URL(path);
			SAXParserFactory spf =  SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XmlHandler myExampleHandler = new XmlHandler();
			 xr.setContentHandler(myExampleHandler);
			// try-with-resources closes the network stream even when parsing throws.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			
			result = myExampleHandler.getParsedData();
			}catch(Exception ex){
				// 出错时返回空列表
			}
		return result;
	}
	
	   /**
	    * Shows a titled alert whose only button, "返回", closes it with no further action.
	    */
	   private void showDialog(String mess) {
		   new AlertDialog.Builder(getActivity()).setTitle("权限提示")
		   .setMessage(mess)
		.setNegativeButton("返回",new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	   }).show();

	  }
	   /**
	    * Refetches the picture list and swaps it into list2 in place, then notifies lv2's adapter.
	    * It relies on list2 and lv2 having been set by an earlier onCreateView.
	    */
	   public static void ReShow(){
		listR = getRss(SZ.APIurl+"Main.asp?cmd=loadtab1pic"+SZ.Loginstr+"&xq="+SZ.Selxq);
		// Clearing and refilling keeps the list2 object that onCreateView handed to the adapter,
		// instead of assigning a new list.
		list2.clear();
		list2.addAll(listR);
		Menushowbase adapter2;
		// Fetches the adapter from the grid so the redraw goes to the adapter currently attached
		// to lv2.
		adapter2 = (Menushowbase) Btab_1.lv2.getAdapter();
		adapter2.notifyDataSetChanged();
	   }
}
