/*
 * Wraps a list of GetAdsFileNameItme entries under the item key; there is no setter, and the list
 * starts empty so getItem returns null only if the JSON sets item to null.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class getAdsFileName implements Serializable {
	@Expose
	private List<GetAdsFileNameItme> item;

	public List<GetAdsFileNameItme> getItem() {
		return item;
	}

	public getAdsFileName() {
		item = new ArrayList<GetAdsFileNameItme>();
	}
}
