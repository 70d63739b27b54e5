/*
 * Declares an empty class with no fields or methods.
 */
package com.veltavia.taxigo.utils;

public class FzLocationManager {
}
