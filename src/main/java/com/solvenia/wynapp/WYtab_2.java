/*
 * Image tab of WYTab hosts: sends lx 0 with the host's bh and id.
 */
package com.solvenia.wynapp;

public class WYtab_2 extends Srctab {
	@Override
	protected String getLX() {
		return "0";
	}

	@Override
	protected String getKey() {
		return ((WYTab) getActivity()).getBH();
	}

	@Override
	protected String getKeyID() {
		return ((WYTab) getActivity()).getID();
	}
}
