package com.sellalia.utils;

import com.sellalia.AppResources;

/**
 * 静态资源ID列表
 */
public class ResourceIdLists {

    // 底部导航栏图标
    public static final int[] bottomTabIds = {AppResources.DrawableBackgroundResources.btm_hq, AppResources.DrawableBackgroundResources.btm_trade, AppResources.DrawableBackgroundResources.btm_hy, AppResources.DrawableBackgroundResources.btm_zx,
            AppResources.DrawableBackgroundResources.btm_setting};

    // 底部子标签图标
    public static final int[] bottomSubTabIds = {AppResources.DrawableBackgroundResources.btm_sub_detail,
            AppResources.DrawableBackgroundResources.btm_sub_dish, AppResources.DrawableBackgroundResources.btm_sub_tshare,
            AppResources.DrawableBackgroundResources.btm_sub_kline, AppResources.DrawableBackgroundResources.btm_setting};

    // 图片ID
    public static final int[] pictureIds = {AppResources.DrawableIconResources.sy_picture_1, AppResources.DrawableIconResources.sy_picture_2,
            AppResources.DrawableIconResources.sy_picture_3, AppResources.DrawableIconResources.sy_picture_4};

    // 底部标签选择器ID
    public static final int[] selectorDrawableIds = {AppResources.DrawableBackgroundResources.btm_order_selector,
            AppResources.DrawableBackgroundResources.btm_banky_selector, AppResources.DrawableBackgroundResources.btm_lock_selector,
            AppResources.DrawableBackgroundResources.btm_exercise_selector};
}
