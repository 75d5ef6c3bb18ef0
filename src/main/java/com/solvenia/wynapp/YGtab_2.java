/*
 * Image tab of YGTab hosts: sends lx 9 with the host's bh and id.
 */
package com.solvenia.wynapp;

public class YGtab_2 extends Srctab {
	@Override
	protected String getLX() {
		return "9";
	}

	@Override
	protected String getKey() {
		return ((YGTab) getActivity()).getBH();
	}

	@Override
	protected String getKeyID() {
		return ((YGTab) getActivity()).getID();
	}
}
