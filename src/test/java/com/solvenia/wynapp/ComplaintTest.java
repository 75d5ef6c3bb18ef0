/*
 * Drives the complaint flow through the app's own screens against the test server: TScls is
 * reached from the home grid, tapping a row starts TSTab, and Cmdadd2 starts the TSadd form. Each
 * test signs in as a given user, and that user's rights decide which handling buttons show and
 * which saves succeed. Steps within one test share the server's data, so a complaint saved or
 * handled early must show up, with its new status, when the same list is queried again later.
 */
package com.solvenia.wynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Complaints: list (TScls), registration (TSadd), the TSTab tabs, handling (TStab_4) and extension fields (TStab_3). */
public class ComplaintTest extends WynTest {

	@Test
	public void listShowsTodaysRegisteredComplaintsAndFilters() {
		TScls ts = list("admin");
		assertEquals("阳光小区 - 投诉记录", ts.getTitle().toString());
		AdapterView<?> lv = ts.getListView();
		assertEquals(1, lv.getCount());
		// By default only today's complaints of status 已登记 are listed, so the older 1-102
		// complaint stays hidden until both date and status are widened below.
		assertTrue(seen(lv), seen(lv).contains("1-101") && seen(lv).contains(TODAY + " 陈明 楼上夜间噪音") && seen(lv).contains("已登记"));
		pickDate(ts.findViewById(R.id.rq1), LocalDate.now().minusDays(7));
		ts.findViewById(R.id.Cmdfind).performClick();
		// Widening the start date alone keeps the count at 1, because the status filter still
		// excludes the 已受理 complaint.
		assertEquals(1, lv.getCount());
		// The status radio refilters on its own, with no Cmdfind click.
		radio(ts, "已受理");
		assertEquals(1, lv.getCount());
		assertTrue(seen(lv), seen(lv).contains("1-102") && seen(lv).contains("楼道堆放杂物"));
		radio(ts, "全部");
		// 全部 lifts the status filter, so both complaints of the past week show.
		assertEquals(2, lv.getCount());
		assertFalse(seen(lv), seen(lv).contains("A-102"));
		((TextView) ts.findViewById(R.id.key)).setText("杂物");
		// The key filter takes effect only on Cmdfind, and "杂物" matches just the 1-102 complaint's
		// content.
		ts.findViewById(R.id.Cmdfind).performClick();
		assertEquals(1, lv.getCount());
		tapText(lv, "1-102");
		Intent i = next(ts);
		assertEquals(TSTab.class.getName(), i.getComponent().getClassName());
		// Joining id, dh and fh with "|" checks all three extras that TSTab receives in a single
		// assertion.
		assertEquals("2|TS0002|1-102", i.getStringExtra("id") + "|" + i.getStringExtra("dh") + "|" + i.getStringExtra("fh"));
	}

	@Test
	public void registeredComplaintShowsInListAndDetail() {
		TScls ts = list("admin");
		ts.findViewById(R.id.Cmdadd2).performClick();
		TSadd add = go(ts);
		assertEquals("登记投诉", add.getTitle().toString());
		String no = text(add, R.id.dh);
		// The proposed number is TS, then today in yyyyMMdd form (BASIC_ISO_DATE on a LocalDate
		// adds no offset), then 001.
		assertEquals("TS" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "001", no);
		add.findViewById(R.id.Cmdok).performClick();
		// A save before any content is entered is refused.
		assertEquals("投诉内容未录入！", said());
		add.findViewById(R.id.Cmdsel).performClick();
		TextView key = ShadowAlertDialog.getLatestDialog().findViewById(R.id.key);
		key.setText("黄磊");
		// Enter on the search dialog's key field runs the room search, and one room matches.
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(1, picker().getCount());
		tapText(picker(), "1-201");
		assertEquals("1-201|黄磊|13900000201", text(add, R.id.fh) + "|" + text(add, R.id.xm) + "|" + text(add, R.id.lxdh));
		add.findViewById(R.id.fl).performClick();
		assertEquals(4, picker().getCount());
		tapText(picker(), "其他");
		assertEquals("其他", text(add, R.id.fl));
		((TextView) add.findViewById(R.id.dx)).setText("楼下商铺");
		((TextView) add.findViewById(R.id.nr)).setText("油烟扰民");
		add.findViewById(R.id.Cmdok).performClick();
		// The success message carries the same number that was proposed when the form opened.
		assertEquals("保存成功！单号：" + no, said());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(add.isFinishing());

		ts.findViewById(R.id.Cmdfind).performClick();
		// After a fresh query, today's list holds the new complaint beside the earlier one.
		assertEquals(2, ts.getListView().getCount());
		tapText(ts.getListView(), "油烟扰民");
		TSTab tab = go(ts);
		String info = seen(tab.findViewById(R.id.list));
		for (String s : new String[] {"投诉单号 " + no, "房号 1-201", "投诉人 黄磊", "联系电话 13900000201", "类别 其他", "投诉对象 楼下商铺",
				"内容 油烟扰民", "状态 已登记"}) {
			// Each label and value pair must appear in the detail tab's list text, including the
			// starting status 已登记.
			assertTrue(info, info.contains(s));
		}
	}

	@Test
	public void complaintTabsShowTheRecord() {
		TSTab tab = complaint("admin", "已受理", "1-102");
		assertEquals("投诉信息", tab.getTitle().toString());
		String[] titles = {"投诉信息", "投诉处理", "相关图片", "扩展信息"};
		// Tab 1 is a form, so its check reads the nr, yg and zt fields, while the other tabs show
		// their data in R.id.list.
		String[] shows = {"内容 楼道堆放杂物", "李娜", "ts0002a.png", "回访结果"};
		for (int i = 0; i < 4; i++) {
			show(tab, i);
			ShadowTabHost host = Shadow.extract(tab.findViewById(android.R.id.tabhost));
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getCurrentTabSpec());
			assertEquals(titles[i], ((TextView) spec.getIndicatorAsView().findViewById(R.id.textview)).getText().toString());
			String on = i == 1 ? text(tab, R.id.nr) + " " + text(tab, R.id.yg) + " " + text(tab, R.id.zt) : seen(tab.findViewById(R.id.list));
			assertTrue(on, on.contains(shows[i]));
		}
	}

	@Test
	public void handlingAssignsStaffAndMovesTheComplaint() {
		TScls ts = list("admin");
		tapText(ts.getListView(), "1-101");
		TSTab tab = go(ts);
		show(tab, 1);
		// A fresh complaint has no assignee yet, so yg is empty.
		assertEquals("楼上夜间噪音|已登记|", text(tab, R.id.nr) + "|" + text(tab, R.id.zt) + "|" + text(tab, R.id.yg));
		tab.findViewById(R.id.Cmdjd).performClick();
		// Cmdjd assigns the complaint to the signed-in user and fills all three staff fields.
		assertEquals("管理员|13800000001|wx_admin", staff(tab));
		tab.findViewById(R.id.Cmdpd).performClick();
		tapText(picker(), "李娜");
		// Cmdpd replaces that assignee with the staff member picked from the dialog.
		assertEquals("李娜|13800000003|wx_lina", staff(tab));
		tab.findViewById(R.id.zt).performClick();
		assertEquals(4, picker().getCount());
		tapText(picker(), "处理中");
		((TextView) tab.findViewById(R.id.jg)).setText("已上门协调");
		tab.findViewById(R.id.Cmdok).performClick();
		assertEquals("保存成功！", said());

		ts.findViewById(R.id.Cmdfind).performClick();
		// The default 已登记 query no longer finds the complaint, since its status is now 处理中.
		assertEquals(0, ts.getListView().getCount());
		radio(ts, "处理中");
		assertTrue(seen(ts.getListView()), seen(ts.getListView()).contains("1-101") && seen(ts.getListView()).contains("处理中"));
		tapText(ts.getListView(), "1-101");
		tab = go(ts);
		show(tab, 1);
		assertEquals("李娜|13800000003|wx_lina", staff(tab));
		assertEquals("处理中|已上门协调", text(tab, R.id.zt) + "|" + text(tab, R.id.jg));
	}

	@Test
	public void onlyTheAssigneeMaySaveWithoutDispatchRight() {
		TSTab tab = complaint("zhang", "已受理", "1-102");
		show(tab, 1);
		// Without dispatch rights the user sees no Cmdpd and cannot edit the staff fields.
		assertEquals(View.GONE, tab.findViewById(R.id.Cmdpd).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.Cmdjd).getVisibility());
		assertEquals("李娜", text(tab, R.id.yg));
		assertFalse(tab.findViewById(R.id.yg).isFocusable() || tab.findViewById(R.id.lxdh).isFocusable() || tab.findViewById(R.id.wxid).isFocusable());
		tab.findViewById(R.id.Cmdjd).performClick();
		assertEquals("该单已分配负责人，如需更改，需要重新派单！", said());
		tab.findViewById(R.id.Cmdok).performClick();
		// Someone else is already assigned, so both taking the complaint over and saving it are
		// refused.
		assertEquals("当前帐号不是此单的负责人，无法保存！", said());
		((TextView) tab.findViewById(R.id.yg)).setText("");
		tab.findViewById(R.id.Cmdok).performClick();
		// Once yg is emptied, the empty-assignee message is shown instead.
		assertEquals("负责人员不能为空，需要先接单或派单指定负责人！", said());
		tab.findViewById(R.id.Cmdback).performClick();
		assertTrue(tab.isFinishing());

		// Today's unassigned complaint can be taken with Cmdjd and then saved by the same user.
		tab = complaint("zhang", null, "1-101");
		show(tab, 1);
		tab.findViewById(R.id.Cmdjd).performClick();
		assertEquals("张伟|13800000002|wx_zhang", staff(tab));
		tab.findViewById(R.id.Cmdok).performClick();
		assertEquals("保存成功！", said());
	}

	@Test
	public void extensionFieldIsEditedAndKept() {
		TSTab tab = complaint("admin", null, "1-101");
		show(tab, 3);
		AdapterView<?> lv = tab.findViewById(R.id.list);
		// With no value yet, the row shows only the field name.
		assertEquals("回访结果", seen(lv));
		tapText(lv, "回访结果");
		AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("回访结果", ((TextView) edit.findViewById(R.id.editxm)).getText().toString());
		((TextView) edit.findViewById(R.id.editnr)).setText("业主满意");
		edit.findViewById(R.id.editsave).performClick();
		assertEquals("保存完毕！", ShadowToast.getTextOfLatestToast());
		// Saving updates the row at once, while the dialog is still open.
		assertEquals("回访结果 业主满意", seen(lv));
		edit.findViewById(R.id.editclose).performClick();
		assertFalse(edit.isShowing());

		show(tab, 0);
		show(tab, 3);
		lv = tab.findViewById(R.id.list);
		// Leaving and reopening tab 3 reloads the list, which shows that the value was kept.
		assertEquals("回访结果 业主满意", seen(lv));
		tapText(lv, "回访结果");
		edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) edit.findViewById(R.id.editnr)).setText("不满意");
		server.stop();
		edit.findViewById(R.id.editsave).performClick();
		// With the server stopped, the save reports no success text and the row keeps the earlier
		// value.
		assertEquals("", ShadowToast.getTextOfLatestToast());
		assertEquals("回访结果 业主满意", seen(lv));
	}

	@Test
	public void searchKeysKeepTheirHash() throws Exception {
		// The served data is rewritten so that names contain '#', which in an unescaped URL would
		// begin a fragment.
		serve(s -> s.replace("1号楼", "1#楼").replace("|公共区域|", "|1#楼楼道|"));
		TScls ts = list("admin");
		pickDate(ts.findViewById(R.id.rq1), LocalDate.now().minusDays(7));
		radio(ts, "已受理");
		type(ts, R.id.key, "1#楼");
		click(ts, R.id.Cmdfind);
		// Only the 1-102 complaint matches the whole key "1#楼".
		assertEquals(List.of("1-102"), shownAll(ts.getListView(), R.id.xm));
		click(ts, R.id.Cmdadd2);
		TSadd add = go(ts);
		add.findViewById(R.id.Cmdsel).performClick();
		TextView key = inDialog(R.id.key);
		key.setText("1#楼");
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(4, picker().getCount());
	}

	// ---------------------------------------------------------------- steps

	/** Signs in, and opens 投诉记录 from the home grid. */
	private TScls list(String usr) {
		BTab main = home(usr);
		tapText(main.findViewById(R.id.list), "投诉记录");
		return go(main);
	}

	/** Opens the complaint of room fh from the list: today's 已登记, or the last week's of status zt. */
	private TSTab complaint(String usr, String zt, String fh) {
		TScls ts = list(usr);
		if (zt != null) {
			pickDate(ts.findViewById(R.id.rq1), LocalDate.now().minusDays(7));
			radio(ts, zt);
		}
		tapText(ts.getListView(), fh);
		return go(ts);
	}

	/**
	 * Idling the main looper runs the work posted by the tab switch before the caller asserts.
	 */
	private static void show(TSTab tab, int i) {
		tab.SelTab(i);
		ShadowLooper.idleMainLooper();
	}
}
