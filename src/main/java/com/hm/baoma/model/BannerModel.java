/*
 * Holds one banner notice: its id, title and the page address to open.
 */
package com.hm.baoma.model;

/** 首页轮播的公告（getIndexNotice 返回的条目） */
public class BannerModel {

	private String article_id;
	private String article_title;
	private String wap_url;

	public String getArticle_id() {
		return article_id;
	}

	public String getArticle_title() {
		return article_title;
	}

	public String getWap_url() {
		return wap_url;
	}
}
