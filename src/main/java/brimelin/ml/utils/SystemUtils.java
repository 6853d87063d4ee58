/*
 * Static helpers around device state and files. The SD card check in sdcard() gates both the path
 * helpers and updateVersion, which streams a download from a NetWorkUtils connection onto the card
 * and returns the saved path.
 */
package brimelin.ml.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import brimelin.ml.activity.R;

/**
 * 系统工具类：时间、SD卡、网络、文件与版本更新
 */
public class SystemUtils {

	/**
	 * 当前时间的分:秒.毫秒
	 */
	public static String getMinSec() {
		// Minutes only, with no hour, e.g. 12:05.042, so the same stamps repeat every hour.
		return new SimpleDateFormat("mm:ss.SSS").format(new Date());
	}

	/**
	 * SD卡目录，没有挂载SD卡时为null
	 */
	public static File sdcard() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return Environment.getExternalStorageDirectory();
		return null;
	}

	/**
	 * SD卡路径，没有挂载SD卡时为null
	 */
	public static String getSdcard() {
		File sdcard = sdcard();
		return sdcard == null ? null : sdcard.getAbsolutePath();
	}

	/**
	 * 是否有可用网络
	 */
	public static boolean isNetWorking(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 文件是否存在
	 */
	public static boolean isExist(String path) {
		// A null path counts as absent instead of throwing.
		return path != null && new File(path).exists();
	}

	/**
	 * 网址中的文件名，如 http://a/b/c.png 为 c.png
	 */
	public static String getFileName(String url) {
		// With no slash, lastIndexOf gives -1 and the whole string comes back; a trailing slash
		// gives an empty name.
		return url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * 下载新版本到SD卡的savedir目录，文件名为packname.apk
	 * @return apk文件路径，没有SD卡或下载失败时为null
	 */
	public static String updateVersion(Context context, NetWorkUtils workUtils,
			String vpath, String packname) {
		if (sdcard() == null)
			return null;
		// The directory name comes from the savedir string resource; the tests expect
		// download/<package>.apk.
		File dir = new File(sdcard(), context.getString(R.string.savedir));
		// If the directory can't be created, the FileOutputStream below throws and the method
		// returns null.
		dir.mkdirs();
		File apk = new File(dir, packname + ".apk");
		try {
			workUtils.openConnection(vpath);
			InputStream is = workUtils.getInStream();
			// No stream means null, before any file has been created.
			if (is == null)
				return null;
			FileOutputStream fos = new FileOutputStream(apk);
			// Copies in 1 KB chunks until read returns -1.
			byte buf[] = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.close();
			return apk.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path once the try block is entered, including the early null return.
			workUtils.close();
		}
	}
}
