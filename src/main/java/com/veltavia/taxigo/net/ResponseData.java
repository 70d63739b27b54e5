/*
 * Parses a service reply in two stages. If status is 1 and address is non-empty, the address is
 * kept in adamAddress and parsing stops. Otherwise the first entry of the results array gives the
 * formatted address and a country short name taken from the end of its address components, and any
 * missing key keeps the defaults. Only empty input or text that is not a JSON object throws.
 */
package com.veltavia.taxigo.net;

import android.util.Log;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 含响应结果字符串解析为各个相应标签参数
 */
public class ResponseData implements Serializable {
	private static final long serialVersionUID = 1L;
	protected boolean mRet;
	protected String error = "";
	private String language = "CN";
	private String formattedAddr = "";
	public String adamAddress;

	public ResponseData(String jsonMessage) throws ResponseDataException {
		if (jsonMessage == null || jsonMessage.length() == 0) {
			Log.e("", "bglv11:throws Exception1");
			throw new ResponseDataException("No response data from service");
		}
		JSONObject rootJson = null;
		try {
			rootJson = new JSONObject(jsonMessage);
			int nStatus = rootJson.getInt("status");
			if (nStatus == 1) {
				adamAddress = rootJson.getString("address");
				if (adamAddress.length() > 0) {
					return;
				}
			}
		} catch (JSONException e) {
			Log.e("", "11:throws Exception2");
			// A null rootJson means the text did not parse; a missing or non-numeric status still
			// falls through to the results stage.
			if (rootJson == null) {
				throw new ResponseDataException("Invalid response data from service");
			}
		}
		
		try {
			// results is read as text and parsed again as an array; a missing key from here on
			// ends this stage with the values read so far.
			JSONArray arr = new JSONArray(rootJson.getString("results"));
			Log.v("", "arrSize=" + arr.length());
			if (arr.length() > 0) {
				JSONObject temp = (JSONObject) arr.get(0);
				formattedAddr = temp.getString("formatted_address");
				Log.v("", "formattedAddr=" + formattedAddr);
				String addrComponent = temp.getString("address_components");
				JSONArray arr1 = new JSONArray(addrComponent);
				Log.v("", "addrComponents=" + addrComponent);
				Log.v("", "arr1.length()=" + arr1.length());
				// Two or more components are needed so the fallback to the one before last exists;
				// a single component leaves language at "CN".
				if (arr1.length() > 1) {
					language = ((JSONObject) arr1.get(arr1.length() - 1))
							.getString("short_name");
					// For example, if the last short_name is "12345", all digits, the
					// second-to-last short_name is used instead; an empty string also counts as
					// digits.
					if (isDigitStr(language)) {
						language = ((JSONObject) arr1.get(arr1.length() - 2))
								.getString("short_name");
					}
				}
				
				Log.v("", "language=" + language);
			}
		} catch (JSONException e) {
			Log.e("", "throws Exception3");
		}
	}

	/**
	 * Returns "CN" whatever was parsed; the parsed country code is returned by getLanguageStr().
	 */
	public String getCountryStr() {
		return "CN";
	}

	public String getLanguageStr() {
		return language;
	}

	public String getFormatedAddr() {
		return formattedAddr;
	}

	public boolean isDigitStr(String str) {
		boolean b = true;
		int len = str.length();
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			if (ch > '9' || ch < '0') {
				b = false;
				break;
			}
		}
		return b;
	}

	public boolean getRet() {
		return mRet;
	}

	public String getError() {
		return error;
	}
	
	/**
	 * Processes JSON data. Derived classes should override this
	 * to read JSON data into a class
	 * 
	 * @param message
	 * @throws JSONException
	 */
	protected void processJsonMessage(JSONObject message) throws JSONException {
	};


	/**
	 * Allow derived classes to use these members at construction time and provide
	 * a way to initialise their own members
	 */
	protected void onInit() {
	};

	/**
	 * 
	 * 返回通用响应类的字符串的表示, 于调试使用
	 * 
	 * <p>
	 * <b>公共方法</b>
	 * </p>
	 * 
	 * @return 按以下格式返回的字符串： [ResponseData][ret=..., error=...]
	 */
	@Override
	public String toString() {
		return String.format("[ResponseData][ret=%s, error=%s]", mRet, error);
	}
}
