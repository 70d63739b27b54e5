/*
 * Holds one place result: address, coordinates, reference and name.
 */
package com.veltavia.taxigo.net;

public class AddressItem {
	public String address;
	public double lat;
	public double lng;
	public String reference;
	public String name; 
}
