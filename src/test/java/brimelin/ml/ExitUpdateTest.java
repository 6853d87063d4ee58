/*
 * Robolectric tests for the exit dialog, the update menu item and the configuration refresh. The
 * exit test first cancels and then exits through the back key with cleaning ticked. A temporary
 * SecurityManager catches System.exit, and the test checks that the saved token, the web cache and
 * the service are gone. The update tests expect the stub server's APK under download/ plus an
 * install intent, or only the write-failure toast when no SD card is mounted. The refresh test
 * serves a changed configuration and expects the stored copy to change only while the server
 * answers.
 */
package brimelin.ml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.CheckBox;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import brimelin.ml.activity.BrowserActivity;
import brimelin.ml.activity.R;
import brimelin.ml.service.MainService;
import brimelin.ml.utils.AccessTokenUtils;
import host.Host;
import server.AppServer;
import weibo4android.http.AccessToken;

@RunWith(RobolectricTestRunner.class)
public class ExitUpdateTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();
	private BrowserActivity browser;

	@Before
	public void boot() throws Exception {
		Host.boot();
		browser = LaunchTest.home();
	}

	@After
	public void shutdown() throws Exception {
		// Clears a SecurityManager left behind by a failed exit test, so that later tests are not
		// affected by it.
		System.setSecurityManager(null);
		Host.shutdown();
	}

	@Test
	public void exitCleansLogsOutAndEnds() throws Exception {
		shadowOf(browser).clickMenuItem(9);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(browser.getString(R.string.exitTip), shadowOf(dialog).getTitle());
		// Cancelling must leave the activity and MainService running.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Host.run(0, () -> true);
		assertFalse(browser.isFinishing());
		assertTrue(MainService.isrun);

		// Creates a saved token and a cache file so that the clean option has something to delete.
		AccessTokenUtils.savaAccessToken(browser, new AccessToken("t", "s"));
		File token = new File("/data/data/brimelin.ml.activity/shared_prefs/at.xml");
		File cache = new File("/data/data/brimelin.ml.activity/cache/webviewCache");
		cache.mkdirs();
		Files.write(new File(cache, "page").toPath(), "x".getBytes());
		assertTrue(token.exists());
		// With the grid showing, the back key falls through to the base class, which opens the
		// exit dialog.
		browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) dialog.findViewById(R.id.clean)).setChecked(true);
		// Turns System.exit into a SecurityException carrying the status, so the test keeps
		// running and can assert exit code 0; checkPermission allows everything else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String exit = null;
		try {
			Host.run(0, () -> true);
		} catch (SecurityException e) {
			exit = e.getMessage();
		}
		System.setSecurityManager(null);
		assertEquals("exit 0", exit);
		// Waits up to 3 s for the activity stack to empty before the cleanup is checked.
		Host.run(3000, () -> Host.top() == null);
		assertFalse(token.exists());
		assertNull(AccessTokenUtils.readAccessToken(browser));
		assertFalse(cache.exists());
		assertFalse(MainService.isrun);
		assertNull(Host.top());
		assertTrue(browser.isDestroyed());
	}

	@Test
	public void updateDownloadsApkAndOffersToInstall() throws Exception {
		shadowOf(browser).clickMenuItem(7);
		assertTrue(Host.run(8000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(browser.getString(R.string.updateTip), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(0, () -> true);
		// The first recorded outside intent must be the install request.
		Intent install = Host.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download/brimelin.ml.activity.apk"), apk);
		// The saved APK must match the stub server's file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/brimelin.apk").toPath()), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void updateWithoutSdCardSaysSo() throws Exception {
		// With storage removed, the update gives only the write-failure toast and no dialog.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(browser).clickMenuItem(7);
		assertTrue(Host.run(8000, () -> ShadowToast.getLatestToast() != null));
		assertEquals(browser.getString(R.string.writefilefail), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refreshReplacesStoredConfiguration() throws Exception {
		File files = temp.newFolder();
		// Serves a changed copy of tg.xml so that a successful refresh shows up in the stored
		// file.
		String changed = new String(Files.readAllBytes(new File("stubs/server/files/tg.xml").toPath()), "UTF-8")
				.replace("新浪", "网易");
		Files.write(new File(files, "tg.xml").toPath(), changed.getBytes("UTF-8"));
		AppServer.start(files);
		shadowOf(browser).clickMenuItem(8);
		assertTrue(Host.run(8000, () -> ShadowToast.getLatestToast() != null));
		assertEquals("配置更新成功", ShadowToast.getTextOfLatestToast());
		assertEquals(changed, new String(Files.readAllBytes(browser.getFileStreamPath("tg.xml").toPath()), "UTF-8"));

		// With the server stopped, the refresh must fail and the stored file must keep the changed
		// content.
		AppServer.stop();
		// Reset so that the wait below sees only the new toast.
		ShadowToast.reset();
		shadowOf(browser).clickMenuItem(8);
		assertTrue(Host.run(8000, () -> ShadowToast.getLatestToast() != null));
		assertEquals("配置更新失败", ShadowToast.getTextOfLatestToast());
		assertEquals(changed, new String(Files.readAllBytes(browser.getFileStreamPath("tg.xml").toPath()), "UTF-8"));
	}
}
