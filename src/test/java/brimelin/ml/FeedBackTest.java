/*
 * Robolectric tests for the feedback screen, reached through menu item 3. A sent text must produce
 * a /suggestion/ request with screen size, version, device and channel data, then close with a
 * success toast. Empty text and a missing network are refused before sending, and cancelling
 * before the answer just closes the screen. A failure answer keeps the screen open, and a stopped
 * server ends in the timeout toast.
 */
package brimelin.ml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import brimelin.ml.activity.FeedBackActivity;
import brimelin.ml.activity.R;
import host.Host;
import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {
	private FeedBackActivity feedback;

	@Before
	public void boot() throws Exception {
		Host.boot();
		// Cleared so that the assertions see only this test's requests.
		AppServer.requests.clear();
		shadowOf(LaunchTest.home()).clickMenuItem(3);
		feedback = Host.runTo(FeedBackActivity.class);
	}

	@After
	public void shutdown() throws Exception {
		Host.shutdown();
	}

	private void send(String text) {
		((EditText) feedback.findViewById(R.id.content)).setText(text);
		feedback.findViewById(R.id.submit).performClick();
	}

	@Test
	public void sendsFeedbackAndCloses() throws Exception {
		send("很好用");
		assertTrue(Host.run(8000, () -> feedback.isFinishing()));
		assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		String request = AppServer.requests.stream().filter(r -> r.startsWith("/suggestion/")).findFirst().get();
		// 470*320 is height*width from the launch extras that BrowserActivity forwards.
		assertTrue(request, request.startsWith("/suggestion/470*320.do?item=0&type=0&os=1&platform="));
		assertTrue(request, request.contains("&version=1.0&content=很好用&imei=") && request.contains("&staff=1001&channel=tg01&model="));
	}

	@Test
	public void refusesEmptyTextAndNoNetwork() throws Exception {
		send("");
		assertEquals("请填写意见！", ShadowToast.getTextOfLatestToast());
		// With no active network, sending must be refused with the network toast and no request.
		shadowOf((ConnectivityManager) feedback.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		send("很好用");
		assertEquals("请设置网络", ShadowToast.getTextOfLatestToast());
		Host.run(2500, () -> false);
		assertFalse(AppServer.requests.stream().anyMatch(r -> r.startsWith("/suggestion/")));
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void answerAfterCancelIsDropped() throws Exception {
		send("很好用");
		feedback.findViewById(R.id.cancel).performClick();
		assertTrue(Host.run(8000, () -> AppServer.requests.stream().anyMatch(r -> r.startsWith("/suggestion/"))));
		Host.run(1000, () -> false);
		assertTrue(feedback.isDestroyed());
	}

	@Test
	public void failedAnswerSaysSoAndNoAnswerTimesOut() throws Exception {
		// Three spaces pass the local empty check, and the server's answer gives the failure toast
		// without closing the screen.
		send("   ");
		assertTrue(Host.run(8000, () -> ShadowToast.getLatestToast() != null));
		assertEquals(feedback.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(Host.run(10000, () -> feedback.isFinishing()));
		AppServer.stop();
		// With the server stopped, waits up to 12 s for the timeout toast and the screen to close.
		send("很好用");
		assertTrue(Host.run(12000, () -> feedback.isFinishing()));
		assertEquals("网络环境不好，发送失败！", ShadowToast.getTextOfLatestToast());
	}
}
