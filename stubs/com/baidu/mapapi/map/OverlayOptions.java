/* Stand-in (stubs/) for the options of anything put on a Baidu map. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
