package com.solvenia.wynapp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import wynstub.WynServer;

/**
 * Base of the app's tests: a fresh stand-in server for each test, reached through the JVM proxy
 * setting, the app's own sign-in, and the steps several test classes share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WynTest {
	protected static final LocalDate TODAY = LocalDate.now();
	protected WynServer server;

	@Before
	public void startServer() throws Exception {
		server = new WynServer(0);
		server.start();
		System.setProperty("javax.xml.parsers.SAXParserFactory", DeviceSaxFactory.class.getName());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		SZ.Selxq = "";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Signs in through the Login screen and returns the Intent it starts (BTab), or null. */
	protected Login signIn(String server, String usr, String pws) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.server)).setText(server);
		((EditText) login.findViewById(R.id.did)).setText("wy");
		((EditText) login.findViewById(R.id.usr)).setText(usr);
		((EditText) login.findViewById(R.id.pws)).setText(pws);
		login.findViewById(R.id.Cmdlogin).performClick();
		return login;
	}

	protected void signIn(String usr) {
		Intent next = shadowOf(signIn("WY1", usr, "123456")).getNextStartedActivity();
		org.junit.Assert.assertEquals(BTab.class.getName(), next.getComponent().getClassName());
	}

	/** Starts an activity with the Intent another screen started, and lets its work finish. */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		T act = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return act;
	}

	protected Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Serves a copy of the sample data changed by edit (for data the sample lacks) instead of the sample. */
	protected void serve(UnaryOperator<String> edit) throws Exception {
		Path f = Files.createTempFile("wy", ".txt");
		Files.write(f, edit.apply(new String(Files.readAllBytes(Paths.get("stubs/data/wy.txt")), UTF_8)).getBytes(UTF_8));
		server.stop();
		server = new WynServer(0, f);
		server.start();
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Serves the sample data with rooms 3-101 .. 3-(100+count) of 3号楼 added. */
	protected void serveRooms(int count) throws Exception {
		String fh = "@fh|xq|id|fh|lh|dy|lc|cx|lx|mj|xm|lxdh|rzrq\n";
		StringBuilder more = new StringBuilder(fh);
		for (int n = 1; n <= count; n++) {
			more.append("阳光小区|").append(100 + n).append("|3-").append(100 + n).append("|3号楼|1|1|东|住宅|80.0|业主").append(n).append("|13600000000|2020-01-01\n");
		}
		serve(s -> s.replace(fh, more));
	}

	/** Makes a scanner app (ZXing Barcode Scanner) answer the scan intent. */
	protected static void installScanner() {
		ComponentName app = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
		scan.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(app);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(app, scan);
	}

	// ---------------------------------------------------------------- screens

	/** Signs in usr and opens the main screen BTab with the Intent the sign-in started. */
	protected BTab home(String usr) {
		return open(BTab.class, next(signIn("WY1", usr, "123456")));
	}

	/** Signs in as admin and shows main-screen tab "tab1" (home), "tab2" (汇总统计) or "tab4" (我的). */
	protected BTab mainTab(String tag) {
		signIn("admin");
		BTab b = open(BTab.class, new Intent());
		b.SelTab(tag.equals("tab1") ? 0 : tag.equals("tab2") ? 1 : 2);
		ShadowLooper.idleMainLooper();
		return b;
	}

	/** Taps a menu entry of a main-screen tab and returns the Intent it started. */
	protected Intent menu(BTab b, String tag, String label) {
		View tab = b.getSupportFragmentManager().findFragmentByTag(tag).getView();
		tap((AdapterView<?>) tab.findViewById(tag.equals("tab2") ? android.R.id.list : R.id.list), label);
		return next(b);
	}

	/** Opens the screen from started next, as its Intent names it. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T go(Activity from) {
		Intent i = next(from);
		try {
			return open((Class<T>) Class.forName(i.getComponent().getClassName()), i);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Presses Enter in the screen's search field. */
	protected static void enter(Activity a) {
		a.findViewById(R.id.key).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	protected static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** Checks the radio button labelled label in the screen's option group. */
	protected static void radio(Activity a, String label) {
		RadioGroup g = a.findViewById(R.id.optgroup);
		for (int i = 0; i < g.getChildCount(); i++) {
			if (((TextView) g.getChildAt(i)).getText().toString().equals(label)) {
				g.getChildAt(i).performClick();
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no option " + label);
	}

	/** Taps the date field and picks d in the date picker it opens. */
	protected static void pickDate(View field, LocalDate d) {
		field.performClick();
		DatePickerDialog p = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		p.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Picks days-ago as the start date and queries. */
	protected static void queryFrom(Activity a, int daysAgo) {
		pickDate(a.findViewById(R.id.rq1), TODAY.minusDays(daysAgo));
		a.findViewById(R.id.Cmdfind).performClick();
	}

	protected static String day(int daysAgo) {
		return TODAY.minusDays(daysAgo).toString();
	}

	/** The staff shown on a handling tab: name|phone|WeChat id. */
	protected static String staff(Activity a) {
		return text(a, R.id.yg) + "|" + text(a, R.id.lxdh) + "|" + text(a, R.id.wxid);
	}

	protected static MenuItem item(RoboMenu menu, String title) {
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getTitle().toString().equals(title)) return menu.getItem(i);
		}
		throw new AssertionError("no menu item " + title);
	}

	// ---------------------------------------------------------------- rows

	/** A finger on v at y below its rows: down at the first x, moved to the middle ones, up at the last. */
	protected static void touch(View v, float... xs) {
		for (int i = 0; i < xs.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(0, i, action, xs[i], 2000, 0));
		}
		ShadowLooper.idleMainLooper();
	}

	/** Taps the row whose key is key: f1 (or f10) of an Xmllist row, the text of a pick-list row. */
	protected static void tap(AdapterView<?> v, String key) {
		tap(v, key, 0);
	}

	/** Taps the n-th (from 0) row whose key is key, and lets the click's work finish. */
	protected static void tap(AdapterView<?> v, String key, int n) {
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			Object row = v.getAdapter().getItem(i);
			boolean hit = row instanceof Xmllist ? ((Xmllist) row).getf1().equals(key) || ((Xmllist) row).getf10().equals(key)
					: row.toString().equals(key);
			if (hit && n-- == 0) {
				v.performItemClick(v.getAdapter().getView(i, null, v), i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no row " + key);
	}

	/** Taps the first row whose visible text contains s. */
	protected static void tapText(AdapterView<?> v, String s) {
		for (int i = 0; i < v.getCount(); i++) {
			View row = v.getAdapter().getView(i, null, v);
			if (visible(row).contains(s)) {
				v.performItemClick(row, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no row " + s + " in " + seen(v));
	}

	/** Text of the view id in row i as the adapter draws it. */
	protected static String shown(AdapterView<?> v, int i, int id) {
		return ((TextView) v.getAdapter().getView(i, null, v).findViewById(id)).getText().toString();
	}

	/** The text each row shows in view id (0: the row is the text). */
	protected static List<String> shownAll(AdapterView<?> v, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
			View row = v.getAdapter().getView(i, null, v);
			out.add(((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString());
		}
		return out;
	}

	/** The rows as drawn, one line each: label (xm) and the value shown in view id. */
	protected static String rows(AdapterView<?> v, int id) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
			b.append(i > 0 ? "\n" : "").append((shown(v, i, R.id.xm) + " " + shown(v, i, id)).trim());
		}
		return b.toString();
	}

	/** The rows as the user sees them, one line each. */
	protected static String seen(AdapterView<?> v) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.getCount(); i++) {
			b.append(i > 0 ? "\n" : "").append(visible(v.getAdapter().getView(i, null, v)));
		}
		return b.toString();
	}

	/** The visible texts of a view and its children, space-separated. */
	protected static String visible(View v) {
		if (v.getVisibility() != View.VISIBLE) return "";
		if (v instanceof TextView) return ((TextView) v).getText().toString();
		StringBuilder b = new StringBuilder();
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				String s = visible(((ViewGroup) v).getChildAt(i));
				if (!s.isEmpty()) b.append(b.length() > 0 ? " " : "").append(s);
			}
		}
		return b.toString();
	}

	// ---------------------------------------------------------------- dialogs

	/** The message of the latest dialog. */
	protected static String said() {
		return ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	protected static String title() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString();
	}

	/** Presses a button of the latest dialog. */
	protected static void press(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The pick list of the latest dialog. */
	protected static AdapterView<?> picker() {
		return ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.list);
	}

	protected static <T extends View> T inDialog(int id) {
		return ShadowAlertDialog.getLatestDialog().findViewById(id);
	}
}
