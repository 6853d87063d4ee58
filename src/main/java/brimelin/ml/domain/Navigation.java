/*
 * Holds a navigation site entry: name, address, link status and file name, each set through its
 * own setter.
 */
package brimelin.ml.domain;

/**
 *导航网址对象
 */
public class Navigation {
	private String name;
	private String url;
	private String linkStauts;
	private String fileName;

	public void setName(String name) {
		this.name = name;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setLinkStauts(String linkStauts) {
		this.linkStauts = linkStauts;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
}
