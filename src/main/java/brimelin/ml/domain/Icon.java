/*
 * Serializable value for one home-grid icon: title, image address, local path, target address and
 * an optional report address. Equality uses only the text and the next URL, with nulls allowed, so
 * two icons with the same title and target count as one even when their images differ.
 */
package brimelin.ml.domain;

import java.io.Serializable;

/**
 *首页图标对象
 *文字和下一网址都相同时视为同一图标
 */
public class Icon implements Serializable {
	private static final long serialVersionUID = 1L;
	private String text;
	private String iconUrl;
	private String iconPath;
	private String icon_nextUrl;
	private String iconReport;

	public Icon() {
	}

	public Icon(String text, String icon_nextUrl) {
		this.text = text;
		this.icon_nextUrl = icon_nextUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public String getIcon_nextUrl() {
		return icon_nextUrl;
	}

	public void setIcon_nextUrl(String icon_nextUrl) {
		this.icon_nextUrl = icon_nextUrl;
	}

	public String getIconReport() {
		return iconReport;
	}

	public void setIconReport(String iconReport) {
		this.iconReport = iconReport;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Icon))
			return false;
		Icon icon = (Icon) o;
		return same(text, icon.text) && same(icon_nextUrl, icon.icon_nextUrl);
	}

	@Override
	public int hashCode() {
		// Kept consistent with equals: the text hash times 31 plus the URL hash, where a null
		// field counts as 0.
		return (text == null ? 0 : text.hashCode()) * 31
				+ (icon_nextUrl == null ? 0 : icon_nextUrl.hashCode());
	}

	private static boolean same(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
