package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Author of a rating, with the same keys as the user object: {"_id","NickName","UserPhoto"}.
 */
public class GetRatingByShoeNumberResponseItemsCreateUser implements Serializable {
	@Expose
	private String _id;
	@Expose
	private String NickName;
	@Expose
	private String UserPhoto;

	public String getId() {
		return _id;
	}

	public String getNickname() {
		return NickName;
	}

	public String getPhoto() {
		return UserPhoto;
	}
}
