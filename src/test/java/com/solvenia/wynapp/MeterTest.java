/*
 * Checks meter reading: 水费抄表 opens the CBcls list, and either a row or a QR scan opens the CB form
 * for one room and meter type. The form recomputes usage and amount from the start reading, end
 * reading and unit price as they are typed. A saved reading shows again, with a new history row,
 * when the form is reopened, and the list pages through rooms on a swipe.
 */
package com.solvenia.wynapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.YearMonth;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Meter reading: the room list CBcls, the reading form CB and the meter QR scan QRcb. */
public class MeterTest extends WynTest {

	/** Signs in and opens 水费抄表 from the home grid. */
	private CBcls meters() {
		BTab main = home("admin");
		tap((AdapterView<?>) main.findViewById(R.id.list), "水费抄表");
		// The list screen is built from the Intent that the grid tap started.
		return open(CBcls.class, next(main));
	}

	/** The reading form of the room's 水费 row in the list. */
	private CB reading(String fh) {
		CBcls list = meters();
		tap(list.lv1, fh);
		return open(CB.class, next(list));
	}

	@Test
	public void meterEntryListsRoomsAndOpensTheReading() {
		CBcls list = meters();
		Intent i = list.getIntent();
		assertEquals("水费抄表", i.getStringExtra("cmd"));
		assertEquals("水费", i.getStringExtra("lx"));
		assertEquals("阳光小区 - 水费抄表", list.getTitle().toString());
		assertEquals(14, list.lv1.getAdapter().getCount());
		assertEquals("1-101", shown(list.lv1, 0, R.id.xm));
		assertEquals("本月未抄", shown(list.lv1, 0, R.id.je));
		assertEquals("水费", shown(list.lv1, 0, R.id.jm));
		// The second row showing 1-101 is its 电费 row, so the CB form it starts gets lx 电费.
		tap(list.lv1, "1-101", 1);
		Intent cb = next(list);
		assertEquals(CB.class.getName(), cb.getComponent().getClassName());
		assertEquals("电费", cb.getStringExtra("lx"));
		assertEquals("1-101", cb.getStringExtra("fh"));
	}

	@Test
	public void swipeLoadsTheNextPage() throws Exception {
		serveRooms(10);
		CBcls list = meters();
		// With 10 rooms served, the first page holds 30 rows.
		assertEquals(30, list.lv1.getAdapter().getCount());
		touch(list.lv1, 10, 300, 300);
		// The swipe replaces those rows with the next page's 4 rather than appending them.
		assertEquals(4, list.lv1.getAdapter().getCount());
	}

	@Test
	public void readingIsComputedSavedAndShownInTheHistory() {
		CB cb = reading("1-101");
		RadioGroup items = (RadioGroup) cb.findViewById(R.id.optgroup);
		assertEquals(2, items.getChildCount());
		assertEquals("冷水", ((RadioButton) items.getChildAt(0)).getText().toString());
		assertEquals("冷水抄表单", text(cb, R.id.bt));
		assertEquals("1-101", text(cb, R.id.fh));
		assertEquals("125", text(cb, R.id.qm));
		assertEquals("3.5", text(cb, R.id.dj));
		ListView history = (ListView) cb.findViewById(R.id.list);
		assertEquals(2, history.getAdapter().getCount());
		type(cb, R.id.zm, "140");
		// Usage is end minus start, 140 - 125 = 15, and the amount is 15 × 3.5 = 52.50, kept to
		// two decimals.
		assertEquals("15", text(cb, R.id.sl));
		assertEquals("52.50", text(cb, R.id.je));
		cb.findViewById(R.id.Cmd).performClick();
		assertEquals("保存成功！", said());

		CB again = reading("1-101");
		assertEquals("140", text(again, R.id.zm));
		history = (ListView) again.findViewById(R.id.list);
		assertEquals(3, history.getAdapter().getCount());
		// The new reading heads the history, under the current year-month.
		assertEquals(YearMonth.now().toString(), shown(history, 0, R.id.xm));
		assertEquals("52.50", shown(history, 0, R.id.je));
		assertEquals("起码 125 止码 140", shown(history, 0, R.id.key));
	}

	@Test
	public void readingRulesAndChecks() {
		CB cb = reading("1-102");
		assertEquals("91", text(cb, R.id.qm));
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((TextView) cb.findViewById(R.id.qm)).getInputType());
		assertEquals(InputType.TYPE_CLASS_NUMBER, ((TextView) cb.findViewById(R.id.zm)).getInputType());
		type(cb, R.id.zm, "80");
		// An end reading below the start, 80 against 91, gives usage 0 and amount 0.00 rather than
		// a negative value.
		assertEquals("0", text(cb, R.id.sl));
		assertEquals("0.00", text(cb, R.id.je));
		type(cb, R.id.zm, "100");
		type(cb, R.id.dj, "2.25");
		assertEquals("9", text(cb, R.id.sl));
		// Values recompute on each edit: (100 - 91) × 2.25 = 20.25, then with start 95 the amount
		// is 5 × 2.25 = 11.25.
		assertEquals("20.25", text(cb, R.id.je));
		type(cb, R.id.qm, "95");
		assertEquals("11.25", text(cb, R.id.je));
		type(cb, R.id.zm, "");
		cb.findViewById(R.id.Cmd).performClick();
		// A save with an empty end reading is refused.
		assertEquals("止码未录入！", said());
		((RadioButton) ((RadioGroup) cb.findViewById(R.id.optgroup)).getChildAt(1)).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("热水抄表单", text(cb, R.id.bt));
		assertEquals("0", text(cb, R.id.qm));
		// The second item switches the form to 热水, with its own start reading and price.
		assertEquals("25", text(cb, R.id.dj));
	}

	@Test
	public void qrScanOpensTheReadingOfTheScannedRoom() {
		CBcls list = meters();
		shadowOf(list).clickMenuItem(R.id.action_qr);
		Intent qrIntent = next(list);
		assertEquals(QRcb.class.getName(), qrIntent.getComponent().getClassName());
		assertEquals("水费", qrIntent.getStringExtra("lx"));
		installScanner();
		CB cb = open(CB.class, scan(qrIntent, "1-102"));
		assertEquals("水费", cb.getIntent().getStringExtra("lx"));
		assertEquals("1-102", text(cb, R.id.fh));
		assertEquals("91", text(cb, R.id.qm));

		CB unknown = open(CB.class, scan(qrIntent, "9-999"));
		// A scanned room that is not found leaves fh empty, and the save is then refused.
		assertEquals("", text(unknown, R.id.fh));
		type(unknown, R.id.zm, "10");
		unknown.findViewById(R.id.Cmd).performClick();
		assertEquals("房号为空！", said());
	}

	/** Opens QRcb, answers its scan as the scanner app would and returns the Intent it then starts. */
	private Intent scan(Intent qrIntent, String code) {
		QRcb qr = open(QRcb.class, qrIntent);
		// The result is delivered for the Intent that QRcb started, with the scanned code in
		// SCAN_RESULT.
		shadowOf(qr).receiveResult(next(qr), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		Intent cb = next(qr);
		assertEquals(CB.class.getName(), cb.getComponent().getClassName());
		assertEquals(code, cb.getStringExtra("fh"));
		return cb;
	}
}
