/*
 * Tests the register screens (leases, inspections, staff, warehouse, parking spaces and visitors)
 * under Robolectric, with ShadowTabForm installed through @Config. Most tests open a screen from a
 * main tab's menu, drive its date picker, radio group, key field and find button, and check the
 * rows the list shows. They then tap a row, open the Intent that tap started and read the record
 * screen through tabList and field. Two tests pass serve a text rewrite that puts '#' into data
 * and then search for it. One test stalls a picture load on a local ServerSocket while the stalled
 * row's view is recycled for another row.
 */
package com.solvenia.wynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TabHost;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Registers: leases, inspections, staff, warehouse, parking spaces, visitors (jobs 31-37). */
@Config(shadows = ShadowTabForm.class)
public class RegisterTest extends WynTest {

	// ---------------------------------------------------------------- helpers

	/** The list of the tab fragment shown under tag. */
	private static ListView tabList(FragmentActivity a, String tag) {
		// The fragment and its view must already exist; otherwise the chain throws
		// NullPointerException. That is why the warehouse test switches tabs and idles the main
		// looper before reading "tab3".
		return (ListView) a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list);
	}

	/** The value the record's first tab shows for the field label. */
	private static String field(FragmentActivity a, String label) {
		// Label column (R.id.xm) and value column (R.id.je) of the first tab are paired by row
		// index. The first row with the label wins, and a missing label gives index -1, so get
		// throws and the test fails.
		List<String> labels = shownAll(tabList(a, "tab1"), R.id.xm);
		return shownAll(tabList(a, "tab1"), R.id.je).get(labels.indexOf(label));
	}

	// ---------------------------------------------------------------- job 31 leases

	@Test
	public void leasesLoadOnFindFilterByStatusAndOpenTheLease() {
		ZLcls zl = open(ZLcls.class, menu(mainTab("tab1"), "tab1", "租赁管理"));
		// The lease list has no adapter until a search runs.
		assertNull(zl.getListAdapter());
		click(zl, R.id.Cmdfind);
		assertEquals(List.of("2-101", "2-102"), shownAll(list(zl), R.id.xm));
		// Widening the start date 30 days back and then choosing a status radio refilters without
		// a further click on Cmdfind: 已到期 leaves only 1-202, and 全部 shows all 3 leases.
		pickDate(zl.findViewById(R.id.rq1), TODAY.minusDays(30));
		radio(zl, "已到期");
		assertEquals(List.of("1-202"), shownAll(list(zl), R.id.xm));
		assertEquals(List.of("已到期"), shownAll(list(zl), R.id.je));
		radio(zl, "全部");
		assertEquals(3, list(zl).getAdapter().getCount());

		tap(list(zl), "1-202");
		// Tapping 1-202 starts the lease record, whose first tab holds the label/value rows read
		// by field.
		ZLTab tab = open(ZLTab.class, next(zl));
		assertEquals("公共租赁信息", tab.getTitle());
		assertEquals("ZL0003", field(tab, "租赁单号"));
		assertEquals("钱先生", field(tab, "承租人"));
	}

	// ---------------------------------------------------------------- job 32 inspections

	@Test
	public void inspectionLevelFilterHoldsForButtonAndEnterKey() {
		XJcls xj = open(XJcls.class, menu(mainTab("tab1"), "tab1", "小区巡检"));
		// By default only today's inspection is listed, so its text starts with TODAY.
		assertEquals(List.of(TODAY + " 1号电梯"), shownAll(list(xj), R.id.text1));
		pickDate(xj.findViewById(R.id.rq1), TODAY.minusDays(1));
		assertEquals(2, list(xj).getAdapter().getCount());
		// The level chosen by radio must keep applying when the search is rerun by the button and
		// by the enter key; each rerun returns the same single 紧急 row.
		radio(xj, "紧急");
		assertEquals(List.of("压力不足，需检修"), shownAll(list(xj), R.id.text2));
		click(xj, R.id.Cmdfind);
		assertEquals(List.of("紧急 王强"), shownAll(list(xj), R.id.text3));
		enter(xj);
		assertEquals(List.of("紧急 王强"), shownAll(list(xj), R.id.text3));
		// The typed key combines with the radio change: 全部 with key 电梯 leaves only device SB001.
		type(xj, R.id.key, "电梯");
		radio(xj, "全部");
		assertEquals(List.of("SB001"), shownAll(list(xj), R.id.text4));
	}

	@Test
	public void newInspectionIsSavedListedAndReopened() throws Exception {
		XJcls xj = open(XJcls.class, menu(mainTab("tab1"), "tab1", "小区巡检"));
		click(xj, R.id.Cmdadd);
		XJadd add = open(XJadd.class, next(xj));
		// The generated number starts with XJ and is kept to find and reopen the saved record
		// later.
		String dh = text(add, R.id.dh);
		assertTrue(dh, dh.startsWith("XJ"));
		// Checks run in order: content is checked before the device, so the first save names the
		// missing content.
		click(add, R.id.Cmdsave);
		assertEquals("巡检内容未录入！", said());
		type(add, R.id.nr, "监控画面正常");
		click(add, R.id.Cmdsave);
		assertEquals("设备未选择！", said());
		click(add, R.id.Cmdsel);
		// The device picker lists four devices; tapping SB003 fills in its name 监控主机.
		AdapterView<?> devices = picker();
		assertEquals(List.of("SB001 1号电梯", "SB002 消防泵", "SB003 监控主机", "SB101 二次供水设备"), shownAll(devices, R.id.text1));
		tap(devices, "SB003");
		assertEquals("监控主机", text(add, R.id.sbmc));
		radio(add, "严重");
		click(add, R.id.Cmdsave);
		assertEquals("保存成功！", said());
		// The negative button of the success dialog closes the add screen.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(add.isFinishing());

		click(xj, R.id.Cmdfind);
		ListView lv = list(xj);
		// The new inspection is listed above the existing one, and it carries the chosen level and
		// the signed-in user's name.
		assertEquals(List.of(TODAY + " 监控主机", TODAY + " 1号电梯"), shownAll(lv, R.id.text1));
		assertEquals("严重 管理员", shownAll(lv, R.id.text3).get(0));
		// a row without photo hides the picture; the same view recycled for a row with one shows it again
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.src).getVisibility());
		ImageView src = (ImageView) lv.getAdapter().getView(1, row, lv).findViewById(R.id.src);
		assertEquals(View.VISIBLE, src.getVisibility());
		// Polls at most 100 times, 20 ms apart (about 2 seconds), idling the main looper so the
		// background picture load can deliver its result; the loop stops as soon as a drawable is
		// set.
		for (int i = 0; i < 100 && src.getDrawable() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(((BitmapDrawable) src.getDrawable()).getBitmap() != null);

		// Reopening by number shows the saved device, content and checked level.
		tap(lv, dh);
		XJadd again = open(XJadd.class, next(xj));
		assertEquals(dh, text(again, R.id.dh));
		assertEquals("SB003", text(again, R.id.sb));
		assertEquals("监控画面正常", text(again, R.id.nr));
		RadioGroup g = (RadioGroup) again.findViewById(R.id.optgroup);
		assertEquals("严重", ((RadioButton) again.findViewById(g.getCheckedRadioButtonId())).getText().toString());
	}

	@Test
	public void inspectionPicturesLandOnTheirOwnRowAndTheKeyKeepsItsHash() throws Exception {
		// The rewrite puts '#' into the inspection text that the final search looks for.
		serve(s -> s.replace("压力不足", "1#泵压力不足"));
		BTab b = mainTab("tab1");
		// Both rows carry only a picture path; the adapter is built directly with the main tab as
		// its context.
		Xmllist stalled = new Xmllist(), shown = new Xmllist();
		stalled.setsrc("upfile/xj0002.png");
		shown.setsrc("upfile/xj0001.png");
		XJbase rows = new XJbase(b, List.of(stalled, shown));
		// row 0's picture stalls; its view is recycled for row 1, whose picture comes; then row 0's load fails late
		ServerSocket stall = new ServerSocket(0);
		// accept gives up after 5 seconds, so the test fails instead of hanging if row 0 never
		// connects.
		stall.setSoTimeout(5000);
		String api = SZ.APIurl;
		// The API address points at the silent socket only while row 0's view is built; it is
		// restored before row 1 so that row 1 loads normally.
		SZ.APIurl = "http://127.0.0.1:" + stall.getLocalPort() + "/app/";
		View row = rows.getView(0, null, null);
		// Once row 0's load has connected, the connection is held open without a reply, so that
		// load stays pending.
		Socket late = stall.accept();
		SZ.APIurl = api;
		// Row 0's view is passed back as the recycled view for row 1.
		ImageView src = (ImageView) rows.getView(1, row, null).findViewById(R.id.src);
		for (int i = 0; i < 100 && src.getDrawable() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Row 1's bitmap is kept to check that row 0's late failure does not replace it.
		Bitmap first = ((BitmapDrawable) src.getDrawable()).getBitmap();
		// Closing both sockets makes row 0's stalled load fail only now, after row 1's picture is
		// already shown.
		stall.close();
		late.close();
		// Waits up to about 2 seconds for the failure to post work to the main looper, then runs
		// it.
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
		ShadowLooper.idleMainLooper();
		assertTrue(first != null && ((BitmapDrawable) src.getDrawable()).getBitmap() == first);
		// the failed load left no cache file behind, so row 0's picture is fetched again next time
		assertFalse(new File(b.getCacheDir(), "xj0002.png").exists());

		XJcls xj = open(XJcls.class, menu(b, "tab1", "小区巡检"));
		pickDate(xj.findViewById(R.id.rq1), TODAY.minusDays(1));
		// The key contains the same '#' as the rewritten text and must still match it.
		type(xj, R.id.key, "1#泵");
		click(xj, R.id.Cmdfind);
		assertEquals(List.of("1#泵压力不足，需检修"), shownAll(list(xj), R.id.text2));
	}

	// ---------------------------------------------------------------- job 34 staff

	@Test
	public void staffByDepartmentOpensTheEmployee() {
		YGcls yg = open(YGcls.class, menu(mainTab("tab4"), "tab4", "员工信息"));
		RadioGroup g = (RadioGroup) yg.findViewById(R.id.optgroup);
		// The department radios start with 全部, followed by three departments; the list starts
		// unfiltered with all 4 employees.
		assertEquals("全部", ((RadioButton) g.getChildAt(0)).getText().toString());
		assertEquals(4, g.getChildCount());
		assertEquals(4, list(yg).getAdapter().getCount());
		radio(yg, "工程部");
		assertEquals(List.of("张伟", "王强"), shownAll(list(yg), R.id.text2));
		// Employee Y004 opens with number Y004 and id 4.
		tap(list(yg), "Y004");
		YGTab tab = open(YGTab.class, next(yg));
		assertEquals("Y004", tab.getBH());
		assertEquals("4", tab.getID());
		List<String> values = shownAll(tabList(tab, "tab1"), R.id.je);
		assertTrue(values.toString(), values.contains("王强") && values.contains("电工"));
	}

	// ---------------------------------------------------------------- jobs 35, 36 warehouse

	@Test
	public void warehouseItemsOpenTheItemAndItsExtensionSuggestions() {
		KFcls kf = open(KFcls.class, menu(mainTab("tab4"), "tab4", "库房物品"));
		assertEquals(List.of("LED灯泡", "水龙头"), shownAll(list(kf), R.id.xm));
		radio(kf, "工具间");
		assertEquals(List.of("扳手"), shownAll(list(kf), R.id.xm));
		tap(list(kf), "扳手");
		WPTab tab = open(WPTab.class, next(kf));
		// The record is opened with number WP003 and id 3.
		assertEquals("WP003|3", tab.getBH() + "|" + tab.getID());
		assertEquals("5把", field(tab, "库存"));

		((FragmentTabHost) tab.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		// Switching to the second tab and idling the looper creates the fragment tagged "tab3"
		// that tabList reads.
		ShadowLooper.idleMainLooper();
		ListView ext = tabList(tab, "tab3");
		// Clicking the first extension row opens an edit dialog for 存放位置 with two suggestions;
		// position 1 picks 货架B.
		ext.performItemClick(null, 0, 0);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("存放位置", ((TextView) d.findViewById(R.id.editxm)).getText().toString());
		ListView sel = (ListView) d.findViewById(R.id.list);
		assertEquals(List.of("货架A", "货架B"), shownAll(sel, R.id.xm));
		sel.performItemClick(null, 1, 1);
		d.findViewById(R.id.editsave).performClick();
		assertEquals("保存完毕！", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("货架B"), shownAll(ext, R.id.nr));
		// A fresh record screen built from a copy of the Intent shows that the value was saved,
		// not only listed.
		WPTab reread = open(WPTab.class, new Intent(tab.getIntent()));
		((FragmentTabHost) reread.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("货架B"), shownAll(tabList(reread, "tab3"), R.id.nr));
	}

	@Test
	public void stockScreenFromWarehouseMenuHasThreeTabs() {
		// The first options item, 库存记录, opens a screen with three tabs: items, stores and stock
		// records.
		KFcls kf = open(KFcls.class, menu(mainTab("tab4"), "tab4", "库房物品"));
		RoboMenu menu = new RoboMenu(kf);
		kf.onCreateOptionsMenu(menu);
		assertEquals("库存记录", menu.getItem(0).getTitle().toString());
		kf.onOptionsItemSelected(menu.getItem(0));
		WPcls wp = open(WPcls.class, next(kf));
		TabHost host = wp.getTabHost();
		assertEquals(List.of("LED灯泡", "水龙头", "扳手", "垃圾袋"), shownAll(list(wp), R.id.xm));
		host.setCurrentTab(1);
		assertEquals(List.of("一号库房", "工具间", "翠湖库房"), shownAll(list(wp), R.id.xm));
		host.setCurrentTab(0);
		// Searching by key on the item tab narrows it to 扳手.
		type(wp, R.id.key, "扳手");
		wp.findViewById(R.id.Cmdfind).performClick();
		assertEquals(List.of("扳手"), shownAll(list(wp), R.id.xm));
		host.setCurrentTab(2);
		// A stock record row reads as item, the date 30 days off and the user.
		tap(list(wp), "水龙头 " + day(30) + " 管理员");
		WPTab tab = open(WPTab.class, next(wp));
		assertEquals("WP002", tab.getBH());
		assertEquals("2", tab.getID());
	}

	@Test
	public void storeNamedWithHashListsAndFindsItsItems() throws Exception {
		// The store name gets a '#'; both the radio filter and a key search on the stock screen
		// must still find its item.
		serve(s -> s.replace("工具间", "2#工具间"));
		KFcls kf = open(KFcls.class, menu(mainTab("tab4"), "tab4", "库房物品"));
		radio(kf, "2#工具间");
		assertEquals(List.of("扳手"), shownAll(list(kf), R.id.xm));
		WPcls wp = open(WPcls.class, new Intent());
		type(wp, R.id.key, "2#工具间");
		wp.findViewById(R.id.Cmdfind).performClick();
		assertEquals(List.of("扳手"), shownAll(list(wp), R.id.xm));
	}

	// ---------------------------------------------------------------- job 37 parking spaces, visitors

	@Test
	public void parkingSpaceOpensAncillaryProperty() {
		// A parking space opens the ancillary property record, read through field.
		CWcls cw = open(CWcls.class, menu(mainTab("tab1"), "tab1", "车位信息"));
		assertEquals(List.of("CW-001", "CW-002"), shownAll(list(cw), R.id.xm));
		tap(list(cw), "CW-002");
		WYTab tab = open(WYTab.class, next(cw));
		assertEquals("附属物业信息", tab.getTitle());
		assertEquals("地下车位2号", field(tab, "名称"));
		assertEquals("出租", field(tab, "状态"));
	}

	@Test
	public void visitorsOfTheDateRange() {
		WLcls wl = open(WLcls.class, menu(mainTab("tab1"), "tab1", "外来人员"));
		// By default only today's visitor is listed; widening the date a day back adds yesterday's
		// visitor.
		assertEquals(List.of("快递员小李"), shownAll(list(wl), R.id.xm));
		pickDate(wl.findViewById(R.id.rq1), TODAY.minusDays(1));
		click(wl, R.id.Cmdfind);
		assertEquals(List.of("快递员小李", "装修工老赵"), shownAll(list(wl), R.id.xm));
		tap(list(wl), "装修工老赵");
		// Tapping a visitor shows the date, the time and the purpose.
		assertEquals(TODAY.minusDays(1) + " 08:30 装修施工", said());
	}
}
