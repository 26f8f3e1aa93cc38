/*
 * Immutable outcome of an FM call. type tells whether it succeeded, message explains a FAIL, and
 * data holds the payload, which getStrData turns into a string with toString or leaves as null.
 */
package com.fw.signature.entity;

import com.fw.signature.enums.ResultEnum;

/**
 * 接口调用结果
 */
public class ResultPo {
	private ResultEnum type;
	private String message;
	private Object data;

	public ResultPo(ResultEnum type, String message, Object data) {
		this.type = type;
		this.message = message;
		this.data = data;
	}
	public ResultEnum getType() { return type; }
	public String getMessage() { return message; }
	public Object getData() { return data; }
	public String getStrData() { return data == null ? null : data.toString(); }
}
