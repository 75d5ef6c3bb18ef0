/*
 * Tests the room and owner screens: the room list reached from the home grid entry 业主信息, with
 * searching, paging, view mode and a QR scan; the room record with its category radios, extension
 * field editing and history menu; and the icon map. The helpers chain: entry signs in as admin and
 * returns the Intent a grid label started, rooms opens the room list from it, and room searches by
 * a key and opens the record tapped by that key. Several tests reopen a screen from the same
 * Intent to check that a choice or an edit was kept.
 */
package com.solvenia.wynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Rooms and owners: FHcls, FHTab/FHtab_4, FHts, FHdatacls/SFTMXcls and the room QR scan. */
public class RoomTest extends WynTest {

	/** Signs in, opens the home grid entry label and returns the Intent it started. */
	private Intent entry(String label) {
		// Starts a fresh admin session on each call.
		BTab main = home("admin");
		tap((AdapterView<?>) main.findViewById(R.id.list), label);
		return next(main);
	}

	private FHcls rooms() {
		return open(FHcls.class, entry("业主信息"));
	}

	/** The owner record of the one room found by key in the room list. */
	private FHTab room(String key) {
		FHcls rooms = rooms();
		type(rooms, R.id.key, key);
		// The search must leave a row showing the key, or the tap finds nothing to open.
		rooms.findViewById(R.id.Cmdfind).performClick();
		tap(rooms.lv1, key);
		return open(FHTab.class, next(rooms));
	}

	@Test
	public void roomListSearchesAndOpensTheRoom() {
		FHcls rooms = rooms();
		assertEquals(7, rooms.lv1.getAdapter().getCount());
		// The toast shows page and page count, here 1/1.
		assertEquals("1/1", ShadowToast.getTextOfLatestToast());
		type(rooms, R.id.key, "林芳");
		rooms.findViewById(R.id.Cmdfind).performClick();
		assertEquals(1, rooms.lv1.getAdapter().getCount());
		assertEquals("林芳", shown(rooms.lv1, 0, R.id.text2));
		tap(rooms.lv1, "1-102");
		Intent i = next(rooms);
		assertEquals(FHTab.class.getName(), i.getComponent().getClassName());
		assertEquals("1-102", i.getStringExtra("fh"));
		assertEquals("阳光小区 - 业主信息 1-102", open(FHTab.class, i).getTitle().toString());
	}

	@Test
	public void tapAfterASwipeOpensTheRoom() {
		FHcls rooms = rooms();
		// A touch sequence runs before the tap, and the tap must still start the room screen.
		touch(rooms.lv1, 310, 20, 20);
		touch(rooms.lv1, 310, 310);
		tap(rooms.lv1, "1-102");
		assertEquals("1-102", next(rooms).getStringExtra("fh"));
	}

	@Test
	public void roomListPagesAtTheBottomAndReloadsAtTheTop() throws Exception {
		// With the data from serveRooms(40), the first page holds 30 rows. Scrolling to row 29,
		// the last of that page, appends the rest, giving 47 rows and the toast 2/2. At the bottom
		// of the last page nothing more is added, and scrolling back to the top reloads only the
		// first page (30 rows, 1/2).
		serveRooms(40);
		FHcls rooms = rooms();
		assertEquals(30, rooms.lv1.getAdapter().getCount());
		rooms.lv1.setSelection(29);
		ShadowLooper.idleMainLooper();
		assertEquals(47, rooms.lv1.getAdapter().getCount());
		assertEquals("2/2", ShadowToast.getTextOfLatestToast());
		rooms.lv1.setSelection(46);
		ShadowLooper.idleMainLooper();
		assertEquals(47, rooms.lv1.getAdapter().getCount());
		rooms.lv1.setSelection(0);
		ShadowLooper.idleMainLooper();
		assertEquals(30, rooms.lv1.getAdapter().getCount());
		assertEquals("1/2", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void viewModeIsChosenAndKept() {
		Intent i = entry("业主信息");
		FHcls rooms = open(FHcls.class, i);
		assertEquals(1, rooms.lv1.getNumColumns());
		// Picking 图标 in the view mode dialog switches the grid from 1 to 3 columns and keeps all 7
		// rooms.
		rooms.findViewById(R.id.ui).performClick();
		tap((ListView) inDialog(android.R.id.list), "图标");
		assertEquals("图标", text(rooms, R.id.ui));
		assertEquals(3, rooms.lv1.getNumColumns());
		assertEquals(7, rooms.lv1.getAdapter().getCount());
		// Reopening from the same Intent still shows 图标, so the choice outlives the activity.
		FHcls again = open(FHcls.class, i);
		assertEquals("图标", text(again, R.id.ui));
		assertEquals(3, again.lv1.getNumColumns());
	}

	@Test
	public void roomRecordListsItsCategoriesAndOpensThem() {
		FHTab tab = room("2-101");
		ListView lv = (ListView) tab.findViewById(R.id.list);
		// A property row opens the ancillary property with id 2 and number CW-002.
		assertEquals("CW-002", shown(lv, 0, R.id.xm));
		tap(lv, "CW-002");
		Intent wy = next(tab);
		assertEquals(WYTab.class.getName(), wy.getComponent().getClassName());
		assertEquals("2", wy.getStringExtra("id"));
		assertEquals("CW-002", wy.getStringExtra("bh"));
		// The category radios switch the list: 押金 shows the deposit amount, and 报修 shows the
		// repair with its status, which opens the repair record.
		radio(tab, "押金");
		assertEquals("3000.00", shown(lv, 0, R.id.je));
		radio(tab, "报修");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("维修中", shown(lv, 0, R.id.je));
		tap(lv, "2-101");
		Intent wx = next(tab);
		assertEquals(WXTab.class.getName(), wx.getComponent().getClassName());
		assertEquals("2", wx.getStringExtra("id"));
		assertEquals("BX0002", wx.getStringExtra("dh"));
		assertEquals("2-101", wx.getStringExtra("fh"));
	}

	@Test
	public void extensionFieldIsEditedAndSaved() {
		FHTab tab = room("1-101");
		ListView lv = (ListView) tab.findViewById(R.id.list);
		radio(tab, "扩展信息");
		// The first extension row holds a plate number; 宠物 is row 1.
		assertEquals("粤A12345", shown(lv, 0, R.id.nr));
		tap(lv, "宠物");
		assertEquals("宠物", ((TextView) inDialog(R.id.editxm)).getText().toString());
		// Tapping a suggestion fills the edit field before saving.
		tap((ListView) inDialog(R.id.list), "猫");
		assertEquals("猫", ((EditText) inDialog(R.id.editnr)).getText().toString());
		inDialog(R.id.editsave).performClick();
		assertEquals("保存完毕！", ShadowToast.getTextOfLatestToast());
		assertEquals("猫", shown(lv, 1, R.id.nr));
		// A fresh record screen from the same Intent shows the saved value, so it persisted.
		FHTab again = open(FHTab.class, tab.getIntent());
		radio(again, "扩展信息");
		assertEquals("宠物", shown((ListView) again.findViewById(R.id.list), 1, R.id.xm));
		assertEquals("猫", shown((ListView) again.findViewById(R.id.list), 1, R.id.nr));
	}

	@Test
	public void iconMapOpensTheRoom() {
		Intent i = entry("物业图示");
		assertEquals(FHts.class.getName(), i.getComponent().getClassName());
		// The grid passes its label as the cmd extra.
		assertEquals("物业图示", i.getStringExtra("cmd"));
		FHts ts = open(FHts.class, i);
		assertEquals("阳光小区 - 物业图示", ts.getTitle().toString());
		assertEquals(7, ts.lv1.getAdapter().getCount());
		tap(ts.lv1, "1-201");
		Intent fh = next(ts);
		assertEquals(FHTab.class.getName(), fh.getComponent().getClassName());
		assertEquals("1-201", fh.getStringExtra("fh"));
	}

	@Test
	public void emptyIconMapShowsAPlaceholderThatOpensNothing() throws Exception {
		// The rewrite removes every room line the pattern matches, leaving the icon map with no
		// rooms.
		serve(s -> s.replaceAll("(?m)^阳光小区\\|\\d+\\|\\d-\\d{3}\\|\\d号楼\\|.*\\n", ""));
		FHts ts = open(FHts.class, entry("物业图示"));
		assertEquals(1, ts.lv1.getAdapter().getCount());
		// With no rooms, one 无记录 placeholder row is shown, and tapping it starts no activity.
		assertEquals("无记录", ((Xmllist) ts.lv1.getAdapter().getItem(0)).getf1());
		tap(ts.lv1, "无记录");
		assertNull(next(ts));
	}

	@Test
	public void roomHistoryOpensFromTheRecordMenu() {
		FHTab tab = room("1-202");
		RoboMenu menu = new RoboMenu(tab);
		tab.onCreateOptionsMenu(menu);
		// Deposit and payment history rows show a message when tapped; the temporary fee history
		// opens its line items instead.
		tab.onOptionsItemSelected(item(menu, "押金记录"));
		FHdatacls yj = open(FHdatacls.class, next(tab));
		assertEquals("查看1-202押金记录", yj.getTitle().toString());
		assertEquals("2000.00", shown(yj.lv, 0, R.id.je));
		tap(yj.lv, "1-202");
		assertTrue(said().startsWith("单号：YJ0001"));
		tab.onOptionsItemSelected(item(menu, "缴费记录"));
		tap(open(FHdatacls.class, next(tab)).lv, "1-202");
		assertTrue(said(), said().endsWith(" 合计 30.00 已收 0.00"));
		tab.onOptionsItemSelected(item(menu, "临时费记录"));
		Intent i = next(tab);
		assertEquals("1-202", i.getStringExtra("bh"));
		assertEquals("临时费记录", i.getStringExtra("cmd"));
		FHdatacls sft = open(FHdatacls.class, i);
		assertEquals(1, sft.lv.getAdapter().getCount());
		tap(sft.lv, "1-202");
		Intent mx = next(sft);
		assertEquals(SFTMXcls.class.getName(), mx.getComponent().getClassName());
		assertEquals("SF0005", mx.getStringExtra("dh"));
		SFTMXcls lines = open(SFTMXcls.class, mx);
		assertEquals("垃圾清运费", shown(lines.getListView(), 0, R.id.xm));
		assertEquals("30.00", shown(lines.getListView(), 0, R.id.ssje));
	}

	@Test
	public void qrScanOpensTheScannedRoom() {
		FHcls rooms = rooms();
		// The first QR screen shows a dialog, and dismissing it finishes the screen.
		shadowOf(rooms).clickMenuItem(R.id.action_qr);
		Intent qrIntent = next(rooms);
		assertEquals(QR.class.getName(), qrIntent.getComponent().getClassName());
		QR noScanner = open(QR.class, qrIntent);
		Dialog ask = ShadowAlertDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.dismiss();
		ShadowLooper.idleMainLooper();
		assertTrue(noScanner.isFinishing());
		// Once a scanner is installed, QR starts the SCAN action; a result of 1-201 starts that
		// room's record and finishes QR.
		installScanner();
		QR qr = open(QR.class, qrIntent);
		Intent scan = next(qr);
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		shadowOf(qr).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1-201"));
		Intent fh = next(qr);
		assertEquals(FHTab.class.getName(), fh.getComponent().getClassName());
		assertEquals("1-201", fh.getStringExtra("fh"));
		assertTrue(qr.isFinishing());
	}
}
