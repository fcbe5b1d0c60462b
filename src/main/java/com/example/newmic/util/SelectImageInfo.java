/*
 * Holds display settings as one Serializable object, so the whole set can travel as a single
 * value, for example inside an Intent or Bundle extra. It carries three text labels, five integer
 * values for the title area and send button, and a count field, each with its own getter and
 * setter. Nothing is validated or derived; every getter returns exactly what its setter last
 * stored, or the field's default.
 */
package com.example.newmic.util;

import java.io.Serializable;

public class SelectImageInfo implements Serializable{
	/**
	 * The text labels default to empty strings rather than null, so an unset label reads back as
	 * "".
	 */
	private String title_name=""; 
	private String title_left_name=""; 
	private String title_right_name=""; 
	/**
	 * The integer values default to 0 until a caller sets them.
	 */
	private int title_bg=0;
	private int title_img_bg=0;
	private int title_left_bg=0;
	private int title_right_bg=0;
	private int send_but_bg=0;
	private int send_text_color=0;
	/**
	 * num is the only field with a non-zero default: it reads back as 9 until setNum is called.
	 */
	private int num=9;
	
	public void setTitle_name(String title_name) {
		this.title_name = title_name;
	}
	public String getTitle_name() {
		return title_name;
	}
	public void setTitle_bg(int title_bg) {
		this.title_bg = title_bg;
	}
	public int getTitle_bg() {
		return title_bg;
	}
	public void setTitle_left_bg(int title_left_bg) {
		this.title_left_bg = title_left_bg;
	}
	public int getTitle_left_bg() {
		return title_left_bg;
	}
	public void setTitle_right_bg(int title_right_bg) {
		this.title_right_bg = title_right_bg;
	}
	public int getTitle_right_bg() {
		return title_right_bg;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public int getNum() {
		return num;
	}
	public void setTitle_img_bg(int title_img_bg) {
		this.title_img_bg = title_img_bg;
	}
	public int getTitle_img_bg() {
		return title_img_bg;
	}
	public void setTitle_left_name(String title_left_name) {
		this.title_left_name = title_left_name;
	}
	public String getTitle_left_name() {
		return title_left_name;
	}
	public void setTitle_right_name(String title_right_name) {
		this.title_right_name = title_right_name;
	}
	public String getTitle_right_name() {
		return title_right_name;
	}
	public void setSend_but_bg(int send_but_bg) {
		this.send_but_bg = send_but_bg;
	}
	public int getSend_but_bg() {
		return send_but_bg;
	}
	public void setSend_text_color(int send_text_color) {
		this.send_text_color = send_text_color;
	}
	public int getSend_text_color() {
		return send_text_color;
	}

}
