package com.solvenia.wynapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

/**
 * "相关图片" tab shared by TStab_2, WXtab_2, WYtab_2, YGtab_2 and ZLtab_2. A subclass gives the
 * record-type code lx and reads the record key (dh or bh) and id from its host activity.
 */
public abstract class Srctab extends Fragment {
	private View tab2view;
	public ListView lv;
	private List<Xmllist> list = null;

	protected abstract String getLX();

	protected abstract String getKey();

	protected abstract String getKeyID();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		tab2view = inflater.inflate(R.layout.wxtab_1, container, false);
		lv = (ListView) tab2view.findViewById(R.id.list);
		list = SZ.getRss(SZ.APIurl + "QT.asp?cmd=loadfile" + SZ.Loginstr + "&xq=" + SZ.Selxq
				+ "&lx=" + getLX() + "&dh=" + getKey() + "&id=" + getKeyID());
		FHsrcbase adapter = new FHsrcbase(getActivity(), list);
		// 显示删除图标（QT.asp?cmd=delfile）
		adapter.setDelete(1);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter removes deleted rows from this same list, so position stays in step.
				Xmllist xml = list.get(position);
				Intent intent = new Intent();
				intent.setClass(getActivity(), Showimage.class);
				Bundle b = new Bundle();
				b.putString("src", xml.getf3());
				intent.putExtras(b);
				startActivity(intent);
			}
		});
		return tab2view;
	}
}
