/*
 * SkinManager.load calls onStart first, then either onSuccess or onFailed.
 */
package cn.seldato.skin.manager.listener;

/**
 * 皮肤加载结果回调
 */
public interface ILoaderListener {
	void onStart();

	void onSuccess();

	void onFailed();
}
