package com.solvenia.wynapp;

import android.view.View;
import android.widget.ListView;

/**
 * 充值记录: prepayments; a row shows its room and details in a dialog.
 */
public class CZcls extends Rqlist
{
	@Override
	protected String getCmd()
	{
		return "listcz";
	}

	@Override
	protected String getTitleText()
	{
		return "充值记录";
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		Xmllist xml = list.get(position);
		showDialog(xml.getf1(), xml.getf3());
	}
}
