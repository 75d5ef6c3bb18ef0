/*
 * Checks picture lists and viewing: each record host's 相关图片 tab lists its pictures, FHsrcbase
 * downloads each one into the cache directory on background threads, and tapping a row starts
 * Showimage with the picture's path. Because the downloads run off the main thread, tests wait in
 * awaitPictures until no thread runs FHsrcbase code and the wanted images are set, running
 * main-looper work in between.
 */
package com.solvenia.wynapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The 相关图片 tabs (Srctab with FHsrcbase) and Showimage. */
public class PictureTest extends WynTest {

	@Test
	public void recordPicturesShowAndOpen() throws Exception {
		TSTab tab = complaintPictures();
		AdapterView<?> lv = tab.findViewById(R.id.list);
		// Building the row with getView starts its picture load, which awaitPictures then waits
		// for.
		View row = lv.getAdapter().getView(0, null, lv);
		awaitPictures(row.findViewById(R.id.src));
		assertEquals(1, lv.getCount());
		// The row shows the file name and the upload date, three days before today.
		assertEquals("ts0002a.png " + LocalDate.now().minusDays(3), visible(row));
		Bitmap cached = BitmapFactory.decodeFile(new File(tab.getCacheDir(), "ts0002a.png").getPath());
		assertEquals("64x48", cached.getWidth() + "x" + cached.getHeight());
		// The image shown in the row is the cached 64x48 file.
		assertTrue(bitmap(row.findViewById(R.id.src)).sameAs(cached));

		lv.performItemClick(row, 0, 0);
		Intent i = next(tab);
		// Showimage gets the server-side path under upfile/, not the cache file.
		assertEquals("upfile/ts0002a.png", i.getStringExtra("src"));
		Showimage image = open(Showimage.class, i);
		assertTrue(bitmap(image.findViewById(R.id.photoView)).sameAs(cached));
	}

	@Test
	public void failedDownloadLeavesNoCachedFile() throws Exception {
		TSTab tab = complaintPictures();
		AdapterView<?> lv = tab.findViewById(R.id.list);
		File cached = new File(tab.getCacheDir(), "ts0002a.png");
		// The cached file must exist before the test removes it, so the next load has to download
		// it again.
		assertTrue(cached.delete());
		server.stop();
		lv.getAdapter().getView(0, null, lv);
		awaitPictures();
		// With the server stopped, the failed download must not leave a file behind.
		assertFalse(cached.exists());
	}

	@Test
	public void deletedPictureLeavesTheRecord() throws Exception {
		TSTab tab = complaintPictures();
		AdapterView<?> lv = tab.findViewById(R.id.list);
		View row = lv.getAdapter().getView(0, null, lv);
		awaitPictures();
		row.findViewById(R.id.del).performClick();
		assertEquals("删除完毕！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, lv.getCount());
		tab.SelTab(0);
		ShadowLooper.idleMainLooper();
		tab.SelTab(2);
		ShadowLooper.idleMainLooper();
		// Switching away and back reloads the tab, and the deleted picture stays gone.
		assertEquals(0, ((AdapterView<?>) tab.findViewById(R.id.list)).getCount());
	}

	@Test
	public void eachRecordTypeListsItsOwnPictures() throws Exception {
		BTab main = home("admin");
		// home tab, menu entry, row of the list, pictures tab, pictures shown
		Object[][] hosts = {{0, "报修记录", "1-201", 2, "bx0001a.png\nbx0001b.png"}, {0, "租赁管理", "吴氏餐饮", 1, "zl0001a.png"},
				{0, "车位信息", "CW-001", 1, "cw001a.png"}, {2, "员工信息", "张伟", 1, "y002a.png"}};
		for (Object[] h : hosts) {
			main.SelTab((Integer) h[0]);
			ShadowLooper.idleMainLooper();
			tapText(main.findViewById(R.id.list), (String) h[1]);
			Activity list = go(main);
			list.findViewById(R.id.Cmdfind).performClick();
			tapText(list.findViewById(android.R.id.list), (String) h[2]);
			Activity host = go(list);
			((FragmentTabHost) host.findViewById(android.R.id.tabhost)).setCurrentTab((Integer) h[3]);
			ShadowLooper.idleMainLooper();
			AdapterView<?> lv = host.findViewById(R.id.list);
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < lv.getCount(); i++) {
				names.append(i > 0 ? "\n" : "").append(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.xm)).getText());
			}
			assertEquals(h[4], names.toString());
		}
		// This wait keeps download threads from these hosts from running on after the test.
		awaitPictures();
	}

	@Test
	public void pictureWithoutFileShowsPlaceholderAndMenuCloses() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), Showimage.class).putExtra("src", "");
		Showimage image = open(Showimage.class, i);
		// An empty src shows the picnull placeholder.
		assertTrue(bitmap(image.findViewById(R.id.photoView)).sameAs(BitmapFactory.decodeResource(image.getResources(), R.drawable.picnull)));
		RoboMenu menu = new RoboMenu(image);
		image.onCreateOptionsMenu(menu);
		assertEquals(1, menu.size());
		assertEquals("关闭", menu.getItem(0).getTitle().toString());
		shadowOf(image).clickMenuItem(R.id.act_close);
		// The menu's only item, 关闭, finishes the activity.
		assertTrue(image.isFinishing());
	}

	// ---------------------------------------------------------------- steps

	/** The 相关图片 tab of complaint TS0002 (room 1-102, 已受理, three days old), opened from 投诉记录. */
	private TSTab complaintPictures() throws InterruptedException {
		BTab main = home("admin");
		tapText(main.findViewById(R.id.list), "投诉记录");
		TScls ts = go(main);
		pickDate(ts.findViewById(R.id.rq1), LocalDate.now().minusDays(7));
		RadioGroup g = ts.findViewById(R.id.optgroup);
		// The second status radio, with the date widened to a week back, lists the three-day-old
		// complaint.
		g.getChildAt(1).performClick();
		tapText(ts.getListView(), "1-102");
		TSTab tab = go(ts);
		tab.SelTab(2);
		ShadowLooper.idleMainLooper();
		awaitPictures();
		return tab;
	}

	private static Bitmap bitmap(View image) {
		return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	/** Waits for FHsrcbase's download threads (and until the given images are set), running what they post. */
	private static void awaitPictures(ImageView... images) throws InterruptedException {
		// Polls every 20 ms and gives up after 500 passes, about 10 seconds, but stops early after
		// 3 quiet passes in a row.
		for (int n = 0, quiet = 0; n < 500 && quiet < 3; n++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			// Any pass with a running download, or with an image that still has no drawable,
			// resets the quiet count to 0.
			quiet = loading() || Arrays.stream(images).anyMatch(v -> v.getDrawable() == null) ? 0 : quiet + 1;
		}
	}

	private static boolean loading() {
		// Matching by class-name prefix also catches FHsrcbase's nested and anonymous classes,
		// whose names begin with its own name followed by '$'.
		return Thread.getAllStackTraces().values().stream()
				.anyMatch(st -> Arrays.stream(st).anyMatch(e -> e.getClassName().startsWith(FHsrcbase.class.getName())));
	}
}
