/*
 * Declares an empty class, with no fields or methods.
 */
package com.melrolia.smartsports.calculation;

public class Calorie {
}
