package com.solvenia.wynapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Starts the app against a stand-in server already running on -Dwyn.port (see README): signs in
 * and prints what the main screen shows. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
	@Test
	public void run() {
		// The JAXP property makes SAX parser lookups return DeviceSaxFactory.
		System.setProperty("javax.xml.parsers.SAXParserFactory", DeviceSaxFactory.class.getName());
		// The standard http.proxyHost and http.proxyPort properties route the app's HTTP requests
		// to the local port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getProperty("wyn.port", "18080"));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.did)).setText(System.getProperty("wyn.did", "wy"));
		((EditText) login.findViewById(R.id.usr)).setText(System.getProperty("wyn.usr", "admin"));
		((EditText) login.findViewById(R.id.pws)).setText(System.getProperty("wyn.pws", "123456"));
		login.findViewById(R.id.Cmdlogin).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		// The login screen may start other activities first; they are skipped until one whose
		// class name ends with BTab, or until none are left.
		while (next != null && (next.getComponent() == null || !next.getComponent().getClassName().endsWith("BTab"))) {
			next = shadowOf(login).getNextStartedActivity();
		}
		// No BTab means the sign-in failed, and the latest alert dialog's message says why.
		if (next == null) {
			System.out.println("Sign-in failed: " + ((TextView) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog()
					.findViewById(android.R.id.message)).getText());
			return;
		}
		BTab main = Robolectric.buildActivity(BTab.class, next).setup().get();
		ShadowLooper.idleMainLooper();
		System.out.println("Main screen: " + main.getTitle());
		ShadowTabHost host = Shadow.extract(main.findViewById(android.R.id.tabhost));
		for (int i = 0; i < 3; i++) {
			main.SelTab(i);
			ShadowLooper.idleMainLooper();
			ShadowTabHost.ShadowTabSpec spec = Shadow.extract(host.getCurrentTabSpec());
			System.out.println("Tab " + i + ": " + ((TextView) spec.getIndicatorAsView().findViewById(R.id.textview)).getText());
			// Tab 1 holds its grid under android.R.id.list and the other tabs under R.id.list; tab
			// 0 also has a second grid, list2.
			print("  menu", (AdapterView<?>) main.findViewById(i == 1 ? android.R.id.list : R.id.list));
			if (i == 0) {
				print("  cards", (AdapterView<?>) main.findViewById(R.id.list2));
			}
		}
	}

	private static void print(String what, AdapterView<?> grid) {
		StringBuilder s = new StringBuilder(what + ":");
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			Xmllist row = (Xmllist) grid.getAdapter().getItem(i);
			// The second field is shown in parentheses only when it is not empty; a null second
			// field would throw here.
			s.append(" ").append(row.getf1()).append(row.getf2().equals("") ? "" : "(" + row.getf2() + ")");
		}
		System.out.println(s);
	}
}
