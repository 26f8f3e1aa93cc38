/*
 * Posts to FM either as JSON or as a form and turns each outcome into a ResultPo. Status 200 gives
 * SUCCESS with the body string as data. Any other status gives FAIL with the status and body in
 * the message. An exception thrown while executing gives FAIL with the exception's message instead
 * of propagating.
 */
package com.fw.basicsbiz.utils;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;

import com.fw.signature.entity.ResultPo;
import com.fw.signature.enums.ResultEnum;

import java.util.Map;

/**
 * 文件系统 HTTP 调用，成功时 data 为响应内容
 */
public class FmHttpUtil {

	public static ResultPo HttpPostByJson(String url, String json) {
		return execute(HttpRequest.post(url).body(json, "application/json;charset=UTF-8"));
	}

	public static ResultPo HttpPostToWeb(String url, Map<String, Object> params) {
		return execute(HttpRequest.post(url).form(params));
	}

	private static ResultPo execute(HttpRequest request) {
		try (HttpResponse response = request.execute()) {
			if (response.getStatus() == 200) {
				return new ResultPo(ResultEnum.SUCCESS, null, response.body());
			}
			return new ResultPo(ResultEnum.FAIL, "接口返回状态码：" + response.getStatus() + "，" + response.body(), null);
		} catch (Exception e) {
			return new ResultPo(ResultEnum.FAIL, "接口调用异常：" + e.getMessage(), null);
		}
	}
}
