/*
 * Robolectric tests for the reports listed on BTab's second tab. report() signs in as admin once
 * per test, keeps the main screen in a field, and taps a report label. It then opens whatever
 * activity that tap started. Expected rows come from the server's sample data, with dates counted
 * back from TODAY, and rows() joins each row's xm label and value into one line. Detail screens
 * are reached through the Intents the reports start and are opened with the same helpers.
 */
package com.solvenia.wynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.AdapterView;

import java.time.YearMonth;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The statistics reports of BTab's 汇总统计 tab (Btab_2 → HZcls.OpenHZ): HZ1-HZ7, HZczcls, SZcls with SZMXcls/SZadd, DQcls. */
public class StatsTest extends WynTest {
	/**
	 * JUnit makes a new instance for each test, so this is null at the start of every test; a
	 * second report in one test reuses the signed-in screen.
	 */
	private BTab main;

	@Test
	public void basicSummarySumsTheChargesOfTheRange() {
		HZ1cls hz = report("基本收费汇总");
		assertEquals("阳光小区 - 基本收费汇总", hz.getTitle().toString());
		hz.findViewById(R.id.Cmdfind).performClick();
		// The default range holds only the 30.00 charge; moving the start 5 days back adds the
		// others.
		assertEquals("垃圾清运费 30.00\n应收合计 30.00\n实收合计 0.00\n欠费合计 30.00\n充值合计 0.00\n押金合计 0.00", rows(hz.getListView(), R.id.je));
		pickDate(hz.findViewById(R.id.rq1), TODAY.minusDays(5));
		hz.findViewById(R.id.Cmdfind).performClick();
		// 419 + 150 + 30 = 599 billed, and 599 - 390 paid = 209 owed.
		assertEquals("物业费 419.00\n停车费 150.00\n垃圾清运费 30.00\n应收合计 599.00\n实收合计 390.00\n欠费合计 209.00\n充值合计 500.00\n押金合计 3000.00",
				rows(hz.getListView(), R.id.je));
	}

	@Test
	public void itemSummaryByChargeDateOrByBillingPeriod() throws Exception {
		serve(s -> s.replace("SF0004|物业费|M|", "SF0004|物业费|2019-06|")); // June 2019 arrears paid yesterday
		HZ2cls hz = report("费用项目汇总");
		// The month field starts at "0" before one is picked.
		assertEquals("0", text(hz, R.id.yf));
		hz.findViewById(R.id.nf).performClick();
		choose("2019");
		hz.findViewById(R.id.yf).performClick();
		choose("6");
		hz.findViewById(R.id.Cmdfind).performClick();
		// Cmdfind counts by charge date, and nothing was charged in June 2019. Cmdfind2 counts by
		// billing period, so the edited 240.00 bill appears.
		assertEquals("合计 0.00", rows(hz.getListView(), R.id.je));
		hz.findViewById(R.id.Cmdfind2).performClick();
		assertEquals("物业费 240.00\n合计 240.00", rows(hz.getListView(), R.id.je));
	}

	@Test
	public void collectionRateGroupsByTheChosenOptionAndOwnersNeedABuilding() {
		HZ3cls hz = report("费用项目收费率统计");
		hz.findViewById(R.id.yf).performClick();
		choose(String.valueOf(TODAY.getMonthValue()));
		hz.findViewById(R.id.Cmdfind).performClick();
		assertEquals("物业费 76.8%\n停车费 45.6%\n垃圾清运费 0.0%", rows(hz.getListView(), R.id.je));
		// radio() regroups at once, without pressing Cmdfind.
		radio(hz, "楼号");
		assertEquals("1号楼 41.8%\n2号楼 100.0%", rows(hz.getListView(), R.id.je));
		radio(hz, "类型");
		assertEquals("住宅 41.8%\n商铺 100.0%", rows(hz.getListView(), R.id.je));
		radio(hz, "业主");
		// Grouping by owner needs a building first; after choosing one, Cmdfind must be pressed
		// again.
		assertEquals("按业主统计，必须选择楼号！", said());
		hz.findViewById(R.id.lh).performClick();
		choose("1号楼");
		hz.findViewById(R.id.Cmdfind).performClick();
		assertEquals("1-201 黄磊 45.6%\n1-202 周婷 0.0%", rows(hz.getListView(), R.id.je));
	}

	@Test
	public void payeeReportRowShowsItsPayments() {
		HZ4cls hz = report("收款人统计");
		assertEquals("阳光小区 - 收款人统计", hz.getTitle().toString());
		queryFrom(hz, 5);
		// 240 + 150 = 390.
		assertEquals("管理员 240.00\n李娜 150.00\n合计 390.00", rows(hz.getListView(), R.id.je));
		tap(hz.getListView(), "李娜");
		assertEquals("李娜 150.00", title());
		// A payee row opens a dialog titled with the name and sum, with one line per payment.
		assertEquals(day(5) + " 1-201 余额 50.00 李娜\n" + day(5) + " 1-201 支付宝 100.00 李娜", said());
	}

	@Test
	public void dailyReportDayRowOpensThatDaysCharges() {
		HZ5cls hz = report("收费日报表");
		// The daily report lists nothing until Cmdfind is pressed.
		assertEquals(0, hz.getListView().getCount());
		hz.findViewById(R.id.Cmdfind).performClick();
		AdapterView<?> lv = hz.getListView();
		assertEquals("统计月份 " + YearMonth.now(), rows(lv, R.id.je).split("\n")[0]);
		tap(lv, "统计月份");
		tap(lv, "合计：");
		// The header row and the total row start nothing; only day rows open a screen.
		assertNull(next(hz));
		tap(lv, TODAY.toString());
		Intent i = next(hz);
		assertEquals(SFcls.class.getName(), i.getComponent().getClassName());
		// A day row starts SFcls with both range ends set to that day.
		assertEquals(TODAY + "|" + TODAY, i.getStringExtra("loadrq1") + "|" + i.getStringExtra("loadrq2"));
		SFcls sf = open(SFcls.class, i);
		assertEquals("阳光小区 - 收费记录", sf.getTitle().toString());
		assertEquals("1-202 30.00", rows(sf.getListView(), R.id.je));
	}

	@Test
	public void monthlyReportRowOpensItsDailyReportAtOnce() {
		HZ6cls hz = report("收费月报表");
		hz.findViewById(R.id.Cmdfind).performClick();
		AdapterView<?> lv = hz.getListView();
		assertEquals(12, lv.getCount());
		String month = YearMonth.now().toString();
		// There is one row per month, so the current month sits at index month - 1.
		String total = rows(lv, R.id.je).split("\n")[TODAY.getMonthValue() - 1];
		assertTrue(total, total.startsWith(month + " "));
		tap(lv, month);
		Intent i = next(hz);
		// The month row passes its month in loadstr, and HZ5cls queries at once with it, without a
		// Cmdfind click.
		assertEquals(month, i.getStringExtra("loadstr"));
		HZ5cls days = open(HZ5cls.class, i);
		assertEquals(month, text(days, R.id.rq1));
		String[] shown = rows(days.getListView(), R.id.je).split("\n");
		// The daily report's last row is the month's total relabelled "合计：", and the row before it
		// is today's.
		assertEquals(total.replace(month, "合计："), shown[shown.length - 1]);
		assertEquals(TODAY + " 30.00", shown[shown.length - 2]);
	}

	@Test
	public void paymentMethodReportRowShowsItsPayments() {
		HZ7cls hz = report("收款方式统计");
		assertEquals("阳光小区 - 收款方式统计", hz.getTitle().toString());
		queryFrom(hz, 5);
		// 240 + 50 + 100 = 390.
		assertEquals("微信 240.00\n余额 50.00\n支付宝 100.00\n合计 390.00", rows(hz.getListView(), R.id.je));
		tap(hz.getListView(), "支付宝");
		assertEquals("支付宝 100.00", title());
		assertEquals(day(5) + " 1-201 支付宝 100.00 李娜", said());
	}

	@Test
	@Config(shadows = ShadowTabForm.class)
	public void balancesOfTopUpsAndDepositsByBuildingTypeAndOwner() {
		HZczcls cz = report("充值余额");
		assertEquals("阳光小区 - 业主充值余额统计", cz.getTitle().toString());
		assertEquals("1号楼 650.00\n合计 650.00", rows(cz.lv, R.id.je));
		cz.getTabHost().setCurrentTab(2);
		// Tab 0 groups by building and tab 2 by owner: 500 + 150 = 650.
		assertEquals("1-101 陈明 500.00\n1-201 黄磊 150.00\n合计 650.00", rows(cz.lv, R.id.je));
		tap(cz.lv, "1-201 黄磊");
		assertEquals("1-201 黄磊 1户", title());
		assertEquals("150.00", said());
		type(cz, R.id.key, "黄磊");
		cz.findViewById(R.id.Cmdfind).performClick();
		// The key field filters the owner rows, and the total follows the filter.
		assertEquals("1-201 黄磊 150.00\n合计 150.00", rows(cz.lv, R.id.je));
		HZczcls yj = report("押金余额");
		assertEquals("阳光小区 - 业主押金余额统计", yj.getTitle().toString());
		assertEquals("1号楼 2000.00\n2号楼 3000.00\n合计 5000.00", rows(yj.lv, R.id.je));
		// Tab 1 groups by type.
		yj.getTabHost().setCurrentTab(1);
		assertEquals("住宅 2000.00\n商铺 3000.00\n合计 5000.00", rows(yj.lv, R.id.je));
	}

	@Test
	public void incomeAndExpenseTotalsOpenTheirDetailAndIncludeANewIncome() {
		SZcls sz = report("收支统计");
		assertEquals("阳光小区 - 公司内部收支统计", sz.getTitle().toString());
		queryFrom(sz, 10);
		String before = "收入：广告位租金 1200.00\n支出：维修材料 350.00\n支出：绿化养护 800.00\n";
		// Expenses 350 + 800 = 1150, and the balance 1200 - 1150 = 50.
		assertEquals(before + "收入合计 1200.00\n支出合计 1150.00\n结余 50.00", rows(sz.getListView(), R.id.je));
		sz.findViewById(R.id.Cmdfind2).performClick();
		Intent i = next(sz);
		// Cmdfind2 passes the range shown on the totals screen to the detail screen.
		assertEquals(text(sz, R.id.rq1) + "|" + text(sz, R.id.rq2), i.getStringExtra("loadrq1") + "|" + i.getStringExtra("loadrq2"));
		SZMXcls mx = open(SZMXcls.class, i);
		assertEquals("阳光小区 - 收支明细", mx.getTitle().toString());
		assertEquals("绿化养护 800.00\n维修材料 350.00\n广告位租金 1200.00", rows(mx.getListView(), R.id.je));
		SZadd add = income(sz, "停车场收入", "300");
		assertEquals("结果", title());
		assertEquals("保存成功！", said());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(add.isFinishing());
		sz.findViewById(R.id.Cmdfind).performClick();
		// The new 300 income raises the income total to 1500 and the balance to 350.
		assertEquals(before + "收入：停车场收入 300.00\n收入合计 1500.00\n支出合计 1150.00\n结余 350.00", rows(sz.getListView(), R.id.je));
	}

	@Test
	public void incomeFormNeedsItemAndAmountAndShowsTheServersRefusal() {
		SZcls sz = report("收支统计");
		SZadd add = income(sz, "", "");
		// The item is checked before the amount.
		assertEquals("项目未录入！", said());
		type(add, R.id.xm, "维修材料");
		add.findViewById(R.id.Cmdsave).performClick();
		assertEquals("金额未录入！", said());
		add.findViewById(R.id.opt2).performClick();
		type(add, R.id.je, "0");
		add.findViewById(R.id.Cmdsave).performClick();
		// An amount of 0 is refused with 金额错误 once opt2 is checked.
		assertEquals("金额错误！", said());
	}

	@Test
	public void leasesFallingDueInTheRange() {
		DQcls dq = report("到期统计");
		assertEquals("阳光小区 - 到期统计", dq.getTitle().toString());
		dq.findViewById(R.id.Cmdfind).performClick();
		// The default range holds no leases falling due.
		assertEquals(0, dq.getListView().getCount());
		pickDate(dq.findViewById(R.id.rq1), TODAY.minusDays(30));
		pickDate(dq.findViewById(R.id.rq2), TODAY.plusDays(30));
		dq.findViewById(R.id.Cmdfind).performClick();
		// The range is ±30 days. day(10) is 10 days ago and day(-25) is 25 days ahead.
		assertEquals("ZL0003 1-202 " + day(10) + "\nZL0001 2-101 " + day(-25), rows(dq.getListView(), R.id.je));
		// jm shows 已到期 for a date already past and the days left for a future one.
		assertEquals("已到期|剩25天", shown(dq.getListView(), 0, R.id.jm) + "|" + shown(dq.getListView(), 1, R.id.jm));
	}

	/** Opens the report labelled label from the 汇总统计 tab of the signed-in admin's main screen. */
	private <T extends Activity> T report(String label) {
		if (main == null) {
			main = home("admin");
			// Tab index 1 is the reports tab; the looper is idled so its list is filled before
			// tapping.
			main.SelTab(1);
			ShadowLooper.idleMainLooper();
		}
		// The reports tab's list uses android.R.id.list, not R.id.list.
		tap((AdapterView<?>) main.findViewById(android.R.id.list), label);
		return go(main);
	}

	/** Opens 收支登记 with + from the totals screen and saves an income. */
	private SZadd income(SZcls sz, String item, String amount) {
		sz.findViewById(R.id.Cmdadd).performClick();
		// The + button starts SZadd, and open() runs it with that Intent.
		SZadd add = open(SZadd.class, next(sz));
		assertEquals("收支登记", add.getTitle().toString());
		type(add, R.id.xm, item);
		type(add, R.id.je, amount);
		// The screen is returned so callers can read its refusals or check that it finishes.
		add.findViewById(R.id.Cmdsave).performClick();
		return add;
	}

	/** Taps the entry text in the open pick list. */
	private static void choose(String text) {
		// picker() returns the list of the latest dialog.
		tap(picker(), text);
	}
}
