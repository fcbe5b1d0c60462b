package com.hm.baoma.model;

import java.io.Serializable;

/** 一个收货地址（getDeliveryRessList 返回的条目），编辑时随 Intent 传递 */
public class AddressModel implements Serializable {

	/**
	 * All fields are Strings, so an address can be serialized into an Intent extra; the fixed
	 * version id keeps saved forms compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Private fields without setters; code outside this class can fill them only by reflection.
	 */
	private String delivery_id;
	private String contact_name;
	private String contact_phone;
	private String contact_code;
	private String detailed_address;
	/**
	 * province, city and district hold codes, and the *_name fields hold the matching display
	 * text.
	 */
	private String province;
	private String city;
	private String district;
	private String province_name;
	private String city_name;
	private String district_name;

	public String getDelivery_id() {
		return delivery_id;
	}

	public String getContact_name() {
		return contact_name;
	}

	public String getContact_phone() {
		return contact_phone;
	}

	public String getContact_code() {
		return contact_code;
	}

	public String getDetailed_address() {
		return detailed_address;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getProvince_name() {
		return province_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public String getDistrict_name() {
		return district_name;
	}
}
