package cn.seldato.skin.manager.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import cn.seldato.skin.manager.listener.ISkinUpdate;
import cn.seldato.skin.manager.loader.SkinManager;

/**
 * 支持换肤的 Activity 基类：布局经 SkinViewFactory 加载，皮肤变化时按 SkinManager 的颜色重新设置。
 */
public class SkinBaseActivity extends Activity implements ISkinUpdate, LayoutInflater.Factory2 {
	/** 需要换肤的控件 */
	private final SkinViewFactory skinViews = new SkinViewFactory();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = getLayoutInflater();
		if (inflater.getFactory() == null) {
			inflater.setFactory2(this);
		}
		super.onCreate(savedInstanceState);
		SkinManager.getInstance().attach(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		skinViews.apply();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SkinManager.getInstance().detach(this);
		skinViews.clear();
	}

	@Override
	public void onThemeUpdate() {
		skinViews.apply();
	}

	@Override
	public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
		View view = skinViews.onCreateView(name, context, attrs);
		return view != null ? view : super.onCreateView(parent, name, context, attrs);
	}
}
