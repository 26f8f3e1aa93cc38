/*
 * Wraps a Hutool request so callers add headers and parameters one at a time, then call send().
 * The request is a GET, and send() turns it into a form POST only if a parameter was added. send()
 * must run before any response getter, because response is set only there.
 */
package com.fw.basicsbiz.third.jgca.server.util;

import cn.hutool.core.util.ReUtil;
import cn.hutool.core.util.URLUtil;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.Method;

import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CA接口请求：有参数时以表单POST发送，否则GET
 */
public class HttpRequest {
	private final cn.hutool.http.HttpRequest request;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();
	private HttpResponse response;

	public HttpRequest(String url) {
		request = cn.hutool.http.HttpRequest.get(url);
	}
	public void addHeader(String name, String value) {
		request.header(name, value);
	}
	public void addParam(String name, String value) {
		params.put(name, value);
	}
	public void send() {
		if (!params.isEmpty()) {
			request.method(Method.POST).form(params);
		}
		response = request.execute();
	}
	public int getResponseCode() {
		return response.getStatus();
	}
	/**
	 * 从 Content-Disposition 取下载文件名
	 */
	public String getDownFileName() {
		String disposition = response.header("Content-Disposition");
		// Example: attachment; filename="C2.txt" gives C2.txt. The name is then URL-decoded, so
		// percent-encoded names come back readable.
		return URLUtil.decode(ReUtil.get("filename=\"?([^\";]+)", disposition == null ? "" : disposition, 1));
	}
	public void result(OutputStream out) {
		// false leaves the caller's stream open.
		response.writeBody(out, false, null);
	}
	public String resultToString() {
		return response.body();
	}
}
