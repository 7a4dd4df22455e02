/*
 * Plain mutable bean without validation. StockMarketActivity stores the tab index as a string id
 * and the market code as sortCode.
 */
package com.sellalia.stockmarket;

/**
 * 行情标题/可排序列：标题文字、排序代码、编号和选中状态(1 选中，0 未选中)
 */
public class SortColumn {
	/**
	 * Holds the tab index as a string; the click listener parses it back with Integer.parseInt, so
	 * it must stay numeric.
	 */
	private String id;
	private String title;
	private String sortCode;
	/**
	 * TitleAdapter highlights only the value 1; any other value is drawn as unselected.
	 */
	private int selectState;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSortCode() {
		return sortCode;
	}

	public void setSortCode(String sortCode) {
		this.sortCode = sortCode;
	}

	public int getSelectState() {
		return selectState;
	}

	public void setSelectState(int selectState) {
		this.selectState = selectState;
	}
}
