/*
 * Gson target for one page of a shoe's ratings, holding the server's total and this page's
 * entries.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of ratings: {"total":n,"items":[...]}.
 */
public class GetRatingByShoeNumberResponseItem implements Serializable {
	@Expose
	private int total;
	/**
	 * Starts as an empty list, so getItems() is not null when the JSON has no items key.
	 */
	@Expose
	private List<GetRatingByShoeNumberResponseItems> items = new ArrayList<GetRatingByShoeNumberResponseItems>();

	public int getTotal() {
		return total;
	}

	public List<GetRatingByShoeNumberResponseItems> getItems() {
		return items;
	}
}
