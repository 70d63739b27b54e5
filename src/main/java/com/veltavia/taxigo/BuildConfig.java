package com.veltavia.taxigo;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    /** Base address of the app's server; the system property taxigo.server points it elsewhere. */
    public static final String SERVER = System.getProperty("taxigo.server", "http://203.0.113.10");
    /** Base address of the coordinate service; the system property taxigo.coords points it elsewhere. */
    public static final String COORDS = System.getProperty("taxigo.coords", "http://api.zdoz.net");
}
