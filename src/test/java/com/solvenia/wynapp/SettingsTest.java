/*
 * Robolectric tests for the settings screens and the NFC tag screen, driven through WynTest's
 * helpers. Each test signs in as admin, shows a main tab, taps a menu entry to get the started
 * Intent, and opens that activity. It then clicks buttons and reads the latest dialog or toast.
 * WynTest starts a new server before every test, so data a screen saves is only checked by
 * reopening the screen within the same test. NFC scans reach the screen as tag Intents delivered
 * through the controller's newIntent.
 */
package com.solvenia.wynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

/** Settings grid (我的): preset data, NFC tags, password, notices, messages, devices (jobs 41, 42, 45); HZ6cls date picker. */
public class SettingsTest extends WynTest {

	// ---------------------------------------------------------------- job 41 preset data

	@Test
	public void presetValuesAreEditedLocallySavedAndReloaded() {
		// The same BTab is kept so the screen can be reopened later from the same menu entry.
		BTab b = mainTab("tab4");
		YZdata yz = open(YZdata.class, menu(b, "tab4", "预置数据设置"));
		ListView items = (ListView) yz.findViewById(R.id.list), values = (ListView) yz.findViewById(R.id.list2);
		// Id 0 makes shownAll read each row view as the text itself; containsAll lets other items
		// be listed too.
		assertTrue(shownAll(items, 0).containsAll(List.of("投诉类别", "维修类别", "宠物")));
		// These refusals only hold while no item is picked, so they must run before the first tap
		// on the items list.
		click(yz, R.id.Cmdsave);
		assertEquals("未选择项目！", said());
		click(yz, R.id.Cmdadd);
		assertEquals("未选择项目！", said());
		click(yz, R.id.Cmddel);
		assertEquals("未选择要删除的内容！", said());
		tap(items, "宠物");
		assertEquals(List.of("无", "猫", "狗"), shownAll(values, 0));
		// Add with the nr field empty is refused; once typed, the new value is appended after the
		// loaded ones.
		click(yz, R.id.Cmdadd);
		assertEquals("内容不能为空！", said());
		type(yz, R.id.nr, "兔");
		click(yz, R.id.Cmdadd);
		// Deleting the first value keeps the order of the rest. The second delete is then refused,
		// which shows the selection is cleared after a deletion.
		tap(values, "无");
		click(yz, R.id.Cmddel);
		assertEquals(List.of("猫", "狗", "兔"), shownAll(values, 0));
		click(yz, R.id.Cmddel);
		assertEquals("未选择要删除的内容！", said());
		// Save reports through a toast, not a dialog, so said() would not see it.
		click(yz, R.id.Cmdsave);
		assertEquals("保存完毕！", ShadowToast.getTextOfLatestToast());

		// A new YZdata loads the item from the server again, so the three values prove the save
		// reached the server.
		YZdata again = open(YZdata.class, menu(b, "tab4", "预置数据设置"));
		tap((ListView) again.findViewById(R.id.list), "宠物");
		assertEquals(List.of("猫", "狗", "兔"), shownAll((ListView) again.findViewById(R.id.list2), 0));
	}

	@Test
	public void itemWhoseValuesFailedToLoadIsNotSaved() {
		YZdata yz = open(YZdata.class, menu(mainTab("tab4"), "tab4", "预置数据设置"));
		String api = SZ.APIurl;
		// SZ.APIurl is a static field, so it is put back right after the tap; otherwise the
		// following steps and later tests would use the unreachable address.
		SZ.APIurl = "http://127.0.0.1:1/app/"; // the server can't be reached while the item loads
		tap((ListView) yz.findViewById(R.id.list), "宠物");
		SZ.APIurl = api;
		type(yz, R.id.nr, "兔");
		click(yz, R.id.Cmdadd);
		click(yz, R.id.Cmdsave);
		// An item whose values failed to load does not count as picked, so save refuses it.
		assertEquals("未选择项目！", said());
		tap((ListView) yz.findViewById(R.id.list), "宠物");
		// Loaded again with the server reachable, the original values come back, so the added 兔
		// was never saved.
		assertEquals(List.of("无", "猫", "狗"), shownAll((ListView) yz.findViewById(R.id.list2), 0));
	}

	// ---------------------------------------------------------------- job 42 NFC tags

	private ActivityController<NFCadd> nfcScreen(BTab b) {
		// setup() runs the activity to resumed, and idling lets its posted work finish. The
		// controller is returned so scan can hand it new Intents.
		ActivityController<NFCadd> c = Robolectric.buildActivity(NFCadd.class, menu(b, "tab4", "NFC标签")).setup();
		ShadowLooper.idleMainLooper();
		return c;
	}

	/** A tag comes near: the system hands the activity (foreground dispatch) the tag intent. */
	private static void scan(ActivityController<NFCadd> c, byte... id) {
		// The mock tag has only its id bytes and no technologies. The Intent carries both the tag
		// and the raw id.
		Tag tag = Tag.createMockTag(id, new int[0], new Bundle[0], 0);
		c.newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, id));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void tagIsBoundToARoomAndScanningItAgainLoadsIt() {
		// The device test below leaves this feature unset and expects the "设备不支持NFC" toast
		// instead.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		BTab b = mainTab("tab4");
		ActivityController<NFCadd> c = nfcScreen(b);
		NFCadd n = c.get();
		assertEquals("设置NFC标签", n.getTitle());
		// foreground dispatch: API 31+ refuses a PendingIntent with neither FLAG_MUTABLE nor FLAG_IMMUTABLE
		ShadowNfcAdapter nfc = Shadow.extract(NfcAdapter.getDefaultAdapter(n));
		assertEquals(n, nfc.getEnabledActivity());
		// The pending Intent of foreground dispatch must carry exactly FLAG_MUTABLE.
		assertEquals(PendingIntent.FLAG_MUTABLE, ((ShadowPendingIntent) Shadow.extract(nfc.getIntent())).getFlags());
		assertEquals("业主", text(n, R.id.lx));
		click(n, R.id.Cmdok);
		assertEquals("未读取nfc标签代码！", said());
		scan(c, (byte) 0x04, (byte) 0x11, (byte) 0x22, (byte) 0x33);
		// The test pins the code shown for these four id bytes, so any change to how the screen
		// turns the id into text must update this value.
		assertEquals("95283ee6571df942", text(n, R.id.nfc));
		click(n, R.id.Cmdok);
		// The default type 业主 needs a room number, hence the field name in the refusal.
		assertEquals("编号【业主房号】不能为空！", said());
		click(n, R.id.lx);
		// Picking a type from lx also changes the explanation shown in lxsm.
		assertEquals(List.of("业主", "水电抄表", "首页加载业主"), shownAll(picker(), 0));
		tap(picker(), "水电抄表");
		assertEquals("碰一碰标签打开水电抄表", text(n, R.id.lxsm));
		// The room picker fills bh, and mc gets the owner name from the server data.
		click(n, R.id.Cmdsel);
		tap(picker(), "1-102");
		assertEquals("林芳", text(n, R.id.mc));
		type(n, R.id.bz, "水表井");
		click(n, R.id.Cmdok);
		assertEquals("保存成功！", said());
		// The negative button of the success dialog finishes the screen.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(n.isFinishing());

		ActivityController<NFCadd> c2 = nfcScreen(b);
		scan(c2, (byte) 0x04, (byte) 0x11, (byte) 0x22, (byte) 0x33);
		NFCadd n2 = c2.get();
		// Scanning the same id on a fresh screen loads the saved binding: type, number, name and
		// note.
		assertEquals(List.of("水电抄表", "1-102", "林芳", "水表井"),
				List.of(text(n2, R.id.lx), text(n2, R.id.bh), text(n2, R.id.mc), text(n2, R.id.bz)));
	}

	@Test
	public void deviceTagPicksFromTheDeviceList() throws Exception {
		// The edit moves SB002's location text to contain "1#楼", so the key filter below matches
		// that one device only.
		serve(s -> s.replace("地下室泵房", "1#楼地下室"));
		ActivityController<NFCadd> c = nfcScreen(mainTab("tab4"));
		NFCadd n = c.get();
		assertEquals("设备不支持NFC", ShadowToast.getTextOfLatestToast());
		// This id is already bound on the server to device SB001, so scanning loads type 公共设备 and
		// its number and name.
		scan(c, (byte) 0x04, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3);
		assertEquals(List.of("公共设备", "SB001", "1号电梯"), List.of(text(n, R.id.lx), text(n, R.id.bh), text(n, R.id.mc)));
		assertEquals("碰一碰标签登记设备区域的巡检记录", text(n, R.id.lxsm));
		click(n, R.id.Cmdsel);
		assertEquals(List.of("SB001 1号电梯", "SB002 消防泵", "SB003 监控主机", "SB101 二次供水设备"), shownAll(picker(), R.id.text1));
		TextView key = inDialog(R.id.key);
		key.setText("1#楼");
		// Enter in the dialog's key field filters the device list in place.
		key.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(List.of("SB002 消防泵"), shownAll(picker(), R.id.text1));
		tap(picker(), "SB002");
		assertEquals(List.of("SB002", "消防泵"), List.of(text(n, R.id.bh), text(n, R.id.mc)));
		// The check reads the bh field, not the picked row, so clearing it after picking is
		// refused.
		type(n, R.id.bh, "");
		click(n, R.id.Cmdok);
		assertEquals("编号【公共设备编号】不能为空！", said());
	}

	// ---------------------------------------------------------------- job 45 screens of the settings grid

	@Test
	public void passwordChangeRefusalsAndNewPasswordSignsIn() {
		Passcls p = open(Passcls.class, menu(mainTab("tab4"), "tab4", "修改密码"));
		click(p, R.id.Cmdsave);
		assertEquals("原密码未录入！", said());
		type(p, R.id.oldpws, "bad");
		type(p, R.id.newpws, "654321");
		type(p, R.id.newpws2, "654321");
		click(p, R.id.Cmdsave);
		assertEquals("原密码错误！", said());
		// newpws still holds 654321 from before; only the confirmation changes, to force the
		// mismatch.
		type(p, R.id.oldpws, "123456");
		type(p, R.id.newpws2, "654322");
		click(p, R.id.Cmdsave);
		assertEquals("两次输入的新密码不一致！", said());
		type(p, R.id.newpws2, "654321");
		click(p, R.id.Cmdsave);
		assertEquals("修改完毕，请重新登录！", said());
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Login.class.getName(), next(p).getComponent().getClassName());

		// The change persists on the server within this test, so the old password now fails and no
		// screen is started.
		Login old = signIn("WY1", "admin", "123456");
		assertNull(next(old));
		assertEquals("密码错误！", said());
		assertEquals(BTab.class.getName(), next(signIn("WY1", "admin", "654321")).getComponent().getClassName());
	}

	@Test
	public void noticesByCategoryShowTheirText() {
		ARTcls a = open(ARTcls.class, menu(mainTab("tab4"), "tab4", "公告资讯"));
		RadioGroup g = (RadioGroup) a.findViewById(R.id.optgroup);
		assertEquals("全部", ((RadioButton) a.findViewById(g.getCheckedRadioButtonId())).getText().toString());
		assertEquals(4, g.getChildCount());
		assertEquals(List.of("关于缴纳物业费的通知", "小区中秋游园活动", "夏季用电安全提示"), shownAll(list(a), R.id.xm));
		// Child 2 is a category that holds one of the three notices; clicking it refilters the
		// list.
		g.getChildAt(2).performClick();
		assertEquals(List.of("小区中秋游园活动"), shownAll(list(a), R.id.xm));
		tap(list(a), "小区中秋游园活动");
		assertEquals("小区中秋游园活动", title());
		assertEquals("中秋节晚上在中心花园举办游园活动", said());
	}

	@Test
	public void messagesSearchAndShowTheirText() {
		SMScls s = open(SMScls.class, menu(mainTab("tab1"), "tab1", "消息通知"));
		assertEquals(List.of("停水通知", "系统维护"), shownAll(list(s), R.id.xm));
		type(s, R.id.key, "维护");
		// enter() sends Enter to the key field, which runs the search.
		enter(s);
		assertEquals(List.of("系统维护"), shownAll(list(s), R.id.xm));
		tap(list(s), "系统维护");
		assertEquals("本周六晚间系统维护", said());
	}

	@Test
	public void devicesSearchByKey() {
		GGSBcls g = open(GGSBcls.class, menu(mainTab("tab4"), "tab4", "公共设备"));
		assertEquals(List.of("SB001", "SB002", "SB003", "SB101"), shownAll(list(g), R.id.xm));
		type(g, R.id.key, "泵");
		enter(g);
		assertEquals(List.of("SB002"), shownAll(list(g), R.id.xm));
		tap(list(g), "SB002");
		// The detail dialog shows the device name, a newline, then its location.
		assertEquals("消防泵\n地下室泵房", said());
	}

	// ---------------------------------------------------------------- HZ6cls date picker

	@Test
	public void monthlyReportPickerOpensOnToday() {
		HZ6cls h = open(HZ6cls.class, menu(mainTab("tab2"), "tab2", "收费月报表"));
		click(h, R.id.rq1);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate t = LocalDate.now();
		// DatePicker months count from 0, hence getMonthValue() - 1.
		assertEquals(List.of(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth()),
				List.of(d.getDatePicker().getYear(), d.getDatePicker().getMonth(), d.getDatePicker().getDayOfMonth()));
	}
}
