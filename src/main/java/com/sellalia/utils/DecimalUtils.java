/*
 * Decimal arithmetic and formatting helpers built on BigDecimal: inputs are converted, added,
 * subtracted, multiplied or divided, then rounded and converted back to a string or number. The
 * scaled helpers divide by a power of ten to move the decimal point left, so an integer field of
 * 12345 with 2 decades reads as 123.45. Float and double inputs are converted with their exact
 * binary value, so rounding sees that value rather than the shortest decimal form. String inputs
 * to the arithmetic methods must parse as numbers, or a NumberFormatException is thrown.
 */
package com.sellalia.utils;

import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * 用于精度处理
 */
public class DecimalUtils {

	/**
	 * @param floatValue
	 *            原始数据，float类型
	 * @param NumberOfDecades
	 *            小数点向左偏移的个数
	 * @param SetScale
	 *            保留位数
	 * @return 用小数点表示的数据，String类型
	 */
	public static String formatFloatScaled(float floatValue, int NumberOfDecades, int SetScale)
	{
		String RetValue;
		BigDecimal v1 = new BigDecimal(floatValue);
		BigDecimal v2 = new BigDecimal(Math.pow(10, NumberOfDecades));
		// Rounds half-up to SetScale digits: (123456, 4, 2) gives 123456 / 10000 = 12.3456,
		// printed as "12.35".
		RetValue = v1.divide(v2, SetScale, BigDecimal.ROUND_HALF_UP).toString();
		return RetValue;
	}

	public static String formatFloat(float floatValue, int NumberOfDecades, int SetScale)
	{
		String RetValue;
		BigDecimal v1 = new BigDecimal(floatValue);
		BigDecimal v2 = new BigDecimal("1");
		// Dividing by one just rounds floatValue half-up to SetScale digits; for example, 2.5f at
		// scale 0 gives "3".
		RetValue = v1.divide(v2, SetScale, BigDecimal.ROUND_HALF_UP).toString();
		return RetValue;
	}
	public static String formatLongScaled(long longValue, int NumberOfDecades, int SetScale)
	{
		String RetValue;
		BigDecimal v1 = new BigDecimal(longValue);
		BigDecimal v2 = new BigDecimal(Math.pow(10, NumberOfDecades));
		RetValue = v1.divide(v2, SetScale, BigDecimal.ROUND_HALF_UP).toString();
		return RetValue;
	}

	/**
	 * 整型加法运算
	 */
	public static int addInts(int indValue,int indAdd)
	{
		int RetValue=0;
		BigDecimal v1 = new BigDecimal(indValue);
		BigDecimal v2 = new BigDecimal(indAdd);
		// intValue keeps only the low 32 bits of the sum, so overflow wraps exactly as plain int
		// addition would.
		RetValue = v1.add(v2).intValue();
		return RetValue;
	}

	/**
	 * 用小数点表示的两个字符型数字相加, 四舍五入取整
	 */
	public static int addToInt(String strValue1,String strValue2){
		int RetValue=0;
		BigDecimal v1 = new BigDecimal(strValue1);
		BigDecimal v2 = new BigDecimal(strValue2);
		// "1.2" plus "1.3" is 2.5, which rounds half-up to 3.
		RetValue = v1.add(v2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		return RetValue;
	}
	public static String addToString(String strValue1,String strValue2, int NumberOfScale){
		String RetValue;
		BigDecimal v1 = new BigDecimal(strValue1);
		BigDecimal v2 = new BigDecimal(strValue2);
		RetValue = v1.add(v2).setScale(NumberOfScale, BigDecimal.ROUND_HALF_UP).toString();
		return RetValue;
	}
	/**
	 * 整型减法运算
	 */
	public static int subtractInts(int indValue1, int indValue2){
		int RetValue;
		BigDecimal v1, v2;
		v1 = new BigDecimal(indValue1);
		v2 = new BigDecimal(indValue2);
		RetValue = v1.subtract(v2).intValue();
		return RetValue;
	}

	/**
	 * 用小数点表示的两个字符型数字相减
	 */
	public static String subtractStrings(String strValue1, String strValue2) {
		String RetValue;
		BigDecimal v1, v2;
		v1 = new BigDecimal(strValue1);
		v2 = new BigDecimal(strValue2);
		// The difference goes through double, so "2" minus "1" yields "1.0".
		RetValue = v1.subtract(v2).doubleValue() + "";
		return RetValue;
	}

	/**
	 * 整型相除, 四舍五入取整
	 */
	public static int divideInts(int indValue1, int indValue2){
		int RetValue;
		BigDecimal v1, v2;
		v1 = new BigDecimal(indValue1);
		v2 = new BigDecimal(indValue2);
		// Half-up rounds away from zero at .5, so 7/2 gives 4 and -7/2 gives -4. A zero divisor
		// throws ArithmeticException.
		RetValue = v1.divide(v2,0, BigDecimal.ROUND_HALF_UP).intValue();
		return RetValue;
	}
	/**
	 * 用小数点表示的两个字符型数字相除
	 */
	public static String divideStrings(String strValue1, String strValue2, int numberOfScale){
		String RetValue;
		BigDecimal v1, v2;
		v1 = new BigDecimal(strValue1);
		v2 = new BigDecimal(strValue2);
		RetValue = v1.divide(v2,numberOfScale, BigDecimal.ROUND_HALF_UP).toPlainString();
		return RetValue;
	}

	/**
	 * 整型的两个数值相除, 向上取整
	 */
	public static int divideIntsToInt(int indValue1,int indValue2){
		int RetValue=0;
		BigDecimal v1,v2;
		v1=new BigDecimal(indValue1);
		v2=new BigDecimal(indValue2);
		// The 2 is BigDecimal.ROUND_CEILING, and the result keeps v1's scale of 0, so 7/2 gives 4
		// and -7/2 gives -3.
		RetValue=v1.divide(v2, 2).intValue();
		return RetValue;
	}

	/**
	 * 整型的数值除上一个float数值, 向上取整
	 */
	public static int divideIntByFloat(int indValue1,float rising){
		int RetValue=0;
		BigDecimal v1,v2;
		v1=new BigDecimal(indValue1);
		v2=new BigDecimal(rising);
		// Same ceiling rule, with the float's exact value as the divisor; for example, 10 divided
		// by 4.0f gives 3.
		RetValue=v1.divide(v2,2).intValue();
		return RetValue;
	}

	/**
	 * 长整型的数值除上一个int型的数值, 四舍五入取整
	 */
	public static int divideLongByInt(long longValue,int numberOfScale){
		int RetValue=0;
		BigDecimal v1=new BigDecimal(longValue);
		BigDecimal v2=new BigDecimal(numberOfScale);
		RetValue=v1.divide(v2,0,BigDecimal.ROUND_HALF_UP).intValue();
		return RetValue;
	}

	/**
	 * 字符型数值除上一个int型的数值, 向上取整后返回String
	 */
	public static String ceilDivide(String strValue,int numberOfScale) {
		// The string is parsed as a float and divided in float arithmetic before the ceiling, so
		// "7" with 2 gives 3.5 and then "4".
		return String.valueOf(Double.valueOf(Math.ceil(Float.parseFloat(strValue) / numberOfScale)).intValue());
	}

	/**
	 * long型的数值除上一个double型的数值, 四舍五入取整
	 */
	public static int divideLongByDouble(long longValue,double numberOfScale){
		int RetValue=0;
		BigDecimal v1=new BigDecimal(longValue);
		BigDecimal v2=new BigDecimal(numberOfScale);
		RetValue=v1.divide(v2,0,BigDecimal.ROUND_HALF_UP).intValue();
		return RetValue;
	}

	/**
	 * int型数值除上一个double型数值, 按指定位数四舍五入后取整数部分, 以float返回
	 */
	public static float divideIntByDouble(int indValue1,double numberOfScale, int NumberOfScale){
		float RetValue=0f;
		BigDecimal v1,v2;
		v1=new BigDecimal(indValue1);
		v2=new BigDecimal(numberOfScale);
		// Rounds to NumberOfScale digits first, then intValue truncates; for example, 7 / 2.0 at
		// scale 1 is 3.5, returned as 3.0f.
		RetValue=v1.divide(v2,NumberOfScale,BigDecimal.ROUND_HALF_UP).intValue();
		return RetValue;
	}
	/**
	 * 长整型的数值按小数点向左偏移, 取整数部分, 以float返回
	 */
	public static float divideLongScaled(long longValue,int NumberOfDecades,int SetScale){
		float RetValue=0;
		BigDecimal v1,v2;
		v1=new BigDecimal(longValue);
		v2=new BigDecimal(Math.pow(10,NumberOfDecades));
		// 12345 with 2 decades and scale 1 rounds 123.45 to 123.5, and intValue then leaves
		// 123.0f.
		RetValue=v1.divide(v2,SetScale,BigDecimal.ROUND_HALF_UP).intValue();
		return RetValue;
	}

	/**
	 * String型数值加上一个最小单位(10的-NumberOfDecades次方)
	 */
	public static String addScaled(String value,int NumberOfDecades){
		String retValue="";
		if(TextUtils.isEmpty(value)){
			return retValue;
		}
		BigDecimal v1=new BigDecimal(value);
		// The step is 10 to the minus NumberOfDecades, built as text, for example "0.01" for 2, so
		// "1.23" becomes "1.24".
		BigDecimal v2=new BigDecimal(formatFloatScaled(1,NumberOfDecades,NumberOfDecades));
		retValue=v1.add(v2).setScale(NumberOfDecades,BigDecimal.ROUND_HALF_UP).toString();
		return retValue;
	}

	public static String subtractScaled(String value,int NumberOfDecades){
		String retValue="";
		if(TextUtils.isEmpty(value)){
			return retValue;
		}
		BigDecimal v1=new BigDecimal(value);
		// Mirrors addScaled: "1.23" with 2 decades becomes "1.22", and empty input returns an
		// empty string.
		BigDecimal v2=new BigDecimal(formatFloatScaled(1,NumberOfDecades,NumberOfDecades));
		retValue=v1.subtract(v2).setScale(NumberOfDecades,BigDecimal.ROUND_HALF_UP).toString();
		return retValue;
	}

	/**
	 * int型的数值按小数点向左偏移.
	 * @return 用double类型表示的结果.
	 */
	public static Double toScaledDouble(int indValue1, int NumberOfDecades,int SetScale){
		Double RetValue=0.00;
		BigDecimal v1,v2;
		v1=new BigDecimal(indValue1);
		v2=new BigDecimal(Math.pow(10,NumberOfDecades));
		// (12345, 2, 2) gives 123.45 as a Double.
		RetValue=v1.divide(v2,SetScale,BigDecimal.ROUND_HALF_UP).doubleValue();
		return RetValue;
	}

	/**
	 * 整型除法
	 * @return 用float 类型表示的结果.
	 */
	public static float divideIntsToFloat(int indValue1,int indValue2, int SetScale){
		float RetValue = 0f;
		BigDecimal v1,v2;
		v1=new BigDecimal(indValue1);
		v2=new BigDecimal(indValue2);
		RetValue=v1.divide(v2,SetScale,BigDecimal.ROUND_HALF_UP).floatValue();
		return RetValue;
	}

	/**
	 * 整型除法, 四舍五入取整
	 * @return 用String类型表示的结果.
	 */
	public static String divideIntsToString(int indValue1, int indValue2){
		String RetValue;
		BigDecimal v1,v2;
		v1 = new BigDecimal(indValue1);
		v2 = new BigDecimal(indValue2);
		// This overload keeps v1's scale, which is 0 for an int, so the quotient is a whole
		// number: 7/2 gives "4".
		RetValue = v1.divide(v2, BigDecimal.ROUND_HALF_UP).toString();
		return RetValue;
	}

	/**
	 * 乘以10的numberOfScale次方后四舍五入取整.
	 */
	public static int scaleToInt(float floatValue, int numberOfScale){
		int RetValue = 0;
		BigDecimal v1, v2;
		v1 = new BigDecimal(floatValue);
		v2 = new BigDecimal(Math.pow(10, numberOfScale));
		// 1.25f with 1 becomes 12.5 and rounds half-up to 13.
		RetValue = v1.multiply(v2).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
		return RetValue;
	}

	/**
	 * 两个字符型数字相乘, 按NumberOfDecades位小数格式化, 如 0.00
	 */
	public static String multiplyFormatted(String strTmp1, String strTmp2, int NumberOfDecades) {
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("0.");
		for (int i = 0; i < NumberOfDecades; i++) {
			sBuffer.append("0");
		}
		DecimalFormat decimalFormat = new DecimalFormat(sBuffer.toString());//格式化设置
		// DecimalFormat rounds half-even by default, unlike the half-up used elsewhere here: "0.5"
		// times "0.25" with 2 gives 0.125, shown as "0.12".
		return decimalFormat.format(new BigDecimal(strTmp1).multiply(new BigDecimal(strTmp2)));

	}

	public static String minOf(String strTmp1, String strTmp2){
		BigDecimal v1 = new BigDecimal(strTmp1);
		BigDecimal v2 = new BigDecimal(strTmp2);
		// The values are compared and returned as doubles, so "2" and "3" give "2.0".
		return Math.min(v1.doubleValue(), v2.doubleValue()) + "";
	}

	public static String maxOf(String strTmp1, String strTmp2){
		BigDecimal v1 = new BigDecimal(strTmp1);
		BigDecimal v2 = new BigDecimal(strTmp2);
		return Math.max(v1.doubleValue(), v2.doubleValue()) + "";
	}

	public static String stripDecimal(String strValue) {
		String strRet="";
		if (strValue.contains(".")) {
			// Everything from the first '.' is dropped as text, so "12.9" gives "12" and "-0.5"
			// gives "-0".
			strRet = strValue.substring(0, strValue.indexOf("."));
		} else {
			strRet = strValue;
		}
		return strRet;
	}
}
