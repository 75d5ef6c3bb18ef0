package com.solvenia.wynapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import wynstub.WynServer;

/**
 * Base of the app's tests: a fresh stand-in server for each test, reached through the JVM proxy
 * setting, and the app's own sign-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WynTest {
	protected WynServer server;

	@Before
	public void startServer() throws Exception {
		server = new WynServer(0);
		server.start();
		System.setProperty("javax.xml.parsers.SAXParserFactory", DeviceSaxFactory.class.getName());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		SZ.Selxq = "";
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Signs in through the Login screen and returns the Intent it starts (BTab), or null. */
	protected Login signIn(String server, String usr, String pws) {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.server)).setText(server);
		((EditText) login.findViewById(R.id.did)).setText("wy");
		((EditText) login.findViewById(R.id.usr)).setText(usr);
		((EditText) login.findViewById(R.id.pws)).setText(pws);
		login.findViewById(R.id.Cmdlogin).performClick();
		return login;
	}

	protected void signIn(String usr) {
		Intent next = shadowOf(signIn("WY1", usr, "123456")).getNextStartedActivity();
		org.junit.Assert.assertEquals(BTab.class.getName(), next.getComponent().getClassName());
	}

	/** Starts an activity with the Intent another screen started, and lets its work finish. */
	protected <T extends Activity> T open(Class<T> cls, Intent intent) {
		T act = Robolectric.buildActivity(cls, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return act;
	}

	protected Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}
}
