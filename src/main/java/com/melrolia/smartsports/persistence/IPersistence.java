package com.melrolia.smartsports.persistence;

/**
 * Interface: IPersistence
 * Description: interfaces of persistence
 */
public interface IPersistence {
	
	/**
	 * Each call reports its success as the boolean result.
	 */
	boolean backup();
	
	boolean restore();
	
}
