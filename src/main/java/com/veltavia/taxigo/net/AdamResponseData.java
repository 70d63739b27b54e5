package com.veltavia.taxigo.net;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses one JSON reply. respType decides which fields are read. KNOW_CHANNEL, BAIDU_POS and TRANS
 * with status 1 return early; every other case goes through the textual status check.
 */
public class AdamResponseData implements Serializable {
	public static final int ResponseDataType_SEARCH = 0;
	public static final int ResponseDataType_DETAIL = 1;
	public static final int ResponseDataType_TRANS = 2;
	public static final int ResponseDataType_BAIDU_POS = 3;
	public static final int ResponseDataType_KNOW_CHANNEL = 4;
	
	private static final long serialVersionUID = 1L;
	protected boolean mRet;
	protected String error = "";
	private String language = "CN";
	private String formattedAddr = null;
	private String dstLanguageName = null;
	public String adamAddress;
	public JSONArray results; 
	public double baiduPosLat = 0;
	public double baiduPosLng = 0;
	public List<AddressItem> addresses; 

	/**
	 * Throws for null or empty input, for a status other than OK or ZERO_RESULTS, and for a reply
	 * that is not JSON or lacks a key that its type needs.
	 */
	public AdamResponseData(String result, int respType) throws ResponseDataException {
		if (result == null || result.length() == 0) {
			Log.e("", "bglv11:throws Exception1");
			throw new ResponseDataException("No response data from service");
		}
		try {
			JSONObject rootJson = new JSONObject(result);
			if (respType == ResponseDataType_KNOW_CHANNEL) {
				int nRet = rootJson.getInt("return");
				// Only return codes 1 and 2 count as success.
				if (nRet == 1 || nRet == 2) {
					mRet = true;
				} else {
					mRet = false;
				}
				return;
			} else if (respType == ResponseDataType_BAIDU_POS){
				baiduPosLat = rootJson.getDouble("Lat");
				baiduPosLng = rootJson.getDouble("Lng");
				return;
			} else if (respType == ResponseDataType_TRANS) {
				// Any status other than 1 falls through to the generic status check below.
				int nStatus = rootJson.getInt("status");
				if (nStatus == 1) {
					formattedAddr = rootJson.getString("address");
					dstLanguageName = rootJson.getString("name");
					return;
				} else {
					Log.e("", "nStatus=" + nStatus);
				}
			}
			String status = rootJson.getString("status");
			// ZERO_RESULTS is not treated as an error. addresses stays null.
			if (status.equalsIgnoreCase("ZERO_RESULTS")) {
				addresses = null;
				Log.e("", "status==ZERO_RESULTS");
				// ZERO_RESULTS indicates that the geocode was successful but returned no results. 
				// This may occur if the geocode was passed a non-existent address or a latlng in a 
				// remote location.
				return;
			} else if (!status.equalsIgnoreCase("OK")) {
				throw new ResponseDataException("Status=" + status);
			}
			
			if (respType == ResponseDataType_SEARCH) {
				//keywords search
				results = rootJson.getJSONArray("results");
				// An empty result list also leaves addresses null rather than empty, so callers
				// must check for null.
				if (results.length() == 0)
				{
					Log.e("", "results.length()==0");
					return;
				}
				addresses = new ArrayList<AddressItem>();
				for (int i = 0; i < results.length(); ++i) {
					// Each result needs all five keys. A missing key throws.
					JSONObject item = (JSONObject) results.get(i); 
					AddressItem addrItem = new AddressItem();
					addrItem.address = item.getString("formatted_address");
					addrItem.name = item.getString("name");
					addrItem.reference = item.getString("reference");
					JSONObject geo = item.getJSONObject("geometry");
					JSONObject loc = geo.getJSONObject("location");
					addrItem.lat = loc.getDouble("lat");
					addrItem.lng = loc.getDouble("lng");				
					addresses.add(addrItem);
				}
				return;
			} else if (respType == ResponseDataType_DETAIL) {
				//reference search
				JSONObject resultJson = rootJson.getJSONObject("result"); 
				results = resultJson.getJSONArray("address_components");
				if (results.length() > 0) {
					// Scans from the last component backwards and stops at the first one whose
					// types text contains "country". types is read as its JSON text, so the match
					// is a substring test.
					for (int i = results.length() - 1; i >= 0; --i)
					{
						JSONObject data = (JSONObject)results.get(i);
						if (data.getString(JSONDataFlag.JSON_FLAG_TYPES).contains("country"))
						{
							// language holds that component's short name, for example "CN".
							// getCountryStr and getLanguageStr both return this field.
							language = data.getString(JSONDataFlag.JSON_FLAG_SHORT_NAME);
							break;
						}
					}
					
					if (language == null)
					{
						Log.e("", "data.getString(types).contains(country) is not true");
						// just return default value if language is null.
						return;
					}
				} else {
					Log.e("", "results.length()==0");
					return;
				}
			}
		} catch (JSONException e) {
			Log.e("", "11:throws Exception2");
			throw new ResponseDataException("Invalid response data: " + e.getMessage());
		}
	}

	public String getCountryStr() {
		return language;
	}

	public String getLanguageStr() {
		return language;
	}

	public String getFormatedAddr() {
		return formattedAddr;
	}
	
	public String getDstLanguageName() {
		return dstLanguageName;
	}

	/**
	 * An empty string yields true, because no character fails the check.
	 */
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
