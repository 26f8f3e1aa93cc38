/*
 * Unchecked and carrying only a message; the signing test expects it when the file lacks the
 * keyword.
 */
package com.fw.signature.exception;

/**
 * 文件系统返回的特殊签章异常
 */
public class FWSinatureException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FWSinatureException(String message) {
		super(message);
	}
}
