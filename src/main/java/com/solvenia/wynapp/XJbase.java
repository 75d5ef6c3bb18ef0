/*
 * Adapts a list of Xmllist records to rows of the xj_list layout, each with five text lines and an
 * optional picture. Picture paths are made relative to SZ.APIurl and loaded on a background
 * thread, which first looks in the app cache directory under the URL's last path segment and
 * otherwise downloads, saves the file as JPEG and asks the media scanner to index it. The result
 * is posted back to the thread that called getView, and a URL tag on the ImageView makes sure a
 * reused row only shows the picture it last asked for.
 */
package com.solvenia.wynapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class XJbase extends BaseAdapter
{
  private static final int N = 18;
  private LayoutInflater myInflater;
  private Context context;
  private List<Xmllist> list;
  
  
  public XJbase(Context context, List<Xmllist> list)
  {
    this.myInflater = LayoutInflater.from(context);
    this.context = context;
    this.list = list;
  }

  public int getCount() {
    return this.list.size();
  }

  public Object getItem(int position)
  {
    return this.list.get(position);
  }

  public long getItemId(int position)
  {
    return position;
  }

  public View getView(int position, View convertView, ViewGroup par)
  {
    ViewHolder holder;
    // Inflates a row only when there is no view to reuse, caching its child lookups in a
    // ViewHolder stored as the view's tag, so later calls skip findViewById.
    if (convertView == null) {
      convertView = this.myInflater.inflate(R.layout.xj_list, null);
      holder = new ViewHolder();

      holder.text1 = ((TextView)convertView.findViewById(R.id.text1));
      holder.text2 = ((TextView)convertView.findViewById(R.id.text2));
      holder.text3 = ((TextView)convertView.findViewById(R.id.text3));
      holder.text4 = ((TextView)convertView.findViewById(R.id.text4));
      holder.text5 = ((TextView)convertView.findViewById(R.id.text5));
      
      holder.src = ((ImageView)convertView.findViewById(R.id.src));
    
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder)convertView.getTag();
    }
    Xmllist tmpKeyxml = this.list.get(position);
    // Two lines combine two fields with a space, for example f1 "A" and f2 "B" give "A B"; f4 and
    // f5 are joined the same way on text3.
    holder.text1.setText(tmpKeyxml.getf1() +" "+ tmpKeyxml.getf2());
    holder.text2.setText(tmpKeyxml.getf3());
     holder.text3.setText(tmpKeyxml.getf4()+ " " + tmpKeyxml.getf5());
    holder.text4.setText(tmpKeyxml.getf6());
    holder.text5.setText(tmpKeyxml.getf7());   
    // getsrc must not be null; a non-empty value such as "pic/a.jpg" is loaded from SZ.APIurl
    // followed by "pic/a.jpg".
    if (!tmpKeyxml.getsrc().equals(""))
    { 
     holder.src.setVisibility(View.VISIBLE);
     LoadBitmap(SZ.APIurl+tmpKeyxml.getsrc().toString(),holder.src);

    }
    else
    {
    	// INVISIBLE keeps the image's space so rows with and without pictures keep the same
    	// layout.
    	holder.src.setVisibility(View.INVISIBLE); 
    }

    return convertView;
  }
  
  public  void LoadBitmap(final String url,final ImageView img)
  {

	      // The Handler binds to the calling thread, the UI thread when called from getView, so
	      // the runnable posted from the worker sets the bitmap there.
	      final Handler handler = new Handler();
	      img.setTag(url);//行被复用时，只有最后请求的图片可以显示
	      // The cache file name is the URL's last path segment, so ".../pic/a.jpg" becomes
	      // "a.jpg", and two URLs ending in the same name share one cache file.
	      String[] Temp=url.split("/");
	      final String FName=Temp[Temp.length-1];
	      
	  new Thread(new Runnable() {
      public void run() {
    	  Bitmap bitmap2;
   	  
	      try {	    	 
	    		 String bfile=context.getCacheDir().getPath()+"/"+FName;
	    	     File newFile = new File(context.getCacheDir().getPath(),"/" +FName);  

	    	     // A cached file is decoded directly, with no network access.
	    	     if (newFile.exists()) {  
	    	    	 bitmap2 = BitmapFactory.decodeFile(bfile);   
	    	    	  
	    	     } else {  
	    	    	 Bitmap bitmap =getHttpBitmap(url);//加载网络图片 
	    	    	 // The download is written to the cache at JPEG quality 50 only if it decoded,
	    	    	 // while the media scan request is sent either way.
	    	    	 if (bitmap != null) SavePhotoToSdCard(bitmap,bfile,50);//保存到缓存目录中	    	    	  
	    	    	 galleryAddPic(bfile);

		    	     // A failed download leaves bitmap2 null, so the matching ImageView is cleared
		    	     // rather than keeping an older picture.
		    	     bitmap2=bitmap;
		    	  }  
  	    	  
  	      handler.post(new Runnable()
        {
          public void run()
          {          
          	// The tag check drops this result if the view has since been rebound to another URL.
          	if (url.equals(img.getTag())) img.setImageBitmap(bitmap2);
        }
        });
      } catch (Exception e) {
        e.printStackTrace();
      }
      }      
    }).start();
  }  
  
  
  /**
   * Downloads and decodes an image with a 6000 ms connect timeout, returning null when the request
   * fails or the data cannot be decoded.
   */
  public static Bitmap getHttpBitmap(String url) { 
	  URL myFileURL; 
	  Bitmap bitmap=null; 
	  try {   
		  myFileURL = new URL(url);   
		  HttpURLConnection conn = (HttpURLConnection)myFileURL.openConnection();   
		  conn.setConnectTimeout(6000);   
		  conn.setDoInput(true);  
		  conn.setUseCaches(true);   
		  InputStream is = conn.getInputStream();   
		  bitmap = BitmapFactory.decodeStream(is);   
		  is.close();
	  } catch (Exception e) { 		  
		  e.printStackTrace(); 
  }   
	  return bitmap;  
} 
  
 /**
  * Writes bitmap as JPEG with quality zip (0 to 100) to targetPath, flushing only if compress
  * succeeds; on an open or write error the partial file is deleted, and the stream is always
  * closed in finally.
  */
 public static void SavePhotoToSdCard(Bitmap bitmap,String targetPath,int zip) { 
      File file = new File(targetPath);   
      FileOutputStream fileOutputStream = null;
      try {   
          fileOutputStream = new FileOutputStream(file);   
           if (bitmap != null) {                            
               if(bitmap.compress(Bitmap.CompressFormat.JPEG, zip,    
                 fileOutputStream))   
                 fileOutputStream.flush();   
            } 
       } catch (FileNotFoundException e) {   
               file.delete();  
               e.printStackTrace(); 
       } catch (IOException e) {   
               file.delete();  
              e.printStackTrace();    
 } finally {
           try {   
              if (fileOutputStream != null)
                 fileOutputStream.close(); 
           } catch (IOException e) {   
            e.printStackTrace();   
           }   
       }    
  }
 
 /**
  * Broadcasts a media scanner request for the file so the system media index can pick it up.
  */
 public void galleryAddPic(String Filename)
 {
	  Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE); 
      File f = new File(Filename);
      Uri contentUri = Uri.fromFile(f);
      mediaScanIntent.setData(contentUri);
      context.sendBroadcast(mediaScanIntent);	 
 }
  
 	/**
 	 * Creates only the last directory of folderPath, and only when it is missing; mkdir does not
 	 * create missing parent directories.
 	 */
 	public static void createMkdir(String folderPath) {
 		File j = new File(folderPath);
            
 		if (!j.exists()) {
 			j.mkdir();     
         }
     }   
  

  /**
   * Holds the six child views of one row so getView can refill a reused row without looking them
   * up again.
   */
  private class ViewHolder
  {
    TextView text1;
    TextView text2;
    TextView text3;
    TextView text4;
    TextView text5;
   
    ImageView src;
  }
}
