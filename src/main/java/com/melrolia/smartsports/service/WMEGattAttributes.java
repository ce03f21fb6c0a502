package com.melrolia.smartsports.service;

import java.util.UUID;

public class WMEGattAttributes {

	/**
	 * Client Characteristic Configuration descriptor, written to turn notifications on.
	 */
	public static UUID Descriptor_ID2 = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
