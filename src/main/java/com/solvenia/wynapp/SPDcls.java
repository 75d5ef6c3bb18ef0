package com.solvenia.wynapp;

import android.view.View;
import android.widget.ListView;

/**
 * 审批管理: approval forms; a row shows its title and content in a dialog.
 */
public class SPDcls extends Rqlist
{
	@Override
	protected String getCmd()
	{
		return "listspd";
	}

	@Override
	protected String getTitleText()
	{
		return "审批管理";
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		Xmllist xml = list.get(position);
		showDialog(xml.getf1(), xml.getf6());
	}
}
