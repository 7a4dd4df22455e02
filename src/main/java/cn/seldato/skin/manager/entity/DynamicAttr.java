/*
 * Holds one skinnable attribute of a view; SkinViewFactory compares applied by identity with the
 * view's current colours before replacing them.
 */
package cn.seldato.skin.manager.entity;

import android.content.res.ColorStateList;

/**
 * 需要换肤的属性：属性名（如 "textColor"、"background"）及其引用的颜色资源 id
 */
public class DynamicAttr {
	/** 属性名 */
	public String attrName;
	/** 属性引用的资源 id */
	public int refResId;
	/** 上次按皮肤设置的颜色（换肤时只替换仍是这一颜色的控件） */
	public ColorStateList applied;

	public DynamicAttr(String attrName, int refResId) {
		this.attrName = attrName;
		this.refResId = refResId;
	}
}
