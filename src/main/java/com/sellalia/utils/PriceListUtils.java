package com.sellalia.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.sellalia.AppResources;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.StockInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PriceListUtils {
    public static CopyOnWriteArrayList<CellValue> buildPriceItems(Context context, CopyOnWriteArrayList<StockInfo> sortedList) {
        boolean colored = false;
        float lastBoundary = 0;
        CopyOnWriteArrayList<CellValue> items = new CopyOnWriteArrayList<>();
        int index = 0;
        //list集合按category分组，取数量较多的一组
        List<StockInfo> infoList;
        List<StockInfo> list1 = new ArrayList<>();
        List<StockInfo> list2 = new ArrayList<>();
        for (StockInfo info : sortedList) {
            if (info.optionType == 0) {
                list1.add(info);
            } else {
                list2.add(info);
            }
        }
        if (list1.size() > list2.size()) {
            infoList = list1;
        } else {
            infoList = list2;
        }
        for (StockInfo info : infoList) {
            CellValue item = new CellValue();
            int expp;
            char shortSuffix = info.tag22Char2;
            int price = info.strikePrice;
            int times = info.decimals;
            info.flag = '\u0000';
            if (shortSuffix == 'M') {
                item.displayText = DecimalUtils.formatFloatScaled((float) price, times, times);
            } else {
                String formattedPrice = DecimalUtils.formatFloatScaled((float) price, times, times);
                item.displayText = formattedPrice + shortSuffix;
            }
            String formattedPrice = DecimalUtils.formatFloatScaled((float) price, times, times);
            if (times == 1) {
                expp = 10;
            } else if (times == 2) {
                expp = 100;
            } else if (times == 3) {
                expp = 1000;
            } else if (times == 4) {
                expp = 10000;
            } else {
                expp = (int) Math.pow(10, times);
            }
            float current = 0;
            try {
                current = Float.valueOf(formattedPrice) * expp;
            } catch (NumberFormatException e) {
            }

            try {
                int compareBase = (int) (info.underlyingPrice * expp);
                if (!colored) {

                    if (0 == index && current >= compareBase) {
                        info.flag = 'H';
                    } else if (infoList.size() - 1 == index && compareBase >= current) {
                        info.flag = 'H';
                    } else {
                        if (current == compareBase) {
                            info.flag = 'H';
                        } else if (current > compareBase) {
                            float range = current - lastBoundary;
                            if (compareBase % range >= range / 2) {
                                info.flag = 'H';
                            } else {
                                if (infoList.size() <= index - 1) {
                                    return items;
                                }
                                CellValue mvItem = items.get(index - 1);
                                colored = true;
                                mvItem.selected = true;
                                mvItem.dirty = true;
                                mvItem.value = ContextCompat.getColor(context, AppResources.ColorResources.ql_gf_text_gray);
                                mvItem.index = AppResources.DrawableBackgroundResources.txbj_light_bg;
                            }
                        } else {
                            lastBoundary = current;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (info.flag == 'H' && !colored) {
                item.selected = true;
                colored = true;
                item.dirty = true;
                item.value = ContextCompat.getColor(context, AppResources.ColorResources.ql_gf_text_gray);
                item.index = AppResources.DrawableBackgroundResources.txbj_light_bg;
            } else {
                item.selected = false;
                item.dirty = false;
                item.value = ContextCompat.getColor(context, AppResources.ColorResources.ql_gf_text_gray);
                item.index = AppResources.ColorResources.ql_gf_drak_gray;
            }
            items.add(item);
            index++;
        }
        return items;
    }

    public static CellValue buildColorItem(Context context, int value, int baseValue, int decimalPoints, int timesUnit) {
        CellValue item = new CellValue();
        if (value == 0) {
            item.displayText = "- - - -";
        } else {
            item.displayText = DecimalUtils.formatFloatScaled((float) value, decimalPoints, timesUnit);
        }
        if (value == baseValue) {
            item.sortOrder = -1;
            item.value = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_page_bg);
        } else if (value > baseValue) {
            item.sortOrder = 0;
            item.value = ContextCompat.getColor(context, AppResources.ColorResources.ql_price_up);
        } else {
            item.sortOrder = -2;
            item.value = ContextCompat.getColor(context, AppResources.ColorResources.ql_price_down);
        }
        return item;
    }

    public static CellValue buildChangeItem(Context context, int value, int decimalPoints, int timesUnit, boolean colored) {
        CellValue item = new CellValue();
        item.displayText = DecimalUtils.formatFloatScaled((float) value, decimalPoints, timesUnit);
        if (colored) {
            if (value > 0) {
                item.value = ContextCompat.getColor(context, AppResources.ColorResources.ql_price_up);
            } else if (value < 0) {
                item.value = ContextCompat.getColor(context, AppResources.ColorResources.ql_price_down);
            } else {
                item.value = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_page_bg);
            }
        } else {
            item.value = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_page_bg);
        }
        return item;
    }
}
