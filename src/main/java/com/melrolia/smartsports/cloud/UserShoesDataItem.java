/*
 * Describes one registered shoe as Gson maps it: text details kept as raw strings, integer Limit,
 * Size and Feet, and Enable and IsSmart flags. The only logic is in getBTMac, which normalises
 * case on read while the stored value keeps whatever case the JSON or the setter gave.
 */
package com.melrolia.smartsports.cloud;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Locale;

public class UserShoesDataItem implements Serializable{

	@Expose
	private String _id;
	/**
	 * Starting at the empty string lets getBTMac return "" instead of failing when the JSON omits
	 * the key; an explicit JSON null still replaces it.
	 */
	@Expose
	private String BTMac = "";
	@Expose
	private String MappingDate;
	@Expose
	private String SerialNumber;
	@Expose
	private String Name;
	@Expose
	private String Brand;
	@Expose
	private String Series;
	@Expose
	private int Limit;
	@Expose
	private String Color;
	@Expose
	private int Size;
	@Expose
	private String Sensor;
	@Expose
	private String PurchaseDate;
	@Expose
	private boolean Enable;
	@Expose
	private boolean IsSmart;
	@Expose
	private int Feet;
	
	public boolean isIsSmart() {
		return IsSmart;
	}
	public void setIsSmart(boolean isSmart) {
		IsSmart = isSmart;
	}
	public String getSerialNumber() {
		return SerialNumber;
	}
	public void setSerialNumber(String serialNumber) {
		SerialNumber = serialNumber;
	}
	public int getLimit() {
		return Limit;
	}
	public void setLimit(int limit) {
		Limit = limit;
	}
	public int getSize() {
		return Size;
	}
	public void setSize(int size) {
		Size = size;
	}
	public String getColor() {
		return Color;
	}
	public void setColor(String color) {
		Color = color;
	}
	public int getFeet() {
		return Feet;
	}
	public void setFeet(int feet) {
		Feet = feet;
	}
	/**
	 * Upper-cases with a fixed English locale so the result does not depend on the device
	 * language, turning "0a:1f" into "0A:1F"; a null stored by setBTMac or by the JSON makes this
	 * call throw NullPointerException.
	 */
	public String getBTMac() {
		return BTMac.toUpperCase(Locale.ENGLISH);
	}
	public void setBTMac(String bTMac) {
		BTMac = bTMac;
	}

	/**
	 * Gson builds objects through this no-arg constructor, so the field initializers run and the
	 * empty BTMac default applies to parsed objects.
	 */
	public UserShoesDataItem(){
	}

	public String getSensor() {
		return Sensor;
	}
	public void setSensor(String sensor) {
		Sensor = sensor;
	}
	public String getPurchaseDate() {
		return PurchaseDate;
	}
	public void setPurchaseDate(String purchaseDate) {
		PurchaseDate = purchaseDate;
	}

	public String getSeries() {
		return Series;
	}

	public void setSeries(String series) {
		Series = series;
	}

	public boolean isEnable() {
		return Enable;
	}

	public void setEnable(boolean enable) {
		Enable = enable;
	}

	public String getBrand() {
		return Brand;
	}

	public void setBrand(String brand) {
		Brand = brand;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getMappingDate() {
		return MappingDate;
	}

	public void setMappingDate(String mappingDate) {
		MappingDate = mappingDate;
	}

}
