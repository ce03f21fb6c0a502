package com.melrolia.smartsports.login;

import java.io.Serializable;

/**
 * The envelope of a server error reply: {"desc":"..."}; desc is the message shown to the user.
 */
public class BaseResponse implements Serializable {
	private String desc;

	public String getDesc() {
		return desc;
	}
}
