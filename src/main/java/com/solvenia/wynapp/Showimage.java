/*
 * Shows one picture in a PhotoView, taking its source from the "src" intent extra. An empty value
 * shows the picnull placeholder. Any other value is reduced to its last path segment, which is
 * looked up as an already cached file in the app's cache directory; nothing is loaded if that file
 * is absent. The options menu offers a single close action.
 */
package com.solvenia.wynapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import java.io.File;

public class Showimage extends Activity {
	private PhotoView src;
	private String srcfile;
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showimage);

		src = (PhotoView) findViewById(R.id.photoView); // 文件图片控件  
		
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		srcfile = b.getString("src"); 
		if (srcfile.equals("")){	
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.picnull);
			src.setImageBitmap(bitmap);
		 }else{
			// For example, a/b/c.jpg reduces to c.jpg and is looked up as cacheDir/c.jpg; the file
			// is only read from the cache and is never fetched here.
			String[] all = srcfile.split("/");   
	        String fname = all[all.length-1];
	        String bfile = getCacheDir().getPath()+"/"+fname;
			File newFile = new File(getCacheDir().getPath(),"/"+fname);
			if (newFile.exists()) {     	   
		       Bitmap bitmap = BitmapFactory.decodeFile(bfile);
		       src.setImageBitmap(bitmap);
		   }

		 }
	
		src.enable();
    }
 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {  
		// 加载menu 文件到 menu 
		getMenuInflater().inflate(R.menu.close, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {  
		// 区分不同的 menu
		boolean rslt = false;
		// Close finishes the activity; any other item goes to the default handler.
		if (item.getItemId() == R.id.act_close) {
			finish();
			rslt = true;
		} else {
			rslt = super.onOptionsItemSelected(item);
		}
		return rslt;
	}

}
