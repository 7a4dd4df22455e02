/*
 * Makes an activity skinnable: its own layout inflation goes through a SkinViewFactory that has no
 * default text colour, and because it stays registered with SkinManager from creation to
 * destruction, each skin change recolours the views that factory recorded.
 */
package cn.seldato.skin.manager.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import cn.seldato.skin.manager.listener.ISkinUpdate;
import cn.seldato.skin.manager.loader.SkinManager;

/**
 * 支持换肤的 Activity 基类：布局经 SkinViewFactory 加载（Activity 自身的 onCreateView），皮肤变化时按 SkinManager 的颜色重新设置。
 */
public class SkinBaseActivity extends Activity implements ISkinUpdate {
	/** 需要换肤的控件 */
	private final SkinViewFactory skinViews = new SkinViewFactory(0);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SkinManager.getInstance().attach(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaching keeps the SkinManager singleton from holding and notifying a destroyed
		// activity.
		SkinManager.getInstance().detach(this);
	}

	@Override
	public void onThemeUpdate() {
		skinViews.apply();
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		View view = skinViews.onCreateView(name, context, attrs);
		// Views without skin attributes come back null and are then built the normal way.
		return view != null ? view : super.onCreateView(parent, name, context, attrs);
	}
}
