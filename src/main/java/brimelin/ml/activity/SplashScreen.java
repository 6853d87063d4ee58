/*
 * Runs the start-up screen: it creates a hidden .tg folder on external storage, reads the screen
 * size, the staff and channel values from a raw resource, and the app version, then either asks
 * for the configuration XML to be downloaded or asks for an existing copy to be parsed. Both
 * requests go as Task objects to MainService through its static addTask. Results come back through
 * refresh, keyed by a TaskType code. A successful download leads to a parse request, and a
 * non-null parse result closes this screen and opens BrowserActivity with device and channel
 * details. Without a network, setNetwork offers to open the wireless settings.
 */
package brimelin.ml.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import brimelin.ml.service.MainService;
import brimelin.ml.service.Task;
import brimelin.ml.service.TaskType;
import brimelin.ml.utils.NetWorkUtils;
import brimelin.ml.utils.PullPaserUtill;
import brimelin.ml.utils.SystemUtils;

/**
 * 闪屏界面
 */
public class SplashScreen extends BaseActivity {
	/**
	 * Name of the configuration file kept in the app's private files directory; the download task
	 * stores under it and the parse task is sent this bare name.
	 */
	public static final String XML = "tg.xml";
	private final String TAG = "SplashScreen";
	/**
	 * Read once in onCreate, so downloadXML acts on that snapshot and not on the current network
	 * state.
	 */
	private boolean isNetwork = false;
	private int screenWidth;
	private int screenHeight;
	private String version;
	private String staff;
	private String channel;
	private String xmlpath;
	private String xmlUrlpath;
	/**
	 * Replaced on every request; the "savepath" key holds the download URL for a download task but
	 * only the bare file name for a parse task.
	 */
	private HashMap<Object, Object> taskparam;
	private DisplayMetrics dm;
	private HashMap<String, String> mapQuDao;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Log.i("time", "start:" + SystemUtils.getMinSec());
		// 创建.tg文件夹
		File sdcard = SystemUtils.sdcard();
		// With no external storage no folder is made; GridAdapter later looks for cached icons
		// under the same /.tg/ name.
		if (sdcard != null) {
			File tg = new File(sdcard.getAbsolutePath() + "/.tg/");
			if (!tg.exists()) {
				tg.mkdir();
			}
		}
		// 获取屏幕分辨率
		dm = getApplicationContext().getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// 获取渠道信息
		PullPaserUtill paserUtill = new PullPaserUtill();
		// If parsing fails, staff and channel stay null, and string concatenation writes them as
		// the text "null" in the download URL.
		try {
			mapQuDao = paserUtill.getQudao(this.getResources()
					.openRawResource(R.raw.qudao));
			staff = mapQuDao.get("staff");
			channel = mapQuDao.get("channel");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获得版本号
		try {
			// If the lookup fails, version stays null and is passed on to BrowserActivity as null.
			PackageInfo pinfo = getPackageManager().getPackageInfo(
					getString(R.string.pageName), PackageManager.GET_CONFIGURATIONS);
			version = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// 判断是否有可用网络
		isNetwork = SystemUtils.isNetWorking(this);
		xmlpath = this.getFilesDir().getAbsolutePath() + "/" + XML;
		// The URL puts height before width, so a 1080x1920 screen gives visitpath +
		// "1920*1080.do?staff=S&channel=C".
		if (!SystemUtils.isExist(xmlpath)) {
			// 下载xml文件
			xmlUrlpath = getString(R.string.visitpath) + screenHeight + "*"
					+ screenWidth + ".do?staff=" + staff + "&channel=" + channel;
			downloadXML(xmlUrlpath);
		} else {
			resolveXML(xmlpath);
		}
	}

	@Override
	public void init() {
		// The static isrun flag keeps a second start request from being sent while the service
		// runs.
		if (!MainService.isrun) {
			Log.i(TAG, "startService()");
			// 开启服务
			Intent it = new Intent(this, MainService.class);
			startService(it);
		}
	}

	@Override
	public void refresh(Object... objects) {
		Log.i(TAG, "refresh");
		// 解析完成
		if ((Integer) objects[0] == TaskType.TASK_PARSEXML) {
			mMap = (HashMap) objects[1];
			if (mMap != null) {
				String imei = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				// getDeviceId may return null, and the fallback is a new random UUID on each
				// launch, so that id does not persist across runs.
				if (imei == null)
					imei = UUID.randomUUID().toString();
				Intent intent = new Intent(SplashScreen.this,
						BrowserActivity.class);
				intent.putExtra("reportpath", this.getString(R.string.reportpath));
				intent.putExtra("netType", NetWorkUtils.getNettype(this));
				intent.putExtra("version", version);
				intent.putExtra("pageName", this.getString(R.string.pageName));
				intent.putExtra("phoneIMEI", imei);
				intent.putExtra("model",
						Build.MODEL.replace(" ", ""));
				intent.putExtra("staff", staff);
				intent.putExtra("channel", channel);
				intent.putExtra("screenWidth", screenWidth);
				intent.putExtra("screenHeight", screenHeight);
				// Finishing removes the splash from the back stack, so Back from BrowserActivity
				// does not return here.
				SplashScreen.this.finish();
				startActivity(intent);
			}
		}
		// 下载完成
		if ((Integer) objects[0] == TaskType.TASK_DOWNLOADXML) {
			boolean boo = (Boolean) objects[1];
			// A failed download only shows a toast; nothing retries, and the splash stays on
			// screen.
			if (!boo) {
				Toast.makeText(SplashScreen.this,
						getString(R.string.fstart_load), Toast.LENGTH_LONG)
						.show();
			} else {
				// resolveXML does not read its argument; it checks the full xmlpath field itself.
				resolveXML(XML);
			}
		}
	}

	// 提示设置网络
	public void setNetwork(final boolean isFirst) {
		// If the user declines, the app closes when isFirst is true; otherwise it goes on to parse
		// the file already on the device. Accepting opens the settings screen and closes this one.
		AlertDialog.Builder b = new AlertDialog.Builder(this)
				.setTitle(getString(R.string.notnetworking))
				.setMessage(getString(R.string.setnetworking));
		b.setPositiveButton(getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent mIntent = new Intent("/");
						ComponentName comp = new ComponentName(
								"com.android.settings",
								"com.android.settings.WirelessSettings");
						mIntent.setComponent(comp);
						// The "/" action given to the constructor is overwritten here; the
						// explicit component decides which activity opens.
						mIntent.setAction("android.intent.action.VIEW");
						startActivity(mIntent);
						SplashScreen.this.finish();
					}
				}).setNeutralButton(getString(R.string.no),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						if (isFirst)
							SplashScreen.this.finish();
						else
							resolveXML(XML);
					}
				}).show();
	}

	// 下载配置文件任务
	public void downloadXML(String url) {
		// Passing true means that declining the network dialog exits instead of trying to parse a
		// file that was never downloaded.
		if (isNetwork) {
			taskparam = new HashMap<Object, Object>();
			taskparam.put("savepath", url);
			MainService.addTask(new Task(TaskType.TASK_DOWNLOADXML, taskparam));
			Log.i(TAG, "发送XML下载任务:" + url);
		} else
			setNetwork(true);
	}

	// 解析配置文件任务
	public void resolveXML(String xmlfile) {
		// When the file is missing, no task is sent, refresh is never called, and the splash
		// simply stays.
		if (SystemUtils.isExist(xmlpath)) {
			taskparam = new HashMap<Object, Object>();
			taskparam.put("savepath", XML);
			MainService.addTask(new Task(TaskType.TASK_PARSEXML, taskparam));
			Log.i(TAG, "发送XML解析任务");
		}
	}
}
