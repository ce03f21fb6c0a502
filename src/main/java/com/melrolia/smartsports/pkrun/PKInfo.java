/*
 * Status strings of the room protocol; PKTask matches replies against CREATE_ROOM.
 */
package com.melrolia.smartsports.pkrun;

public class PKInfo {
	public static final String  CREATE_ROOM = "createRoom";
	public static final String  JOIN_ROOM = "joinRoom";
}
