/*
 * Wraps a list of run records under a single item key for Gson.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GetRunDataResponse implements Serializable{
	@Expose
	private List<GetRunDataResponseItem> item;
	
	public List<GetRunDataResponseItem> getItem() {
		return item;
	}

	public void setItem(List<GetRunDataResponseItem> item) {
		this.item = item;
	}

	/**
	 * Starting with an empty list lets callers iterate getItem without a null check when the item
	 * key is absent.
	 */
	public GetRunDataResponse(){
		item=new ArrayList<GetRunDataResponseItem>();
	}
}
