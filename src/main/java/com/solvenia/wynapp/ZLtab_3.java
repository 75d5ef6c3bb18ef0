/*
 * Fragment tab that lists the editable items of one record, requested with cmd=loadzdv and lx=1
 * using dh and id from the hosting ZLTab. Tapping an item opens Showedit, a dialog with the item's
 * name (f1) and content (f3) plus a suggestion list fetched for that name. Tapping a suggestion
 * copies its f1 into the content box. Save posts the values to cmd=savezdv, and only an "OK" reply
 * updates the row and refreshes the list. Showedit is static and reaches list, listsel, lv and dh
 * through static fields that the most recent onCreateView fills.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.StringReader;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class ZLtab_3 extends Fragment
{
	private View tab3view;
	/**
	 * Static so Showedit can read it; it holds the rows of the last created instance, and
	 * Showedit's index must be a valid position in it.
	 */
	private static List<Xmllist> list = null;
	private static List<Xmllist> listsel = null;
	/**
	 * Static so the save handler can refresh the adapter the tab is showing.
	 */
	public static ListView lv;
	public String name;
	/**
	 * Static so Showedit's save handler can send it as both dh and zvbh.
	 */
	public static String dh;
	public String id;
	public String path;
	public String fh;
	SharedPreferences preference;
	Preferences prefer;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		
		tab3view = inflater.inflate(R.layout.wxtab_1,  container,false);
		lv=(ListView) tab3view.findViewById(R.id.list);
		dh=((ZLTab)getActivity()).getDH();
		id=((ZLTab)getActivity()).getID();
		
		
		// lx=1 selects the item type that Showedit also uses for its suggestion query and save
		// request.
		list = getRss(SZ.APIurl+"QT.asp?cmd=loadzdv"+SZ.Loginstr + "&xq=" + SZ.Selxq+"&lx=1&dh="+dh+"&id="+id);
		
		ListViewbase adapter =new ListViewbase(getActivity(),list);
		lv.setAdapter(adapter);
			
		lv.setOnItemClickListener(new OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Xmllist xml = list.get(position);
			}
		});
		
		// A ListView keeps one item click listener, so this one replaces the listener set just
		// above and only opens the editor.
		lv.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Showedit(getActivity(), position);
				
				
			}
		});
		
		return tab3view;
	}

	/**
	 * Any failure is shown as a toast and leaves an empty list.
	 */
	private List<Xmllist> getRss(String path)
	{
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
			// 不加载外部实体
			xr.setEntityResolver(new EntityResolver()
			{
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
				{
					return new InputSource(new StringReader(""));
				}
			});
			XmlHandler myExampleHandler = new XmlHandler();
			xr.setContentHandler(myExampleHandler);
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			result = myExampleHandler.getParsedData();
		}
		catch (Exception e)
		{
			SZ.showToast(getActivity(), "" + e);
		}
		return result;
	}

	private void showDialog(String mess)
	{
		new AlertDialog.Builder(getActivity()).setTitle("提示").setMessage(mess).setNegativeButton("返回", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

			}
		}).show();

	}
	
	/**
	 * Builds and shows the editor for row index of list; the dialog stays open after saving and
	 * closes only through the close button.
	 */
	public static void Showedit(final Context context,int index)
	{

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.editinfo, null);
		builder.setView(view);
	
		final AlertDialog dialog=builder.show();
		
        // The height is changed after show(), on the window the dialog already uses, and is taken
        // from SZ.dialogHeight.
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  //取得当前窗口的属性
        p.height = SZ.dialogHeight;
        dialog.getWindow().setAttributes(p);
		

		final TextView xm = (TextView) view.findViewById(R.id.editxm);
		final EditText nr= (EditText) view.findViewById(R.id.editnr);
		ListView lvs= (ListView) view.findViewById(R.id.list);
		Button  save = (Button) view.findViewById(R.id.editsave);
		Button  close = (Button) view.findViewById(R.id.editclose);
		// xml is the row object held in list, so setf3 below changes what the tab's adapter draws.
		final Xmllist xml=list.get(index);
		xm.setText(xml.getf1());
		nr.setText(xml.getf3());
		
		// Suggestions are fetched for the item's name and kept in the static listsel, which the
		// suggestion click handler reads by position.
		listsel = SZ.getRss(SZ.APIurl+"FHlist.asp?cmd=loadzdvsel"+"&lx=1"+SZ.Loginstr + "&xq=" + SZ.Selxq+"&xm="+xml.getf1().toString());
		
		ListViewbase adaptersel =new ListViewbase(context,listsel);
		lvs.setAdapter(adaptersel);
		
		save.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				

				// dh is sent under both dh and zvbh, and lx and zvlx are both fixed at "1",
				// matching the lx used to load the items.
				Map<String,String> params=new HashMap<String,String>();
				params.put("dh",dh);
				params.put("zvbh",dh);
				params.put("lx","1");
				params.put("zvlx","1");
				params.put("xm",xm.getText().toString());
				params.put("nr",nr.getText().toString());
				String strResult=HttpUtils.submitPostData(SZ.APIurl+"QT.asp?cmd=savezdv"+SZ.Loginstr+ "&xq=" + SZ.Selxq, params, "utf-8");
				// Any reply other than the exact text "OK" is shown as a toast and leaves the row
				// unchanged.
				if (strResult.equals("OK"))
				{
					SZ.showToast(context, "保存完毕！");
					xml.setf3(nr.getText().toString());
					// The row was changed in place, so notifyDataSetChanged is enough to redraw
					// it.
					ListViewbase adapter= (ListViewbase) lv.getAdapter();
					adapter.notifyDataSetChanged();
				
				}
				else
					SZ.showToast(context, strResult);
				
			}	
		});
		
		close.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}	
		});
		
		lvs.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only fills the content box; nothing is sent until Save is pressed.
				Xmllist xmls = listsel.get(position);
				nr.setText( xmls.getf1());
			}
			
		});

	}

	
	
	
}
