/*
 * Edits the server settings stored in the "wyset" preferences: the base address "http", a "code"
 * value and an interface tag "httpbs". On open, the three fields are filled from the stored
 * values, which default to empty strings. Down posts the tag to a fixed service address and puts
 * the returned text into the http field before saving, while Save stores the fields as typed. Both
 * paths then clear the login data held in MyApplication and show a confirmation dialog.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

public class Setapp extends Activity {
    private Button save;
    private Button back;
    private Button down;
    private EditText http; 
    private EditText httpbs; 
    private EditText code;
    Preferences prefer;
	 SharedPreferences preference;
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.setapp);
	        
	        http=(EditText)findViewById(R.id.http);
	        httpbs=(EditText)findViewById(R.id.httpbs);
	        code=(EditText)findViewById(R.id.code);

	        save=(Button)findViewById(R.id.Save); 
	        back=(Button)findViewById(R.id.Back); 
	        down=(Button)findViewById(R.id.Down); 
	        
	        preference = getSharedPreferences("wyset", MODE_PRIVATE);
	        Map<String, String> map = new HashMap<String, String>();  
	        map.put("http", preference.getString("http", "")); 
	        http.setText(map.get("http"));
	        map.put("code", preference.getString("code", "")); 
	        code.setText(map.get("code"));
	        map.put("httpbs", preference.getString("httpbs", "")); 
	        httpbs.setText(map.get("httpbs"));
	        
	        down.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// An empty tag is rejected before any request is made.
					if (httpbs.getText().toString().equals("")){
					    showDialog("请输入接口标识！");
					}else{
					   Map<String, String> params = new HashMap<String, String>();
					   params.put("httpbs",httpbs.getText().toString());
					   // The whole response string becomes the new base address, which SZcls later
					   // puts in front of HZ.asp; the request runs inside the click handler.
					   String strResult = HttpUtils.submitPostData("http://www.service.example/api.asp", params, "utf-8");
					   http.setText(strResult); 
					   preference = getSharedPreferences("wyset", MODE_PRIVATE);
					   // Each key gets its own editor and a synchronous commit, so the three
					   // writes land one after another; http is saved from the field that was just
					   // filled with the response.
					   preference.edit()
					   .putString("http",http.getText().toString()).commit();
					   preference.edit()
					   .putString("code",code.getText().toString()).commit();
					   preference.edit()
					   .putString("httpbs",httpbs.getText().toString()).commit();  
					   // Clears the username, password and Zw, sets Qx to a run of zero characters
					   // and sets Zt to 0; both buttons do this, so changed settings never keep
					   // the previous login values in memory.
					   MyApplication app = (MyApplication) getApplication();
					   app.setUsername("");
					   app.setPass("");
					   app.setZw("");
					   app.setQx("0000000000000000000000000");
					   app.setZt(0); 
					   showDialog("获取完毕！");
			 	     }
			  }	
	        });

	        save.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					  // Same save and reset as Down, but it keeps whatever address the user typed.
					  preference = getSharedPreferences("wyset", MODE_PRIVATE); 
					  preference.edit()
					  .putString("http",http.getText().toString()).commit();
					  preference.edit()
					  .putString("code",code.getText().toString()).commit();
					  preference.edit()
					  .putString("httpbs",httpbs.getText().toString()).commit();  
					  MyApplication app = (MyApplication) getApplication();
					  app.setUsername("");
					  app.setPass("");
					  app.setZw("");
					  app.setQx("0000000000000000000000000");
					  app.setZt(0); 
					  showDialog("保存完毕！");
			  }	
	        });
	        back.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Setapp.this.finish();
				  }	
		        });
	 }
	
  
    private void showDialog(String mess){
      new AlertDialog.Builder(Setapp.this)
	  .setTitle("提示")
	  .setMessage(mess)
       .setNegativeButton("返回",
     		 new DialogInterface.OnClickListener() {
     			@Override
     			public void onClick(DialogInterface dialog,
     					int which) {     																			
     				}
     		}).show();
     }
	 
}
