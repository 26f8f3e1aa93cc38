/*
 * Paths of FM endpoints. FmServiceBusService.url appends getKey() to fw.fmFileAddress, so every
 * key starts with a slash.
 */
package com.fw.signature.enums;

/**
 * 文件系统(FM)接口地址
 */
public enum FmUrlEnum {
	getFmOldFileToken("/getToken"),
	getFmNewFileDownLoadToken("/getDownLoadToken"),
	downLoadFile("/download"),
	uploadFile("/upload"),
	handWritSignas("/handWritSignas"),
	handWritSignaOp("/handWritSignaOp"),
	handWritSignaH5("/handWritSignaH5");

	private final String key;

	FmUrlEnum(String key) {
		this.key = key;
	}
	public String getKey() {
		return key;
	}
}
