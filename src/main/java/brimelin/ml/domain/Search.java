/*
 * Pairs an integer search state with a search URL through plain accessors; the state is 0 until
 * set.
 */
package brimelin.ml.domain;

/**
 * 搜索对象
 */
public class Search {
	private int searchState;
	private String searchUrl;

	public int getSearchState() {
		return searchState;
	}

	public void setSearchState(int searchState) {
		this.searchState = searchState;
	}

	public String getSearchUrl() {
		return searchUrl;
	}

	public void setSearchUrl(String searchUrl) {
		this.searchUrl = searchUrl;
	}
}
