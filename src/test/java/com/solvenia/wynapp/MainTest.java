/*
 * Covers the main BTab screen after sign-in: its grid entries and cards start their screens with
 * the entry text as the cmd extra, the statistics tab starts reports, and entries are refused when
 * the signed-in user's permission string forbids them. It also checks that saving settings in
 * Setapp ends the session, and that Setapp fetches the server address for the WY1 key from the
 * test server.
 */
package com.solvenia.wynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The main screen BTab: its home grid and cards, statistics tab and settings grid, and the address settings. */
public class MainTest extends WynTest {

	@Test
	public void menuEntryOpensItsScreenInTheSignedInCommunity() {
		BTab main = home("admin");
		assertEquals("阳光小区", main.getTitle().toString());
		tap((AdapterView<?>) main.findViewById(R.id.list), "业主信息");
		Intent i = next(main);
		assertEquals(FHcls.class.getName(), i.getComponent().getClassName());
		assertEquals("业主信息", i.getStringExtra("cmd"));
		FHcls rooms = open(FHcls.class, i);
		assertEquals("阳光小区 - 业主信息", rooms.getTitle().toString());
		// Seven rooms are listed, and each row reads room, community and building location.
		assertEquals(7, rooms.lv1.getAdapter().getCount());
		assertEquals("1-101 阳光小区 1号楼1单元1层", shown(rooms.lv1, 0, R.id.text1));
	}

	@Test
	public void homeCardShowsCountAndOpensItsScreen() {
		BTab main = home("admin");
		AdapterView<?> cards = (AdapterView<?>) main.findViewById(R.id.list2);
		assertEquals("业主数量", shown(cards, 0, R.id.xm));
		assertEquals("7", shown(cards, 0, R.id.je));
		assertEquals("报修单", shown(cards, 3, R.id.xm));
		assertEquals("2", shown(cards, 3, R.id.je));
		tap(cards, "业主数量");
		Intent i = next(main);
		assertEquals(FHcls.class.getName(), i.getComponent().getClassName());
		assertEquals("业主数量", i.getStringExtra("cmd"));
		assertEquals(7, open(FHcls.class, i).lv1.getAdapter().getCount());
	}

	@Test
	public void statisticsEntrySwitchesToReportTab() {
		BTab main = home("admin");
		tap((AdapterView<?>) main.findViewById(R.id.list), "汇总统计");
		// This entry switches BTab to its tab2 tab instead of starting an activity.
		assertEquals("tab2", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		AdapterView<?> reports = (AdapterView<?>) main.findViewById(android.R.id.list);
		assertEquals("基本收费汇总", shown(reports, 0, R.id.xm));
		tap(reports, "收费日报表");
		Intent i = next(main);
		assertEquals(HZ5cls.class.getName(), i.getComponent().getClassName());
		// The daily report starts with an empty loadstr extra.
		assertEquals("", i.getStringExtra("loadstr"));
	}

	@Test
	public void settingsEntryOpensItsScreenAndSignInShowsUser() {
		BTab main = home("admin");
		main.SelTab(2);
		ShadowLooper.idleMainLooper();
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(R.id.list);
		tap(grid, "员工信息");
		Intent i = next(main);
		assertEquals(YGcls.class.getName(), i.getComponent().getClassName());
		assertEquals("员工信息", i.getStringExtra("cmd"));
		assertEquals("阳光小区 - 员工信息", open(YGcls.class, i).getTitle().toString());
		tap(grid, "登录/退出");
		// The sign-in entry reports the current login instead of opening a screen.
		assertEquals("已登录！用户名：admin", said());
	}

	@Test
	public void missingPermissionIsRefused() {
		BTab main = home("zhang");
		// This account lacks the right for one entry on each of the three tabs, and every such tap
		// shows the refusal and starts nothing.
		tap((AdapterView<?>) main.findViewById(R.id.list), "水费抄表");
		assertEquals("权限提示", title());
		assertEquals("无权限！", said());
		assertNull(next(main));
		main.SelTab(1);
		ShadowLooper.idleMainLooper();
		tap((AdapterView<?>) main.findViewById(android.R.id.list), "收支统计");
		assertEquals("无权限！", said());
		assertNull(next(main));
		main.SelTab(2);
		ShadowLooper.idleMainLooper();
		tap((AdapterView<?>) main.findViewById(R.id.list), "员工信息");
		assertEquals("无权限！", said());
		assertNull(next(main));
		// The string keeps the 29 characters that LoginTest asserts at sign-in.
		SZ.lQX = "11111111111111101111111111111"; // 外来人员 (8) granted, 审批管理 (15) not
		main.SelTab(0);
		ShadowLooper.idleMainLooper();
		tap((AdapterView<?>) main.findViewById(R.id.list), "审批管理");
		// With that right cleared, the entry starts nothing.
		assertNull(next(main));
	}

	@Test
	public void afterSettingsAreSavedTheSessionIsGone() {
		BTab main = home("admin");
		Setapp set = Robolectric.buildActivity(Setapp.class).setup().get();
		// Saving settings drops the session, so the next entry asks to sign in again.
		set.findViewById(R.id.Save).performClick();
		assertEquals("保存完毕！", said());
		tap((AdapterView<?>) main.findViewById(R.id.list), "业主信息");
		assertEquals("未登录！是否登录？", said());
		assertNull(next(main));
	}

	@Test
	public void setappFetchesTheServerAddress() {
		Setapp set = Robolectric.buildActivity(Setapp.class).setup().get();
		set.findViewById(R.id.Down).performClick();
		// Down is refused until a key is typed into httpbs.
		assertEquals("请输入接口标识！", said());
		type(set, R.id.httpbs, "WY1");
		set.findViewById(R.id.Down).performClick();
		assertEquals("获取完毕！", said());
		String base = "http://127.0.0.1:" + server.port() + "/app/";
		assertEquals(base, text(set, R.id.http));
		// The fetched base address points at the test server's port, and it is stored in the wyset
		// preferences next to its key.
		assertEquals(base, set.getSharedPreferences("wyset", 0).getString("http", ""));
		assertEquals("WY1", set.getSharedPreferences("wyset", 0).getString("httpbs", ""));
		assertTrue(((MyApplication) set.getApplication()).getZt() != 1);
	}
}
