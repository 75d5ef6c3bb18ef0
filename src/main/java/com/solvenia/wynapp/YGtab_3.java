/*
 * Shows and edits the employee's extension fields (lx=9) as the third tab of YGTab. onCreateView
 * loads the field list into a ListViewbase and routes row taps to the static Showedit. Showedit
 * opens an edit dialog that offers preset options and saves one value back to the server. The
 * list, the ListView and dh are static so that Showedit can reach them; the fields are shared by
 * every instance and hold the values from the last created view.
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

public class YGtab_3 extends Fragment{
	
    private View tab3view;
    /**
     * Static so Showedit can reach the adapter and refresh it after a save.
     */
    public static ListView lv;
    SharedPreferences preference;
	Preferences prefer;
	/**
	 * list holds the tab's rows and listsel holds the option rows of the dialog that is open.
	 */
	private static List<Xmllist> list = null,listsel=null;
	/**
	 * Holds the bh value from YGTab, sent to the server under the dh and zvbh keys.
	 */
	public static String dh;
	public String id;
    public String path,name,fh;
   
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		 tab3view = inflater.inflate(R.layout.wxtab_1, container, false);
	     lv = (ListView) tab3view.findViewById(R.id.list);
	     dh=((YGTab)getActivity()).getBH();
	     id=((YGTab)getActivity()).getID(); //id
	     //读取扩展字段
	     list = getRss(SZ.APIurl+"QT.asp?cmd=loadzdv"+SZ.Loginstr+"&xq="+SZ.Selxq+"&lx=9&dh="+dh+"&id="+id);
	     ListViewbase adapter = new ListViewbase(getActivity(), list);
		 lv.setAdapter(adapter);
		 //listview选项监听
		 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				//点击listview事件
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Xmllist xml = list.get(position);
						}
				});
		 
		 //listview点击事件
		 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				//点击listview事件
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					Showedit(getActivity(),position);
				}
				});
	
		 
		 return tab3view;	 
	}
	
	/**
	 * Same SAX fetch as the other screens; on failure it toasts the exception via the host
	 * activity and returns an empty list.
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
			SZ.showToast(getActivity(), "" + e);
		}
		return result;
	}
	//提示对话框
	private void showDialog( String mess) {
	    new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(mess)
	    .setNegativeButton("返回", new DialogInterface.OnClickListener()  {
	     public void onClick(DialogInterface dialog, int which) {}
	       })
	       .show();
   }
	
	/**
	 * Opens the edit dialog for row vl of the static list, so onCreateView must have run and vl
	 * must be a valid position. The dialog shows the field name read-only, its current value in an
	 * editable box, and a list of preset values fetched for that field.
	 */
	public static void Showedit(final Context context,int vl) {
	    //模拟dialog显示
		AlertDialog.Builder builder = new AlertDialog.Builder(context);  //先得到构造器
        View view = LayoutInflater.from(context).inflate(R.layout.editinfo, null);
        builder.setView(view); //设置dialog的布局,并显示
        //以上代码为了创建AlertDialog的实例化对象dailog，以方便下面对dialog大小的调整
        final AlertDialog dialog = builder.show(); 
        //设置dialog高度
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Only the height is overridden, with a value from SZ; the width keeps the dialog default.
        p.height=SZ.dialogHeight;
        dialog.getWindow().setAttributes(p);        
        final TextView xm = (TextView) view.findViewById(R.id.editxm);
        final EditText nr=(EditText) view.findViewById(R.id.editnr);
        final ListView lvs = (ListView) view.findViewById(R.id.list);
        final Button save=(Button) view.findViewById(R.id.editsave);
        final Button close=(Button) view.findViewById(R.id.editclose);
        
        // Keeps a reference to the list entry itself, so a successful save can update the row in
        // place.
        final Xmllist xml= YGtab_3.list.get(vl);
        xm.setText(xml.getf1());
        nr.setText(xml.getf3());
        //读取扩展字段选项
        listsel = SZ.getRss(SZ.APIurl+"FHlist.asp?cmd=loadzdvsel&lx=9"+SZ.Loginstr+"&xq="+SZ.Selxq+"&xm="+xml.getf1().toString());
	    ListViewbase adaptersel = new ListViewbase(context, listsel);
		lvs.setAdapter(adaptersel);
        
        //保存修改
        save.setOnClickListener(new View.OnClickListener(){
  			 @Override
  			 public void onClick(View v) {
  				 //提交参数
  				Map<String, String> params = new HashMap<String, String>();
  				// dh and zvbh both carry the employee's bh, and lx and zvlx both carry the fixed
  				// type 9.
  				params.put("dh", dh);
  				params.put("zvbh", dh);
  				params.put("lx","9");
  				params.put("zvlx", "9");
  				params.put("xm", xm.getText().toString());
  				params.put("nr", nr.getText().toString());
  				String strResult = HttpUtils.submitPostData(SZ.APIurl+"QT.asp?cmd=savezdv"+SZ.Loginstr+"&xq="+SZ.Selxq,params, "utf-8");
  			     // Only the exact reply "OK" counts as success; it writes the new value into the
  			     // row's f3 slot and notifies the tab's adapter, so the row redraws without a
  			     // refetch. Any other reply is shown as the toast text.
  			     if (strResult.equals("OK")){
  			    	SZ.showToast(context,"保存完毕！");
  			    	xml.setf3(nr.getText().toString());
  			    	ListViewbase adapter = (ListViewbase) lv.getAdapter();
  			        adapter.notifyDataSetChanged();
  			     }
  			     else{
  			    	SZ.showToast(context,strResult);
  			     }
   			  }        	
        	});
        //关闭按钮
        close.setOnClickListener(new View.OnClickListener(){
 			 @Override
 			 public void onClick(View v) {
 				// Closes without saving; edits not yet saved are discarded.
 				dialog.dismiss();
 			  }      
        });
        //扩展字段点击事件
        lvs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			 public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping an option copies its f1 text into the value box; nothing is sent until
				// save is pressed.
				Xmllist xmls = listsel.get(position);
				nr.setText(xmls.getf1());
			}
		});
        
	}
}
