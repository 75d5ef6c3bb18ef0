/*
 * Shows the third tab: a list of named fields with values for the host record, loaded from the
 * server with cmd=loadzdv and displayed through ListViewbase. Tapping a row opens Showedit, a
 * dialog where the value can be typed or picked from a server-supplied option list and then posted
 * back with cmd=savezdv. A successful save updates that row in place and refreshes the list. The
 * list view, record number and both data lists are static so the static Showedit and its click
 * handlers can reach them; they hold whatever the most recent onCreateView loaded.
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

public class WYtab_3 extends Fragment{
	
    private View tab3view;

    Preferences prefer;  
    SharedPreferences preference;  

	/**
	 * Static so the save handler inside Showedit can find the adapter and redraw the list after a
	 * change.
	 */
	public static ListView lv; 
	public String  name,fh,id,path;
	/**
	 * Static copy of the host's bh, read by the save handler to fill both dh and zvbh.
	 */
	public static String dh;
	private static List<Xmllist> list = null; 
	private static List<Xmllist> listsel = null;
	
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{ 
		tab3view = inflater.inflate(R.layout.wxtab_1, container, false); 
		lv=(ListView)tab3view.findViewById(R.id.list);
		dh=((WYTab) getActivity()).getBH();
		id=((WYTab) getActivity()).getID();

 	    // Same pattern as the first tab but with cmd=loadzdv and lx=0; for dh "A1" and id "7" the
 	    // query ends in "&lx=0&dh=A1&id=7".
 	    list=getRss(SZ.APIurl+"QT.asp?cmd=loadzdv"+SZ.Loginstr+"&xq="+SZ.Selxq+"&lx=0&dh="+dh+"&id="+id);
        final ListViewbase adapter = new ListViewbase(getActivity(),list);       
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
          {
            final Xmllist item=list.get(i);
          }
        });   
        
        // A ListView keeps only one item-click listener, so this one replaces the listener set
        // just above, and a tap on row i opens the edit dialog for list item i.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
          public void onItemClick(AdapterView<?> pv, View v, int i, long id)
          { 
        	Showedit(getActivity(),i);
          }
        });       
		return tab3view; 
	} 


	/**
	 * Fetches and SAX-parses url like the first tab's loader, but a failure is dropped with no
	 * message and the empty list is returned.
	 */
	private List<Xmllist> getRss(String url)
	{
    List<Xmllist> list = new ArrayList<Xmllist>();
    try
    {
      URL uri = new URL(url);

      SAXParserFactory spf = SAXParserFactory.newInstance();
      SAXParser sp = spf.newSAXParser();
      XMLReader xr = sp.getXMLReader();
      // 不解析外部实体
      xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
      xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      XmlHandler myExampleHandler = new XmlHandler();

      xr.setContentHandler(myExampleHandler);
      try (InputStream in = uri.openStream()) {
      	xr.parse(new InputSource(in));
      }

      list = myExampleHandler.getParsedData();
    }
    catch (Exception e) {
    	
    }

    return list;
	}


	private void showDialog(String s2){  
		new AlertDialog.Builder(this.getActivity())  
		.setTitle("提示")  
		.setMessage(s2)             
		.setNegativeButton("返回", new android.content.DialogInterface.OnClickListener() {  
			@Override  
			public void onClick(DialogInterface dialoginterface, int i) {    
			}  
		})  
		.show();  
	}  		
	
	/**
	 * index must be a valid position in the static list loaded by the last onCreateView; the
	 * dialog edits that item and writes the saved value back into it.
	 */
	public static void Showedit(final Context context,int index){
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);			 
	    final View view = LayoutInflater.from(context).inflate(R.layout.editinfo,null);     
	    builder.setView(view); 
	    // The dialog is shown first so its window exists, then the window height is forced to
	    // SZ.dialogHeight.
	    final AlertDialog dialog=builder.show();
	    WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  // 获取对话框当前的参数值
	    p.height = SZ.dialogHeight;
	    dialog.getWindow().setAttributes(p);
	    final TextView xm = (TextView) view.findViewById(R.id.editxm);
	    final EditText nr = (EditText) view.findViewById(R.id.editnr);
		final ListView lvs = (ListView) view.findViewById(R.id.list);
		Button save = (Button) view.findViewById(R.id.editsave);
		Button close = (Button) view.findViewById(R.id.editclose); 
	
	    // f1 is the field name shown read-only in xm, and f3 is the current value placed in nr for
	    // editing.
	    final Xmllist item=list.get(index);
	    xm.setText(item.getf1());
	    nr.setText(item.getf3());
	    
	    // The options offered for this field are loaded by field name (xm=f1) with lx=0 and kept
	    // in the static listsel so the option click handler below can read them.
	    listsel=SZ.getRss(SZ.APIurl+"FHlist.asp?cmd=loadzdvsel&lx=0"+SZ.Loginstr+"&xq="+SZ.Selxq+"&xm="+item.getf1().toString());	    
        final ListViewbase adaptersel = new ListViewbase(context,listsel);       
        lvs.setAdapter(adaptersel);
	    
		save.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {		
				// The record number goes into both dh and zvbh, both type fields are fixed at "0",
				// and xm and nr carry the field name and the edited text.
				Map<String, String> params = new HashMap<String, String>();  
				params.put("dh",dh );
				params.put("zvbh",dh );	
				params.put("lx","0" );				 
				params.put("zvlx", "0");			 
				params.put("xm",xm.getText().toString());	
				params.put("nr", nr.getText().toString());		 						
				// The post runs in the click handler and waits for the reply; only the exact reply
				// "OK" counts as success, and any other text is shown to the user as it is.
				String strResult=HttpUtils.submitPostData(SZ.APIurl+"QT.asp?cmd=savezdv"+SZ.Loginstr+"&xq="+SZ.Selxq, params, "utf-8"); 			
				if (strResult.equals("OK"))
				{           
					SZ.showToast(context, "保存完毕！");

		            // Updating f3 on the same Xmllist object held in the shared list and notifying
		            // the adapter redraws the row without a reload; the dialog stays open until
		            // close is pressed.
		            item.setf3(nr.getText().toString());			            
		            ListViewbase adapter = (ListViewbase) lv.getAdapter();           
		            adapter.notifyDataSetChanged();		 
				}	
				else
				{
			        SZ.showToast(context,strResult); 
				}							
			}
		});

		close.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});		
		
        lvs.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
          {       	 
            
            // Picking an option copies its f1 into the edit box only; nothing is sent until save
            // is pressed.
            final Xmllist itemsel=listsel.get(i);
            nr.setText(itemsel.getf1());           
            

          }
        });  
	}
	
}
