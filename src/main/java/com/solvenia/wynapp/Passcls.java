/*
 * Checks that an old password was typed and that both new entries match. It then posts did, the
 * user name, and the 16-character MD5 of the old and new passwords to Login.asp changepws. Only
 * the exact reply OK counts as success; any other text is shown as it is, including the empty
 * string HttpUtils returns on failure. After a success, the saved password in wyset is updated
 * when savepass is "1", and closing the dialog goes back to Login.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

// 修改密码
public class Passcls extends Activity {
	private EditText oldpws,newpws,newpws2;
	private Button save,back;
	SharedPreferences preference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passform);
		setTitle("修改密码");
		oldpws = (EditText) findViewById(R.id.oldpws);
		newpws = (EditText) findViewById(R.id.newpws);
		newpws2 = (EditText) findViewById(R.id.newpws2);
		save = (Button) findViewById(R.id.Cmdsave);
		back = (Button) findViewById(R.id.Cmdback);

		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(oldpws.getText())) {
					showDialog("原密码未录入！");
				} else if (!newpws.getText().toString().equals(newpws2.getText().toString())) {
					showDialog("两次输入的新密码不一致！");
				} else {
					MyApplication app = (MyApplication) getApplication();
					MD5 md5 = new MD5();
					Map<String, String> params = new HashMap<String, String>();
					params.put("did", SZ.lDid);
					params.put("usr", app.getUsername());
					params.put("oldpws", md5.md5Password16(oldpws.getText().toString()));
					params.put("newpws", md5.md5Password16(newpws.getText().toString()));
					// The call waits on the UI thread, for up to the connect and read timeouts set
					// in HttpUtils.
					String strResult = HttpUtils.submitPostData(SZ.APIurl + "Login.asp?cmd=changepws" + SZ.Loginstr, params, "utf-8");
					if (strResult.equals("OK")) {
						preference = getSharedPreferences("wyset", MODE_PRIVATE);
						// Only when the user chose to save the password does the saved copy
						// change, keeping it in step with the new one as typed.
						if (preference.getString("savepass", "").equals("1")) {
							preference.edit().putString("pass", newpws.getText().toString()).commit();
						}
						showDialog2("修改完毕，请重新登录！");
					} else {
						showDialog(strResult);
					}
				}
			}
		});

		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Used for validation messages and server replies; its button only closes the dialog.
	 */
	private void showDialog(String mess) {
		new AlertDialog.Builder(Passcls.this).setTitle("提示").setMessage(mess)
			.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).show();
	}

	// 返回后关闭本窗口并重新登录
	private void showDialog2(String mess) {
		new AlertDialog.Builder(Passcls.this).setTitle("提示").setMessage(mess)
			.setNegativeButton("返回", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Closing this screen and then starting Login leaves no change-password screen to
				// come back to.
				finish();
				Intent Form = new Intent();
				Form.setClass(Passcls.this, Login.class);
				startActivity(Form);
			}
		}).show();
	}
}
