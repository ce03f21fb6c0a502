/*
 * Holds a reply made of an integer status code and a single item object, both filled by Gson from
 * the @Expose fields.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GetRatingByShoeNumberResponseData implements Serializable {
	
	@Expose
	private int statusCode;
	@Expose
	private GetRatingByShoeNumberResponseItem item;
	
	public int getStatusCode() {
		return statusCode;
	}
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}
	public GetRatingByShoeNumberResponseItem getItem() {
		return item;
	}
	public void setItem(GetRatingByShoeNumberResponseItem item) {
		this.item = item;
	}

	/**
	 * Creating the item up front means getItem returns an object, not null, when the JSON has no
	 * item key; an explicit JSON null still overwrites it.
	 */
	public GetRatingByShoeNumberResponseData(){
		item=new GetRatingByShoeNumberResponseItem();
	}
}
