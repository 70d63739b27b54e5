package com.veltavia.taxigo.net;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 封装http下载方式封装类，支持get和post方式
 */
public class HttpHandler {
	/**
	 * Stays null when the String constructor gets a malformed URL.
	 */
	private HttpUriRequest request;

	/**
	 * Timeouts are in milliseconds, 15 s by default. They are read only when a request is
	 * executed.
	 */
	private int timeout_connection = 15000;

	private int timeout_data = 15000;
	
	public static enum HttpType{
		POST,
		GET
	}
	
	private HttpType reqType;
	
	/**
	 * <p><b>公开方法</b></p>
	 * <p>
	 * HttpHandler构造函数，生成Http请求为get方式，构造请求；url中的参数须已编码<br>
	 * </p>
	 * 
	 */
	public HttpHandler(String url) {
		try {
			request = new HttpGet(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		reqType = HttpType.GET;
	}
	
	/**
	 * <p><b>公开方法</b></p>
	 * <p>
	 * HttpHandler重载构造函数，生成Http请求为get方式，构造请求<br>
	 * </p>
	 * 
	 */
	public HttpHandler(URI uri) {
		
		request = new HttpGet(uri);
		reqType = HttpType.GET;
	}
	

	/**
	 * <p><b>公开方法</b></p>
	 * <p>
	 * HttpHandler构造函数，将表单数据编码为"UTF-8"格式，并生成Http请求为post方式，构造请求<br>
	 * </p>
	 * 
	 */
	public HttpHandler(URI uri, Map<String, String> data) throws UnsupportedEncodingException {
		HttpPost httpPost = new HttpPost(uri);
		reqType = HttpType.POST;
		
		if (null != data) {
			ArrayList<BasicNameValuePair> parms = new ArrayList<BasicNameValuePair>();
			for (Map.Entry<String, String> entry : data.entrySet()) {
				parms.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			
			// Sends the map as an application/x-www-form-urlencoded body in UTF-8.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(parms, "UTF-8");
			httpPost.setEntity(entity);
		}
		request = httpPost;
	}

	public void setTimeoutConnection(int msc) {
		timeout_connection = msc;
	}

	public void setTimeoutData(int msc) {
		timeout_data = msc;
	}
	
	public HttpType getRequestType(){
		return reqType;
	}
	
	/**
	 * <p><b>公开方法</b></p>
	 * <p>
	 * 发送Http请求获取网络资源<br>
	 * 设置请求相关参数，获取响应实体并转换为string输出<br>
	 * <br>
	 * <b>注：使用此方法须捕获IOException异常，参阅以下示例代码：</b><br>
     * <pre>
     *HttpHandler handler = new HttpHandler(url);
     *
     *String res1 = handler.executeStringResponse();
     *if (null == res1) {
     *    return;
	 * }
	 * </pre>
	 * </p>
	 * @return String, 正常返回响应字符串
	 * @throws IOException
	 */
	public String executeStringResponse() throws IOException {
		HttpResponse rsp = sendRequest();
		// Decodes with the charset the response declares, falling back to ISO-8859-1 when it
		// declares none.
		String rspString = EntityUtils.toString(rsp.getEntity());
		return rspString;
	}

	/**
	 * <p><b>公开方法</b></p>
	 * <p>
	 * 发送Http请求获取网络资源<br>
	 * 设置请求相关参数，获取响应实体并转换为byte[]输出<br>
	 * <br>
	 * <b>注：使用此方法须捕获IOException异常，参阅以下示例代码：</b><br>
     * <pre>
     *HttpHandler handler = new HttpHandler(url);
     *
     *byte[] res1 = handler.executeByteResponse();
     *if (null == res1) {
     *    return;
	 * }
	 * </pre>
	 * </p>
	 * @return byte[], 正常返回 byte[] data
	 * @throws IOException
	 */
	public byte[] executeByteResponse() throws IOException {
		HttpResponse rsp = sendRequest();

		byte[] rspData = null;
		ByteArrayOutputStream baos = null;
		BufferedInputStream is = null;
		int readed = 0;
		try {
			baos = new ByteArrayOutputStream();
			is = new BufferedInputStream(rsp.getEntity().getContent());

			// Copies in 2 KB chunks until end of stream, so the whole body is held in memory.
			byte[] buf = new byte[2 * 1024];
			while ((readed = is.read(buf)) != -1) {
				baos.write(buf, 0, readed);
			}

			rspData = baos.toByteArray();
		} finally {
			if (baos != null) {
				baos.close();
			}
			if (is != null) {
				is.close();
			}
		}

		return rspData;
	}
	
	/**
	 * <p><b>私有方法</b></p>
	 * <p>
	 * 设置Http请求参数，包括连接和数据超时时间<br>
	 * 发送Http请求，并接收响应实体<br>
	 * 使用此方法必须捕获IOException异常
	 * </p>
	 * @return HttpResponse, 正常返回 HttpResponse
	 * @throws IOException
	 */
	private HttpResponse sendRequest() throws IOException {
		// Builds a new client for every call, so timeouts changed through the setters apply to the
		// next execute and no connection is shared between calls.
		HttpParams httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeout_connection);
		HttpConnectionParams.setSoTimeout(httpParameters, timeout_data);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		HttpResponse rsp = httpClient.execute(request);
		return rsp;
	}

}
