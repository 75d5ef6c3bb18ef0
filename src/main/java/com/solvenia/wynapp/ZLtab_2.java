/*
 * Image tab of ZLTab hosts: sends lx 1 with the host's dh and id.
 */
package com.solvenia.wynapp;

public class ZLtab_2 extends Srctab {
	@Override
	protected String getLX() {
		return "1";
	}

	@Override
	protected String getKey() {
		return ((ZLTab) getActivity()).getDH();
	}

	@Override
	protected String getKeyID() {
		return ((ZLTab) getActivity()).getID();
	}
}
