/*
 * Plain holder of one entry: a UTC time plus step, distance and time values.
 */
package com.melrolia.smartsports.service.runcore;

public class EntryData {
	public int utcTime;
	public int stepUnit;
	public float distanceUnit;
	public int timeUnit;
}
