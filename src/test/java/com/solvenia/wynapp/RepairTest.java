/*
 * Tests the repair screens: the list reached from the home grid entry 报修记录, registration, the
 * four-tab repair record, handling on tab 1, the extension tab on tab 3, and the read-only repair
 * and complaint views opened from a room record. The helper list signs in as the given user and
 * opens the list, repair also opens today's repair BX0001, and show selects a tab and idles the
 * main looper so that its content is in place before being read. Handling differs by user: admin
 * sees the dispatch button, while zhang can only take the order and save it as its repairer. One
 * test passes serve a rewrite that adds '#' and '&' to data and checks that searches and field
 * names keep them.
 */
package com.solvenia.wynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** Repairs: list (WXcls), registration (WXadd), the WXTab tabs, handling (WXtab_4), WXtab_3, and WXshow/TSshow. */
public class RepairTest extends WynTest {

	@Test
	public void listShowsTodaysRegisteredRepairsAndFilters() {
		WXcls wx = list("admin");
		assertEquals("阳光小区 - 报修记录", wx.getTitle().toString());
		AdapterView<?> lv = wx.getListView();
		// By default only today's registered repair is listed.
		assertEquals(1, lv.getCount());
		assertTrue(seen(lv), seen(lv).contains("1-201") && seen(lv).contains("厨房水管漏水") && seen(lv).contains("已登记"));
		// A week back still yields one row; switching the radio to 维修中 replaces it with room
		// 2-101's repair.
		pickDate(wx.findViewById(R.id.rq1), LocalDate.now().minusDays(7));
		wx.findViewById(R.id.Cmdfind).performClick();
		assertEquals(1, lv.getCount());
		radio(wx, "维修中");
		assertEquals(1, lv.getCount());
		assertTrue(seen(lv), seen(lv).contains("2-101") && seen(lv).contains("门口灯不亮"));
		tapText(lv, "2-101");
		Intent i = next(wx);
		assertEquals(WXTab.class.getName(), i.getComponent().getClassName());
		// The tap passes id, number and room as extras to the repair record.
		assertEquals("2|BX0002|2-101", i.getStringExtra("id") + "|" + i.getStringExtra("dh") + "|" + i.getStringExtra("fh"));
	}

	@Test
	public void registeredRepairShowsInListAndDetail() {
		WXcls wx = list("admin");
		wx.findViewById(R.id.Cmdadd).performClick();
		WXadd add = go(wx);
		assertEquals("登记报修", add.getTitle().toString());
		String no = text(add, R.id.dh);
		// A new number is BX, then today's date as yyyyMMdd (BASIC_ISO_DATE), then 001, the first
		// number of the day.
		assertEquals("BX" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + "001", no);
		// Saving with no content is refused before anything else is checked.
		add.findViewById(R.id.Cmdok).performClick();
		assertEquals("报修内容未录入！", said());
		// Tapping the room field opens a picker; choosing 2-201 fills in owner, phone and
		// location.
		add.findViewById(R.id.fh).performClick();
		tapText(picker(), "2-201");
		assertEquals("2-201|孙丽|13900000303|阳光小区 2号楼1单元2层",
				text(add, R.id.fh) + "|" + text(add, R.id.xm) + "|" + text(add, R.id.lxdh) + "|" + text(add, R.id.wz));
		add.findViewById(R.id.opt2).performClick();
		((TextView) add.findViewById(R.id.nr)).setText("卫生间灯不亮");
		add.findViewById(R.id.Cmdok).performClick();
		assertEquals("保存成功！单号：" + no, said());
		// The negative button of the success dialog closes the registration screen.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(add.isFinishing());

		wx.findViewById(R.id.Cmdfind).performClick();
		assertEquals(2, wx.getListView().getCount());
		tapText(wx.getListView(), "卫生间灯不亮");
		// The detail tab lists each field as "label value".
		String info = seen(((WXTab) go(wx)).findViewById(R.id.list));
		for (String s : new String[] {"报修单号 " + no, "房号 2-201", "报修人 孙丽", "联系电话 13900000303", "位置 阳光小区 2号楼1单元2层",
				"内容 卫生间灯不亮", "状态 已登记"}) {
			assertTrue(info, info.contains(s));
		}
	}

	@Test
	public void repairTabsShowTheRecord() {
		WXTab tab = repair("admin");
		String[] titles = {"报修信息", "维修受理", "相关图片", "扩展信息"};
		String[] shows = {"内容 厨房水管漏水", "厨房水管漏水 已登记 0", "bx0001a.png", "维修类别 水电"};
		// The handling tab (index 1) shows form fields instead of a list, so its content, status
		// and fee are joined for the check; the other tabs are checked through their list text.
		for (int i = 0; i < 4; i++) {
			show(tab, i);
			ShadowTabHost host = Shadow.extract(tab.findViewById(android.R.id.tabhost));
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getCurrentTabSpec());
			assertEquals(titles[i], ((TextView) spec.getIndicatorAsView().findViewById(R.id.textview)).getText().toString());
			String on = i == 1 ? text(tab, R.id.nr) + " " + text(tab, R.id.zt) + " " + text(tab, R.id.je) : seen(tab.findViewById(R.id.list));
			assertTrue(on, on.contains(shows[i]));
		}
		// The extension list also names 上门时间.
		assertTrue(seen(tab.findViewById(R.id.list)).contains("上门时间"));
	}

	@Test
	public void handlingSetsRepairerFeeAndStatus() {
		WXcls wx = list("admin");
		tapText(wx.getListView(), "1-201");
		WXTab tab = go(wx);
		show(tab, 1);
		// Take (Cmdjd) fills in the signed-in admin's details; dispatch (Cmdpd) then replaces them
		// with the picked 王强.
		tab.findViewById(R.id.Cmdjd).performClick();
		assertEquals("管理员|13800000001|wx_admin", staff(tab));
		tab.findViewById(R.id.Cmdpd).performClick();
		tapText(picker(), "王强");
		assertEquals("王强|13800000004|wx_wangq", staff(tab));
		tab.findViewById(R.id.zt).performClick();
		// The status picker offers four statuses.
		assertEquals(4, picker().getCount());
		tapText(picker(), "维修中");
		((TextView) tab.findViewById(R.id.je)).setText("120.5");
		((TextView) tab.findViewById(R.id.jg)).setText("更换水管");
		tab.findViewById(R.id.Cmdok).performClick();
		assertEquals("保存成功！", said());

		// Once the repair is saved as 维修中 it leaves the default list and reappears under the 维修中
		// radio.
		wx.findViewById(R.id.Cmdfind).performClick();
		assertEquals(0, wx.getListView().getCount());
		radio(wx, "维修中");
		tapText(wx.getListView(), "1-201");
		tab = go(wx);
		show(tab, 1);
		assertEquals("王强|13800000004|wx_wangq", staff(tab));
		assertEquals("维修中|更换水管|120.5", text(tab, R.id.zt) + "|" + text(tab, R.id.jg) + "|" + text(tab, R.id.je));
	}

	@Test
	public void repairMessagesNameTheRepairer() {
		WXTab tab = repair("zhang");
		show(tab, 1);
		// For zhang the dispatch button is gone and the repairer, phone and repairer-id fields
		// cannot take focus.
		assertEquals(View.GONE, tab.findViewById(R.id.Cmdpd).getVisibility());
		assertFalse(tab.findViewById(R.id.yg).isFocusable() || tab.findViewById(R.id.lxdh).isFocusable() || tab.findViewById(R.id.wxid).isFocusable());
		// Save is refused until a repairer is set; a second take is refused once one is set.
		tab.findViewById(R.id.Cmdok).performClick();
		assertEquals("维修人员不能为空，需要先接单或派单指定维修人员！", said());
		tab.findViewById(R.id.Cmdjd).performClick();
		assertEquals("张伟|13800000002|wx_zhang", staff(tab));
		tab.findViewById(R.id.Cmdjd).performClick();
		assertEquals("该单已分配维修人，如需更改，需要重新派单！", said());
		((TextView) tab.findViewById(R.id.yg)).setText("李娜");
		tab.findViewById(R.id.Cmdok).performClick();
		assertEquals("当前帐号不是此单的维修人员，无法保存！", said());
		((TextView) tab.findViewById(R.id.yg)).setText("张伟");
		tab.findViewById(R.id.Cmdok).performClick();
		assertEquals("保存成功！", said());
		tab.findViewById(R.id.Cmdback).performClick();
		assertTrue(tab.isFinishing());
	}

	@Test
	public void extensionTabOffersFieldsAndSuggestions() {
		WXTab tab = repair("admin");
		show(tab, 3);
		// Add lists the two extension fields; picking one closes the dialog.
		tab.findViewById(R.id.Cmdadd).performClick();
		AlertDialog fields = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("维修类别\n上门时间", seen(picker()));
		tapText(picker(), "上门时间");
		assertFalse(fields.isShowing());

		AdapterView<?> lv = tab.findViewById(R.id.list);
		// Editing 维修类别 shows its current value and three suggestions, and a tapped suggestion
		// fills the edit field.
		tapText(lv, "维修类别");
		AlertDialog edit = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		TextView nr = edit.findViewById(R.id.editnr);
		assertEquals("水电", nr.getText().toString());
		AdapterView<?> sel = edit.findViewById(R.id.list);
		assertEquals("水电\n门窗\n电器", seen(sel));
		tapText(sel, "门窗");
		assertEquals("门窗", nr.getText().toString());
		edit.findViewById(R.id.editsave).performClick();
		assertEquals("保存完毕！", ShadowToast.getTextOfLatestToast());
		// Leaving the tab and coming back rereads the list, which shows the saved 门窗.
		show(tab, 0);
		show(tab, 3);
		assertTrue(seen(tab.findViewById(R.id.list)), seen(tab.findViewById(R.id.list)).contains("维修类别 门窗"));
	}

	@Test
	public void searchKeysAndFieldNamesKeepTheirHashAndAmpersand() throws Exception {
		// The rewrite adds '#' to a repair text, '&' to a department and '&' to an extension field
		// name.
		serve(s -> s.replace("|厨房|", "|1#楼厨房|").replace("|工程部|王强|", "|工程&安保部|王强|").replace("维修类别", "维修类别&部位"));
		WXcls wx = list("admin");
		pickDate(wx.findViewById(R.id.rq1), LocalDate.now().minusDays(7));
		type(wx, R.id.key, "1#楼");
		click(wx, R.id.Cmdfind);
		assertEquals(List.of("1-201"), shownAll(wx.getListView(), R.id.xm));
		tapText(wx.getListView(), "1-201");
		WXTab tab = go(wx);
		show(tab, 1);
		tab.findViewById(R.id.Cmdpd).performClick();
		TextView key = inDialog(R.id.key);
		key.setText("工程&安保");
		// Enter in the dispatch dialog's key field runs the search; the '&' key still finds the
		// department.
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(List.of("Y004 工程&安保部"), shownAll(picker(), R.id.text1));
		show(tab, 3);
		tapText(tab.findViewById(R.id.list), "维修类别&部位");
		assertEquals("水电\n门窗\n电器", seen(inDialog(R.id.list)));
	}

	@Test
	public void roomRecordsOpenReadOnlyRepairAndComplaint() {
		BTab main = home("admin");
		tapText(main.findViewById(R.id.list), "业主信息");
		FHcls rooms = go(main);
		// Each case gives the room, the record menu item, the expected title and a text the shown
		// rows must contain.
		String[][] cases = {{"1-201", "报修记录", "报修信息 1-201", "金额 0"}, {"1-101", "投诉记录", "投诉信息 1-101", "投诉单号 TS0001"}};
		for (String[] c : cases) {
			// Each case goes room list, room record, menu item, history list and then the view
			// screen.
			tapText(rooms.lv1, c[0]);
			FHTab room = go(rooms);
			RoboMenu menu = new RoboMenu(room);
			room.onCreateOptionsMenu(menu);
			room.onOptionsItemSelected(item(menu, c[1]));
			FHdatacls data = go(room);
			tapText(data.lv, c[0]);
			Activity show = go(data);
			assertEquals(c[2], show.getTitle().toString());
			String rows = seen(show.findViewById(R.id.list));
			assertTrue(rows, rows.contains(c[3]));
		}
	}

	// ---------------------------------------------------------------- steps

	private WXcls list(String usr) {
		BTab main = home(usr);
		tapText(main.findViewById(R.id.list), "报修记录");
		return go(main);
	}

	/** Today's registered repair, BX0001 (room 1-201). */
	private WXTab repair(String usr) {
		WXcls wx = list(usr);
		tapText(wx.getListView(), "1-201");
		return go(wx);
	}

	private static void show(WXTab tab, int i) {
		// Idling the main looper lets the selected tab's content load before a test reads it.
		tab.SelTab(i);
		ShadowLooper.idleMainLooper();
	}
}
