/*
 * Intercepts layout inflation to create views whose textColor or background references a colour
 * resource, colours them from the current skin and remembers them, so apply() can recolour every
 * remembered view after a skin change. The three-argument onCreateView does the work, and the
 * four-argument Factory2 form passes Activity contexts on. Views are held only as weak keys, so
 * discarded layouts are not kept alive, and a colour that code set on a text view after skinning
 * is left untouched.
 */
package cn.seldato.skin.manager.base;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import cn.seldato.skin.manager.entity.DynamicAttr;
import cn.seldato.skin.manager.listener.ISkinUpdate;
import cn.seldato.skin.manager.loader.SkinManager;
import cn.seldato.skin.manager.util.Logger;

/**
 * 支持换肤的布局加载：布局中 textColor / background 引用颜色资源的控件（及未设 textColor 的文字控件，取默认文字颜色）
 * 在创建时按当前皮肤着色并被记下，皮肤变化后 apply() 按 SkinManager 的颜色重新设置。SkinBaseActivity 与 BaseActivity 共用，
 * 应用 Context 的 LayoutInflater（列表行等）也以它为 Factory2。
 */
public class SkinViewFactory implements LayoutInflater.Factory2, ISkinUpdate {
	private static final String[] CLASS_PREFIXES = {"android.widget.", "android.view.", "android.webkit."};
	/** 布局中的文字控件 */
	private static final List<String> TEXT_WIDGETS = Arrays.asList("TextView", "Button", "EditText", "CheckBox", "RadioButton");

	/** 需要换肤的控件及其属性 */
	private final Map<View, List<DynamicAttr>> skinItems = new WeakHashMap<>();
	/** 未设 textColor 的文字控件所用的颜色资源，0 为不处理 */
	private final int defaultTextColor;

	public SkinViewFactory(int defaultTextColor) {
		this.defaultTextColor = defaultTextColor;
	}

	/** 作为 LayoutInflater 的 Factory2（应用 Context 加载的布局）；Activity 的布局交给 Activity 自己的 onCreateView */
	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		// Returning null for an Activity context lets the inflater fall through, so those views
		// are left to the activity's own onCreateView path.
		return context instanceof Activity ? null : onCreateView(name, context, attrs);
	}

	/** 创建带颜色引用的控件；没有换肤属性的控件返回 null，交给 Activity 自身处理（如 <fragment>） */
	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		List<DynamicAttr> attrList = new ArrayList<>();
		boolean textColor = false;
		for (int i = 0; i < attrs.getAttributeCount(); i++) {
			String attrName = attrs.getAttributeName(i);
			String value = attrs.getAttributeValue(i);
			// Any textColor attribute counts here, even a literal colour, so such a widget never
			// gets the default colour.
			textColor |= "textColor".equals(attrName);
			if (("textColor".equals(attrName) || "background".equals(attrName))
					&& value != null && value.startsWith("@")) {
				try {
					// Compiled layouts give references as "@" plus the decimal id, so "@123"
					// parses to id 123 and is kept only if that id is a colour; a non-numeric
					// value throws and is only logged.
					int id = Integer.parseInt(value.substring(1));
					if ("color".equals(context.getResources().getResourceTypeName(id))) {
						attrList.add(new DynamicAttr(attrName, id));
					}
				} catch (Exception e) {
					Logger.logWarning("skin attr skipped: " + attrName + "=" + value);
				}
			}
		}
		// Only short tag names match, so a fully qualified or custom text view never gets the
		// default colour.
		if (!textColor && defaultTextColor != 0 && TEXT_WIDGETS.contains(name)) {
			attrList.add(new DynamicAttr("textColor", defaultTextColor));
		}
		// With no skinnable attribute nothing is created, and the null return lets the inflater
		// build the view itself.
		View view = attrList.isEmpty() ? null : createView(name, context, attrs);
		if (view != null) {
			skinItems.put(view, attrList);
			apply(view, attrList);
		}
		return view;
	}

	private View createView(String name, Context context, AttributeSet attrs) {
		LayoutInflater inflater = LayoutInflater.from(context);
		try {
			if (name.indexOf('.') != -1) {
				return inflater.createView(name, null, attrs);
			}
			// Unqualified names are tried against each package prefix in turn; a miss on one
			// prefix falls through to the next, and if all miss the method returns null.
			for (String prefix : CLASS_PREFIXES) {
				try {
					return inflater.createView(name, prefix, attrs);
				} catch (ClassNotFoundException e) {
					// 尝试下一个包名
				}
			}
		} catch (ClassNotFoundException | InflateException e) {
			Logger.logError("create view failed: " + name);
		}
		return null;
	}

	@Override
	public void onThemeUpdate() {
		apply();
	}

	/** 按当前皮肤设置记下的控件颜色 */
	public void apply() {
		for (Map.Entry<View, List<DynamicAttr>> entry : skinItems.entrySet()) {
			apply(entry.getKey(), entry.getValue());
		}
	}

	private static void apply(View view, List<DynamicAttr> attrs) {
		SkinManager skinManager = SkinManager.getInstance();
		for (DynamicAttr attr : attrs) {
			if ("textColor".equals(attr.attrName) && view instanceof TextView) {
				// 代码另设了颜色的控件保留代码的颜色
				TextView text = (TextView) view;
				if (attr.applied == null || attr.applied == text.getTextColors()) {
					attr.applied = skinManager.getColorStateList(attr.refResId);
					text.setTextColor(attr.applied);
				}
			} else if ("background".equals(attr.attrName)) {
				view.setBackgroundColor(skinManager.getColor(attr.refResId));
			}
		}
	}
}
