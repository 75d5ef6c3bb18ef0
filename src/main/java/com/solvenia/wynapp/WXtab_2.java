/*
 * Repair image tab: sends lx 4 with the dh and id of its WXTab host.
 */
package com.solvenia.wynapp;

public class WXtab_2 extends Srctab {
	@Override
	protected String getLX() {
		return "4";
	}

	@Override
	protected String getKey() {
		return ((WXTab) getActivity()).getDH();
	}

	@Override
	protected String getKeyID() {
		return ((WXTab) getActivity()).getID();
	}
}
