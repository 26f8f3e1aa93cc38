/*
 * Hashes a string with MD5 by delegating to Hutool's SecureUtil.
 */
package com.fw.basicsbiz.third.jgca.server.util;

import cn.hutool.crypto.SecureUtil;

public class MD5 {
	/**
	 * 小写十六进制的MD5
	 */
	public static String toMD5(String str) {
		return SecureUtil.md5(str);
	}
}
