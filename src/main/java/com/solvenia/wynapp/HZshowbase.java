/*
 * Adapts a list of Xmllist rows to the hzshow row layout. getView reuses row views through a
 * ViewHolder kept in the row's tag. It shows f1 as the name, f2 as the amount and f5 as the key,
 * and a short label taken from f4 or, if f4 is empty, the first character of f1. The icon is a
 * drawable looked up by the name in geticon(), or a random "c0" to "c17" drawable when that name
 * is empty. getHttpBitmap is a separate static helper that downloads and decodes an image.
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

public class HZshowbase extends BaseAdapter {    
    private LayoutInflater myInflater;
    private Context context;
    private List<Xmllist> list;
    /**
     * nextInt(N) yields 0 to 17, so random icon names run from "c0" to "c17".
     */
    private static final int N = 18;
    public HZshowbase(Context context,List<Xmllist> list) {
        myInflater = LayoutInflater.from(context);
        this.context = context;
        this.list=list;
    }
 
    public int getCount() { 
		// The list must be non-null. The getRss methods in the calling activities always return a
		// list, possibly empty.
		return list.size(); 
    }
 
    public Object getItem(int position) {  
		return list.get(position);
    }
 
    public long getItemId(int position) {  
    	return position;
    }
 
    public View getView(int position, View convertView, ViewGroup par) { 
        ViewHolder holder; 
        

        if(convertView==null){ 
        		convertView = myInflater.inflate(R.layout.hzshow, null);
        		holder=new ViewHolder();
        	
        		holder.xm = (TextView)convertView.findViewById(R.id.xm);
        		holder.key = (TextView)convertView.findViewById(R.id.key);
        		holder.je = (TextView)convertView.findViewById(R.id.je);
                holder.jm = (TextView)convertView.findViewById(R.id.jm);
                holder.src = (ImageView)convertView.findViewById(R.id.src);
                // The row's tag holds the ViewHolder. holder.src has its own tag, which holds a
                // drawable id.
                convertView.setTag(holder);
        } else {
        	holder = (ViewHolder)convertView.getTag();       
        }
        Xmllist tmpKeyxml = list.get(position);
 
   		holder.xm.setText(tmpKeyxml.getf1());    
   		holder.je.setText(tmpKeyxml.getf2());
   		holder.key.setText(tmpKeyxml.getf5());
   		
        String mc=tmpKeyxml.getf4();
        if (mc.equals("")){
              // When f4 is empty, f1 must be non-empty, or substring(0,1) throws. For example, f1
              // "Block A" gives "B".
              holder.jm.setText(tmpKeyxml.getf1().substring(0,1)); }
        else {holder.jm.setText(mc);    
        };
        
		 if(tmpKeyxml.geticon().equals("")){
			 Random random = new Random(); 
		     int randNum= random.nextInt(N); 
			 String iconname="c"+randNum;
	         int resID= context.getResources().getIdentifier(iconname, "drawable", context.getPackageName());
	         // Once an ImageView is tagged, the first random id stored on it is shown again every
	         // time that recycled view is bound, and the newly drawn randNum is ignored. A reused
	         // row therefore keeps its icon.
	         if (holder.src.getTag() != null) {
	        	 holder.src.setImageDrawable(context.getResources().getDrawable(Integer.parseInt(holder.src.getTag().toString())));
		      		  } else {
		      		   holder.src.setTag(resID);
		      		   holder.src.setImageDrawable(context.getResources().getDrawable(resID));
		      		   };
		       } else {
		    	    // With a named icon, the short label is cleared so only the image shows. The
		    	    // src tag is not touched on this path.
		    	    holder.jm.setText("");
		    	    // getIdentifier returns 0 when no drawable has that name.
		    	    int resID= context.getResources().getIdentifier(tmpKeyxml.geticon().toString(), "drawable", context.getPackageName());
		            holder.src.setImageResource(resID);
		          } ;   
        return convertView; } 
    
    private class ViewHolder { 
    	TextView xm;
    	TextView je;
    	TextView jm;
    	TextView key;
    	ImageView src;
    }
    /**
     * Returns null if any exception occurs or if the data cannot be decoded. The connect timeout
     * is 6000 ms.
     */
    public static Bitmap getHttpBitmap(String url){
        Bitmap bitmap=null;
        try{
         URL myFileURL = new URL(url);
         HttpURLConnection conn = (HttpURLConnection)myFileURL.openConnection();
         conn.setConnectTimeout(6000);  
         conn.setDoInput(true);  
         conn.setUseCaches(false);
         InputStream is = conn.getInputStream();
         bitmap = BitmapFactory.decodeStream(is);
         is.close();
        }catch (Exception e) {e.printStackTrace();}
        return bitmap;
    	}

    }
