/*
 * Binds a list of Xmllist rows to the listshow layout, reusing recycled row views through a
 * ViewHolder stored in each view's tag. Each row shows three text fields and an icon. The icon is
 * a drawable named by the row's icon value, or a random c0–c17 drawable when that value is empty.
 * A separate static helper downloads an image URL into a Bitmap, returning null on failure.
 */
package com.solvenia.wynapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Random;

public class Listshowbase extends BaseAdapter {

    private LayoutInflater myInflater;
    private Context context;
    private List<Xmllist> list;
  	/**
  	 * Size of the random fallback icon set: nextInt gives 0 to 17, so names run from c0 to c17.
  	 */
  	private static final int ICON_COUNT=18;
    
    public Listshowbase(Context context,List<Xmllist> list) {

        myInflater = LayoutInflater.from(context);
        this.context = context;
        this.list = list;
    }
 
    public int getCount() {
        return list.size();
    }
    
    public Object getItem(int position){
    	return list.get(position);
    }
    
    public long getItemId(int position){
    	return position;
    }
        
    public View getView(int position, View convertView, ViewGroup par) {
   	
            ViewHolder holder;
            // Only a fresh row is inflated and has its children looked up; a recycled row reuses
            // the holder kept in its tag.
            if (convertView == null) {
                convertView = myInflater.inflate(R.layout.listshow, null);
                holder = new ViewHolder();
                holder.xm = (TextView) convertView.findViewById(R.id.xm);
                holder.key = (TextView) convertView.findViewById(R.id.key);
                holder.je = (TextView) convertView.findViewById(R.id.je);
                holder.src = (ImageView) convertView.findViewById(R.id.src);
                convertView.setTag(holder);
            } else { 
                holder = (ViewHolder) convertView.getTag();
            }

            // f1 fills xm, f2 fills je and f5 fills key.
            Xmllist tmpKeyxml = list.get(position);
              holder.xm.setText(tmpKeyxml.getf1());
              holder.je.setText(tmpKeyxml.getf2());
              holder.key.setText(tmpKeyxml.getf5());
              
        // An empty icon name picks a random drawable; for example, randNum 7 gives the resource
        // c7.
        if(tmpKeyxml.geticon().toString().equals("")){
        	    Random random = new Random();  
        	    int randNum = random.nextInt(ICON_COUNT);  
        		String iconname="c"+randNum;
        		int resID=context.getResources().getIdentifier(iconname, "drawable", context.getPackageName());
        		 // The ImageView's tag keeps the first random resource id it received, so a
        		 // recycled view shows that same icon again instead of picking a new one on each
        		 // scroll. A named icon does not clear this tag.
        		 if(holder.src.getTag()!=null) {
         			holder.src.setImageDrawable(context.getResources().getDrawable(Integer.parseInt(holder.src.getTag().toString())));
         			}
         			else{
         			holder.src.setTag(resID);
         			holder.src.setImageDrawable(context.getResources().getDrawable(resID));
         			}
        		 } else {        		 	 
        		// getIdentifier returns 0 when no drawable has that name.
        		int resID=context.getResources().getIdentifier(tmpKeyxml.geticon().toString(), "drawable", context.getPackageName());
        		holder.src.setImageResource(resID);
        		}    
            return convertView;
    }
        
   // 取图片 
   public static Bitmap getHttpBitmap(String url) {       
	        // Fetches url and decodes it into a Bitmap on the calling thread, with a 6-second
	        // connect timeout. Returns null when any step throws or the data can't be decoded.
	        URL myFileURL;       
	        Bitmap bitmap=null;     
	        try {          
	        	 myFileURL = new URL(url);         
	             //获得连接          
	             HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();          
	             //设置超时时间为6000毫秒          
	             conn.setConnectTimeout(6000);          
	             //连接设置获得数据流          
	             conn.setDoInput(true);        
	             //不使用缓存          
	             conn.setUseCaches(false);                   
	                 //得到输入流           
	                      InputStream is =conn.getInputStream();               
	                      //获得图片    
	                      bitmap = BitmapFactory.decodeStream(is);   
	                      is.close();              
	             } catch (Exception e) {           
	            	 e.printStackTrace();       
	             }            
	       return bitmap;     
   } 
        
    /**
     * Caches a row's child views, so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        TextView xm,key,je;
        ImageView src;
    }
}
