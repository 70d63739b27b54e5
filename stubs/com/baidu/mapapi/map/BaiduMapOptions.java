/* Stand-in (stubs/) for the options a Baidu map view starts with. */
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	MapStatus status = null;

	public BaiduMapOptions mapStatus(MapStatus status) {
		this.status = status;
		return this;
	}
}
