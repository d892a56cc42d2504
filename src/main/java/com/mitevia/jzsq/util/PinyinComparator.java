/*
 * Orders ClientCodeBean entries by their sort letter, with "@" first, "#" last and any other
 * letters in String order, so "@" < "B" < "Z" < "#".
 */
package com.mitevia.jzsq.util;

import com.mitevia.jzsq.bean.ClientCodeBean;

import java.util.Comparator;

/**
 * 按拼音首字母（SortLetters）排列：A-Z 顺序，"@" 排最前，"#"（非字母）排最后
 */
public class PinyinComparator implements Comparator<ClientCodeBean> {

	@Override
	public int compare(ClientCodeBean o1, ClientCodeBean o2) {
		String l1 = o1.getSortLetters();
		String l2 = o2.getSortLetters();
		if (l1.equals(l2)) {
			return 0;
		}
		if (l1.equals("@") || l2.equals("#")) {
			return -1;
		}
		if (l1.equals("#") || l2.equals("@")) {
			return 1;
		}
		return l1.compareTo(l2);
	}
}
