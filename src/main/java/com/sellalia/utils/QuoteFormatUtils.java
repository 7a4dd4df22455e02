package com.sellalia.utils;

import android.content.Context;
import android.text.TextUtils;

import cn.seldato.skin.manager.loader.SkinManager;
import com.sellalia.AppResources;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.StockInfo;

import java.math.BigDecimal;
import java.util.concurrent.CopyOnWriteArrayList;

public final class QuoteFormatUtils {
   public static final long[] POWERS_OF_TEN = new long[]{10L, 100L, 1000L, 10000L, 100000L, 1000000L, 10000000L, 100000000L, 1000000000L, 10000000000L, 100000000000L, 1000000000000L, 10000000000000L, 100000000000000L, 1000000000000000L, 10000000000000000L, 100000000000000000L, 1000000000000000000L};

   public static final String extractBetween(String input, String tag, char open, char close) {
      if(input == null) {
         return "";
      } else {
         int tagLength = tag.length();
         int tagPos = input.indexOf(tag);
         if(tagPos < 0) {
            return "";
         } else if(tagPos > 0 && input.charAt(tagPos - 1) != close) {
            return "";
         } else if(input.charAt(tagPos + tagLength) != open) {
            return "";
         } else {
            int start = tagPos + tagLength + 1;

            int end;
            for(end = start; end < input.length() && input.charAt(end) != close; ++end) {
               ;
            }

            return end > start?input.substring(start, end):"";
         }
      }
   }

   public static final int parseIntBetween(String input, String tag, char open, char close) {
      try {
         return Integer.parseInt(extractBetween(input, tag, open, close));
      } catch (NumberFormatException e) {
         return 0;
      }
   }

   public static final String extractField(String str, int index, char separator) {
      return extractField(str, index, separator, '\u0000');
   }

   public static final String extractField(String str, int index, char separator, char terminator) {
      int start = 0;
      int length = str.length();

      if(index > 1) {
         while(start < length) {
            char ch = str.charAt(start++);
            if(ch == '\n' || ch == terminator) {
               break;
            }

            if(ch == separator && --index == 1) {
               break;
            }
         }
      }

      int end;
      for(end = start; end < length; ++end) {
         char current = str.charAt(end);
         if(current == '\n' || current == terminator || current == separator) {
            break;
         }
      }

      while(start < end && str.charAt(start) == 32) {
         ++start;
      }

      --end;

      while(end > start && str.charAt(end) == 32) {
         --end;
      }

      ++end;
      return start < end?str.substring(start, end):"";
   }

   public static final int parseFieldInt(String str, int index, char separator) {
      return parseFieldInt(str, index, separator, '\u0000');
   }

   public static final int parseFieldInt(String str, int index, char separator, char terminator) {
      try {
         return Integer.parseInt(extractField(str, index, separator, terminator));
      } catch (NumberFormatException e) {
         return 0;
      }
   }

   public static final int parseFieldIntOrDefault(String str, int index, char separator, int defaultValue) {
      return parseFieldIntOrDefault(str, index, separator, '\u0000', defaultValue);
   }

   public static final int parseFieldIntOrDefault(String str, int index, char separator, char terminator, int defaultValue) {
      try {
         return Integer.parseInt(extractField(str, index, separator, terminator));
      } catch (NumberFormatException e) {
         return defaultValue;
      }
   }

   public static final String formatHourMinute(int minutes) {
      StringBuffer buf = new StringBuffer();
      buf.append(minutes / 60 + 100);
      buf.deleteCharAt(0);
      buf.append(minutes % 60 + 100);
      buf.setCharAt(2, ':');
      return buf.toString();
   }

   public static int readCharsFromBytes(char[] dst, int dstOffset, byte[] src, int srcOffset, int maxCount) {
      int charRead = Math.min(dst.length - dstOffset, maxCount);

      int i = 0;

      while(i < charRead) {
         char ch = ByteUtils.readChar(src, srcOffset + (i << 1));
         dst[dstOffset + i] = ch;
         if(ch == 0) {
            return i;
         }

         ++i;
      }

      return charRead;
   }

   public static String bytesToString(byte[] src, int offset, int maxLength) {
      char[] dst = new char[maxLength];
      return new String(dst, 0, readCharsFromBytes(dst, 0, src, offset, maxLength));
   }

   public static int compareBytes(byte[] a, byte[] b, int count) {
      for(int i = 0; i < count; ++i) {
         int bytesDifference = a[i] - b[i];
         if(bytesDifference < 0) {
            return -1;
         }

         if(bytesDifference > 0) {
            return 1;
         }

         if(a[i] == 0) {
            break;
         }
      }

      return 0;
   }

   public static int compareRegion(String str, String buffer, int offset, int length) {
      int limit = Math.min(str.length(), length);

      for(int i = 0; i < limit; ++i) {
         int cmp = str.charAt(i) - buffer.charAt(offset + i);
         if(cmp < 0) {
            return -1;
         }

         if(cmp > 0) {
            return 1;
         }
      }

      if(limit < str.length()) {
         return 1;
      } else {
         return limit < length?-1:0;
      }
   }

   public static int cStringLength(byte[] str) {
      return cStringLengthWithin(str, 0, str.length);
   }

   public static int cStringLengthWithin(byte[] buf, int offset, int length) {
      int maxLen = Math.min(buf.length - offset, length);

      for(int i = 0; i < maxLen; ++i) {
         if(buf[i + offset] == 0) {
            return i;
         }
      }

      return maxLen;
   }

   public static void copyCString(byte[] target, byte[] src, int targetOffset, int length) {
      clearBytes(target, targetOffset, target.length);

      for(int i = 0; i < length; ++i) {
         target[i + targetOffset] = src[i];
      }

   }

   public static void clearBytes(byte[] buf, int offset, int count) {
      int end = Math.min(buf.length - offset, count);

      for(int i = 0; i < end; ++i) {
         buf[offset + i] = 0;
      }

   }

   public static int indexOfChar(String str, int offset, int length, char ch) {
      for(int i = 0; i < length; ++i) {
         if(str.charAt(offset + i) == ch) {
            return i + offset;
         }
      }

      return -1;
   }

   public static int lengthWithin(byte[] buf, int offset, int length) {
      for(int i = 0; i < length; ++i) {
         if(buf[offset + i] == 0) {
            return i;
         }
      }

      return length;
   }

   // Searches buf from startPos for the zero-terminated needle; returns its position or -1
   public static int indexOfBytes(byte[] buf, int startPos, byte[] needle, int maxLen) {
      int needleLen = Math.min(cStringLength(needle), maxLen);
      int remaining = maxLen;

      int i; int j;
      for(i = startPos; buf[i] != 0 && remaining > 0 && maxLen + startPos - i >= needleLen; --remaining) {
         if(buf[i] == needle[0]) {
            j = 1;

            for(int k = i + 1; j < needleLen && buf[k] == needle[j]; ++j) {
               ++k;
            }

            if(j == needleLen) {
               return i;
            }
         }

         ++i;
         if(i >= buf.length) {
            break;
         }
      }

      return -1;
   }

   // --- Price change comparison ---

   public static CellValue buildPriceChangeItem(final Context ctx, int value, int reference, int scale, int precision) {
      CellValue item = new CellValue();
      if(value == 0) {
         item.displayText = "- - - -";
      } else {
         item.displayText = DecimalUtils.formatFloatScaled((float)value, scale, precision);
      }

      if(value == reference) {
         item.sortOrder = -1;
         item.value = SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
      } else if(value > reference) {
         item.sortOrder = 0;
         item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_price_up);
      } else {
         item.sortOrder = -2;
         item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_price_down);
      }

      return item;
   }

   public static CellValue buildPriceChangeItemPlain(final Context ctx, int value, int reference, int scale, int precision) {
      CellValue item = new CellValue();
      if(value == 0) {
         item.displayText = "- - - -";
      } else {
         item.displayText = DecimalUtils.formatFloatScaled((float)value, scale, precision);
      }

      if(value == reference) {
         item.sortOrder = -1;
         item.value = -1;
      } else if(value > reference) {
         item.sortOrder = 0;
         item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_price_up);
      } else {
         item.sortOrder = -2;
         item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_price_down);
      }

      return item;
   }

   public static CellValue buildPercentChangeItem(Context ctx, int value, int reference) {
      CellValue item = new CellValue();
      if(reference == 0) {
         item.displayText = "- - - -";
      } else if(value == reference) {
         item.displayText = "0.0%";
      } else {
         float percentValue = 0;
         try {
            percentValue = ((value - reference) * 1.0f / reference) * 100;
            BigDecimal bigDecimal = new BigDecimal(((value - reference) * 1.0f / reference) * (float)100);
            bigDecimal = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            percentValue  = bigDecimal.floatValue();
            item.displayText = percentValue + "%";
         } catch (Exception e) {
            e.printStackTrace();
         }
      }

      if(value == reference) {
         item.sortOrder = -1;
         item.value = -1;
      } else if(value > reference) {
         item.sortOrder = 0;
         item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_price_up);
      } else {
         item.sortOrder = -2;
         item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_price_down);
      }

      return item;
   }

   // --- Price item with theme colors ---

   public static CellValue buildPriceItemWithTheme(final Context ctx, int value, int reference, int scale, int precision) {
      CellValue item = new CellValue();
      if(value == 0) {
         item.displayText = "- - - -";
      } else {
         item.displayText = DecimalUtils.formatFloatScaled((float)value, scale, precision);
      }

      if(value == reference) {
         item.sortOrder = -1;
         item.value = SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
      } else if(value > reference) {
         item.sortOrder = 0;
         item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_price_up);
      } else {
         item.sortOrder = -2;
         item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_price_down);
      }

      return item;
   }

   // --- Signed value item ---

   public static CellValue buildSignedValueItem(Context ctx, int value, int integerPart, int decimalPlaces, boolean flag) {
      CellValue item = new CellValue();
      item.displayText = DecimalUtils.formatFloatScaled((float)value, integerPart, decimalPlaces);

      if(flag) {
         if(value > 0) {
            item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_price_up);
         } else if(value < 0) {
            item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_price_down);
         } else {
            item.value = SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
         }
      } else {
         item.value = SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
      }

      return item;
   }

   // --- Difference item ---

   public static CellValue buildDiffItem(final Context ctx, int value, int reference, int scale, int precision) {
      CellValue item = new CellValue();
      if(value == reference) {
         item.displayText = "0.0";
      } else {
         float diff = (float)(value - reference);
         item.displayText = DecimalUtils.formatFloatScaled(diff, scale, precision);
      }

      if(reference == value) {
         item.sortOrder = -1;
         item.value = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
      } else if(value > reference) {
         item.sortOrder = 0;
         item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_price_up);
      } else {
         item.sortOrder = -2;
         item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_price_down);
      }

      return item;
   }

   // --- Percent item with color ---

   public static CellValue buildPercentItem(Context ctx, int percentValue, int integerPart, int decimalPlaces) {
      CellValue item = new CellValue();
      if(percentValue > 0) {
         item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_price_up);
      } else if(percentValue < 0) {
         item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_price_down);
      } else {
         item.value = SkinManager.getInstance().getColor(AppResources.ColorResources.ql_text_main);
      }

      item.displayText = DecimalUtils.formatFloatScaled((float)percentValue, integerPart, decimalPlaces) + "%";
      return item;
   }

   // --- Tick items with highlight ---

   public static CopyOnWriteArrayList<CellValue> buildTickItems(Context ctx, CopyOnWriteArrayList<StockInfo> stocks) {
      CopyOnWriteArrayList<CellValue> result = new CopyOnWriteArrayList<CellValue>();
      boolean found = false;
      float someValue = 0;

      for(StockInfo info : stocks) {
         if(info.optionType == 0) {
            CellValue item = new CellValue();
            char suffix = info.tag22Char2;
            int powerOfTen = info.strikePrice;
            byte decimals = info.decimals;
            char flag = (char)info.flag;

            if(suffix == 'M') {
               item.displayText = DecimalUtils.formatFloatScaled((float)powerOfTen, decimals, decimals);
            } else {
               item.displayText = DecimalUtils.formatFloatScaled((float)powerOfTen, decimals, decimals) + suffix;
            }

            String tempStr = DecimalUtils.formatFloatScaled((float)powerOfTen, decimals, decimals);

            int divisor;
            if(decimals == 1) {
               divisor = 10;
            } else if(decimals == 2) {
               divisor = 100;
            } else if(decimals == 3) {
               divisor = 1000;
            } else if(decimals == 4) {
               divisor = 10000;
            } else {
               divisor = (int)Math.pow(10, decimals);
            }

            float temp1 = 0;

            try {
               float value = Float.valueOf(tempStr) * divisor;
               temp1 = value;
            } catch (NumberFormatException e) {
            }

            int reference = (int)(info.underlyingPrice * (float)divisor);

            int selectedIndex = 0;

            // Until one entry is selected, pick the entry nearest to the reference price
            if(!found) {
               if(temp1 == (float)reference) {
                  selectedIndex = 72;
                  info.flag = 72;
               } else {
                  if(temp1 > (float)reference) {
                     float tempFirst = temp1 - someValue;
                     float remainder = (float)reference % tempFirst;
                     if(remainder > tempFirst / 2.0F || result.isEmpty()) {
                        temp1 = (float)reference - remainder + tempFirst;
                        info.flag = 72;
                        selectedIndex = 72;
                     } else {
                        temp1 = (float)reference - remainder;
                        CellValue lastItem = result.get(result.size() - 1);
                        lastItem.selected = true;
                        lastItem.value = ctx.getResources().getColor(AppResources.ColorResources.ql_txbj_zxj_filed_selected);
                        lastItem.index = ctx.getResources().getColor(AppResources.ColorResources.ql_txbj_zxj_selected_bg);
                        lastItem.dirty = true;
                        found = true;
                        selectedIndex = 0;
                     }
                  } else {
                     someValue = temp1;
                  }
               }
            }

            if(selectedIndex == 72 && !found) {
               item.selected = true;
               item.value = ctx.getResources().getColor(AppResources.ColorResources.ql_txbj_zxj_filed_selected);
               item.index = ctx.getResources().getColor(AppResources.ColorResources.ql_txbj_zxj_selected_bg);
               item.dirty = true;
               found = true;
            } else {
               item.selected = false;
               item.value = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_txbj_zxj_filed_text);
               item.index = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(AppResources.ColorResources.ql_txbj_zxj_default_bg);
               item.dirty = false;
            }

            result.add(item);
         }
      }

      return result;
   }

   // --- Trade status text ---

   public static String getTradeStatusText(String statusCode) {
      if(TextUtils.isEmpty(statusCode)) {
         return "";
      } else {
         StringBuilder sb = new StringBuilder();
         char status = statusCode.charAt(0);

         switch (status) {
            case 66:
               sb.append("休市");
               break;
            case 67:
               sb.append("集合竞价");
               break;
            case 69:
               sb.append("闭市");
               break;
            case 80:
               sb.append("临时停牌");
               break;
            case 83:
               sb.append("启动（开市前）");
               break;
            case 84:
               sb.append("连续交易");
               break;
            case 85:
               sb.append("收盘集合竞价");
               break;
            case 86:
               sb.append("波动性中断");
               break;
         }

         return sb.toString();
      }
   }

   // --- Position limit text ---

   public static String getPositionLimitText(String statusCode) {
      if(TextUtils.isEmpty(statusCode)) {
         return "";
      } else {
         StringBuilder sb = new StringBuilder();
         char limit = statusCode.charAt(2);

         switch (limit) {
            case 48:
               sb.append("不限制开仓");
               break;
            case 49:
               sb.append("限制备兑开仓");
               break;
            case 50:
               sb.append("限制卖出开仓");
               break;
            case 51:
               sb.append("限制卖出开仓、备兑开仓");
               break;
            case 52:
               sb.append("限制买入开仓");
               break;
            case 53:
               sb.append("限制买入开仓、备兑开仓");
               break;
            case 54:
               sb.append("限制买入开仓、卖出开仓");
               break;
            case 55:
               sb.append("限制买入开仓、卖出开仓、备兑开仓");
         }

         return sb.toString();
      }
   }

   // --- Ratio percentage format ---

   public static String formatRatioPercent(long numerator, long denominator) {
      if(numerator != 0L && denominator != 0L) {
         return (new BigDecimal(100L * numerator)).divide(new BigDecimal(denominator), 2, 4) + "%";
      } else {
         return "- - - -";
      }
   }

   // --- Clear int array portion ---

   public static void clearInts(int[] arr, int offset, int length) {
      int safeLen = Math.min(arr.length - offset, length);
      for(int i = 0; i < safeLen; ++i) {
         arr[offset + i] = 0;
      }
   }
}
