package com.solvenia.wynapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

/**
 * 收费记录: fee bills; a row opens the bill detail SFMXcls. HZ5cls sends no cmd; the home grid
 * sends its label (收费记录, 收费单 or 自助缴费费) as the title.
 */
public class SFcls extends Rqlist
{
	@Override
	protected String getCmd()
	{
		return "listsf";
	}

	@Override
	protected String getTitleText()
	{
		return TextUtils.isEmpty(getIntent().getStringExtra("cmd")) ? "收费记录" : getIntent().getStringExtra("cmd");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		Xmllist xml = list.get(position);
		Intent i = new Intent();
		i.setClass(SFcls.this, SFMXcls.class);
		Bundle b = new Bundle();
		b.putString("dh", xml.getf8());
		b.putString("yz", xml.getf1());
		b.putString("sj", xml.getf3());
		i.putExtras(b);
		startActivityForResult(i, 0);
	}
}
