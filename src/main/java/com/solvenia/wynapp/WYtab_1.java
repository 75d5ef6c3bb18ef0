/*
 * Shows the first tab: a list of property items for the record whose bh and id it reads from the
 * host WYTab. While the view is being created it builds a query URL from SZ settings plus those
 * two values, downloads and parses the XML answer with XmlHandler, and hands the resulting Xmllist
 * items to a Listshowbase adapter. The fetch blocks the calling thread until parsing ends, and any
 * failure ends in a toast and an empty list.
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

public class WYtab_1 extends Fragment{
	
    private View tab1view;

    Preferences prefer;  
    SharedPreferences preference;  
	public ListView lv; 
	public String  name,bh,id,path;
	private List<Xmllist> list = null; 
	 
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{ 
		// The wxtab_1 layout supplies the ListView with id list that receives the adapter below.
		tab1view = inflater.inflate(R.layout.wxtab_1, container, false); 
		lv=(ListView)tab1view.findViewById(R.id.list);
		// The cast requires this fragment to be hosted by WYTab; any other activity would throw
		// ClassCastException here.
		bh=((WYTab) getActivity()).getBH();
		id=((WYTab) getActivity()).getID();
		
		MyApplication application = (MyApplication)getActivity().getApplication();
 	    preference=getActivity().getSharedPreferences("wyset", Context.MODE_PRIVATE);
        Map<String, String> httppost = new HashMap<String, String>();
        httppost.put("http", preference.getString("http", ""));
	        
 	    // For example, with bh "A1" and id "7" the request ends in "&dh=A1&id=7"; both values are
 	    // appended as they are, after the login string and the selected xq from SZ.
 	    list=getRss(SZ.APIurl+ "QT.asp?cmd=loadwy"+SZ.Loginstr+"&xq="+SZ.Selxq+"&dh="+bh+"&id="+id);
 	    final Listshowbase adapter = new Listshowbase(getActivity(),list);       
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
          {
            final Xmllist item=list.get(i);
          }
        });        		

		return tab1view; 
	} 


	/**
	 * Fetches url and parses it as XML, returning the items XmlHandler collected; the call blocks
	 * until the whole response has been read.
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

      // try-with-resources closes the response stream even when parse throws.
      try (InputStream in = uri.openStream()) {
      	xr.parse(new InputSource(in));
      }

      // The result is replaced only after a full successful parse, so a failure at any earlier
      // step leaves the empty list created above.
      list = myExampleHandler.getParsedData();
    }
    catch (Exception e) {
      // Any failure, whether a bad URL, network error or malformed XML, is shown as the exception
      // text in a toast, and the empty list is returned so the adapter never gets null.
      SZ.showToast(getActivity(), "" + e);
    }

    return list;
	}


	/**
	 * Shows a message under a fixed title with one button whose empty handler simply closes the
	 * dialog.
	 */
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
}
