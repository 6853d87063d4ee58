/*
 * Persists and reshapes icon lists and handles bitmaps. Icon lists go through Java serialization
 * into the "gicon" and "dicon" files of the app's data directory, and updateIconByDicon and
 * updateIcon2Xicon merge a loaded list with another one. Bitmaps are written as PNG into a ".tg"
 * folder on external storage, downloaded through NetWorkUtils, or decoded from bytes. Where file
 * and network methods catch a failure, they print or log it rather than throw it.
 */
package brimelin.ml.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import brimelin.ml.domain.Icon;

public class FileUtils {
	public static final String CUSTOM_FILE = "custom.cfg";

	/**
	 * Writes a full-quality PNG to .tg/<bitName>.png on external storage, replacing any old file.
	 * Nothing is written when no storage is reported, and a missing .tg folder makes createNewFile
	 * fail.
	 */
	public static void saveMyBitmap(String bitName, Bitmap mBitmap) {
		try {
			if (SystemUtils.sdcard() != null) {
				File f = new File(SystemUtils.sdcard().getAbsoluteFile()
						+ "/.tg/" + bitName + ".png");
				f.createNewFile();
				FileOutputStream fOut = new FileOutputStream(f);
				mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
				fOut.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Stages the copy in filename + "_tmp" and only then renames it over filename, so the old file
	 * survives until the stream has been read to its end. A null stream or an exception gives
	 * false, and in that case is is left open for the caller.
	 */
	public static boolean writeData2phone(String filename, InputStream is,
			Context context) {
		if (is == null) {
			return false;
		}
		try {
			FileOutputStream fos = context.openFileOutput(filename + "_tmp",
					Context.MODE_PRIVATE);
			byte buf[] = new byte[1024]; // 从下载的文件流中获取1024 放在缓冲区buf中 0,1024
			int len;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len); // 每次读取往输出流中 0,1024
			}
			String xml = context.getFilesDir().getAbsolutePath() + "/"
					+ filename;
			File xmlfile = new File(xml);
			File file = new File(xml + "_tmp");
			// 判断临时文件是否存在，之后重命名
			if (file.exists()) {
				if (xmlfile.exists())
					xmlfile.delete();
				file.renameTo(new File(xml));
				Log.i("Other", "重命名文件tg.xml");
			}
			fos.close();
			is.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Swaps the two icons' positions, which are found with indexOf and so with Icon.equals; the
	 * blank Icon is only a placeholder. Example: [A,B,C] with A and C gives [C,B,A]. An absent
	 * icon gives index -1, and set then throws.
	 */
	public static void trans(List<Icon> icons, Icon iconFrom, Icon iconTo) {
		int i = icons.indexOf(iconFrom);
		int j = icons.indexOf(iconTo);
		icons.set(i, new Icon());
		icons.set(j, iconFrom);
		icons.set(i, iconTo);
	}

	/**
	 * Overwrites "gicon" with the whole list. The list and its elements must be Serializable, and
	 * a failure is only logged; saveDeletIcons does the same for "dicon".
	 */
	public static void saveListIcons(Context c, List<Icon> icons) {
		File gfile = new File("/data/data/" + c.getPackageName()
				+ "/gicon");
		// 文件序列化输出
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new BufferedOutputStream(new FileOutputStream(gfile)));
			out.writeObject(icons);
			out.close();

		} catch (Exception e) {
			Log.i("file save", "保存gicon文件失败");
		}

	}

	public static void saveDeletIcons(Context c, List<Icon> dicons) {
		File gfile = new File("/data/data/" + c.getPackageName()
				+ "/dicon");
		// 文件序列化输出
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					new BufferedOutputStream(new FileOutputStream(gfile)));
			out.writeObject(dicons);
			out.close();

		} catch (Exception e) {
			Log.i("file save", "保存dicon文件失败");
		}

	}

	/**
	 * Creates an empty "gicon" on first run and deserializes only a non-empty file. A loaded list
	 * replaces the argument, leaving the caller's list untouched. An "添加" entry is then appended
	 * if contains finds none. Example: no file and [A] gives [A, 添加].
	 */
	public static List<Icon> readListIcons(Context c, List<Icon> icons) {

		File inFile = new File("/data/data/" + c.getPackageName()
				+ "/gicon");
		List<Icon> list = null;

		if (!inFile.exists()) {
			try {
				inFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (inFile.length() > 0) {
			// 读文件
			try {
				ObjectInputStream in = new ObjectInputStream(
						new BufferedInputStream(new FileInputStream(inFile)));
				list = (List<Icon>) in.readObject();
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (list != null) {
			icons = list;
		}
		Icon ic = new Icon("添加", null);

		if (!icons.contains(ic)) {
			icons.add(ic);
		}

		return icons;
	}

	/**
	 * Returns null when "dicon" is missing or cannot be deserialized.
	 */
	public static List<Icon> readDicon(Context c) {

		File inFile = new File("/data/data/" + c.getPackageName()
				+ "/dicon");
		List<Icon> list = null;
		// 读文件
		try {
			ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(
					new FileInputStream(inFile)));
			list = (List<Icon>) in.readObject();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Removes in place every icon that matches any dicons entry by text, next URL or icon URL. The
	 * text and URLs of the entries in icons must be non-null.
	 */
	public static List<Icon> updateIconByDicon(Context c, List<Icon> icons,
			List<Icon> dicons) {

		for (int i = 0; i < icons.size(); i++) {

			Icon icon = icons.get(i);

			for (int j = 0; j < dicons.size(); j++) {

				Icon dicon = dicons.get(j);
				if (icon.getText().equals(dicon.getText())
						|| icon.getIcon_nextUrl().equals(
								dicon.getIcon_nextUrl())
						|| icon.getIconUrl().equals(dicon.getIconUrl())

				) {

					// After a removal the next entry shifts into i, so i-- re-checks that index,
					// and break stops comparing an icon that is already gone.
					icons.remove(i);
					i--;
					break;
				}

			}
		}
		return icons;
	}

	/**
	 * Keeps a qualifying xicon (both URLs set, next URL not starting with "#", text not ending
	 * with "..") only if a stored icon matches it. The kept xicon takes that icon's text and URLs,
	 * and every match is removed from icons, with the last match's values winning. Other xicons
	 * stay as they are.
	 */
	public static List<Icon> updateIcon2Xicon(Context c, List<Icon> icons,
			List<Icon> xicons) {
		for (int i = 0; i < xicons.size(); i++) {
			boolean isEntity = false;
			Icon xicon = xicons.get(i);

			if (xicon.getIcon_nextUrl() != null && xicon.getIconUrl() != null) {
				if (!xicon.getIcon_nextUrl().startsWith("#")
						&& !xicon.getText().endsWith("..")) {

					for (int j = 0; j < icons.size(); j++) {
						Icon icon = icons.get(j);

						if (icon.getText().equals(xicon.getText())
								|| icon.getIcon_nextUrl().equals(
										xicon.getIcon_nextUrl())
								|| icon.getIconUrl().equals(xicon.getIconUrl())

						) {

							xicon.setText(icon.getText());
							xicon.setIconUrl(icon.getIconUrl());
							xicon.setIcon_nextUrl(icon.getIcon_nextUrl());
							isEntity = true;
							icons.remove(j);
							j--; // 削除したのでj位置にする

						}

					}
					if (!isEntity) {
						xicons.remove(i);
						i--;// 削除したのでi位置にする
					}
				}
			}
		}

		// Leftover icons go before the last xicon: [X,Y,Z] plus [P,Q] gives [X,Y,P,Q,Z]. An empty
		// xicons makes index - 1 negative, and addAll throws.
		int index = xicons.size();

		System.out.println("llllllllllllllllllllll" + icons);
		if (icons != null)
			xicons.addAll(index - 1, icons);
		return xicons;
	}

	/**
	 * Removes the last icon whose text equals title, and returns true even when none matches.
	 */
	public static boolean removeList(String title, List<Icon> icons) {

		Icon reicon = null;
		for (Icon icon : icons) {

			if (title.equals(icon.getText())) {
				reicon = icon;
			}

		}
		icons.remove(reicon);

		return true;
	}

	public static Bitmap getBitmapFormArray(byte[] bis) {
		if (bis == null)
			return null;

		ByteArrayInputStream in = new ByteArrayInputStream(bis);
		return BitmapFactory.decodeStream(in);
	}

	/**
	 * Writes a "_tmp" file and renames it to the name SystemUtils.getFileName gives for imageurl,
	 * so the final name appears only for a complete PNG. Returns true only when the rename
	 * succeeds. PNG is lossless, so the quality 70 does not change the output.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String imageurl) {
		String filename = SystemUtils.getFileName(imageurl);
		boolean ret = false;
		if (SystemUtils.sdcard() != null) {
			FileOutputStream out = null;
			File file = new File(SystemUtils.getSdcard() + "/.tg/" + filename
					+ "_tmp");
			try {
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
				out.flush();
				out.close();
				if (!file.renameTo(new File(SystemUtils.getSdcard() + "/.tg/"
						+ filename))) {
					ret = false;
				} else {
					ret = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Decoding finishes before finally closes the stream and the connection. Any exception gives
	 * null.
	 */
	public static Bitmap loadImageFromUrl(String url, Context context) {
		NetWorkUtils nu = null;
		try {
			nu = new NetWorkUtils(context);
			nu.openConnection(url);
			InputStream stream = nu.getInStream();
			return BitmapFactory.decodeStream(stream);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			if(nu!=null){
				nu.close();
			}
		}
	}

	/**
	 * Rejoins the lines with "\n" and drops the last one, so "a\r\nb\n" gives "a\nb". Empty input
	 * gives "" and null gives null. is is closed only when isCloseIS is set, and a read error
	 * keeps the text read so far.
	 */
	public static String getInputStream2String(InputStream is,
			boolean isCloseIS) {
		if (is == null)
			return null;

		String line = null;
		// 创建字符缓冲输入流
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();

		try {
			while ((line = br.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			try {
				if (isCloseIS)
					is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		System.out.println("sb=" + sb.toString() + ",sb.length=" + sb.length());
		// Guarded because substring(0, -1) would throw on empty input.
		if (sb.length() == 0)
			return sb.toString();
		return sb.substring(0, sb.length() - 1);// 去除多余的\n
	}

}
