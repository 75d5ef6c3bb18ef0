/*
 * List adapter that turns each Xmllist entry into a row of the menushow layout. getView inflates a
 * row only when no recycled view is passed in, keeps the row's five child views in a ViewHolder
 * stored as its tag, and fills three text fields and a short label from the entry. The row image
 * comes from a drawable named by the entry's icon, or else from a random drawable c0 to c17 that
 * is pinned to the ImageView's tag. A separate static helper downloads a bitmap over HTTP.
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

public class Menushowbase  extends BaseAdapter{
  private LayoutInflater myInflater;
 private Context context;
 private List<Xmllist> list;
 

 
 public Menushowbase(Context context, List<Xmllist> list) {
  myInflater = LayoutInflater.from(context);
  this.context = context;
  this.list = list;

  
 }
 
 @Override
 public int getCount() {
  return list.size();
 }
 
 @Override
 public Object getItem(int position) {
  return list.get(position);
 }
 
 @Override
 public long getItemId(int position) {
  // Row ids are just positions, so they shift when the list changes.
  return position;
 }
 
 @Override
 public View getView(int position, View convertView, ViewGroup par) {
   ViewHolder holder = null;
  if (convertView == null) {
  convertView = myInflater.inflate(R.layout.menushow, null);
  holder = new ViewHolder();
  holder.xm = (TextView)convertView.findViewById(R.id.xm);
  holder.key  = (TextView) convertView.findViewById(R.id.key);
  holder.je = (TextView)convertView.findViewById(R.id.je);
  holder.jm = (TextView)convertView.findViewById(R.id.jm);
  holder.src = (ImageView)convertView.findViewById(R.id.src);
  convertView.setTag(holder);
  } else {
  holder = (ViewHolder) convertView.getTag();
  }
  Xmllist tmpKeyxml = list.get(position);
 holder.xm.setText(tmpKeyxml.getf1());
 holder.je.setText(tmpKeyxml.getf2());
 holder.key.setText(tmpKeyxml.getf5());
 String mc=tmpKeyxml.getf4();
 // With no f4 value the label falls back to the first character of f1, so f1 must not be empty
 // here.
 if(mc.equals("")){
	 holder.jm.setText((tmpKeyxml.getf1()).substring(0, 1));
 }else{
	 holder.jm.setText(mc); 
 }
 
 if(tmpKeyxml.geticon().equals("")){
 //产生随机数
 Random ran=new Random();
 // nextInt(N) gives 0 to 17, so a draw of 5 looks up the drawable named c5.
 int randNum=ran.nextInt(N);
 String iconname="c"+randNum;
 int resID = context.getResources().getIdentifier(iconname,"drawable", context.getPackageName());
 // Once the ImageView carries a resource id in its tag, that id is shown again, so a recycled row
 // keeps the first icon it drew.
 if(holder.src.getTag() != null){
	 holder.src.setImageDrawable(context.getResources().getDrawable(Integer.parseInt(holder.src.getTag().toString())));
 }else{
 holder.src.setTag(resID);
 holder.src.setImageDrawable(context.getResources().getDrawable(resID));
 }
 }else{
	// An explicit icon replaces the short label, so the label text is cleared.
	holder.jm.setText("");
	int resID = context.getResources().getIdentifier(tmpKeyxml.geticon().toString(), "drawable", context.getPackageName());
	 holder.src.setImageResource(resID);
 }
  return convertView;
 }
 private static final int N = 18; // 头像数量
//从网络地址加载图片
 public static Bitmap getHttpBitmap(String url) {
  URL myFileURL;
  Bitmap bitmap = null;
  try {
   myFileURL = new URL(url);
   //获得连接
   HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
   //设置超时时间为6000毫秒
   conn.setConnectTimeout(6000);
   //连接设置获得数据流
   conn.setDoInput(true);
   //不使用缓存
   conn.setUseCaches(false);
   //得到数据流
   InputStream is = conn.getInputStream();
   //解析得到图片
   bitmap = BitmapFactory.decodeStream(is);
   //关闭数据流
   is.close();
  } catch (Exception e) {
   // Any failure, including a timeout after the 6000 ms connect limit, leaves the result null.
   e.printStackTrace();
  }
  return bitmap;
  }
private class ViewHolder {
 TextView xm;
 TextView je;
 ImageView src;
 TextView jm;
 TextView key;
}
 
 
}
