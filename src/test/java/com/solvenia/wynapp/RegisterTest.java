package com.solvenia.wynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Registers: leases, inspections, staff, warehouse, parking spaces, visitors (jobs 31-37). */
@Config(shadows = ShadowTabForm.class)
public class RegisterTest extends WynTest {
	private static final LocalDate T = LocalDate.now();

	// ---------------------------------------------------------------- helpers

	/** Signs in as admin and shows tab "tab1" (home) or "tab4" (我的) of the main screen. */
	private BTab home(String tag) {
		signIn("admin");
		BTab b = open(BTab.class, new Intent());
		b.SelTab(tag.equals("tab1") ? 0 : 2);
		ShadowLooper.idleMainLooper();
		return b;
	}

	/** Taps a menu entry of a main-screen tab and returns the Intent it started. */
	private Intent menu(BTab b, String tag, String label) {
		tap((AdapterView<?>) b.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list), label);
		return next(b);
	}

	private static void tap(AdapterView<?> v, String f1) {
		for (int i = 0; i < v.getAdapter().getCount(); i++) {
			Xmllist x = (Xmllist) v.getAdapter().getItem(i);
			if (x.getf1().equals(f1) || x.getf10().equals(f1)) {
				v.performItemClick(v.getAdapter().getView(i, null, (ViewGroup) v), i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		fail("no row " + f1);
	}

	/** The text each row shows in view id. */
	private static List<String> shown(AdapterView<?> v, int id) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++) {
			out.add(((TextView) v.getAdapter().getView(i, null, (ViewGroup) v).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(android.R.id.list);
	}

	/** The list of the tab fragment shown under tag. */
	private static ListView tabList(FragmentActivity a, String tag) {
		return (ListView) a.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list);
	}

	private static void radio(Activity a, String label) {
		RadioGroup g = (RadioGroup) a.findViewById(R.id.optgroup);
		for (int i = 0; i < g.getChildCount(); i++) {
			if (((RadioButton) g.getChildAt(i)).getText().toString().equals(label)) {
				g.getChildAt(i).performClick();
				return;
			}
		}
		fail("no radio " + label);
	}

	private static void pick(Activity a, int field, LocalDate d) {
		a.findViewById(field).performClick();
		DatePickerDialog p = (DatePickerDialog) ShadowDialog.getLatestDialog();
		p.updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
		p.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Presses a button of the latest dialog. */
	private static void press(int which) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void enter(Activity a) {
		a.findViewById(R.id.key).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	private static String message() {
		return ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	// ---------------------------------------------------------------- job 31 leases

	@Test
	public void leasesLoadOnFindFilterByStatusAndOpenTheLease() {
		ZLcls zl = open(ZLcls.class, menu(home("tab1"), "tab1", "租赁管理"));
		assertNull(zl.getListAdapter());
		click(zl, R.id.Cmdfind);
		assertEquals(List.of("2-101", "2-102"), shown(list(zl), R.id.xm));
		pick(zl, R.id.rq1, T.minusDays(30));
		radio(zl, "已到期");
		assertEquals(List.of("1-202"), shown(list(zl), R.id.xm));
		assertEquals(List.of("已到期"), shown(list(zl), R.id.je));
		radio(zl, "全部");
		assertEquals(3, list(zl).getAdapter().getCount());

		tap(list(zl), "1-202");
		ZLTab tab = open(ZLTab.class, next(zl));
		assertEquals("公共租赁信息", tab.getTitle());
		List<String> labels = shown(tabList(tab, "tab1"), R.id.xm), values = shown(tabList(tab, "tab1"), R.id.je);
		assertEquals("ZL0003", values.get(labels.indexOf("租赁单号")));
		assertEquals("钱先生", values.get(labels.indexOf("承租人")));
	}

	// ---------------------------------------------------------------- job 32 inspections

	@Test
	public void inspectionLevelFilterHoldsForButtonAndEnterKey() {
		XJcls xj = open(XJcls.class, menu(home("tab1"), "tab1", "小区巡检"));
		assertEquals(List.of(T + " 1号电梯"), shown(list(xj), R.id.text1));
		pick(xj, R.id.rq1, T.minusDays(1));
		assertEquals(2, list(xj).getAdapter().getCount());
		radio(xj, "紧急");
		assertEquals(List.of("压力不足，需检修"), shown(list(xj), R.id.text2));
		click(xj, R.id.Cmdfind);
		assertEquals(List.of("紧急 王强"), shown(list(xj), R.id.text3));
		enter(xj);
		assertEquals(List.of("紧急 王强"), shown(list(xj), R.id.text3));
		((EditText) xj.findViewById(R.id.key)).setText("电梯");
		radio(xj, "全部");
		assertEquals(List.of("SB001"), shown(list(xj), R.id.text4));
	}

	@Test
	public void newInspectionIsSavedListedAndReopened() throws Exception {
		XJcls xj = open(XJcls.class, menu(home("tab1"), "tab1", "小区巡检"));
		click(xj, R.id.Cmdadd);
		XJadd add = open(XJadd.class, next(xj));
		String dh = ((TextView) add.findViewById(R.id.dh)).getText().toString();
		assertTrue(dh, dh.startsWith("XJ"));
		click(add, R.id.Cmdsave);
		assertEquals("巡检内容未录入！", message());
		((EditText) add.findViewById(R.id.nr)).setText("监控画面正常");
		click(add, R.id.Cmdsave);
		assertEquals("设备未选择！", message());
		click(add, R.id.Cmdsel);
		ListView devices = (ListView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.list);
		assertEquals(List.of("SB001 1号电梯", "SB002 消防泵", "SB003 监控主机", "SB101 二次供水设备"), shown(devices, R.id.text1));
		tap(devices, "SB003");
		assertEquals("监控主机", ((TextView) add.findViewById(R.id.sbmc)).getText().toString());
		radio(add, "严重");
		click(add, R.id.Cmdsave);
		assertEquals("保存成功！", message());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(add.isFinishing());

		click(xj, R.id.Cmdfind);
		ListView lv = list(xj);
		assertEquals(List.of(T + " 监控主机", T + " 1号电梯"), shown(lv, R.id.text1));
		assertEquals("严重 管理员", shown(lv, R.id.text3).get(0));
		// a row without photo hides the picture; the same view recycled for a row with one shows it again
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.src).getVisibility());
		ImageView src = (ImageView) lv.getAdapter().getView(1, row, lv).findViewById(R.id.src);
		assertEquals(View.VISIBLE, src.getVisibility());
		for (int i = 0; i < 100 && src.getDrawable() == null; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(((BitmapDrawable) src.getDrawable()).getBitmap() != null);

		tap(lv, dh);
		XJadd again = open(XJadd.class, next(xj));
		assertEquals(dh, ((TextView) again.findViewById(R.id.dh)).getText().toString());
		assertEquals("SB003", ((TextView) again.findViewById(R.id.sb)).getText().toString());
		assertEquals("监控画面正常", ((TextView) again.findViewById(R.id.nr)).getText().toString());
		RadioGroup g = (RadioGroup) again.findViewById(R.id.optgroup);
		assertEquals("严重", ((RadioButton) again.findViewById(g.getCheckedRadioButtonId())).getText().toString());
	}

	// ---------------------------------------------------------------- job 34 staff

	@Test
	public void staffByDepartmentOpensTheEmployee() {
		YGcls yg = open(YGcls.class, menu(home("tab4"), "tab4", "员工信息"));
		RadioGroup g = (RadioGroup) yg.findViewById(R.id.optgroup);
		assertEquals("全部", ((RadioButton) g.getChildAt(0)).getText().toString());
		assertEquals(4, g.getChildCount());
		assertEquals(4, list(yg).getAdapter().getCount());
		radio(yg, "工程部");
		assertEquals(List.of("张伟", "王强"), shown(list(yg), R.id.text2));
		tap(list(yg), "Y004");
		YGTab tab = open(YGTab.class, next(yg));
		assertEquals("Y004", tab.getBH());
		assertEquals("4", tab.getID());
		List<String> values = shown(tabList(tab, "tab1"), R.id.je);
		assertTrue(values.toString(), values.contains("王强") && values.contains("电工"));
	}

	// ---------------------------------------------------------------- jobs 35, 36 warehouse

	@Test
	public void warehouseItemsOpenTheItemAndItsExtensionSuggestions() {
		KFcls kf = open(KFcls.class, menu(home("tab4"), "tab4", "库房物品"));
		assertEquals(List.of("LED灯泡", "水龙头"), shown(list(kf), R.id.xm));
		radio(kf, "工具间");
		assertEquals(List.of("扳手"), shown(list(kf), R.id.xm));
		tap(list(kf), "扳手");
		WPTab tab = open(WPTab.class, next(kf));
		assertEquals("WP003|3", tab.getBH() + "|" + tab.getID());
		List<String> labels = shown(tabList(tab, "tab1"), R.id.xm), values = shown(tabList(tab, "tab1"), R.id.je);
		assertEquals("5把", values.get(labels.indexOf("库存")));

		((FragmentTabHost) tab.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		ListView ext = tabList(tab, "tab3");
		ext.performItemClick(null, 0, 0);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("存放位置", ((TextView) d.findViewById(R.id.editxm)).getText().toString());
		ListView sel = (ListView) d.findViewById(R.id.list);
		assertEquals(List.of("货架A", "货架B"), shown(sel, R.id.xm));
		sel.performItemClick(null, 1, 1);
		d.findViewById(R.id.editsave).performClick();
		assertEquals("保存完毕！", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("货架B"), shown(ext, R.id.nr));
		WPTab reread = open(WPTab.class, new Intent(tab.getIntent()));
		((FragmentTabHost) reread.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("货架B"), shown(tabList(reread, "tab3"), R.id.nr));
	}

	@Test
	public void stockScreenFromWarehouseMenuHasThreeTabs() {
		KFcls kf = open(KFcls.class, menu(home("tab4"), "tab4", "库房物品"));
		RoboMenu menu = new RoboMenu(kf);
		kf.onCreateOptionsMenu(menu);
		assertEquals("库存记录", menu.getItem(0).getTitle().toString());
		kf.onOptionsItemSelected(menu.getItem(0));
		WPcls wp = open(WPcls.class, next(kf));
		TabHost host = wp.getTabHost();
		assertEquals(List.of("LED灯泡", "水龙头", "扳手", "垃圾袋"), shown(list(wp), R.id.xm));
		host.setCurrentTab(1);
		assertEquals(List.of("一号库房", "工具间", "翠湖库房"), shown(list(wp), R.id.xm));
		host.setCurrentTab(2);
		assertEquals("扳手 WP003", shown(list(wp), R.id.xm).get(5));
		host.setCurrentTab(0);
		tap(list(wp), "水龙头");
		WPTab tab = open(WPTab.class, next(wp));
		assertEquals("WP002", tab.getBH());
		assertEquals("2", tab.getID());
	}

	// ---------------------------------------------------------------- job 37 parking spaces, visitors

	@Test
	public void parkingSpaceOpensAncillaryProperty() {
		CWcls cw = open(CWcls.class, menu(home("tab1"), "tab1", "车位信息"));
		assertEquals(List.of("CW-001", "CW-002"), shown(list(cw), R.id.xm));
		tap(list(cw), "CW-002");
		WYTab tab = open(WYTab.class, next(cw));
		assertEquals("附属物业信息", tab.getTitle());
		List<String> labels = shown(tabList(tab, "tab1"), R.id.xm), values = shown(tabList(tab, "tab1"), R.id.je);
		assertEquals("地下车位2号", values.get(labels.indexOf("名称")));
		assertEquals("出租", values.get(labels.indexOf("状态")));
	}

	@Test
	public void visitorsOfTheDateRange() {
		WLcls wl = open(WLcls.class, menu(home("tab1"), "tab1", "外来人员"));
		assertEquals(List.of("快递员小李"), shown(list(wl), R.id.xm));
		pick(wl, R.id.rq1, T.minusDays(1));
		click(wl, R.id.Cmdfind);
		assertEquals(List.of("快递员小李", "装修工老赵"), shown(list(wl), R.id.xm));
		tap(list(wl), "装修工老赵");
		assertEquals(T.minusDays(1) + " 08:30 装修施工", message());
	}
}
