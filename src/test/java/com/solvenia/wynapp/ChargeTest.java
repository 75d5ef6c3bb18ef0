/*
 * Robolectric tests that drive the charge screens and related record lists from the signed-in home
 * screen of the WynTest fixture. Each test opens a list the way the app does, from a home grid
 * entry or a 我的 tab entry, and checks the title and the Intent extras. It then runs a query,
 * compares the row texts joined by newlines, and taps a row to check the next Intent or dialog.
 * home() signs in once per test instance and caches the BTab in main, which fromHome, settings and
 * bill reuse.
 */
package com.solvenia.wynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.YearMonth;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Charge bills (SFcls, SFMXcls) and the other record lists: SKcls, CZcls, YJcls, SPDcls, SYScls, FYXMcls. */
public class ChargeTest extends WynTest {
	private BTab main;

	/**
	 * The list stays empty until it is queried. queryFrom with 5 shows three bills, and the key
	 * 停车费 narrows Find to the one bill that has a parking-fee line. The extras come from the row's
	 * f8, f1 and f3, as SFcls reads them.
	 */
	@Test
	public void chargeListWaitsForQueryFindsByKeyAndRowOpensTheBill() {
		SFcls sf = fromHome("收费记录", SFcls.class);
		assertEquals("阳光小区 - 收费记录", sf.getTitle().toString());
		assertEquals(0, sf.getListView().getCount());
		queryFrom(sf, 5);
		assertEquals("1-202 30.00\n2-101 240.00\n1-201 329.00", rows(sf.getListView(), R.id.je));
		type(sf, R.id.key, "停车费");
		sf.findViewById(R.id.Cmdfind).performClick();
		assertEquals("1-201 329.00", rows(sf.getListView(), R.id.je));
		tap(sf.getListView(), "1-201");
		Intent i = next(sf);
		assertEquals(SFMXcls.class.getName(), i.getComponent().getClassName());
		assertEquals("SF0003|1-201|" + day(5) + " 14:00", i.getStringExtra("dh") + "|" + i.getStringExtra("yz") + "|" + i.getStringExtra("sj"));
	}

	@Test
	public void billShowsOwnerLinesAndPaymentsAndSavesAnExtensionField() {
		SFMXcls mx = bill();
		assertEquals("SF0003|" + day(5) + " 14:00", text(mx, R.id.text1) + "|" + text(mx, R.id.text3));
		assertEquals("1-201|黄磊|89.5|阳光小区 1号楼1单元2层|150.00|0.00|179.00", text(mx, R.id.fh) + "|" + text(mx, R.id.xm) + "|" + text(mx, R.id.mj)
				+ "|" + text(mx, R.id.wz) + "|" + text(mx, R.id.ye) + "|" + text(mx, R.id.yj) + "|" + text(mx, R.id.qf));
		ListView lv = mx.getListView();
		assertEquals("物业费 179.00\n停车费 150.00", rows(lv, R.id.ssje));
		tap(lv, "物业费");
		assertEquals("物业费", title());
		assertEquals("物业费：" + YearMonth.now() + "，数量 89.5，单价 2.0，金额 179.00", said());
		radio(mx, "收款方式");
		assertEquals("支付宝 100.00\n余额 50.00", rows(lv, R.id.ssje));
		radio(mx, "扩展信息");
		assertEquals("收据号\n开票情况", rows(lv, R.id.ssje));
		// Saving 开票情况 through the edit dialog updates the row at once, and a second SFMXcls opened
		// from the same Intent shows it too, so the value is stored beyond this screen.
		tap(lv, "开票情况");
		assertEquals("开票情况", ((TextView) inDialog(R.id.editxm)).getText().toString());
		((EditText) inDialog(R.id.editnr)).setText("已开票");
		inDialog(R.id.editsave).performClick();
		assertEquals("保存完毕！", ShadowToast.getTextOfLatestToast());
		assertEquals("收据号\n开票情况 已开票", rows(lv, R.id.ssje));
		SFMXcls again = open(SFMXcls.class, mx.getIntent());
		radio(again, "扩展信息");
		assertEquals("收据号\n开票情况 已开票", rows(again.getListView(), R.id.ssje));
	}

	@Test
	public void paymentListShowsTheRangeAndARowItsPayee() {
		// A payment row's dialog is titled with the room, and its message holds the payment
		// number, the bill it settles, the method and the amount.
		SKcls sk = fromHome("收款记录", SKcls.class);
		assertEquals("阳光小区 - 收款记录", sk.getTitle().toString());
		queryFrom(sk, 5);
		assertEquals("2-101 240.00\n1-201 50.00\n1-201 100.00", rows(sk.getListView(), R.id.je));
		tap(sk.getListView(), "2-101");
		assertEquals("2-101", title());
		assertEquals("SK0005 收费单 SF0004 微信 240.00", said());
	}

	@Test
	public void topUpListShowsTheRangeAndARowItsOwner() {
		CZcls cz = fromHome("充值记录", CZcls.class);
		assertEquals("阳光小区 - 充值记录", cz.getTitle().toString());
		queryFrom(cz, 5);
		assertEquals("1-101 500.00", rows(cz.getListView(), R.id.je));
		tap(cz.getListView(), "1-101");
		assertEquals("CZ0002 " + day(3) + " 现金 充值 500.00，经办 李娜", said());
	}

	@Test
	public void depositListPagesOnScrollFiltersByKeyAndRowShowsTheDeposit() throws Exception {
		StringBuilder more = new StringBuilder("@yj|xq|id|dh|fh|rq|xm|je|zt|bz\n");
		for (int n = 1; n <= 35; n++) {
			more.append("阳光小区|").append(100 + n).append("|YJ9").append(100 + n).append("|1-101|T|门禁卡押金|50.00|未退|\n");
		}
		serve(s -> s.replace("@yj|xq|id|dh|fh|rq|xm|je|zt|bz\n", more.toString()));
		YJcls yj = fromHome("押金记录", YJcls.class);
		assertEquals("阳光小区 - 押金收退记录", yj.getTitle().toString());
		yj.findViewById(R.id.Cmdfind).performClick();
		assertEquals(30, yj.lv1.getCount());
		// The first page holds 30 rows. Selecting row 29, the last one shown, and idling the
		// looper loads the next page, which brings the count to 35.
		yj.lv1.setSelection(29);
		ShadowLooper.idleMainLooper();
		assertEquals(35, yj.lv1.getCount());
		// Moving the start date back 15 days and searching 装修 with Enter leaves the two renovation
		// deposits.
		pickDate(yj.findViewById(R.id.rq1), TODAY.minusDays(15));
		type(yj, R.id.key, "装修");
		enter(yj);
		assertEquals("2-101 3000.00\n1-202 2000.00", rows(yj.lv1, R.id.je));
		tap(yj.lv1, "1-202");
		assertEquals("押金单", title());
		assertEquals("单号：YJ0001\n房号：1-202 周婷\n项目：装修押金\n金额：2000.00\n状态：未退\n备注：装修至下月", said());
	}

	@Test
	public void approvalsOpenFromHomeWithAnyDateAndFromSettingsEmpty() {
		SPDcls spd = fromHome("审批管理", SPDcls.class);
		queryFrom(spd, 12);
		assertEquals("采购LED灯泡50个 待审批\n2号楼外墙清洗 已通过", rows(spd.getListView(), R.id.je));
		tap(spd.getListView(), "采购LED灯泡50个");
		assertEquals("采购LED灯泡50个", title());
		assertEquals("一号库房灯泡库存不足", said());
		Intent i = settings("审批管理");
		assertEquals("审批管理", i.getStringExtra("cmd"));
		assertFalse(i.hasExtra("loadrq1"));
		SPDcls again = open(SPDcls.class, i);
		assertEquals("阳光小区 - 审批管理", again.getTitle().toString());
		assertEquals(0, again.getListView().getCount());
		queryFrom(again, 1);
		assertEquals("采购LED灯泡50个 待审批", rows(again.getListView(), R.id.je));
	}

	@Test
	public void operationLogListsTheSignIn() {
		Intent i = settings("操作日志");
		assertEquals(SYScls.class.getName(), i.getComponent().getClassName());
		assertNull(i.getExtras());
		SYScls log = open(SYScls.class, i);
		assertEquals("阳光小区 - 操作日志", log.getTitle().toString());
		assertEquals(0, log.getListView().getCount());
		log.findViewById(R.id.Cmdfind).performClick();
		assertEquals("登录系统 管理员", rows(log.getListView(), R.id.je));
	}

	@Test
	public void feeItemsAreListed() {
		Intent i = settings("费用项目设置");
		FYXMcls fy = open(FYXMcls.class, i);
		assertEquals("阳光小区 - 费用项目设置", fy.getTitle().toString());
		assertEquals("物业费 2.0\n冷水 3.5\n热水 25\n照明电 0.6\n停车费 150\n垃圾清运费 10", rows(fy.getListView(), R.id.je));
		assertEquals("水费", shown(fy.getListView(), 1, R.id.key));
	}

	/** Signs in as admin once and returns the main screen. */
	private BTab home() {
		// JUnit creates a new instance for each test, so each test signs in at most once and the
		// helpers share main.
		if (main == null) {
			main = home("admin");
		}
		return main;
	}

	/** Opens the home grid entry label, which hands empty dates to its list. */
	private <T extends Activity> T fromHome(String label, Class<T> cls) {
		// The date extras must be present but empty, because a missing extra would print as null
		// in the joined string.
		tap((AdapterView<?>) home().findViewById(R.id.list), label);
		Intent i = next(main);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		assertEquals(label + "||", i.getStringExtra("cmd") + "|" + i.getStringExtra("loadrq1") + "|" + i.getStringExtra("loadrq2"));
		return open(cls, i);
	}

	/** Taps the entry label of the 我的 tab and returns the Intent it started. */
	private Intent settings(String label) {
		home().SelTab(2);
		// Idling the main looper lets the tab switch finish before the list is tapped.
		ShadowLooper.idleMainLooper();
		tap((AdapterView<?>) main.findViewById(R.id.list), label);
		return next(main);
	}

	/** The bill of the charge list row 1-201 (SF0003, five days ago). */
	private SFMXcls bill() {
		// Relies on the same query range as the list test so that row 1-201 is present to tap.
		SFcls sf = fromHome("收费记录", SFcls.class);
		queryFrom(sf, 5);
		tap(sf.getListView(), "1-201");
		return open(SFMXcls.class, next(sf));
	}
}
