/*
 * Wraps a single item object under the item key; since nothing sets it by default, item stays null
 * when the key is absent.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class LoginSucessData implements Serializable {
	@Expose
	private LoginSucessItem item;

	public LoginSucessItem getItem() {
		return item;
	}

	public void setItem(LoginSucessItem item) {
		this.item = item;
	}
}
