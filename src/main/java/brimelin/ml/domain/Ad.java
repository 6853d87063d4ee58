/*
 * Holds the four strings for one bottom-bar menu entry, with plain accessors except for the path
 * setter, which stores the path with a ".data" suffix.
 */
package brimelin.ml.domain;

/**
 *底部栏菜单对象
 */
public class Ad
{
	private String adUrl;
	private String adPath;
	private String ad_nextUrl;
	private String ad_Report;
	public String getAdUrl() {
		return adUrl;
	}
	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
	public String getAdPath() {
		return adPath;
	}
	/**
	 * setAdPath("ad1") stores "ad1.data"; passing a value from getAdPath back in adds a second
	 * suffix.
	 */
	public void setAdPath(String adPath) {
		this.adPath = adPath+".data";
	}
	public String getAd_nextUrl() {
		return ad_nextUrl;
	}
	public void setAd_nextUrl(String ad_nextUrl) {
		this.ad_nextUrl = ad_nextUrl;
	}
	public String getAd_Report() {
		return ad_Report;
	}
	public void setAd_Report(String ad_Report) {
		this.ad_Report = ad_Report;
	}
}
