/* Stand-in (stubs/) for the old Google Maps point type; the app only declares a field of it. */
package com.google.android.maps;

public class GeoPoint {
}
