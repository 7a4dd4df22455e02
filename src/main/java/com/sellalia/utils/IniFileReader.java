/*
 * Loads an INI-style text file from app-private storage and answers section and key lookups. parse
 * flattens all non-empty lines into one string, text, and records one int per line in lineOffsets:
 * the line length shifted left by one, with the low bit set for section headers. getValue walks
 * those entries with a running offset into text, first to the wanted section and then through its
 * key=value lines. Each parse replaces earlier content, and a failed load behaves like an empty
 * file.
 */
package com.sellalia.utils;

import android.content.Context;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public final class IniFileReader {

	private Context fileContext;
	private String fileName;

	private String text = "";

	private StringBuffer textBuffer = null;

	private int lineOffsets[] = null;

	private int lineCapacity = 0;
	private int lineCount = 0;

	public void loadFromFile(Context context, String fileName) {
		this.fileContext = context;
		this.fileName = fileName;

		try {
			InputStream is = this.fileContext.openFileInput(this.fileName);

			byte[] buffer = new byte[is.available()];
			/* 读取文件内容: */
			is.read(buffer);

            String str = EncodingUtils.getString(buffer, "UTF-8");
            parse(str);
			is.close();
		}
		catch (Exception e) {
			parse("");
			DebugLog.logError(e.toString());
		}
	}

	public void parse(String str) {
		textBuffer = new StringBuffer(1024);
		text = "";

		lineOffsets = new int[512];
		lineCapacity = 512;
		lineCount = 0;

		StringBuffer lineBuffer = new StringBuffer(1024);
		char ch;
		int len = str.length();

		for (int i = 0; i < len; i++) {
			ch = str.charAt(i);
            // A byte-order mark is skipped, and only '\r' ends a line. '\n' is dropped, so text
            // whose lines are separated by a bare '\n' is read as one line.
            if (ch == 0xFEFF) continue;
			if (ch == '\r') {
				parseLine(lineBuffer);
				lineBuffer.delete(0, lineBuffer.length());
			}
			else if (ch != '\n') {
				lineBuffer.append((char) ch);
			}
		}

		// 如果文件不是以回车结束的, 最后一行就没有被解析进去, 
		// 所以在循环结束后再调用一次parseLine
		if (lineBuffer.length() > 0) {
			parseLine(lineBuffer);
		}

		text = textBuffer.toString();

		textBuffer = null;
	}
	private boolean parseLine(StringBuffer lineBuffer) {
		boolean result = false;
		String lineStr = lineBuffer.toString();
		int len = lineStr.length();
		if (len != 0) {
			int strInd = 0;
			// 高位为行长度, 最低位标记是否为节名
			int lineLen = len << 1;
			if (lineStr.charAt(0) == '[') {
				int index = lineStr.indexOf(']');
				if (index != -1) {
					// 如果"[]"之间是0个字符
					if (index <= 1) {
						return result;
					}
					strInd = 1;
					len = index;
					// For "[abc]" only abc is stored, and the entry is (3 << 1) + 1 = 7. Text
					// after ']' is not kept, and a line starting with '[' but lacking ']' is
					// stored whole as a plain line.
					lineLen = (len - 1) << 1;
					lineLen++;
				}
			}

			textBuffer.append(lineStr.substring(strInd, len));

			// When full, the table grows by 128 entries, copying the lineCount entries already
			// used.
			if (lineCount >= lineCapacity) {
				int tempBuf[] = lineOffsets;
				lineOffsets = new int[lineCapacity + 128];
				lineCapacity += 128;
				System.arraycopy(tempBuf, 0, lineOffsets, 0, lineCount);
			}

			lineOffsets[lineCount] = lineLen;
			lineCount++;
			result = true;
		}
		return result;
	}

	public String getValue(String sectionName, String key, String defValue) {
		if (sectionName == null || key == null || sectionName.length() == 0 || key.length() == 0) {
			return "";
		}

		int b;
		int index;
		int lineLen;
		int indexString = 0;

		int i = 0;
		while (i < lineCount) {
			b = lineOffsets[i];
			lineLen = b >> 1;
			if ((b & 1) != 0) {
				// A matching header stops the scan with indexString at the start of the section's
				// first line.
				if (QuoteFormatUtils.compareRegion(sectionName, text, indexString, lineLen) == 0) {
					i++;
					indexString += lineLen;
					break;
				}
			}
			indexString += lineLen;
			i++;
		}
		while (i < lineCount) {
			b = lineOffsets[i];
			lineLen = b >> 1;
			if ((b & 1) != 0) {
				// Reaching the next section header ends the search with defValue.
				return defValue;
			}
			index = QuoteFormatUtils.indexOfChar(text, indexString, lineLen, '=');
			if (index != -1) {
				// The key must equal the text before '=' exactly, and the value runs from after
				// that '=' to the line end, so "k=v" returns "v".
				if (QuoteFormatUtils.compareRegion(key, text, indexString, index - indexString) == 0) {
					index++;
					return text.substring(index, indexString + lineLen);
				}
			}
			indexString += lineLen;
			i++;
		}

		return defValue;
	}
	public int getInt(String sectionName,String key,int defValue){
		int result = defValue;
		String value = getValue(sectionName,key,"");
		if(!value.equals("")){
			// Non-numeric values make Integer.parseInt throw NumberFormatException.
			result = Integer.parseInt(value);
		}
		return result;
	}

    public String readAsset(Context context, String fileName) {
        InputStream is = null;
        String result = "";
        try {
            is = context.getResources().getAssets().open(fileName);

            byte[] buffer = new byte[is.available()];

            is.read(buffer);

            result = new String(buffer, "UTF-8");

            is.close();
        } catch (Exception e) {
            DebugLog.logError(e.toString());
        }
        return result;
    }
}
