/*
 * Holds a city's name, id and sort letter, set through setters before sorting.
 */
package com.hm.baoma.model;

/** 城市列表的一项：名称、编号和拼音首字母 */
public class CitySortModel {

	private String name;
	private String id;
	private String sortLetters;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	/**
	 * Must not be null, since CityPinyinComparator calls equals on it; "#" sorts after every
	 * letter.
	 */
	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
