/*
 * Runs blocking HTTP requests with Apache HttpClient and returns the response entity.
 * getEntity(url, params, method) and getEntityDelay both delegate to getEntityPost2Server.
 * getEntityDelayWel goes through getEntityPost2ServerWel, which differs only in its connect
 * timeout and in printing nothing for POST. The header overload of getEntity and the three
 * multipart methods build their requests inline. Every request uses a new DefaultHttpClient with a
 * UTF-8 content charset and returns the entity only on status 200, otherwise null;
 * getEntity(HttpEntity) and getStream turn that null into 0 and null.
 */
package com.jalnovo.carassistant.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;

/**
 * http访问的封装工具类
 *
 *
 */
public class HttpUtils {
	/**
	 * The switch statements in the request builders handle only these two values.
	 */
	public static final int METHOD_GET = 1;

	public static final int METHOD_POST = 2;

	/**
	 * This overload adds no extra headers and uses a 15-second connect timeout, through
	 * getEntityPost2Server.
	 */
	public static HttpEntity getEntity(String url, List<NameValuePair> params,
			int method) throws IOException {
		return getEntityPost2Server(url, params, method);

	}


	/**
	 * 延迟指定毫秒后再发起请求
	 */
	public static HttpEntity getEntityDelay(String url, List<NameValuePair> params,
										int method,long millisecond) throws IOException {
		try {
			// The sleep blocks the calling thread. If the thread is interrupted, the stack trace
			// is printed and the request is sent at once.
			Thread.sleep(millisecond);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return getEntityPost2Server(url, params, method);

	}
	
	private static HttpEntity getEntityPost2Server(String url, List<NameValuePair> params,
								  int method) throws IOException {

		HttpEntity entity = null;
		HttpUriRequest request = null;
		// 根据不同的请求方式创建不同的请求，此方法只有两种请求
		HttpClient client = new DefaultHttpClient();
		// Only the connection timeout is set here, at 15000 ms; no socket read timeout is set.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				15000);
		
		client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
		switch (method) {
			// 添加参数的get请求
		case HttpUtils.METHOD_GET:
			StringBuilder str = new StringBuilder(url);
			if (params != null && params.isEmpty() != true) {
				str.append('?');
				for (NameValuePair pair : params) {
					str.append(pair.getName());
					str.append('=');
					// GET parameter values are URL-encoded in UTF-8, so spaces or '&' in values keep the
					// query intact.
					str.append(URLEncoder.encode(pair.getValue(), HTTP.UTF_8));
					str.append('&');
				}
				str.deleteCharAt(str.length() - 1);
			}
			request = new HttpGet(str.toString());
			break;

		// 添加参数的Post请求
		case HttpUtils.METHOD_POST:
			HttpPost temp = new HttpPost(url);
			if (params != null && params.isEmpty() != true)
			{
				// The parameters travel in the body as form-urlencoded data; the query string
				// built below is only printed to standard output and is not sent.
				temp.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				StringBuilder tempUrl = new StringBuilder(url);
				tempUrl.append('?');
				for (NameValuePair pair : params) {
					tempUrl.append(pair.getName());
					tempUrl.append('=');
					tempUrl.append(pair.getValue());
					tempUrl.append('&');
				}
				tempUrl.deleteCharAt(tempUrl.length() - 1);
				System.out.println("http:" + tempUrl.toString());
			}
			request = temp;
			break;
		}

		HttpResponse response = client.execute(request);

		// Any status other than 200, redirects included, leaves entity null, and that response
		// body is not read.
		if (response.getStatusLine().getStatusCode() == 200) {
			entity = response.getEntity();
		}
		return entity;
	}

	/**
	 * 发送文件
	 */
	public static HttpEntity getEntityPost2ServerFile(String url, String[] strProperty) throws IOException {

		HttpEntity entity = null;
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
		HttpPost temp = new HttpPost(url);
		// strProperty is positional. Index [0] is funname, [1] is type, [2] is the access token,
		// which also serves as the Authorization header, and [4] is the path of the file to
		// upload.
		temp.addHeader("Authorization", strProperty[2]);
		temp.addHeader("interfaceSource", "2");

        // The multipart body carries three text fields plus the file, under the part name
        // multipartfile.
        HttpEntity httpEntity = MultipartEntityBuilder.create()
				.addPart("funname", new StringBody(strProperty[0]))
				.addPart("type", new StringBody(strProperty[1]))
				.addPart("access_token", new StringBody(strProperty[2]))
				.addPart("multipartfile", new FileBody(new File(strProperty[4])))
				.build();

		StringBuilder tempUrl = new StringBuilder(url);
		if(strProperty!=null&& strProperty.length!=0) {
			tempUrl.append("?");
			// Index 2 holds the token, so the printed line shows *** in its place, and the other
			// values appear without field names.
			for (int i = 0; i < strProperty.length; i++) {
					// access_token 不输出到日志
					tempUrl.append(i == 2 ? "***" : strProperty[i]);
					if(i!=strProperty.length-1){
						if(StringUtil.isNull(strProperty[i])) {
							tempUrl.append("&");
						}
					}
			}
		}

		System.out.println(tempUrl.toString());
		temp.setEntity(httpEntity);
		HttpResponse response = client.execute(temp);
		if (response.getStatusLine().getStatusCode() == 200) {
			entity = response.getEntity();
		}
		return entity;
	}

	/**
	 * 打开视频通道
	 */
	public static HttpEntity getEntityOpenVideo(String url, String[] strProperty) throws IOException {

		HttpEntity entity = null;
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
		HttpPost temp = new HttpPost(url);
		// Here strProperty[0] to [7] fill userid, terminal, ip, logicChannels, streamTypes,
		// tcpPort, types and udpPort. Index [8] is the access token, sent both as the
		// Authorization header and as a part. The source part is fixed at "2".
		temp.addHeader("Authorization", strProperty[8]);
		temp.addHeader("interfaceSource", "2");
		HttpEntity httpEntity = MultipartEntityBuilder.create()
				.addPart("userid", new StringBody(strProperty[0]))
				.addPart("terminal", new StringBody(strProperty[1]))
				.addPart("ip", new StringBody(strProperty[2]))
				.addPart("logicChannels", new StringBody(strProperty[3]))
				.addPart("streamTypes", new StringBody(strProperty[4]))
				.addPart("tcpPort", new StringBody(strProperty[5]))
				.addPart("types", new StringBody(strProperty[6]))
				.addPart("udpPort", new StringBody(strProperty[7]))
				.addPart("access_token", new StringBody(strProperty[8]))
				.addPart("source", new StringBody("2"))
				.build();

		StringBuilder tempUrl = new StringBuilder(url);
		if (strProperty != null && strProperty.length != 0) {
			tempUrl.append("?");
			for (int i = 0; i < strProperty.length; i++) {
				// access_token 不输出到日志
				tempUrl.append(i == 8 ? "***" : strProperty[i]);
				if (i != strProperty.length - 1) {
					if (StringUtil.isNull(strProperty[i])) {
						tempUrl.append("&");
					}
				}
			}
		}

		System.out.println(tempUrl.toString());
		temp.setEntity(httpEntity);
		HttpResponse response = client.execute(temp);
		if (response.getStatusLine().getStatusCode() == 200) {
			entity = response.getEntity();
		}
		return entity;
	}

	/**
	 * 关闭视频通道
	 */
	public static HttpEntity getEntityCloseVideo(String url, String[] strProperty) throws IOException {

		HttpEntity entity = null;
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
		client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
		HttpPost temp = new HttpPost(url);
		// The layout for closing is [0] userid, [1] terminal, [2] closeTypes, [3] commands, [4]
		// logicChannels, [5] switchTypes and [6] the access token. The token is used both for the
		// header and for the access_token part.
		temp.addHeader("Authorization", strProperty[6]);
		temp.addHeader("interfaceSource", "2");

		HttpEntity httpEntity = MultipartEntityBuilder.create()
				.addPart("userid", new StringBody(strProperty[0]))
				.addPart("terminal", new StringBody(strProperty[1]))
				.addPart("closeTypes", new StringBody(strProperty[2]))
				.addPart("commands", new StringBody(strProperty[3]))
				.addPart("logicChannels", new StringBody(strProperty[4]))
				.addPart("switchTypes", new StringBody(strProperty[5]))
				.addPart("access_token", new StringBody(strProperty[6]))
				.addPart("source", new StringBody("2"))
				.build();
		StringBuilder tempUrl = new StringBuilder(url);
		if(strProperty!=null&& strProperty.length!=0) {
			tempUrl.append("?");
			for (int i = 0; i < strProperty.length; i++) {
				// access_token 不输出到日志
				tempUrl.append(i == 6 ? "***" : strProperty[i]);
				if(i!=strProperty.length-1){
					if(StringUtil.isNull(strProperty[i])) {
						tempUrl.append("&");
					}
				}
			}
		}

		System.out.println(tempUrl.toString());
		temp.setEntity(httpEntity);
		HttpResponse response = client.execute(temp);
		if (response.getStatusLine().getStatusCode() == 200) {
			entity = response.getEntity();
		}
		return entity;
	}



	/**
	 * @param header Post请求时添加的请求头
	 */
	public static HttpEntity getEntity(String url, List<NameValuePair> params,
			List<NameValuePair> header, int method) throws IOException {
		HttpEntity entity = null;
		HttpUriRequest request = null;
		// 根据不同的请求方式创建不同的请求，此方法只有两种请求
		HttpClient client = new DefaultHttpClient();
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				15000);
		
		client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
		switch (method) {
			// 添加参数的get请求
		case HttpUtils.METHOD_GET:
			StringBuilder str = new StringBuilder(url);
			if (params != null && params.isEmpty() != true) {
				str.append('?');
				for (NameValuePair pair : params) {
					str.append(pair.getName());
					str.append('=');
					str.append(URLEncoder.encode(pair.getValue(), HTTP.UTF_8));
					str.append('&');
				}
				str.deleteCharAt(str.length() - 1);
			}
			request = new HttpGet(str.toString());
			break;

		// 添加参数的Post请求
		case HttpUtils.METHOD_POST:
			HttpPost temp = new HttpPost(url);
			// The header list is applied only in the POST branch, so a GET made through this
			// overload sends none of these headers.
			if (header != null && !header.isEmpty()) {
				for (NameValuePair pair : header) {
					temp.addHeader(pair.getName(), pair.getValue());
				}
			}
			if (params != null && params.isEmpty() != true)
			{
				temp.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				StringBuilder tempUrl = new StringBuilder(url);
				tempUrl.append('?');
				for (NameValuePair pair : params) {
					tempUrl.append(pair.getName());
					tempUrl.append('=');
					tempUrl.append(pair.getValue());
					tempUrl.append('&');
				}
				tempUrl.deleteCharAt(tempUrl.length() - 1);
				System.out.println("http:" + tempUrl.toString());
			}
			request = temp;
			break;
		}

		HttpResponse response = client.execute(request);

		if (response.getStatusLine().getStatusCode() == 200) {
			entity = response.getEntity();
		}
		return entity;
	}
	
	
	
	
	/**
	 * 延迟指定毫秒后再发起请求
	 */
	public static HttpEntity getEntityDelayWel(String url, List<NameValuePair> params,
										int method,long millisecond) throws IOException {
		try {
			Thread.sleep(millisecond);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return getEntityPost2ServerWel(url, params, method);

	}
	
	private static HttpEntity getEntityPost2ServerWel(String url, List<NameValuePair> params,
								  int method) throws IOException {

		HttpEntity entity = null;
		HttpUriRequest request = null;
		// 根据不同的请求方式创建不同的请求，此方法只有两种请求
		HttpClient client = new DefaultHttpClient();
		// The connect timeout here comes from Constants.TIMEOUT_WELCOME and not from the fixed
		// 15000 ms.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				Constants.TIMEOUT_WELCOME);
		
		client.getParams().setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, HTTP.UTF_8);
		switch (method) {
			// 添加参数的get请求
		case HttpUtils.METHOD_GET:
			StringBuilder str = new StringBuilder(url);
			if (params != null && params.isEmpty() != true) {
				str.append('?');
				for (NameValuePair pair : params) {
					str.append(pair.getName());
					str.append('=');
					str.append(URLEncoder.encode(pair.getValue(), HTTP.UTF_8));
					str.append('&');
				}
				str.deleteCharAt(str.length() - 1);
			}
			request = new HttpGet(str.toString());
			break;

		// 添加参数的Post请求
		case HttpUtils.METHOD_POST:
			HttpPost temp = new HttpPost(url);
			// Unlike getEntityPost2Server, this POST branch builds and prints no query string.
			if (params != null && params.isEmpty() != true)
			{
				temp.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			}
			request = temp;
			break;
		}

		HttpResponse response = client.execute(request);

		if (response.getStatusLine().getStatusCode() == 200) {
			entity = response.getEntity();
		}
		return entity;
	}
	

	/**
	 * @param entity
	 *            该request返回的结果
	 * @return 返回该request的contentLength,如果entity==null则返回0
	 */
	public static long getEntity(HttpEntity entity) {
		// A null entity, such as the result of a non-200 response above, counts as length 0. A
		// non-null entity can still report a negative length when its length is unknown.
		return entity == null ? 0 : entity.getContentLength();
	}

	/**
	 * @return 返回该接口的流
	 */
	public static InputStream getStream(HttpEntity entity)
			throws IllegalStateException, IOException {
		// A null entity gives null here instead of a stream, so callers have to check the result
		// before reading.
		return entity == null ? null : entity.getContent();
	}

}
