/*
 * The start: runs the app from its launcher, SplashScreen, on the Robolectric host and prints each
 * screen it reaches with the texts it shows. Run it with the README's start command; it is not
 * part of the normal test run.
 */
package host;

import android.app.Activity;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brimelin.ml.activity.BrowserActivity;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Host.boot();
		Activity splash = Host.launch();
		System.out.println("== " + splash.getClass().getSimpleName() + " ==" + Host.texts(splash));
		Host.run(20000, () -> Host.top() instanceof BrowserActivity
				&& ((GridView) Host.top().findViewById(brimelin.ml.activity.R.id.gricon)).getChildCount() > 1);
		Activity top = Host.top();
		System.out.println("== " + (top == null ? "(没有界面)" : top.getClass().getSimpleName() + " ==" + Host.texts(top)));
		Host.shutdown();
	}
}
