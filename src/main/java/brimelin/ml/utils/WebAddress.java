package brimelin.ml.utils;

import android.util.Patterns;
import android.widget.EditText;

/**
 * 网址工具：补全与检查输入的网址
 */
public class WebAddress {

	/**
	 * 没有协议的网址前加 http://，null 仍为 null
	 */
	public static String fixUrl(String url) {
		if (url == null)
			return null;
		url = url.trim();
		if (url.indexOf("://") < 0)
			url = "http://" + url;
		return url;
	}

	/**
	 * 检查输入框：返回去掉首尾空格的文字（要求网址时为补全后的网址）；为空，或要求网址而不是网址时，给输入框设错误提示并返回null
	 * @param isUrl 是否要求网址
	 * @param needs 为空时的提示
	 * @param notValid 不是网址时的提示
	 */
	public static String testUrl(EditText et, boolean isUrl, String needs,
			String notValid) {
		String text = et.getText().toString().trim();
		if (text.length() == 0) {
			et.setError(needs);
			return null;
		}
		if (isUrl && !Patterns.WEB_URL.matcher(text).matches()) {
			et.setError(notValid);
			return null;
		}
		return isUrl ? fixUrl(text) : text;
	}
}
