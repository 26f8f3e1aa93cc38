/*
 * Signing request, bound from JSON by fastjson through its setters, as the tests do. It carries
 * who signs, which FM file to sign, where to sign it, and an optional handwritten image.
 */
package com.fw.signature.entity;

/**
 * 签章请求参数
 */
public class FwSignatureVo {
	// 是否本地图片盖章
	private boolean freepos;
	/**
	 * PdfHelper.printSign and FmCommonUtils read this without a null check, so it must be set.
	 */
	private KeyWordPo keyWordPo;
	private String personCode;
	/**
	 * PhotoUtil draws this name. Its length sets the photo's width.
	 */
	private String personName;
	/**
	 * FM attachment id that FmServiceBusService.downLoadFile fetches.
	 */
	private String fileId;
	/**
	 * Sent to FM with download-token requests and uploads. Also used as the file name of the name
	 * photo.
	 */
	private String wbdh;
	// 手写签名图片附件id
	private String handWrittenImgId;

	public boolean isFreepos() { return freepos; }
	public void setFreepos(boolean freepos) { this.freepos = freepos; }
	public KeyWordPo getKeyWordPo() { return keyWordPo; }
	public void setKeyWordPo(KeyWordPo keyWordPo) { this.keyWordPo = keyWordPo; }
	public String getPersonCode() { return personCode; }
	public void setPersonCode(String personCode) { this.personCode = personCode; }
	public String getPersonName() { return personName; }
	public void setPersonName(String personName) { this.personName = personName; }
	public String getFileId() { return fileId; }
	public void setFileId(String fileId) { this.fileId = fileId; }
	public String getWbdh() { return wbdh; }
	public void setWbdh(String wbdh) { this.wbdh = wbdh; }
	public String getHandWrittenImgId() { return handWrittenImgId; }
	public void setHandWrittenImgId(String handWrittenImgId) { this.handWrittenImgId = handWrittenImgId; }

	/**
	 * 盖章关键词，及随签名写入的意见和日期
	 */
	public static class KeyWordPo {
		private String keyWord;
		private ValuePo opinion;
		private ValuePo date;

		public String getKeyWord() { return keyWord; }
		public void setKeyWord(String keyWord) { this.keyWord = keyWord; }
		public ValuePo getOpinion() { return opinion; }
		public void setOpinion(ValuePo opinion) { this.opinion = opinion; }
		public ValuePo getDate() { return date; }
		public void setDate(ValuePo date) { this.date = date; }
	}

	/**
	 * value may stay null. With "date":{} the tests expect today's date to be written.
	 */
	public static class ValuePo {
		private String value;

		public String getValue() { return value; }
		public void setValue(String value) { this.value = value; }
	}
}
