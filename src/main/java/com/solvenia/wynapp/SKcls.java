package com.solvenia.wynapp;

import android.view.View;
import android.widget.ListView;

/**
 * 收款记录: payments; a row shows its room and details in a dialog.
 */
public class SKcls extends Rqlist
{
	@Override
	protected String getCmd()
	{
		return "listsk";
	}

	@Override
	protected String getTitleText()
	{
		return "收款记录";
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		Xmllist xml = list.get(position);
		showDialog(xml.getf1(), xml.getf3());
	}
}
