package com.solvenia.wynapp;

import android.view.View;
import android.widget.ListView;

/**
 * 操作日志: the operation log, opened by SZ.OpenForm with no extras; the list loads on Find.
 */
public class SYScls extends Rqlist
{
	@Override
	protected String getCmd()
	{
		return "listsys";
	}

	@Override
	protected String getTitleText()
	{
		return "操作日志";
	}
}
