package com.solvenia.wynapp;

import android.os.Bundle;

/**
 * Stand-in for the camera: the QR scan is done by an external scanner app (see QR). The scanned
 * room number opens the meter reading form CB with the fee type lx this page was started with.
 */
public class QRcb extends QR {

	@Override
	protected Class<?> getTarget() {
		return CB.class;
	}

	@Override
	protected void putExtras(Bundle b) {
		b.putString("lx", getIntent().getExtras().getString("lx"));
	}
}
