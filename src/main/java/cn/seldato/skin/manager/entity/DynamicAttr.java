package cn.seldato.skin.manager.entity;

/**
 * 需要换肤的属性：属性名（如 "textColor"、"background"）及其引用的颜色资源 id
 */
public class DynamicAttr {
	/** 属性名 */
	public String attrName;
	/** 属性引用的资源 id */
	public int refResId;

	public DynamicAttr(String attrName, int refResId) {
		this.attrName = attrName;
		this.refResId = refResId;
	}
}
