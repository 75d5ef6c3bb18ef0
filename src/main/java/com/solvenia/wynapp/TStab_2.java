/*
 * Complaint image tab: sends lx 5 with the dh and id of its TSTab host.
 */
package com.solvenia.wynapp;

public class TStab_2 extends Srctab {
	@Override
	protected String getLX() {
		return "5";
	}

	@Override
	protected String getKey() {
		return ((TSTab) getActivity()).getDH();
	}

	@Override
	protected String getKeyID() {
		return ((TSTab) getActivity()).getID();
	}
}
