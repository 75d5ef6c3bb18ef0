/*
 * Supplies Recordshow with the complaint title and the loadts command.
 */
package com.solvenia.wynapp;

public class TSshow extends Recordshow {
	@Override
	protected String getMytitle() {
		return "投诉信息 ";
	}

	@Override
	protected String getCmd() {
		return "loadts";
	}
}
