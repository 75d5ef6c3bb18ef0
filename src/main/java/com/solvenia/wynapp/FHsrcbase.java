/*
 * Binds a list of Xmllist rows to the src_list layout, each row showing text fields, an image and
 * an optional delete button. getView fills a recycled row through ViewHolder and wires the delete
 * button to a server request that removes the row on success. It also starts a background thread
 * that takes the image from the cache directory, or downloads it, saves it there and announces it
 * to the media scanner. The bitmap is posted back through a Handler and applied only if the
 * ImageView still belongs to the same item. The static helpers fetch, decode, downsample and save
 * bitmaps and can be used on their own.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FHsrcbase extends BaseAdapter{
	private int selectItem = -1;
	/**
	 * Row delete buttons show only while this is 1; visible rows change only after
	 * notifyDataSetChanged rebinds them, since setDelete does not call it.
	 */
	private int delete = 0;
	private LayoutInflater myInflater;
	private List<Xmllist> list;
	private Context context;
	private String http="";

	public FHsrcbase(Context context,List<Xmllist> mapList){
		// 根据context上下文加载布局,创建LayoutInflater对象
		myInflater=LayoutInflater.from(context);
		list=mapList;
		this.context=context;
	}
	public int getCount() {
		return list.size();
	}
	
	/** 
	* 获得某一位置的数据
	*/
	public Object getItem(int position) {
		return list.get(position);
	}
	
	/**
	* 获得唯一标识
	*/
	public long getItemId(int position) {
		// The position itself is the id, so ids shift when an item is removed.
		return position;
	}
	public void setSelectItem(int selectItem) {
		this.selectItem = selectItem;
	}
	public void setDelete(int f) {
		this.delete = f;
	}
	public int getDelete() {
		return delete;
	}

	/**
	* 绘制每项条目
	*/
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A new row is inflated only when there is no view to reuse; the holder stored in its tag
		// avoids repeating findViewById on reuse.
		if (convertView == null) {
			// 获得容器
			convertView = myInflater.inflate(R.layout.src_list, null);
			holder = new ViewHolder();
			// 初始化组件
			holder.xm = (TextView) convertView.findViewById(R.id.xm);
			holder.key = (TextView) convertView.findViewById(R.id.key);
			holder.bh = (TextView) convertView.findViewById(R.id.bh);
			holder.src = (ImageView) convertView.findViewById(R.id.src);
			holder.del = (ImageView) convertView.findViewById(R.id.del);
			holder.card = (RelativeLayout) convertView.findViewById(R.id.card);
			// 给converHolder附加一个对象
			convertView.setTag(holder);
		} else {
			// 取得holder
			holder = (ViewHolder) convertView.getTag();
		}

		final Xmllist tmpKeyxml = list.get(position);
		holder.bh.setText(tmpKeyxml.getf1());
		holder.xm.setText(tmpKeyxml.getf2());
		holder.key.setText(tmpKeyxml.getf4());
		// With no image path in f3, the row shows f1 in both bh and xm; otherwise bh is hidden and
		// xm keeps f2.
		if (tmpKeyxml.getf3().equals("")){
			holder.bh.setVisibility(View.VISIBLE);
			holder.bh.setText(tmpKeyxml.getf1());
			holder.xm.setText(tmpKeyxml.getf1());
		}else {
			holder.bh.setVisibility(View.GONE);
		}
		if (delete == 1) {
			holder.del.setVisibility(View.VISIBLE);
		} else {
			holder.del.setVisibility(View.GONE);
		}
		holder.del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params=new HashMap<String, String>();
				// The row's f6 is sent as the file id; only an exact "OK" reply removes the row,
				// and any other reply is shown as a toast.
				params.put("id", tmpKeyxml.getf6().toString());
				String strResult = HttpUtils.submitPostData(SZ.APIurl + "QT.asp?cmd=delfile" + SZ.Loginstr + "&xq=" + SZ.Selxq, params, "utf-8");
				if (strResult.equals("OK")) {
					SZ.showToast(context, "删除完毕！");
					// position was captured when this row was bound; notifyDataSetChanged rebinds
					// the rows, so later clicks use the shifted positions.
					list.remove(position);
					FHsrcbase.this.notifyDataSetChanged();
				}else{
					SZ.showToast(context, strResult);
				}
			}
		});
		final ViewHolder holder1=holder;
		// Tagging the ImageView with its item lets the callback below detect that the view was
		// recycled for another row in the meantime.
		holder.src.setTag(tmpKeyxml);
		// Created on the thread that runs getView, so posted work returns to that thread to touch
		// the view.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Bitmap bitmap = null;
					if (tmpKeyxml.getf3().equals("")) {
						bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.picnull);
					}else {
						// The image URL is SZ.APIurl with "/app/" replaced by "/", plus f3. For
						// example, base "h/app/" and f3 "up/a.jpg" give "h/up/a.jpg", cached as
						// a.jpg in the cache directory.
						String purl=SZ.APIurl.replace("/app/", "/") + tmpKeyxml.getf3();
						String[] all= purl.split("/");
						String fname=all[all.length-1];
						String bfile =context.getCacheDir().getPath()+"/"+ fname  ;
						// Same path as bfile; the cache is keyed by the last path segment alone.
						File newFile = new File(context.getCacheDir().getPath(), "/" + fname);
						if (newFile.exists()) {
							bitmap = BitmapFactory.decodeFile(bfile);
						}else {
							bitmap = getHttpBitmap(purl);
							if (bitmap != null) {
								// Saved as JPEG at quality 50, so later loads from the cache get
								// the recompressed image.
								SavePhotoToSdCard(bitmap, bfile,50);
								galleryAddPic(bfile);
							}
						}
					}
					final Bitmap bitmap1=bitmap;
					handler.post(new Runnable() {
						public void run() {
							// The reference comparison skips the update when the view now shows
							// another item; a null bitmap clears the image.
							if (holder1.src.getTag() == tmpKeyxml) holder1.src.setImageBitmap(bitmap1);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}).start();
		
		return convertView;
	}
	
	private class ViewHolder {// 组件集合类
		TextView bh;
		TextView xm;
		TextView key;
		RelativeLayout card;
		ImageView src, del;
	}
	public static Bitmap getHttpBitmap(String url) {
		Bitmap bitmap = null;
		try {
			URL myFileURL = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileURL.openConnection();
			// The connect timeout is 6000 milliseconds; any failure, or a stream that is not an
			// image, returns null.
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public static Bitmap compress(int inSampleSize, File file) {
		// 解析bitmap图片
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true; // 设置为true,标识只读大小不去图片,返回null
		// The first pass only reads the dimensions; the second decodes with inSampleSize, so a
		// value of 4 turns a 1000x800 image into 250x200.
		BitmapFactory.decodeFile(file.getAbsolutePath(), option);
		option.inJustDecodeBounds = false;// 重要，否则返回null
		option.inSampleSize = inSampleSize;// 图片长宽为原来的1/inSampleSize
		// 开始读入图片，此时options.inJustDecodeBounds 已设回false
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), option);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 100表示不压缩，将压缩后的数据流到baos
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return bitmap;
	}

	public static Bitmap decodeUriAsBitmap(Context c, Uri uri) {
		Bitmap bitmap = null;
		try {
			// Returns null when the URI cannot be opened or its content does not decode.
			bitmap = BitmapFactory.decodeStream(c.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	public static void SavePhotoToSdCard(Bitmap bitmap, String targetPath,int quality) {
		File file = new File(targetPath);
		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			// flush runs only when compression succeeds; a failed open or write deletes the file,
			// and the stream is always closed in finally.
			if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream)) {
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
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void galleryAddPic(String filename) 	{
		// Asks the media scanner to index the file so other apps can see it.
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		File f = new File(filename);
		Uri contentUri = Uri.fromFile(f);
		mediaScanIntent.setData(contentUri);
		context.sendBroadcast(mediaScanIntent);
	}

	public static void createMkdir(String mkpath) {
		File file = new File(mkpath);
		if (!file.exists()) {
			// mkdir creates only the last directory level, so the parent must already exist; an
			// existing path is left as is.
			file.mkdir();
		}
	}
}
