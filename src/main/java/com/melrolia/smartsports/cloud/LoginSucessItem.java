package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The "item" of a login reply; field names are the JSON keys. expires is in epoch ms, openid is
 * the user's _id.
 */
public class LoginSucessItem implements Serializable {
	@Expose
	private String token;
	@Expose
	private long expires;
	@Expose
	private String openid;

	public String getToken() {
		return token;
	}

	public long getExpires() {
		return expires;
	}

	public String getOpenid() {
		return openid;
	}
}
