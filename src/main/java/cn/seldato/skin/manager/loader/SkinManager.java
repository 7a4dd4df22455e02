/*
 * Keeps the single active skin and lets colour lookups resolve through it. init must run first,
 * because every other call reads the stored context. load(path, callback) opens the skin archive
 * and, only on success, swaps in its Resources, saves the path and notifies observers;
 * restoreDefaultTheme clears all three and notifies. getColor and getColorStateList map an app
 * colour id to the same-named colour in the skin package through skinResId, falling back to the
 * app's own value.
 */
package cn.seldato.skin.manager.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.seldato.skin.manager.listener.ILoaderListener;
import cn.seldato.skin.manager.listener.ISkinUpdate;
import cn.seldato.skin.manager.util.Logger;
import cn.seldato.skin.manager.util.SkinPrefs;

/**
 * 皮肤管理单例。皮肤文件是只含资源的 apk（如 assets 中的 black.skin）：加载后按资源名在皮肤包中查找颜色，
 * 皮肤包中没有的颜色以及默认皮肤时使用应用自身的颜色。所选皮肤路径保存在 SkinPrefs 中，启动时由 load() 恢复。
 */
public class SkinManager {
	/** SkinPrefs 中保存当前皮肤文件路径的键，空表示默认皮肤 */
	private static final String PREF_CUSTOM_SKIN_PATH = "cn_seldato_skin_custom_path";

	/**
	 * Volatile so the double-checked lazy creation in getInstance publishes a fully built
	 * instance.
	 */
	private static volatile SkinManager instance;

	private Context context;
	private final List<ISkinUpdate> skinObservers = new ArrayList<>();
	/** 皮肤包资源，默认皮肤时为 null */
	private Resources skinResources;
	private String skinPackageName;

	private SkinManager() {
	}

	public static SkinManager getInstance() {
		if (instance == null) {
			synchronized (SkinManager.class) {
				if (instance == null) {
					instance = new SkinManager();
				}
			}
		}
		return instance;
	}

	public void init(Context ctx) {
		// The application context is kept when one is available, so the singleton does not retain
		// whoever called init.
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	/**
	 * 加载上次保存的皮肤，未保存过时保持默认皮肤
	 */
	public void load() {
		// An empty stored path means the default skin, so nothing is loaded and no observers are
		// notified.
		String path = SkinPrefs.readString(context, PREF_CUSTOM_SKIN_PATH, "");
		if (!TextUtils.isEmpty(path)) {
			load(path, null);
		}
	}

	/**
	 * 加载皮肤文件，成功后保存其路径并通知已打开的界面
	 *
	 * @param skinPackagePath 皮肤文件的绝对路径
	 * @param callback        加载结果回调，可为 null
	 */
	public void load(String skinPackagePath, ILoaderListener callback) {
		if (callback != null) {
			callback.onStart();
		}
		Resources resources = null;
		String packageName = null;
		try {
			if (new File(skinPackagePath).exists()) {
				PackageManager pm = context.getPackageManager();
				PackageInfo info = pm.getPackageArchiveInfo(skinPackagePath, 0);
				if (info != null) {
					packageName = info.packageName;
					resources = openResources(pm, info.applicationInfo, skinPackagePath);
				}
			}
		} catch (Exception e) {
			Logger.logError("load skin failed: " + e);
			resources = null;
		}
		// A missing file, an unreadable archive or any exception leaves the current skin, the
		// saved path and the observers unchanged.
		if (resources == null) {
			if (callback != null) {
				callback.onFailed();
			}
			return;
		}
		skinResources = resources;
		skinPackageName = packageName;
		SkinPrefs.saveString(context, PREF_CUSTOM_SKIN_PATH, skinPackagePath);
		notifySkinUpdate();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** 皮肤包的资源：先用 PackageManager，不行时用挂上该文件的 AssetManager */
	private Resources openResources(PackageManager pm, ApplicationInfo appInfo, String path) throws Exception {
		if (appInfo != null) {
			// The archive's ApplicationInfo is pointed at the file so that its resources are
			// opened from it.
			appInfo.sourceDir = path;
			appInfo.publicSourceDir = path;
			try {
				return pm.getResourcesForApplication(appInfo);
			} catch (Exception e) {
				Logger.logWarning("getResourcesForApplication: " + e);
			}
		}
		// Fallback: an AssetManager with the file added through a reflective addAssetPath call,
		// wrapped in Resources that share the app's display metrics and configuration.
		AssetManager assetManager = AssetManager.class.newInstance();
		AssetManager.class.getMethod("addAssetPath", String.class).invoke(assetManager, path);
		Resources superRes = context.getResources();
		return new Resources(assetManager, superRes.getDisplayMetrics(), superRes.getConfiguration());
	}

	/**
	 * 恢复默认皮肤
	 */
	public void restoreDefaultTheme() {
		SkinPrefs.saveString(context, PREF_CUSTOM_SKIN_PATH, "");
		skinResources = null;
		skinPackageName = null;
		notifySkinUpdate();
	}

	/** 当前皮肤中与应用颜色资源 resId 同名的颜色 */
	public int getColor(int resId) {
		// The app colour is read first so that every failure path, including a colour missing from
		// the skin, can return it.
		int originColor = context.getResources().getColor(resId);
		int trueResId = skinResId(resId);
		if (trueResId == 0) {
			return originColor;
		}
		try {
			return skinResources.getColor(trueResId);
		} catch (Resources.NotFoundException e) {
			return originColor;
		}
	}

	/** 当前皮肤中与应用颜色资源 resId 同名的颜色列表 */
	public ColorStateList getColorStateList(int resId) {
		int trueResId = skinResId(resId);
		if (trueResId != 0) {
			try {
				return skinResources.getColorStateList(trueResId);
			} catch (Resources.NotFoundException e) {
				Logger.logWarning("skin color list not found: " + resId);
			}
		}
		return context.getResources().getColorStateList(resId);
	}

	/** 皮肤包中同名颜色的 id，默认皮肤或皮肤包中没有时为 0 */
	private int skinResId(int resId) {
		if (skinResources == null) {
			return 0;
		}
		String resName = context.getResources().getResourceEntryName(resId);
		// Lookup is by entry name: app colour ql_text_main maps to colour ql_text_main in the skin
		// package, and 0 means it is not there.
		return skinResources.getIdentifier(resName, "color", skinPackageName);
	}

	public void attach(ISkinUpdate observer) {
		// Duplicates are ignored, so attaching twice still gives one notification per change.
		if (!skinObservers.contains(observer)) {
			skinObservers.add(observer);
		}
	}

	public void detach(ISkinUpdate observer) {
		skinObservers.remove(observer);
	}

	private void notifySkinUpdate() {
		// Iterates over a copy so that observers can attach or detach during their own callback.
		for (ISkinUpdate observer : new ArrayList<>(skinObservers)) {
			observer.onThemeUpdate();
		}
	}
}
