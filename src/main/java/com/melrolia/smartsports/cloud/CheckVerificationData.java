/*
 * Wraps a single Gson-exposed CheckVerificationItem in the field item, which stays null unless
 * set.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CheckVerificationData implements Serializable {
	@Expose
	private CheckVerificationItem item;

	public CheckVerificationItem getItem() {
		return item;
	}

	public void setItem(CheckVerificationItem item) {
		this.item = item;
	}

}
