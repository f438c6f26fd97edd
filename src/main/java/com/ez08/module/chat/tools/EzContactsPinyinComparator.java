/*
 * Orders contacts by the first letter of the pinyin of getWords(). Letters A–Z sort
 * alphabetically, and anything else is grouped as "#" after all letters.
 */
package com.ez08.module.chat.tools;

import com.ez08.module.chat.EZContactsInterface;
import com.ez08.tools.PinyinTool;

import java.util.Comparator;

/**
 * 联系人拼音排序
 */
public class EzContactsPinyinComparator implements Comparator<EZContactsInterface> {

	@Override
	public int compare(EZContactsInterface o1, EZContactsInterface o2) {
		// The trimmed pinyin must have at least one character; otherwise substring in getAlpha
		// throws StringIndexOutOfBoundsException.
		String py1 = PinyinTool.getPinyin(o1.getWords());
		String py2 = PinyinTool.getPinyin(o2.getWords());
		
		String firstLetter1 = getAlpha(py1);
		String firstLetter2 = getAlpha(py2);

		// 按字典区排序
		if (firstLetter1.equals(firstLetter2)) {
			return 0;
		} else if (firstLetter1.equals("@") || firstLetter2.equals("#")) {
			return -1;
		} else if (firstLetter1.equals("#") || firstLetter2.equals("@")) {
			return 1;
		} else {
			return firstLetter1.compareTo(firstLetter2);
		}
	}

	/**
	 * getting first letter
	 */
	private String getAlpha(String s) {
		// Only the first character counts, so "li" and "liu" both map to "L"; a digit or symbol
		// maps to "#".
		String firstLetter = s.trim().substring(0, 1);
		firstLetter = firstLetter.toUpperCase();
		if (firstLetter.matches("[A-Z]")) {
			return firstLetter;
		} else {
			return "#";
		}
	}

}
