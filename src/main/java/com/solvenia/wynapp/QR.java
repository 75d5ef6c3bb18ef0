package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Stand-in for the camera: the QR scan is done by an external scanner app (ZXing Barcode Scanner)
 * through IntentIntegrator. The scanned text is a room number; QR opens the owner info FHTab.
 */
public class QR extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AlertDialog dialog = new IntentIntegrator(this).initiateScan(IntentIntegrator.QR_CODE_TYPES);
		// No scanner app: the library asks to install one; closing that question ends this page.
		if (dialog != null) {
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					finish();
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (result != null && result.getContents() != null) {
			// 扫描得到房号
			Intent intent = new Intent();
			intent.setClass(this, getTarget());
			Bundle b = new Bundle();
			b.putString("fh", result.getContents());
			putExtras(b);
			intent.putExtras(b);
			startActivity(intent);
		}
		finish();
	}

	protected Class<?> getTarget() {
		return FHTab.class;
	}

	protected void putExtras(Bundle b) {
	}
}
