/*
 * Plain holder pairing a speed with a UTC time.
 */
package com.melrolia.smartsports.service.runcore;

public class KiloData {
	public int speed;
	public int utcTime;
}
