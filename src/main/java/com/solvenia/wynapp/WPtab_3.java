/*
 * Fragment for the third tab of WPTab. It lists rows of type lx=3 for the record given by bh and
 * id and lets a row's content be edited in a dialog. onCreateView stores the list, the record
 * number dh and the ListView in static fields, which lets the static Showedit reach them from a
 * row tap. Showedit shows the row's name and content, offers suggestions fetched for that name,
 * and on save posts the new content. Only an "OK" reply updates the row in place and refreshes the
 * list.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

public class WPtab_3 extends Fragment {
	SharedPreferences preference;
	Preferences prefer;

	private View tab3view;
	/**
	 * Static so Showedit can read it; each new onCreateView overwrites it, so the dialog always
	 * works on the most recently loaded list.
	 */
	private static List<Xmllist> list = null;
	public static String dh;
	public static ListView lv;
	public String id;
	public String name;
	public String path;
	public String fh;
	private static List<Xmllist> listsel = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//第三个选项卡
		tab3view = inflater.inflate(R.layout.wxtab_1, container, false);
		lv = (ListView)tab3view.findViewById(R.id.list);
		dh = ((WPTab)getActivity()).getBH();
		id = ((WPTab)getActivity()).getID();
		// The lx=3 here matches the lx and zvlx values posted on save.
		list = getRss(SZ.APIurl+"QT.asp?cmd=loadzdv"+SZ.Loginstr+"&xq="+SZ.Selxq+"&lx=3&dh="+dh+"&id="+id);
		
		ListViewbase adapter = new ListViewbase(getActivity(),list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
			public void onItemClick(AdapterView<?> adapterView, View view, int  
					position, long id) {
				Xmllist xmllist = list.get(position);
			}
		});
		// A ListView holds one item-click listener, so this one, which opens the editor for the
		// tapped position, is the one in effect.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Showedit(getActivity(),position);
			}
		});
		return tab3view;
	}
	
	private List<Xmllist> getRss(String path) {
        List<Xmllist> fxlist = new ArrayList<Xmllist>();
        try {
            URL url = new URL(path); //根据提供的URL字符串创建URL
            SAXParserFactory spf = SAXParserFactory.newInstance(); //创建SAX解析工厂的新实例
            SAXParser sp = spf.newSAXParser(); //创建SAX解析器的新实例
            XMLReader xr = sp.getXMLReader(); //创建XMLReader实例
            try {
                // 禁止解析外部实体
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {
            }

            //自己实现的处理Rss业务的XmlHandler对象
            XmlHandler myExampleHandler = new XmlHandler();

            xr.setContentHandler(myExampleHandler); //设置XMLReader的内容处理程序
            try (InputStream in = url.openStream()) {
            	xr.parse(new InputSource(in)); //解析给定URL并通过创建的处理程序对象处理它
            }

            fxlist = myExampleHandler.getParsedData();
        } catch (Exception e) {
        	SZ.showToast(getActivity(), ""+e);
        }

        return fxlist;
    }
	private void showDialog(String mess) {
		new AlertDialog.Builder(this.getActivity()).setTitle("提示").setMessage(mess) 
		.setNegativeButton("返回",new DialogInterface.OnClickListener() { 
		public void onClick(DialogInterface dialog, int which) { 
		} 
		}).show(); 
	}
	/**
	 * index must be a valid position in list, as supplied by a row tap.
	 */
	public static void Showedit(final Context context,int index) {
		//编辑内容
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view= LayoutInflater.from(context).inflate(R.layout.editinfo, null);
		builder.setView(view);
		// The height comes from SZ.dialogHeight and is applied after show(), overriding the
		// layout's own height.
		final AlertDialog dialog = builder.show();
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
		p.height = SZ.dialogHeight;
		dialog.getWindow().setAttributes(p);
		final TextView xm = (TextView)view.findViewById(R.id.editxm);
		final EditText nr = (EditText)view.findViewById(R.id.editnr);
		final ListView lvs = (ListView)view.findViewById(R.id.list);
		Button save = (Button)view.findViewById(R.id.editsave);
		Button close = (Button)view.findViewById(R.id.editclose);
		final Xmllist xml = list.get(index);
		xm.setText(xml.getf1());
		nr.setText(xml.getf3());
		// Suggestions are fetched by the row's name, e.g. a row whose f1 is X sends ...&xm=X, and
		// are shown in the dialog's own list.
		listsel = SZ.getRss(SZ.APIurl+"FHlist.asp?cmd=loadzdvsel&lx=3" +SZ.Loginstr+"&xq="+SZ.Selxq+"&xm="+xml.getf1().toString());
		lvs.setAdapter(new ListViewbase(context, listsel));
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {  
				 Map<String,String> params = new HashMap<String,String>();
			       // The record number is sent both as dh and zvbh, and the type 3 both as lx and
			       // zvlx.
			       params.put("dh",dh);
			       params.put("zvbh",dh);
			       params.put("lx","3");
			       params.put("zvlx","3");
			       params.put("xm",xm.getText().toString());
			       params.put("nr",nr.getText().toString());
			       String strResult =HttpUtils.submitPostData(SZ.APIurl+"QT.asp?cmd=savezdv"+SZ.Loginstr+"&xq="+SZ.Selxq, params, "utf-8");
			       // Any reply other than OK is shown to the user as the message and leaves the
			       // row unchanged.
			       if(strResult.equals("OK")){
			    	   SZ.showToast(context, "保存完毕！");
			    	//使用适配器将结果绑定到列表
			        xml.setf3(nr.getText().toString());
			        ListViewbase adapter = (ListViewbase) lv.getAdapter();
			    	adapter.notifyDataSetChanged();
			       }else{
			    	   SZ.showToast(context, strResult);
			       }
			} 
		});
		close.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		    dialog.dismiss();
		} 
		});
		lvs.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Picking a suggestion only fills the content box; nothing is sent until save is
				// pressed.
				Xmllist xmls = listsel.get(position);
				nr.setText(xmls.getf1());
			}
		});
     }
}
