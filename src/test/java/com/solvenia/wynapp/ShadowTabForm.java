package com.solvenia.wynapp;

import android.app.TabActivity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/**
 * Robolectric's TabActivity gives a tab host that is never put on the screen; this one is the
 * activity's content, as on a device, so TabActivity screens (WPcls, HZczcls) find their views.
 * Use with @Config(shadows = ShadowTabForm.class).
 */
@Implements(TabActivity.class)
public class ShadowTabForm extends ShadowActivityGroup {
	@RealObject
	private TabActivity real;
	private TabHost host;

	@Implementation
	protected TabHost getTabHost() {
		if (host == null) {
			host = new TabHost(real);
			host.setId(android.R.id.tabhost);
			LinearLayout column = new LinearLayout(real);
			TabWidget tabs = new TabWidget(real);
			tabs.setId(android.R.id.tabs);
			FrameLayout content = new FrameLayout(real);
			content.setId(android.R.id.tabcontent);
			column.addView(tabs);
			column.addView(content);
			host.addView(column);
			real.setContentView(host);
			host.setup();
		}
		return host;
	}
}
