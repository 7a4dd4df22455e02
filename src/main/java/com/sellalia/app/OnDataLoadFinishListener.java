/*
 * Listener with one success callback and two failure callbacks, one carrying an error code and
 * text.
 */
package com.sellalia.app;

public interface OnDataLoadFinishListener {
	/**
	 * 信息加载成功响应
	 */
	public void onLoadFinish();
	
	/**
	 *签到失败响应
	 */
	public void onSignFail();

	/**
	 * 数据加载失败响应
	 * @param errCode 错误代码
	 * @param errStr 错误文字
	 */
	public void onLoadFail(int errCode, String errStr);
}
