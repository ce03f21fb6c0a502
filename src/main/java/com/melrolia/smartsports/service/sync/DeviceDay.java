/*
 * Holds one day's index, slot total and time value, all set by the constructor and read through
 * getters; the class has no setters.
 */
package com.melrolia.smartsports.service.sync;

public class DeviceDay {
	int day;
	int totalSlots;
	int time;
	
	public DeviceDay(int day, int totalSlots, int time){
		this.day = day;
		this.totalSlots  = totalSlots;
		this.time = time;
	}
	
	public int getDay(){
		return day;
	}
	
	public int getTotalSlots(){
		return totalSlots;
	}
	
	public int getTime(){
		return time;
	}
	
	public String toString(){
		// Concatenates each field after its label, in declaration order.
		String ret = "day: " + String.valueOf(day) + "totalSlots:" + String.valueOf(totalSlots) + "time:" + String.valueOf(time);
		return ret;
	}
}
