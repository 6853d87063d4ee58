package brimelin.ml;

import static brimelin.ml.LaunchTest.gridTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import brimelin.ml.activity.BrowserActivity;
import brimelin.ml.activity.GridViewDemo;
import brimelin.ml.activity.R;
import brimelin.ml.domain.Icon;
import brimelin.ml.utils.FileUtils;
import brimelin.ml.utils.WebAddress;
import host.Host;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private BrowserActivity browser;
	private GridView grid;

	@Before
	public void boot() throws Exception {
		Host.boot();
		// The request list is static and the server stays up between tests, so it is cleared here
		// to keep each test's checks to its own launch.
		AppServer.requests.clear();
		home();
	}

	@After
	public void shutdown() throws Exception {
		Host.shutdown();
	}

	private void home() throws Exception {
		browser = LaunchTest.home();
		grid = (GridView) browser.findViewById(R.id.gricon);
	}

	/**
	 * Finds the cell by its adapter label and passes that index as both position and id.
	 */
	private void tap(String text) {
		int i = gridTexts(browser).indexOf(text);
		grid.performItemClick(grid.getChildAt(i), i, i);
		// A zero timeout with an always-true condition makes run do exactly one step: it idles the
		// main looper, starts requested services, opens started activities and closes finishing
		// ones, so the test can check their result.
		Host.run(0, () -> true);
	}

	private boolean received(String prefix) throws Exception {
		// Polls for up to 8 s, stepping the host between checks, because the request may not have
		// arrived yet; the server stores each query already URL-decoded, so prefixes are plain
		// text.
		return Host.run(8000, () -> AppServer.requests.stream().anyMatch(r -> r.startsWith(prefix)));
	}

	@Test
	public void opensSiteSearchesAndGoesHome() throws Exception {
		WebView web = (WebView) browser.findViewById(R.id.WebView);
		tap("百度");
		assertEquals("http://www.baidu.com/", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, grid.getVisibility());
		assertTrue(received("/report/icon.do?name=baidu"));
		browser.findViewById(R.id.home).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());

		EditText words = (EditText) browser.findViewById(R.id.seach_edit);
		// With the box still empty, the search click leaves the grid shown.
		browser.findViewById(R.id.seach_button).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		words.setText("天气 预报");
		browser.findViewById(R.id.seach_button).performClick();
		// The words are form-encoded after wd=: the space becomes + and each of the four
		// characters becomes three %-escaped UTF-8 bytes.
		assertEquals("http://www.baidu.com/s?wd=%E5%A4%A9%E6%B0%94+%E9%A2%84%E6%8A%A5", shadowOf(web).getLastLoadedUrl());
		browser.findViewById(R.id.refresh).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());
		// After the back key the grid is shown again.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.VISIBLE, grid.getVisibility());
	}

	@Test
	public void addsCustomIconKeepingDialogOpenOnBadInput() throws Exception {
		tap("添加");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) dialog.findViewById(R.id.custom_part);
		EditText url = (EditText) dialog.findViewById(R.id.custom_url);
		View ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// Each OK click is followed by one host step, and the dialog staying open shows that the
		// positive button checks input before it dismisses.
		ok.performClick();
		Host.run(0, () -> true);
		assertTrue(dialog.isShowing());
		assertEquals(browser.getString(R.string.custom_part_needs), name.getError().toString());
		name.setText("腾讯");
		url.setText("qq");
		ok.performClick();
		Host.run(0, () -> true);
		assertTrue(dialog.isShowing());
		assertEquals(browser.getString(R.string.custom_url_needs_error), url.getError().toString());
		url.setText("www.qq.com");
		ok.performClick();
		Host.run(0, () -> true);
		assertFalse(dialog.isShowing());
		assertEquals(browser.getString(R.string.custom_addSuccess), ShadowToast.getTextOfLatestToast());
		// The accepted icon goes in just before the 添加 entry, which stays last.
		assertEquals(List.of("百度", "新浪", "淘宝", "腾讯", "添加"), gridTexts(browser));
		tap("腾讯");
		assertEquals("http://www.qq.com", shadowOf((WebView) browser.findViewById(R.id.WebView)).getLastLoadedUrl());

		browser.findViewById(R.id.home).performClick();
		tap("添加");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		name = (EditText) dialog.findViewById(R.id.custom_part);
		name.setText("腾讯");
		((EditText) dialog.findViewById(R.id.custom_url)).setText("www.qq.com");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(0, () -> true);
		// A second icon whose name is already in the grid is refused with an error on the name
		// field, and the dialog stays open.
		assertTrue(dialog.isShowing());
		assertEquals(browser.getString(R.string.custom_suggest), name.getError().toString());

		Host.shutdown();
		home();
		// After a restart the added icon is there exactly once, so it was stored and the refused
		// duplicate was not.
		assertEquals(List.of("百度", "新浪", "淘宝", "腾讯", "添加"), gridTexts(browser));
	}

	@Test
	public void deletedIconStaysGone() throws Exception {
		int i = gridTexts(browser).indexOf("新浪");
		// Calls the long-click listener directly, passing the cell's index as position and id, and
		// the icon leaves the grid at once.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(i), i, i);
		assertEquals(List.of("百度", "淘宝", "添加"), gridTexts(browser));
		Host.shutdown();
		// Deleted icons are stored as a list of their own, read back here after shutdown, and the
		// next start leaves them out.
		assertEquals(List.of(new Icon("新浪", "http://www.sina.com.cn/")), FileUtils.readDicon(RuntimeEnvironment.getApplication()));
		home();
		assertEquals(List.of("百度", "淘宝", "添加"), gridTexts(browser));
	}

	/**
	 * Sends a single-pointer event at the centre of the child at position, using the current
	 * uptime as both down and event time. Positions are child indexes, so they match icons only
	 * once every cell is laid out.
	 */
	private void touch(GridView g, int action, int position) {
		View cell = g.getChildAt(position);
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, cell.getLeft() + cell.getWidth() / 2f,
				cell.getTop() + cell.getHeight() / 2f, 0);
		g.dispatchTouchEvent(e);
	}

	@Test
	public void reordersIconsByDragging() throws Exception {
		shadowOf(browser).clickMenuItem(5);
		GridViewDemo demo = Host.runTo(GridViewDemo.class);
		GridView g = (GridView) demo.findViewById(R.id.grid_demo);
		// touch reads cell bounds, so this waits up to 5 s for all four demo cells to be laid out.
		Host.run(5000, () -> g.getChildCount() == 4);
		// Pressing cell 0 and moving over 1 to 2 before release drags the first icon onto the
		// third; the final check shows the two swapped, so [A,B,C,D] becomes [C,B,A,D].
		touch(g, MotionEvent.ACTION_DOWN, 0);
		touch(g, MotionEvent.ACTION_MOVE, 1);
		touch(g, MotionEvent.ACTION_MOVE, 2);
		touch(g, MotionEvent.ACTION_UP, 2);
		// After the drag, cell 2 is visible again. Pressing and releasing cell 3 and then cell 1
		// leaves the order as the drag left it.
		touch(g, MotionEvent.ACTION_DOWN, 3);
		assertEquals(View.VISIBLE, g.getChildAt(2).getVisibility());
		touch(g, MotionEvent.ACTION_UP, 3);
		touch(g, MotionEvent.ACTION_DOWN, 1);
		touch(g, MotionEvent.ACTION_UP, 1);
		demo.findViewById(R.id.sureok).performClick();
		Host.runTo(BrowserActivity.class);
		assertEquals(List.of("淘宝", "新浪", "百度", "添加"), gridTexts(browser));
	}

	@Test
	public void skinSwitchesBackgrounds() throws Exception {
		// Menu item 6 opens a list dialog, and item 1 sets the static skin flag and the
		// bookmark_pg1 background, which the demo screen opened next also uses; Host.shutdown
		// resets the flag for later tests.
		shadowOf(browser).clickMenuItem(6);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).clickOnItem(1);
		assertTrue(BrowserActivity.mbChangeSkin);
		assertEquals(R.drawable.bookmark_pg1, shadowOf(browser.findViewById(R.id.main).getBackground()).getCreatedFromResId());
		shadowOf(browser).clickMenuItem(5);
		GridViewDemo demo = Host.runTo(GridViewDemo.class);
		assertEquals(R.drawable.bookmark_pg1, shadowOf(demo.findViewById(R.id.rl).getBackground()).getCreatedFromResId());
	}

	@Test
	public void reportsTheStart() throws Exception {
		assertTrue(received("/report/470*320.do?version=1.0&imei="));
		String report = AppServer.requests.stream().filter(r -> r.startsWith("/report/470")).findFirst().get();
		// The report is passed as the assertion message so that a failure shows it.
		assertTrue(report, report.contains("&staff=1001&channel=tg01&model=") && report.endsWith("&netType=0"));
	}

	@Test
	public void transSwapsTwoIcons() {
		Icon a = new Icon("a", "http://a"), b = new Icon("b", "http://b"), c = new Icon("c", "http://c");
		List<Icon> icons = new ArrayList<Icon>(List.of(a, b, c));
		// trans finds icons by equals, not identity: a fresh copy of a still swaps a with c and
		// leaves b in place.
		FileUtils.trans(icons, new Icon("a", "http://a"), c);
		assertEquals(List.of(c, b, a), icons);
	}

	@Test
	public void updateIconByDiconDropsEveryMatch() {
		Icon a = new Icon("a", "http://a"), b = new Icon("b", "http://b"), c = new Icon("c", "http://c");
		for (Icon i : List.of(a, b, c))
			i.setIconUrl(i.getIcon_nextUrl() + "/i.png");
		Icon byUrl = new Icon("x", "http://x");
		byUrl.setIconUrl("http://b/i.png");
		List<Icon> icons = new ArrayList<Icon>(List.of(a, b, c));
		// One given entry matches a by text although its next URL differs, and the other matches b
		// only by image URL; both are dropped, leaving c.
		FileUtils.updateIconByDicon(browser, icons, List.of(new Icon("a", "#y"), byUrl));
		assertEquals(List.of(c), icons);
	}

	@Test
	public void testUrlRefusesEmptyAndBadAddresses() {
		EditText et = new EditText(browser);
		et.setText("   ");
		// Whitespace-only text counts as empty, so the result is null and the empty message
		// becomes the field's error.
		assertNull(WebAddress.testUrl(et, false, "empty", null));
		assertEquals("empty", et.getError().toString());
		et.setText("not an address");
		assertNull(WebAddress.testUrl(et, true, "empty", "bad"));
		assertEquals("bad", et.getError().toString());
		et.setText(" www.qq.com/a ");
		assertEquals("http://www.qq.com/a", WebAddress.testUrl(et, true, "empty", "bad"));
		assertEquals("http://www.qq.com/a", WebAddress.fixUrl("www.qq.com/a"));
		assertNull(WebAddress.fixUrl(null));
	}
}
