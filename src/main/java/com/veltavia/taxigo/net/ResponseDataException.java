package com.veltavia.taxigo.net;

/**
 * 响应对象创建失败时的异常
 */
public final class ResponseDataException extends Exception {

	/**
	 * Thrown by the response parsers for empty input or a reply that is not JSON, and by
	 * AdamResponseData for a status other than OK or ZERO_RESULTS or a missing key.
	 */
	public ResponseDataException(String detailMessage) {
		super(detailMessage);
	}
}
