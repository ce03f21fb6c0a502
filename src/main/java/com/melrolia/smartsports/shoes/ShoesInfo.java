/*
 * Plain data holder for one pair of shoes, read and changed in place by the screens that share it.
 * The constructor and updateAllData set the same nine fields from arguments. Size, purchase date,
 * sensor, feet and Bluetooth MAC address are set only through their own setters, so updateAllData
 * leaves them unchanged. Color and limit can be set either way.
 */
package com.melrolia.smartsports.shoes;

class ShoesInfo {
	private long _isSmart;
	private String _ID;
	private String _shoesName;
	private String _serialNumber;
	private String _brand;
	private String _url;
	private String _color; private String _btMacAddress;
	private String _series;
	private String _size;
	private String _purchaseDate;
	private String _sensor;
	private int _feet;
	private int _limit;

	/**
	 * A public field with no accessor that neither the constructor nor toString touches; it stays
	 * null until code outside this class assigns it.
	 */
	public String _gander;

	/**
	 * Sets only the nine identity and display fields; size and purchase date stay null until their
	 * setters run.
	 */
	public ShoesInfo(long isSmart, String shoesID, String shoesName,
			String serialNumber, String brand, String url,String color,int limit,String series
			) {
		super();
		_isSmart = isSmart;
		_ID = shoesID;
		_shoesName = shoesName;
		_serialNumber = serialNumber;
		_brand = brand;
		_url = url;
		_color = color;
		_limit=limit;
		_series=series;
	}

	/**
	 * Overwrites the same nine fields as the constructor on an existing object, so anyone holding
	 * a reference sees the new values.
	 */
	public void updateAllData(long isSmart, String shoesID, String shoesName,
			String serialNumber, String brand, String url, String color,int limit,String series) {
		_isSmart = isSmart;
		_ID = shoesID;
		_shoesName = shoesName;
		_serialNumber = serialNumber;
		_brand = brand;
		_url = url;
		_color = color;
		_limit=limit;
		_series=series;
	}
	
	public String get_Series() {
		return _series;
	}

	public String get_purchaseDate() {
		return _purchaseDate;
	}
	
	public long get_isSmart() {
		return _isSmart;
	}

	public String get_ID() {
		return _ID;
	}

	public String get_shoesName() {
		return _shoesName;
	}

	public String get_serialNumber() {
		return _serialNumber;
	}

	public String get_brand() {
		return _brand;
	}

	public String get_url() {
		return _url;
	}

	public String get_btMacAddress() {
		return _btMacAddress;
	}

	public void set_btMacAddress(String _btMacAddress) {
		this._btMacAddress = _btMacAddress;
	}

	public String get_size() {
		return _size;
	}

	public void set_size(String _size) {
		this._size = _size;
	}

	public String get_color() {
		return _color;
	}

	public void set_color(String _color) {
		this._color = _color;
	}

	public void set_purchaseDate(String _purchaseDate) {
		this._purchaseDate = _purchaseDate;
	}

	public int get_feet() {
		return _feet;
	}

	public void set_feet(int _feet) {
		this._feet = _feet;
	}

	public String get_sensor() {
		return _sensor;
	}
	public void set_limit(int _limit)
	{
		this._limit=_limit;
	}
	public int get_limit()
	{
		return _limit;
	}
	

	public void set_sensor(String _sensor) {
		this._sensor = _sensor;
	}

	
	/**
	 * The text covers most fields but leaves out _limit and _gander.
	 */
	@Override
	public String toString() {
		return "ShoesInfo [_isSmart=" + _isSmart + ", _ID=" + _ID
				+ ", _shoesName=" + _shoesName + ", _serialNumber="
				+ _serialNumber + ", _brand=" + _brand + ", _url=" + _url
				+ ", _btMacAddress=" + _btMacAddress + ", _series=" + _series
				+ ", _size=" + _size + ", _color=" + _color
				+ ", _purchaseDate=" + _purchaseDate + ", _sensor=" + _sensor
				+ ", _feet=" + _feet + "]";
	}

}
