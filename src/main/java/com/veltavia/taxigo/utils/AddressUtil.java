/*
 * Joins up to ten address lines of an Android Address into one string, stopping at the first null
 * line.
 */
package com.veltavia.taxigo.utils;

import android.location.Address;
import android.util.Log;

public class AddressUtil {

	public static String getDetailAddressByAddress(Address address) {
		String s = "";
		for (int i = 0; i < 10; i++) {
			String str1 = address.getAddressLine(i);
			if (str1 == null) {
				break;
			}
			// Only the Chinese form stops at this marker; the English form keeps every line and
			// puts a space before each.
			if (str1.contains("邮政编码"))
				break;
			s += str1;
		}
		return s;
	}

	public static String getDetailAddressByEnAddress(Address address) {
		String s = "";
		for (int i = 0; i < 10; i++) {
			String str1 = address.getAddressLine(i);
			Log.v("", "1235:str1=" + str1);
			if (str1 == null) {
				break;
			}
			s += " " + str1;
		}
		return s;
	}

}
