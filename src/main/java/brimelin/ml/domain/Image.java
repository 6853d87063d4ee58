/*
 * Holds the strings describing one start-page image: its URL, local path, next URL, link status,
 * file name and report value. Every accessor is plain except setImagePath, which stores the given
 * path with ".data" appended.
 */
package brimelin.ml.domain;

/**
 *首页面图片启动对象
 */
public class Image {
	private String imageUrl;
	private String imagePath;
	private String image_nextUrl;
	private String image_linkStauts;
	private String image_fileName;
	private String spreadReport;

	public String getSpreadReport() {
		return spreadReport;
	}

	public void setSpreadReport(String spreadReport) {
		this.spreadReport = spreadReport;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImagePath() {
		return imagePath;
	}

	/**
	 * setImagePath("img") stores "img.data"; feeding getImagePath back in would give
	 * "img.data.data".
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath + ".data";
	}

	public String getImage_nextUrl() {
		return image_nextUrl;
	}

	public void setImage_nextUrl(String image_nextUrl) {
		this.image_nextUrl = image_nextUrl;
	}

	public String getImage_linkStauts() {
		return image_linkStauts;
	}

	public void setImage_linkStauts(String image_linkStauts) {
		this.image_linkStauts = image_linkStauts;
	}

	public String getImage_fileName() {
		return image_fileName;
	}

	public void setImage_fileName(String image_fileName) {
		this.image_fileName = image_fileName;
	}
}
