/*
 * Declares an empty class with no fields or methods.
 */
package com.melrolia.smartsports.service.runcore;

public class TotalData {
}
