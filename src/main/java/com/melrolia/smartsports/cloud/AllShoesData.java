/*
 * Wraps AllShoesDataItem records in one Gson-exposed list named item; it starts empty, so getItem
 * is non-null unless setItem is passed null.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllShoesData implements Serializable {

	@Expose
    private List<AllShoesDataItem> item = new ArrayList<AllShoesDataItem>();

	/**
	 * 
	 * @return The item
	 */
	public List<AllShoesDataItem> getItem() {
		return item;
	}

	/**
	 * 
	 * @param item
	 *            The item
	 */
	public void setItem(List<AllShoesDataItem> item) {
		this.item = item;
	}

}
