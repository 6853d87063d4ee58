/*
 * Holds the strings for one rotating picture: its URL, local path, next URL, link status, file
 * name and report value. All accessors pass values through unchanged except setPicturePath, which
 * stores the given path with ".data" appended.
 */
package brimelin.ml.domain;

/**
 *轮播图片对象
 */
public class Picture {
	private String pictureUrl;
	private String picturePath;
	private String picture_nextUrl;
	private String picture_linkStauts;
	private String picture_fileName;
	private String adReport;

	public String getAdReport() {
		return adReport;
	}

	public void setAdReport(String adReport) {
		this.adReport = adReport;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getPicturePath() {
		return picturePath;
	}

	/**
	 * setPicturePath("p1") stores "p1.data", so callers pass the path without the suffix.
	 */
	public void setPicturePath(String picturePath) {
		this.picturePath = picturePath + ".data";
	}

	public String getPicture_nextUrl() {
		return picture_nextUrl;
	}

	public void setPicture_nextUrl(String picture_nextUrl) {
		this.picture_nextUrl = picture_nextUrl;
	}

	public String getPicture_linkStauts() {
		return picture_linkStauts;
	}

	public void setPicture_linkStauts(String picture_linkStauts) {
		this.picture_linkStauts = picture_linkStauts;
	}

	public String getPicture_fileName() {
		return picture_fileName;
	}

	public void setPicture_fileName(String picture_fileName) {
		this.picture_fileName = picture_fileName;
	}
}
