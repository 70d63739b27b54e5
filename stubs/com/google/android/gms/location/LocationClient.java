/* Stand-in (stubs/) for Play services' location client; the app only declares a field of it. */
package com.google.android.gms.location;

public class LocationClient {
}
