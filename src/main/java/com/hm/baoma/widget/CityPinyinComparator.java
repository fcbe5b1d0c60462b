/*
 * Orders cities by their sort letters, with "#" after all other letters.
 */
package com.hm.baoma.widget;

import com.hm.baoma.model.CitySortModel;

import java.util.Comparator;

/** 按拼音首字母排列城市，"#" 排在最后 */
public class CityPinyinComparator implements Comparator<CitySortModel> {

	@Override
	public int compare(CitySortModel o1, CitySortModel o2) {
		// sortLetters must not be null on either side. For example, "B" against "#" returns -1, so
		// B comes first.
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		}
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
