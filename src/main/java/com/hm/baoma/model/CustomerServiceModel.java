/*
 * Holds a support contact's name and phone number.
 */
package com.hm.baoma.model;

/** 客服：名称和电话 */
public class CustomerServiceModel {

	private String service_name;
	private String service_phone;

	public String getService_name() {
		return service_name;
	}

	public String getService_phone() {
		return service_phone;
	}
}
