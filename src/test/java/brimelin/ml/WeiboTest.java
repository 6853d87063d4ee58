/*
 * Checks the SharedWeibo screen. Before each test, the home grid's second icon loads a page and
 * menu item 4 opens the screen, whose login dialog is taken as the latest alert. One test logs in
 * and shares, checking the toasts, the stored token, the lines logged under the Weibo tag and the
 * saved password. The other checks that an empty name and sharing without login are both refused.
 */
package brimelin.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import brimelin.ml.activity.BrowserActivity;
import brimelin.ml.activity.R;
import brimelin.ml.activity.SharedWeibo;
import brimelin.ml.utils.AccessTokenUtils;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
	private SharedWeibo weibo;
	private AlertDialog login;

	@Before
	public void boot() throws Exception {
		Host.boot();
		BrowserActivity browser = LaunchTest.home();
		GridView grid = (GridView) browser.findViewById(R.id.gricon);
		// Loads the page whose address the share box is later filled with.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		shadowOf(browser).clickMenuItem(4);
		weibo = Host.runTo(SharedWeibo.class);
		login = ShadowAlertDialog.getLatestAlertDialog();
	}

	@After
	public void shutdown() throws Exception {
		Host.shutdown();
	}

	private List<String> weiboLog() {
		// Messages logged under the Weibo tag, oldest first.
		return ShadowLog.getLogsForTag("Weibo").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void logsInFollowsAndShares() throws Exception {
		((EditText) login.findViewById(R.id.username)).setText("小明");
		((EditText) login.findViewById(R.id.password)).setText("mima");
		((CheckBox) login.findViewById(R.id.saveusernameandpassword)).setChecked(false);
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// One host step lets the dismissed dialog close before the check.
		Host.run(0, () -> true);
		assertFalse(login.isShowing());
		// The login finishes later, so the test waits up to 8 s for a stored access token and then
		// 500 ms more for the toast.
		assertTrue(Host.run(8000, () -> AccessTokenUtils.readAccessToken(weibo) != null));
		Host.run(500, () -> false);
		assertTrue(ShadowToast.showedToast(weibo.getString(R.string.login_success)));
		assertEquals(List.of("小明 follows 1000000000"), weiboLog());
		// With saving unchecked the stored password is empty, not absent.
		assertEquals("", weibo.getPreferences(Context.MODE_PRIVATE).getString("password", null));

		EditText text = (EditText) weibo.findViewById(R.id.edit_new_blog);
		String page = text.getText().toString();
		// The box starts with the loaded page's address twice, separated by a space.
		assertEquals("http://www.sina.com.cn/ http://www.sina.com.cn/", page);
		// Whitespace-only text is refused with a toast, and the screen stays open.
		text.setText("  ");
		weibo.findViewById(R.id.button_new_log).performClick();
		assertEquals(weibo.getString(R.string.shared_null), ShadowToast.getTextOfLatestToast());
		text.setText(page);
		weibo.findViewById(R.id.button_new_log).performClick();
		assertTrue(Host.run(8000, () -> weibo.isFinishing()));
		assertEquals(weibo.getString(R.string.shared_success), ShadowToast.getTextOfLatestToast());
		// The second log line is the user name, a colon and the shared text.
		assertEquals("小明: " + page, weiboLog().get(1));
	}

	@Test
	public void refusesEmptyNameAndSharingWithoutLogin() throws Exception {
		((EditText) login.findViewById(R.id.password)).setText("mima");
		login.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(0, () -> true);
		assertTrue(login.isShowing());
		EditText name = (EditText) login.findViewById(R.id.username);
		assertEquals(weibo.getString(R.string.weibo_needs_username), name.getError().toString());
		// Cancel closes the dialog without logging in, so the share then shows a not-logged-in
		// alert, no token is stored and nothing is logged.
		login.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.run(0, () -> true);
		assertFalse(login.isShowing());
		weibo.findViewById(R.id.button_new_log).performClick();
		assertEquals("您没有登录，无法发布", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(AccessTokenUtils.readAccessToken(weibo));
		assertTrue(weiboLog().isEmpty());
	}
}
