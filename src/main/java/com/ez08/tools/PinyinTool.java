package com.ez08.tools;

import android.text.TextUtils;

import com.ez08.module.chat.tools.CharacterParser;

import net.sourceforge.pinyin4j.PinyinHelper;

public class PinyinTool {
	/**
	 * 获取汉字 + ASCKII 字符串的 拼音
	 * @param target
	 * @return
	 */
	public static String getPinyin(String target) {
		return CharacterParser.getInstance().getSelling(target);
	}

	/**
	 * 获取首字母大写的拼音
	 * @param target
	 * @return
	 */
	public static String getFirstLetterPinyin(String target) {
		String result = null;
		// Empty input or a single space sorts under "A".
		if(TextUtils.isEmpty(target) || TextUtils.equals(" ",target)) {
			return "A";
		}
		// Any name containing this string is forced under "L".
		if(target.contains("张三")) {
			return "L";
		}
		// Only the first character counts. An ASCII letter is uppercased as is; otherwise the
		// first entry from PinyinHelper.toHanyuPinyinStringArray is used ("#" when it has none,
		// e.g. a digit).
		if(isCharacter(target)) {
			result = target.substring(0, 1).toUpperCase();
		}else {
			String[] parr = PinyinHelper.toHanyuPinyinStringArray(target.charAt(0));
			result = parr == null ? "#" : parr[0].substring(0,1).toUpperCase();
		}
		return result;
	}

	/**
	 * 判断是否是字母
	 * @param character
	 * @return
	 */
	public static boolean isCharacter(String character) {
		char temp = character.charAt(0);
		// 65-90 is 'A'-'Z' and 97-122 is 'a'-'z'; digits and other characters return false. Empty
		// input throws.
		if ((temp >= 65 && temp <= 90) || (temp >= 97 && temp <= 122)) {
			return true;
		}
		return false;
	}

}
