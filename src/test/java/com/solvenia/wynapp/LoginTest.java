/*
 * Signs in through the Login screen and checks the session fields it leaves in SZ. It then checks
 * that each refused sign-in shows its reason in a dialog and starts no further screen.
 */
package com.solvenia.wynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoginTest extends WynTest {

	@Test
	public void signInOpensMainScreenWithSession() {
		signIn("admin");
		assertEquals("管理员", SZ.lUsr);
		// Loginstr carries the display name rather than the login id, together with SZ's password
		// and type.
		assertEquals("&did=wy&usr=管理员&pws=" + SZ.lPws + "&type=" + SZ.lType, SZ.Loginstr);
		assertEquals(29, SZ.lQX.length());
	}

	private String dialogAfter(String server, String usr, String pws) {
		Login login = signIn(server, usr, pws);
		// A refused sign-in must start no activity, and its message is read from the newest
		// dialog.
		assertNull(shadowOf(login).getNextStartedActivity());
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void refusalsAreTold() {
		assertEquals("密码错误！", dialogAfter("WY1", "admin", "bad"));
		assertEquals("用户名不存在！", dialogAfter("WY1", "nobody", "123456"));
		assertEquals("服务器名称错误！", dialogAfter("WY9", "admin", "123456"));
		assertEquals("请输入服务器名称！", dialogAfter("", "admin", "123456"));
		// an older installed build: the app sends its versionName, below the server's minimum version
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.solvenia.wynapp").versionName = "0.9";
		assertEquals("APP版本过低，请安装新版本！", dialogAfter("WY1", "admin", "123456"));
	}
}
