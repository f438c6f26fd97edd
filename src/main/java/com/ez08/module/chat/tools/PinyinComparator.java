package com.ez08.module.chat.tools;

import android.text.TextUtils;

import com.ez08.drupal.EzDrupalUser;
import com.ez08.tools.PinyinTool;

import java.util.Comparator;

/**
 * 校验拼音顺序
 */
public class PinyinComparator implements Comparator<EzDrupalUser> {

	/**
	 * If o1 has no nickname the result is -1, or 0 when o2 has none either. If o1 has a nickname and o2 has none, the result is
	 * 1, so named users sort after unnamed ones.
	 */
	@Override
	public int compare(EzDrupalUser o1, EzDrupalUser o2) {
		int i = -1;
		String nickName = o1.getNickName();
		String nickName2 = o2.getNickName();
		
		if (TextUtils.isEmpty(nickName) && TextUtils.isEmpty(nickName2)) {
			i = 0;
		} else if (!TextUtils.isEmpty(nickName)) {
			if (TextUtils.isEmpty(nickName2)) {
				i = 1;
			} else {
				// Only the first pinyin character is compared, and it is not upper-cased.
				String py1 = PinyinTool.getPinyin(o1.getNickName()).substring(0, 1);// 都转为拼音首字母
				String py2 = PinyinTool.getPinyin(o2.getNickName()).substring(0, 1);
				if (py1.equals(py2)) {
					return 0;
				} else if (py1.equals("@") || py2.equals("#")) {
					return -1;
				} else if (py1.equals("#") || py2.equals("@")) {
					return 1;
				} else {
					return py1.compareTo(py2);
				}
			}
		}
		return i;
	}
}
