/*
 * Builds HTTP requests to the CA service, resolving relative paths against a configured base
 * address and attaching appid, time and sign headers.
 */
package com.fw.basicsbiz.third.jgca.server.util;

import com.lc.ibps.base.core.util.AppUtil;

public class SendUtil {

	/**
	 * CA接口访问地址
	 */
	public static final String SERVER_URL = AppUtil.getProperty("JG_SERVER_URL", "");
	public static final String APP_ID = AppUtil.getProperty("JG_APP_ID", "");
	public static final String APP_SECURITY = AppUtil.getProperty("JG_APP_SECURITY", "");

	/**
	 * 创建请求对象
	 * @param url
	 * @return
	 */
	public static HttpRequest createHttpRequest(String url) {
		String requestUrl = url;
		// A path that does not start with "http" (in any case) is joined to SERVER_URL with its
		// trailing slash trimmed. For example, base "x/" and "/api/contract/sign" give
		// "x/api/contract/sign".
		if (!url.toUpperCase().startsWith("HTTP")) {
			if (SERVER_URL.endsWith("/")) {
				requestUrl = SERVER_URL.substring(0, SERVER_URL.length() - 1) + url;
			} else {
				requestUrl = SERVER_URL + url;
			}
		}
		HttpRequest httpRequest = new HttpRequest(requestUrl);
		// 设置请求头
		httpRequest.addHeader("appid", APP_ID);
		String time = System.currentTimeMillis() + "";
		httpRequest.addHeader("time", time);
		// The sign header is MD5.toMD5 of "appid.time.secret", with time in milliseconds, so each
		// request carries the timestamp it was signed with.
		httpRequest.addHeader("sign", MD5.toMD5(APP_ID + "." + time + '.' + APP_SECURITY));
		return httpRequest;
	}
}
