/*
 * SkinManager calls onThemeUpdate on each attached observer after every skin change.
 */
package cn.seldato.skin.manager.listener;

/**
 * 皮肤变化时收到通知的界面
 */
public interface ISkinUpdate {
	void onThemeUpdate();
}
