/*
 * Robolectric tests for bookmarks, started from the home screen with a page already loaded. Menu
 * items 1 (add) and 2 (list) open Bookmark. The tests cover title checking in the add dialog and
 * opening a saved row in Show. They also check that adding a saved address updates it, that
 * checked rows can be deleted, and that a long press puts a row on the home grid once, with a
 * limit of sixteen icons.
 */
package brimelin.ml;

import static brimelin.ml.LaunchTest.gridTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import brimelin.ml.activity.Bookmark;
import brimelin.ml.activity.BrowserActivity;
import brimelin.ml.activity.R;
import brimelin.ml.activity.Show;
import brimelin.ml.domain.Icon;
import brimelin.ml.utils.FileUtils;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {
	private BrowserActivity browser;

	@Before
	public void boot() throws Exception {
		Host.boot();
		browser = LaunchTest.home();
		GridView grid = (GridView) browser.findViewById(R.id.gricon);
		// Tapping the first icon loads its page, and the bookmark dialog prefills that page's
		// title and address.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
	}

	@After
	public void shutdown() throws Exception {
		Host.shutdown();
	}

	private Bookmark open(int menuItem) {
		// Menu id 1 opens Bookmark in add mode and id 2 in list mode, matching BrowserActivity's
		// ids.
		shadowOf(browser).clickMenuItem(menuItem);
		return Host.runTo(Bookmark.class);
	}

	/** Adds the page on show with the given title, through the add or update dialog. */
	private AlertDialog save(String title) {
		Bookmark bookmark = open(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.title)).setText(title);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(0, () -> true);
		return dialog;
	}

	private List<String> rows(Bookmark bookmark) {
		ListView list = (ListView) bookmark.findViewById(R.id.bookmarklist);
		// Waits up to 2000 ms until every adapter row has a child view, so the titles read below
		// cover the whole list.
		Host.run(2000, () -> list.getChildCount() == list.getAdapter().getCount());
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.bookmark_title)).getText().toString());
		return titles;
	}

	private void back(Bookmark bookmark) {
		bookmark.findViewById(R.id.backr).performClick();
		Host.runTo(BrowserActivity.class);
	}

	@Test
	public void addsBookmarkAndOpensItInShow() throws Exception {
		// An empty title must leave the dialog open with the needs-title error, while the address
		// field holds the page's URL.
		AlertDialog dialog = save("");
		assertTrue(dialog.isShowing());
		EditText title = (EditText) dialog.findViewById(R.id.title);
		assertEquals(browser.getString(R.string.bookmark_needs_title), title.getError().toString());
		assertEquals("http://www.baidu.com/", ((EditText) dialog.findViewById(R.id.address)).getText().toString());
		title.setText("百度一下");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(0, () -> true);
		assertFalse(dialog.isShowing());
		assertEquals(browser.getString(R.string.bookmark_saved), ShadowToast.getTextOfLatestToast());
		Bookmark bookmark = (Bookmark) Host.top();
		assertEquals(List.of("百度一下"), rows(bookmark));

		ListView list = (ListView) bookmark.findViewById(R.id.bookmarklist);
		// Tapping the row's layout opens Show, whose WebView must have loaded the saved address.
		list.getChildAt(0).findViewById(R.id.linearlayout).performClick();
		Show show = Host.runTo(Show.class);
		assertEquals("http://www.baidu.com/", shadowOf((WebView) show.findViewById(R.id.WebView)).getLastLoadedUrl());
		// Back from Show returns to Bookmark; Bookmark's own back button then returns to the
		// browser and destroys Bookmark.
		show.onBackPressed();
		Host.runTo(Bookmark.class);
		back(bookmark);
		assertTrue(bookmark.isDestroyed());
	}

	@Test
	public void addOnSavedAddressUpdatesIt() throws Exception {
		Bookmark bookmark = open(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.title)).setText("百度");
		((EditText) dialog.findViewById(R.id.address)).setText("www.baidu.com/");
		// Saved without a scheme; the later add from the page with the same address must turn the
		// dialog into an update and still leave a single row.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(0, () -> true);
		back(bookmark);
		AlertDialog update = save("百度首页");
		assertEquals(browser.getString(R.string.updatebookmark), shadowOf(update).getTitle().toString());
		assertEquals(List.of("百度首页"), rows((Bookmark) Host.top()));
	}

	@Test
	public void deletesCheckedRows() throws Exception {
		save("一");
		back((Bookmark) Host.top());
		browser.findViewById(R.id.home).performClick();
		GridView grid = (GridView) browser.findViewById(R.id.gricon);
		// The second grid icon gives a second page to bookmark, and the newest row is expected
		// first.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		save("二");
		Bookmark bookmark = (Bookmark) Host.top();
		assertEquals(List.of("二", "一"), rows(bookmark));
		View delete = bookmark.findViewById(R.id.delete);
		assertFalse(delete.isEnabled());
		// Ticks the older row at index 1, titled 一; delete must be disabled before any box is
		// ticked and again after the deletion.
		ListView list = (ListView) bookmark.findViewById(R.id.bookmarklist);
		((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox)).setChecked(true);
		assertTrue(delete.isEnabled());
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(0, () -> true);
		assertEquals("成功删除选中数据", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("二"), rows(bookmark));
		assertFalse(delete.isEnabled());
	}

	private void longPress(Bookmark bookmark) {
		ListView list = (ListView) bookmark.findViewById(R.id.bookmarklist);
		// Called only to wait until the list has filled before child 0 is touched.
		rows(bookmark);
		list.getChildAt(0).findViewById(R.id.linearlayout).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(0, () -> true);
	}

	@Test
	public void longPressAddsToHomeGridOnceAndAtMostSixteen() throws Exception {
		// The saved title is expected on the grid shortened to 搜索引擎.., placed before the 添加 tile.
		save("百度-搜索引擎");
		Bookmark bookmark = (Bookmark) Host.top();
		longPress(bookmark);
		assertEquals("添加到首页成功", ShadowToast.getTextOfLatestToast());
		back(bookmark);
		assertEquals(List.of("百度", "新浪", "淘宝", "搜索引擎..", "添加"), gridTexts(browser));
		// A second long press on the same row, reached through list mode, must be refused as a
		// duplicate.
		longPress(open(2));
		assertEquals("此网站已经被添加过", ShadowToast.getTextOfLatestToast());

		List<Icon> full = new ArrayList<Icon>();
		// Fifteen stored icons with targets unlike the row's, so the next long press hits the
		// sixteen-icon limit instead of the duplicate check.
		for (int i = 0; i < 15; i++)
			full.add(new Icon("站" + i, "#www.s" + i + ".com"));
		FileUtils.saveListIcons(browser, full);
		longPress((Bookmark) Host.top());
		assertEquals("对不起，首页网站不能超过16个！", ShadowToast.getTextOfLatestToast());
	}
}
