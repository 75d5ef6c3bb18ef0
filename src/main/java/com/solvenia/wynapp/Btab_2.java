/*
 * Each time the view is created, it fetches the statistics menu and shows it with Menushowbase.
 * Tapping a row opens the report whose number is that row's f2, parsed as an int, but only when
 * lQX permits it.
 */
package com.solvenia.wynapp;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

/**
 * 汇总统计 tab of BTab: the statistics menu of HZcls, whose reports HZcls.OpenHZ opens.
 */
public class Btab_2 extends Fragment {
	private View tab2view;
	public ListView lv;
	private List<Xmllist> list = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tab2view = inflater.inflate(R.layout.hzlist, container, false);
		lv = (ListView) tab2view.findViewById(android.R.id.list);
		// The menu is fetched again whenever the fragment's view is rebuilt, and the reply
		// replaces list, which the click handler indexes.
		list = SZ.getRss(SZ.APIurl+"FHlist.asp?cmd=loadhzmenu"+ SZ.Loginstr+"&xq="+ SZ.Selxq);
		lv.setAdapter(new Menushowbase(getActivity(), list));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only a '1' at index 3, the fourth character of lQX, opens a report; any other
				// character shows the no-permission dialog.
				if(SZ.lQX.charAt(3)!= '1')new AlertDialog.Builder(getActivity()).setTitle("权限提示")
					.setMessage("无权限！").setNegativeButton("返回", null).show();
				else HZcls.OpenHZ(getActivity(), Integer.parseInt(list.get(position).getf2()));
			}
		});
		return tab2view;
	}
}
