/*
 * Supplies Recordshow with the repair title and the loadwx command.
 */
package com.solvenia.wynapp;

public class WXshow extends Recordshow {
	@Override
	protected String getMytitle() {
		return "报修信息 ";
	}

	@Override
	protected String getCmd() {
		return "loadwx";
	}
}
