/*
 * Holds the signed-in session values that every request URL is built from (API root, login query
 * string, selected community), plus helpers the screens share: one reusable Toast, a one-sound
 * SoundPool, screen checks, activity launching, an XML list fetch parsed by XmlHandler, a form
 * POST and date formatting. The URL fields must be filled before any fetch, because each helper
 * joins them into the URL as they stand.
 */
package com.solvenia.wynapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Global settings of the signed-in session (filled by Login, the community by BTab) and the small
 * helpers every screen shares.
 */
public class SZ {
	//接口地址，以/app/结尾
	public static String APIurl = "";
	//登录参数 &did=&usr=&pws=&type=
	public static String Loginstr = "";
	//当前小区
	public static String Selxq = "";
	public static String lQX = "";
	public static String lUsr = "";
	public static String lPws = "";
	public static String lDid = "";
	public static String lXQ = "";
	public static String lDh = "";
	public static String lWxid = "";
	public static String XQlist = "";
	public static String UI = "列表";
	public static int lType = 0;
	public static int ADMIN = 0;
	public static int UpFileSize = 390792;
	public static int dialogHeight = WindowManager.LayoutParams.WRAP_CONTENT;

	private static Toast mToast = null;
	private static SoundPool soundPool = null;
	private static HashMap<Integer, Integer> soundMap = new HashMap<Integer, Integer>();

	/**
	 * Reuses a single Toast, so a new message replaces the one on screen instead of queueing
	 * behind it. The Toast is built with the first context passed in, and later calls change only
	 * its text and duration.
	 */
	public static void showToast(Context context, String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * Builds the pool once, with one stream on the music channel, and registers the click sound
	 * under key 1. Later calls do nothing.
	 */
	public static void initSoundPool(Context context) {
		if (soundPool == null) {
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			soundMap.put(1, soundPool.load(context.getApplicationContext(), R.raw.click, 1));
		}
	}

	/**
	 * Plays at the current music level as a fraction of its maximum, so level 5 of 15 gives 0.33
	 * on both channels. Only key 1 is registered. loop follows SoundPool, where 0 plays the sound
	 * once.
	 */
	public static void playSound(Context context, int sound, int loop) {
		initSoundPool(context);
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float volume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		soundPool.play(soundMap.get(sound), volume, volume, 1, loop, 1f);
	}

	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	//屏幕对角线尺寸（英寸）
	public static double getPhysicsScreenSize(Context context) {
		// Real metrics include the system bars. Each side in inches is its pixels over its dpi:
		// 1080/400 = 2.7 and 1920/400 = 4.8 give a diagonal of sqrt(7.29 + 23.04), about 5.51.
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
		return Math.sqrt(Math.pow(dm.widthPixels / dm.xdpi, 2) + Math.pow(dm.heightPixels / dm.ydpi, 2));
	}

	public static boolean isLandscape(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	public static boolean isPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	public static void OpenForm(Context context, Class<?> cls) {
		context.startActivity(new Intent(context, cls));
	}

	/**
	 * Copies the bundle's entries into the Intent extras before starting the activity.
	 */
	public static void OpenFormB(Context context, Class<?> cls, Bundle b) {
		Intent intent = new Intent(context, cls);
		intent.putExtras(b);
		context.startActivity(intent);
	}

	/**
	 * Returns an empty list rather than null when the URL, the connection or the parse fails.
	 * result is replaced only after a full parse, so rows from a parse that fails partway are
	 * dropped.
	 */
	public static List<Xmllist> getRss(String path) {
		List<Xmllist> result = new ArrayList<Xmllist>();
		try {
			URL url = new URL(path);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// 不解析外部实体
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			XmlHandler myExampleHandler = new XmlHandler();
			xr.setContentHandler(myExampleHandler);
			// try-with-resources closes the stream whether the parse ends normally or throws.
			try (InputStream in = url.openStream()) {
				xr.parse(new InputSource(in));
			}
			result = myExampleHandler.getParsedData();
		} catch (Exception ex) {
			// 出错时返回空列表
		}
		return result;
	}

	//WY.asp等相对地址，附加登录参数
	public static String getWYdata(String path) {
		// Sends an empty form. Loginstr starts with &, so path must already carry its own ?cmd=
		// query.
		return HttpUtils.submitPostData(APIurl + path + Loginstr, new HashMap<String, String>(), "utf-8");
	}

	//选择的日期，月和日补零，如2026-03-05
	public static String padDate(int year, int month, int day) {
		// month is 0-based, as Calendar and DatePicker give it, hence the +1.
		return String.format("%d-%02d-%02d", year, month + 1, day);
	}
}
