/* Stand-in (stubs/) for the options of Baidu's location client. */
package com.baidu.location;

public class LocationClientOption {
	/**
	 * Stored only: the client here never reads openGps or coorType, while the SDK uses them to
	 * decide on GPS and on the coordinate system of its fixes.
	 */
	boolean openGps = false;
	String coorType = "gcj02";
	int scanSpan = 0;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	/** Below 1000 ms the client reports once; from 1000 ms on, every scanSpan ms. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
