/*
 * Turns one StockInfo quote into display cells for two screen regions. For each column ID in the
 * given list, the matching field is formatted into a CellValue and stored in a SparseArray under
 * that same ID. Price-like fields go through QuoteFormatUtils.buildPriceChangeItem with a
 * comparison base, signed values go through buildSignedValueItem, amounts go through
 * AmountFormatter, and plain text goes straight into a CellValue with a fixed color. The yellow
 * builder catches failures per column, while the blue builder lets exceptions propagate and leaves
 * some IDs without an entry.
 */
package com.sellalia.utils;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.sellalia.AppResources;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.StockInfo;

import java.util.List;

/**
 * 行情条目数据组装工厂
 */
public class ColumnIconFactory {

    /**
     * 黄色区域数据信息
     *
     * @param context    上下文
     * @param mLocalInfo 本地数据
     * @param mYellowList 黄色区域的column数据
     * @return 黄色区域 icon + value
     */
    public static SparseArray<CellValue> buildYellowIcons(Context context, StockInfo mLocalInfo, List<Integer> mYellowList) {
        // Keys are column IDs, so a duplicate ID in mYellowList just overwrites the earlier cell
        // with an equal value.
        SparseArray<CellValue> mYellowArray = new SparseArray<>();
        int Opencolor; // 涨跌颜色的比较基准价
        // Markets 1 and 2 compare prices against preClose; every other market value, for example
        // 3, uses strikePrice as the base.
        if (mLocalInfo.market != 1 && mLocalInfo.market != 2) {
            Opencolor = mLocalInfo.strikePrice;
        } else {
            Opencolor = mLocalInfo.preClose;
        }

        // Resolved once before the loop and shared by the plain amount cells, columns 6 and 160.
        int color_yellowValue = ContextCompat.getColor(context, AppResources.ColorResources.ql_yellow);
        // 按列ID组装对应的显示值，出错时放入空值
        for (int mIconId : mYellowList) {
            // The try sits inside the loop, so an exception from one column's formatting only
            // replaces that column with an empty cell, and the remaining IDs are still built.
            try {
                switch (mIconId) {
                    case 5:
                        // Current price against the base chosen above, with mLocalInfo.decimals
                        // passed for both digit arguments.
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildPriceChangeItem(context, mLocalInfo.nowPrice, Opencolor, mLocalInfo.decimals, mLocalInfo.decimals));
                        break;
                    case 6:
                        // Volume is formatted with contractUnit and the yellow color here, whereas
                        // the blue builder's column 6 passes a fixed 100 and Color.BLUE.
                        mYellowArray.put(mIconId, new CellValue(AmountFormatter.format(mLocalInfo.volume, mLocalInfo.contractUnit), color_yellowValue));
                        break;
                    case 17:
                        // Change uses decimals for both digit arguments and true as the flag, the
                        // same call the blue builder makes for column 17.
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.change, mLocalInfo.decimals, mLocalInfo.decimals, true));
                        break;
                    case 23:
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.changeRate, 2, 2, true));
                        break;
                    case 72:
                        // Columns 72 and 73 format bidOrders and askOrders as prices against the
                        // same base, exactly as the blue builder does.
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildPriceChangeItem(context, mLocalInfo.bidOrders, Opencolor, mLocalInfo.decimals, mLocalInfo.decimals));
                        break;
                    case 73:
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildPriceChangeItem(context, mLocalInfo.askOrders, Opencolor, mLocalInfo.decimals, mLocalInfo.decimals));
                        break;
                    case 160:
                        mYellowArray.put(mIconId, new CellValue(AmountFormatter.format(mLocalInfo.tagA0Long, mLocalInfo.contractUnit), color_yellowValue));
                        break;
                    case 171:
                        // The last argument is false here, unlike columns 172 to 176, which pass
                        // true with 4 and 4 as the digit arguments.
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.tagAbInt, mLocalInfo.decimals, mLocalInfo.decimals, false));
                        break;
                    case 172:
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.tagAcInt, 4, 4, true));
                        break;
                    case 173:
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.tagAdInt, 4, 4, true));
                        break;
                    case 174:
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.tagAeInt, 4, 4, true));
                        break;
                    case 175:
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.tagAfInt, 4, 4, true));
                        break;
                    case 176:
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.tagB0Int, 4, 4, true));
                        break;
                    case 177:
                        // impliedVolatility, premium (182) and moneyness (183) are narrowed to int
                        // with a cast before being formatted with 2 and 2 as the digit arguments.
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, (int) mLocalInfo.impliedVolatility, 2, 2, true));
                        break;
                    case 178:
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.intrinsicValue, mLocalInfo.decimals, mLocalInfo.decimals, false));
                        break;
                    case 179:
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.tagB3Int, mLocalInfo.decimals, mLocalInfo.decimals, false));
                        break;
                    case 180:
                        // Columns 180 and 181 pass 4 and 3, the only yellow columns whose two
                        // digit arguments differ.
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.leverage, 4, 3, false));
                        break;
                    case 181:
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.tagB5Int, 4, 3, true));
                        break;
                    case 182:
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, (int) mLocalInfo.premium, 2, 2, true));
                        break;
                    case 183:
                        mYellowArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, (int) mLocalInfo.moneyness, 2, 2, false));
                        break;
                    default:
                        // Unknown IDs get an empty CellValue. Together with the catch, this means
                        // every requested ID ends up with an entry in the result.
                        mYellowArray.put(mIconId, new CellValue());
                        break;
                }
            } catch (Exception ex) {
                mYellowArray.put(mIconId, new CellValue());
            }
        }
        // The returned array holds one entry per distinct requested ID.
        return mYellowArray;
    }

    /**
     * 蓝色区域数据信息
     *
     * @param context    上下文
     * @param mLocalInfo 本地数据
     * @param mBlueList 蓝色区域的column ID
     * @return 蓝色区域 icon + value
     */
    public static SparseArray<CellValue> buildBlueIcons(Context context, StockInfo mLocalInfo, List<Integer> mBlueList) {
        // Unlike the yellow builder, there is no try here: an exception from any column's
        // formatting leaves this method, and no array is returned.
        SparseArray<CellValue> mBlueArray = new SparseArray<>();

        int Opencolor; // 涨跌颜色的比较基准价
        // Same base selection as the yellow builder: preClose for markets 1 and 2, strikePrice
        // otherwise.
        if (mLocalInfo.market != 1 && mLocalInfo.market != 2) {
            Opencolor = mLocalInfo.strikePrice;
        } else {
            Opencolor = mLocalInfo.preClose;
        }

        int color_blue = ContextCompat.getColor(context, AppResources.ColorResources.text_blue);
        // 按列ID组装对应的显示值，部分列不放入任何值
        for (int mIconId : mBlueList) {
            switch (mIconId) {
                case 1:
                    // Column 1 takes nowPrice, not Opencolor, in the base position, with preClose
                    // as the formatted value.
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildPriceChangeItem(context, mLocalInfo.preClose, mLocalInfo.nowPrice, mLocalInfo.decimals, mLocalInfo.decimals));
                    break;
                case 2:
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildPriceChangeItem(context, mLocalInfo.open, Opencolor, mLocalInfo.decimals, mLocalInfo.decimals));
                    break;
                case 3:
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildPriceChangeItem(context, mLocalInfo.high, Opencolor, mLocalInfo.decimals, mLocalInfo.decimals));
                    break;
                case 4:
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildPriceChangeItem(context, mLocalInfo.low, Opencolor, mLocalInfo.decimals, mLocalInfo.decimals));
                    break;
                case 5:
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildPriceChangeItem(context, mLocalInfo.nowPrice, Opencolor, mLocalInfo.decimals, mLocalInfo.decimals));
                    break;
                case 6:
                    // Volume and amount (column 7) pass a fixed 100 to AmountFormatter; volume
                    // alone uses Color.BLUE instead of the resolved text_blue color.
                    mBlueArray.put(mIconId, new CellValue(AmountFormatter.format(mLocalInfo.volume, 100), Color.BLUE));
                    break;
                case 7:
                    mBlueArray.put(mIconId, new CellValue(AmountFormatter.format(mLocalInfo.amount, 100), color_blue));
                    break;
                case 8:
                    mBlueArray.put(mIconId, new CellValue(AmountFormatter.format(mLocalInfo.tag8Long, mLocalInfo.am), color_blue));
                    break;
                // These IDs break without a put, so SparseArray.get returns null for them, and
                // callers reading the array must handle that.
                case 9:
                case 11:
                case 13:
                case 19:
                case 507:
                case 508:
                    break;
                case 10:
                    mBlueArray.put(mIconId, new CellValue(mLocalInfo.code, color_blue));
                    break;
                case 12:
                    mBlueArray.put(mIconId, new CellValue(mLocalInfo.name, color_blue));
                    break;
                case 14:
                    // The raw bid1 is shifted four decimal places and kept to two with half-up
                    // rounding, so 123456 becomes "12.35". Columns 18 and 24 do the same for
                    // limitUp and limitDown.
                    mBlueArray.put(mIconId, new CellValue(DecimalUtils.formatFloatScaled((float) mLocalInfo.bid1, 4, 2), color_blue));
                    break;
                case 15:
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.ask1, 2, 2, true));
                    break;
                case 16:
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.remark, 4, 2, true));
                    break;
                case 17:
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.change, mLocalInfo.decimals, mLocalInfo.decimals, true));
                    break;
                case 18:
                    mBlueArray.put(mIconId, new CellValue(DecimalUtils.formatFloatScaled((float) mLocalInfo.limitUp, 4, 2), color_blue));
                    break;
                case 23:
                    // Unlike yellow column 23, changeRate here is a price-change cell against base
                    // 0 with 2 and 2 digits, not a signed-value cell.
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildPriceChangeItem(context, mLocalInfo.changeRate, 0, 2, 2));
                    break;
                case 24:
                    mBlueArray.put(mIconId, new CellValue(DecimalUtils.formatFloatScaled((float) mLocalInfo.limitDown, 4, 2), color_blue));
                    break;
                case 25:
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.riseSpeed, 4, 2, false));
                    break;
                case 26:
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.tag26Int, 2, 2, true));
                    break;
                case 30:
                    mBlueArray.put(mIconId, new CellValue(mLocalInfo.name, color_blue));
                    break;
                case 40:
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildPercentItem(context, mLocalInfo.volumeRatio, 2, 2));
                    break;
                case 42:
                    // Columns 42 to 44 pass 1 to AmountFormatter, while column 46 formats
                    // openAskVolume as a signed value with 4 and 2.
                    mBlueArray.put(mIconId, new CellValue(AmountFormatter.format(mLocalInfo.openBidCount, 1), color_blue));
                    break;
                case 43:
                    mBlueArray.put(mIconId, new CellValue(AmountFormatter.format(mLocalInfo.openBidVolume, 1), color_blue));
                    break;
                case 44:
                    mBlueArray.put(mIconId, new CellValue(AmountFormatter.format(mLocalInfo.openAskCount, 1), color_blue));
                    break;
                case 46:
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildSignedValueItem(context, mLocalInfo.openAskVolume, 4, 2, true));
                    break;
                case 62:
                    mBlueArray.put(mIconId, new CellValue(AmountFormatter.format(mLocalInfo.tag62Long, mLocalInfo.contractUnit), color_blue));
                    break;
                case 72:
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildPriceChangeItem(context, mLocalInfo.bidOrders, Opencolor, mLocalInfo.decimals, mLocalInfo.decimals));
                    break;
                case 73:
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildPriceChangeItem(context, mLocalInfo.askOrders, Opencolor, mLocalInfo.decimals, mLocalInfo.decimals));
                    break;
                case 75:
                    // Columns 75, 80, 84 and 85 format their fields with AmountFormatter and
                    // contractUnit as plain blue text, not as price-change cells.
                    mBlueArray.put(mIconId, new CellValue(AmountFormatter.format(mLocalInfo.afterHoursPrice, mLocalInfo.contractUnit), color_blue));
                    break;
                case 80:
                    mBlueArray.put(mIconId, new CellValue(AmountFormatter.format(mLocalInfo.preSettle, mLocalInfo.contractUnit), color_blue));
                    break;
                case 84:
                    mBlueArray.put(mIconId, new CellValue(AmountFormatter.format(mLocalInfo.monthChange, mLocalInfo.contractUnit), color_blue));
                    break;
                case 85:
                    mBlueArray.put(mIconId, new CellValue(AmountFormatter.format(mLocalInfo.changePercent, mLocalInfo.contractUnit), color_blue));
                    break;
                case 160:
                    mBlueArray.put(mIconId, new CellValue(AmountFormatter.format(mLocalInfo.tagA0Long, mLocalInfo.contractUnit), color_blue));
                    break;
                case 163:
                    // The strike price is shifted by mLocalInfo.decimals places, with mLocalInfo.R
                    // cast to int as the kept-digit argument.
                    mBlueArray.put(mIconId, new CellValue(DecimalUtils.formatFloatScaled((float) mLocalInfo.strikePrice, (int) mLocalInfo.decimals, (int) mLocalInfo.R), color_blue));
                    break;
                case 501:
                    // Columns 501 and 504 to 506 show the raw number through String.valueOf with
                    // no scaling, so 12345 is shown as "12345".
                    mBlueArray.put(mIconId, new CellValue(String.valueOf(mLocalInfo.tagA0Long), color_blue));
                    break;
                case 502:
                    // The long difference tagA0Long minus O is cast to int before formatting
                    // against a base of 0.
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildPriceChangeItem(context, (int) (mLocalInfo.tagA0Long - mLocalInfo.O), 0, mLocalInfo.decimals, mLocalInfo.decimals));
                    break;
                case 503:
                    // M is passed as the value and nowPrice as the base, with decimals and then a
                    // fixed 2 as the digit arguments.
                    mBlueArray.put(mIconId, QuoteFormatUtils.buildPriceChangeItem(context, mLocalInfo.M, mLocalInfo.nowPrice, mLocalInfo.decimals, 2));
                    break;
                case 504:
                    mBlueArray.put(mIconId, new CellValue(String.valueOf(mLocalInfo.O), color_blue));
                    break;
                case 505:
                    mBlueArray.put(mIconId, new CellValue(String.valueOf(mLocalInfo.P), color_blue));
                    break;
                case 506:
                    mBlueArray.put(mIconId, new CellValue(String.valueOf(mLocalInfo.Q), color_blue));
                    break;
                default:
                    // IDs not listed get an empty CellValue, unlike the no-put IDs above.
                    mBlueArray.put(mIconId, new CellValue());
                    break;
            }
        }
        // The result may hold fewer entries than mBlueList because of the no-put IDs.
        return mBlueArray;
    }

}
