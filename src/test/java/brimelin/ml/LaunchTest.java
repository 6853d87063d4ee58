package brimelin.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.GridView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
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
import brimelin.ml.activity.R;
import brimelin.ml.activity.SplashScreen;
import brimelin.ml.domain.Ad;
import brimelin.ml.domain.AutoForward;
import brimelin.ml.domain.Icon;
import brimelin.ml.domain.Image;
import brimelin.ml.domain.Picture;
import brimelin.ml.domain.Search;
import brimelin.ml.utils.PullPaserUtill;
import host.Host;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void boot() throws Exception {
		Host.boot();
		AppServer.requests.clear();
	}

	@After
	public void shutdown() throws Exception {
		Host.shutdown();
	}

	/** Starts the app and returns the home screen once its grid is laid out. */
	static BrowserActivity home() {
		Host.launch();
		BrowserActivity browser = Host.runTo(BrowserActivity.class);
		GridView grid = (GridView) browser.findViewById(R.id.gricon);
		// The wait ends once every adapter entry has a child view, or after 5 s without failing,
		// so a caller may still get a partly laid-out grid.
		Host.run(5000, () -> grid.getChildCount() == grid.getAdapter().getCount());
		return browser;
	}

	/**
	 * Reads labels from the adapter rather than from child views, so the list holds every entry
	 * whether it is laid out or not; each adapter item must be an Icon.
	 */
	static List<String> gridTexts(Activity a) {
		GridView grid = (GridView) a.findViewById(R.id.gricon);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			texts.add(((Icon) grid.getAdapter().getItem(i)).getText());
		return texts;
	}

	@Test
	public void launchDownloadsConfigurationThenParsesStoredCopy() throws Exception {
		Host.launch();
		BrowserActivity browser = Host.runTo(BrowserActivity.class);
		// The server answers every /tg/ path with tg.xml, so this checks only the address the app
		// asked for.
		assertTrue(AppServer.requests.contains("/tg/470*320.do?staff=1001&channel=tg01"));
		assertEquals(List.of("百度", "新浪", "淘宝", "添加"), gridTexts(browser));
		Intent extras = browser.getIntent();
		assertEquals("1.0", extras.getStringExtra("version"));
		assertEquals("tg01", extras.getStringExtra("channel"));
		// The intent that started the home screen carries the version, the channel and a
		// screenWidth of 320.
		assertEquals(320, extras.getIntExtra("screenWidth", 0));
		// The image file may appear after the screen opens, so the test waits up to 5 s for it
		// under .tg on the external storage that Host.boot mounted.
		assertTrue(Host.run(5000, () -> new File(Environment.getExternalStorageDirectory(), ".tg/baidu.png").exists()));
		assertTrue(AppServer.requests.contains("/icons/baidu.png"));

		// Shutdown ends screens, the service and static caches but leaves files, so the next
		// launch finds the stored configuration.
		Host.shutdown();
		AppServer.requests.clear();
		Host.launch();
		browser = Host.runTo(BrowserActivity.class);
		assertEquals(4, gridTexts(browser).size());
		// No /tg/ request on the second launch shows that the four entries came from the stored
		// copy.
		assertFalse(AppServer.requests.stream().anyMatch(r -> r.startsWith("/tg/")));
	}

	@Test
	public void withoutNetworkAsksToOpenSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity splash = Host.launch();
		// A condition that never holds makes run step the host for the full 300 ms.
		Host.run(300, () -> false);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(splash.getString(R.string.notnetworking), shadowOf(dialog).getTitle());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(300, () -> false);
		// The settings intent names a component outside the app's package, so Host records it in
		// outside instead of opening it.
		assertEquals("com.android.settings.WirelessSettings", Host.outside.get(0).getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertTrue(AppServer.requests.isEmpty());
	}

	@Test
	public void failedDownloadSaysSo() throws Exception {
		// Stopping the server makes the downloads fail; the next Host.boot creates a new server
		// because stop cleared the old one.
		AppServer.stop();
		Activity splash = Host.launch();
		assertTrue(Host.run(10000, () -> ShadowToast.getLatestToast() != null));
		assertEquals(splash.getString(R.string.fstart_load), ShadowToast.getTextOfLatestToast());
		// After the failure the app is still on the splash screen.
		assertTrue(Host.top() instanceof SplashScreen);
	}

	@Test
	public void parserReadsEachElement() throws Exception {
		// Every element holds a distinct value so each getter can be checked, and the second
		// Navigation is empty.
		String xml = "<Config><Icons><Icon><Text>a</Text><IconUrl>http://h/a.png</IconUrl><IconPath>a</IconPath>"
				+ "<Icon_NextUrl>http://a</Icon_NextUrl><IconReport>http://r</IconReport></Icon></Icons>"
				+ "<Images><Image><ImageUrl>iu</ImageUrl><ImagePath>ip</ImagePath><Image_NextUrl>in</Image_NextUrl>"
				+ "<SpreadReport>sr</SpreadReport><Image_LinkStauts>1</Image_LinkStauts><Image_FileName>f.png</Image_FileName></Image></Images>"
				+ "<Pictures><Picture><PicturesUrl>pu</PicturesUrl><PicturePath>pp</PicturePath><Picture_NextUrl>pn</Picture_NextUrl>"
				+ "<AdReport>ar</AdReport><Picture_LinkStauts>2</Picture_LinkStauts><Picture_FileName>p.png</Picture_FileName></Picture></Pictures>"
				+ "<Ads><Ad><AdUrl>au</AdUrl><AdPath>ap</AdPath><Ad_NextUrl>an</Ad_NextUrl><Ad_Report>ad</Ad_Report></Ad></Ads>"
				+ "<Search><SearchState>1</SearchState><SearchUrl>http://s?q=</SearchUrl></Search><AutoForward>http://f</AutoForward>"
				+ "<Individuals><Individual><Individual_Name>i</Individual_Name></Individual></Individuals>"
				+ "<Navigations><Navigation><Navigation_Name>n</Navigation_Name></Navigation><Navigation/></Navigations>"
				+ "<Recommends><Recommend><Recommend_Name>r</Recommend_Name></Recommend></Recommends></Config>";
		// The parser returns a raw map keyed by section name, so the casts below are unchecked.
		HashMap map = PullPaserUtill.getInformation(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		Icon icon = ((List<Icon>) map.get("icons")).get(0);
		// The parsed icon is expected to equal one built from only its text and next URL, although
		// it also carries an image URL, a path and a report.
		assertEquals(new Icon("a", "http://a"), icon);
		assertEquals("http://h/a.png", icon.getIconUrl());
		assertEquals("http://r", icon.getIconReport());
		Image image = ((List<Image>) map.get("images")).get(0);
		assertEquals("1", image.getImage_linkStauts());
		assertEquals("f.png", image.getImage_fileName());
		// The path ip comes back as ip.data, and AdPath ap as ap.data below: the parser appends
		// .data to these paths.
		assertEquals("ip.data", image.getImagePath());
		Picture picture = ((List<Picture>) map.get("pictures")).get(0);
		assertEquals("p.png", picture.getPicture_fileName());
		assertEquals("ap.data", ((List<Ad>) map.get("ads")).get(0).getAdPath());
		Search search = (Search) map.get("search");
		assertEquals(1, search.getSearchState());
		assertEquals("http://s?q=", search.getSearchUrl());
		assertEquals("http://f", ((AutoForward) map.get("autoForward")).getAutoForward());
		assertEquals(1, ((List<?>) map.get("individuals")).size());
		// The empty <Navigation/> still counts as an entry, which gives two.
		assertEquals(2, ((List<?>) map.get("navigations")).size());
		assertEquals(1, ((List<?>) map.get("recommends")).size());
	}
}
