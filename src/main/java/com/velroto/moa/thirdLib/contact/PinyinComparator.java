/*
 * Orders contacts by their sortLetters string, placing "#" after every other value and otherwise
 * using String.compareTo.
 */
package com.velroto.moa.thirdLib.contact;

import com.velroto.moa.util.db.bean.FinalSortModel;

import java.util.Comparator;

/**
 * 按首字母（sortLetters）排序联系人，"#" 排在最后。
 */
public class PinyinComparator implements Comparator<FinalSortModel> {

	@Override
	public int compare(FinalSortModel o1, FinalSortModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		}
		if ("#".equals(o1.getSortLetters())) {
			return 1;
		}
		if ("#".equals(o2.getSortLetters())) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
