/*
 * Login screen. It asks for runtime permissions, refills fields from the wyset preferences, and on
 * the login button posts the server name to look up the API base URL. It then posts the
 * credentials, with the password passed through MD5, to that base's Login.asp. The JSON zt code
 * picks the outcome: on success it fills SZ's static settings and the MyApplication state, then
 * replaces itself with BTab; on other codes it shows a message dialog. The network posts run
 * synchronously inside the click handler.
 */
package com.solvenia.wynapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class Login extends Activity {
    private EditText usr;
    private EditText pws;
    private EditText server;
    private EditText did;
    private CheckBox chk1;
	//登录
    private Button cmdlogin;
	//返回
    private Button Back;
    private TextView lab;
    public String path;
    public String appverstr;
    SharedPreferences  preference;
	Preferences prefer;
	/**
	 * Keeps requestPermission from asking more than once per activity instance.
	 */
	private boolean isPermissionRequested = false;


	/**
	 * On API 23 and above, gathers the listed permissions that are not yet granted and asks for
	 * them in one request with code 0; when all are granted, nothing is requested.
	 */
	public void requestPermission() {
		if (Build.VERSION.SDK_INT >= 23) { // android 6.0以上动态获取权限
			if (!isPermissionRequested) {
				isPermissionRequested = true;

				ArrayList<String> permissionsList = new ArrayList<String>();

				String[] permissions = { Manifest.permission.ACCESS_NETWORK_STATE,
						Manifest.permission.INTERNET,

						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.ACCESS_COARSE_LOCATION,
						Manifest.permission.ACCESS_FINE_LOCATION,
						Manifest.permission.ACCESS_WIFI_STATE,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.CAMERA,
						Manifest.permission.CALL_PHONE,

				};

				for (String perm : permissions) {
					if (checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) { // 没有获取到的权限，加入请求列表
						permissionsList.add(perm);
					}
				}

				if (!permissionsList.isEmpty()) { // 请求没有获取到的权限
					String[] strings = new String[permissionsList.size()];
					requestPermissions(permissionsList.toArray(strings), 0);
				}
			}
		}
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		//android6+需要动态获取权限
		requestPermission();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
		// Permitting everything on the main thread lets the login handler below make its HTTP
		// posts directly inside onClick.
		if (android.os.Build.VERSION.SDK_INT > 9) { 
			  StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build(); 
			  StrictMode.setThreadPolicy(policy); 
			} 
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// Dialog height is two thirds of the screen; for example, 1920 px gives 1280. Multiplying
		// before dividing keeps integer rounding to the final step.
		int screenHeight = displayMetrics.heightPixels;
		/**2/3屏幕高度作为对话框的高度**/
		SZ.dialogHeight = screenHeight*2/3;
		APPver apPver=new APPver();
		appverstr=APPver.getVerName(this);

		usr = (EditText) findViewById(R.id.usr);
		pws = (EditText) findViewById(R.id.pws);
		server = (EditText) findViewById(R.id.server);
		did = (EditText) findViewById(R.id.did);
		//登录
		cmdlogin = (Button) findViewById(R.id.Cmdlogin);
		//返回
		Back = (Button) findViewById(R.id.Back);
		lab = (TextView) findViewById(R.id.lab);
		chk1 = (CheckBox) findViewById(R.id.check1);
		//读取保存的登录信息
		preference = getSharedPreferences("wyset", MODE_PRIVATE);  
		Map<String, String> map = new HashMap<String, String>();
		map.put("http", preference.getString("http", ""));
		map.put("server", preference.getString("server", ""));
		map.put("did", preference.getString("did", ""));
		map.put("user", preference.getString("user", ""));
		map.put("pass", preference.getString("pass", ""));
		map.put("savepass", preference.getString("savepass", ""));
		usr.setText(map.get("user"));
		server.setText(map.get("server"));
		did.setText(map.get("did"));
		// The password is restored only when the last successful login had the remember box
		// checked.
		if (map.get("savepass").equals("1")) {
			pws.setText(map.get("pass"));
			chk1.setChecked(true);
		}
		// An empty server field defaults to WY1.
		if(TextUtils.isEmpty(server.getText())){
			server.setText("WY1");
		}
		//登录
		cmdlogin.setOnClickListener(new View.OnClickListener() {
			@Override			 
			public void onClick(View v) {
				MyApplication app = (MyApplication) getApplication();
				if (server.getText().toString().equals("")) {
				    showDialog("请输入服务器名称！");
					}
				else
				{
		 			// The server name is posted first, and the reply body is used directly as the
		 			// API base URL; an empty reply shows the wrong-server-name message.
		 			Map<String, String> params2 = new HashMap<String, String>();
		 			params2.put("server",server.getText().toString());
		 			params2.put("solvenia", "wyn");
		 			String strResult2 = HttpUtils.submitPostData("http://api.example/apiwy.asp", params2, "utf-8");
		 			path=strResult2;
		 			SZ.APIurl=path;
					if (SZ.APIurl.equals("")) {
					    showDialog("服务器名称错误！");
					} else
					{
						// The base URL, server, device id and user name are saved before the
						// credentials are checked, so they persist even when login fails; KFcls
						// later reads http from here.
						preference = getSharedPreferences("wyset", MODE_PRIVATE);
						preference.edit().putString("http", path).commit(); 
						preference.edit().putString("server", server.getText().toString()).commit(); 
						preference.edit().putString("did", did.getText().toString()).commit(); 
						preference.edit().putString("user", usr.getText().toString()).commit(); 							 										
						Map<String, String> params = new HashMap<String, String>();
						MD5 md5 = new MD5();
						params.put("server",server.getText().toString());
						params.put("ver",appverstr);
						params.put("cmd", "login");
						params.put("did", did.getText().toString());
						params.put("usr", usr.getText().toString());
						// The password is sent through md5Password16 rather than as typed.
						params.put("pws", md5.md5Password16(pws.getText().toString()));
						String strResult = HttpUtils.submitPostData(SZ.APIurl+"Login.asp", params, "utf-8");
						try {
							JSONObject jsonObject = new JSONObject(strResult);
							// zt selects the outcome. A missing zt reads as 0 and shows the
							// wrong-password message; values other than 1, 9, 0 and -1 show
							// nothing.
							int zt = jsonObject.optInt("zt", 0);
							switch (zt) {
								case 1: 
									preference = getSharedPreferences("wyset", MODE_PRIVATE);
									// With the box checked, the typed password and savepass=1 are
									// stored so onCreate can refill them; otherwise both are
									// cleared.
									if (chk1.isChecked()) {
										preference.edit().putString( "savepass", "1").commit();
										preference.edit().putString( "pass", pws.getText().toString()).commit();
										}
										else
									{
										preference.edit().putString( "savepass", "0").commit();
										preference.edit().putString( "pass", "").commit();
										}
									//程序配置
									SZ.XQlist=jsonObject.optString("xqs", "");
									SZ.ADMIN=jsonObject.optInt("admin",0);
									SZ.lType=jsonObject.optInt("type",0);
									SZ.lXQ=jsonObject.optString("xq", "");
									SZ.lQX=jsonObject.optString("qx", "000000000000000000000000000");
									// A non-numeric UpFileSize makes parseInt throw into the catch
									// below, which skips the rest of this setup and leaves the
									// login screen open.
									SZ.UpFileSize=Integer.parseInt(jsonObject.optString("UpFileSize","390792"));
									//传递动态参数
									SZ.lDid=did.getText().toString();
									SZ.lUsr=jsonObject.optString("usr", "");
									SZ.lPws=jsonObject.optString("pws", "");
									SZ.lDh=jsonObject.optString("lxdh", "");
									SZ.lWxid=jsonObject.optString("wxid", "");
									// Loginstr is appended to later server queries, such as
									// KFcls's list URL, so it has to be built after lDid, lUsr,
									// lPws and lType are set.
									SZ.Loginstr="&did="+SZ.lDid+"&usr="+SZ.lUsr+"&pws="+SZ.lPws+"&type="+SZ.lType;
									
									app.setUsername(usr.getText().toString());
									app.setPass(md5.md5Password16(pws.getText().toString()));
									app.setQx(jsonObject.optString("qx", "000000000000000000000000000"));
									app.setZt(1);
									Log.d("权限",app.getQx()); 
									// Finishing before BTab starts takes the login screen off the
									// back stack.
									finish();
									Intent Form = new Intent();
							    	Form.setClass(Login.this, BTab.class);
							    	Bundle b = new Bundle();
							    	b.putString("http", path);							    	
							    	Form.putExtras(b);
							    	startActivityForResult(Form, 0);
							    	break;
								case 9: 
									showDialog("APP版本过低，请安装新版本！");
									break;
								case 0: 
									showDialog("密码错误！");
									break;
								case -1: 
									showDialog("用户名不存在！");
									break;
							}
							} catch (Exception e) {
								// A reply that is not valid JSON ends up here and is only logged,
								// so the user sees no dialog.
								e.printStackTrace();
							}
					}
				} 
			}
		}
		);    
		
		Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 finish();
				}
		}
		);
	}		    
	
	 /**
	  * Shows a 提示-titled dialog whose single button only closes it.
	  */
	 private void showDialog(String mess) {  
		  new AlertDialog.Builder(Login.this).setTitle("提示").setMessage(mess)
			 .setNegativeButton("返回", new DialogInterface.OnClickListener() {  
			 @Override  
			 public void onClick(DialogInterface dialog, int which) {  
			          }  
			      }).show(); 
			} 	
}
