/*
 * Reads a KeyWordPo. An opinion or date counts as requested when its ValuePo exists, even if that
 * ValuePo's value is null. A keyword string is expanded into one map per keyword.
 */
package com.fw.basicsbiz.utils;

import com.fw.signature.entity.FwSignatureVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FmCommonUtils {

	/**
	 * 是否需要签署意见
	 */
	public static boolean isSignatureOpinion(FwSignatureVo.KeyWordPo keyWordPo) {
		return keyWordPo.getOpinion() != null;
	}

	/**
	 * 是否需要签署日期
	 */
	public static boolean isSignatureDate(FwSignatureVo.KeyWordPo keyWordPo) {
		return keyWordPo.getDate() != null;
	}

	/**
	 * 多个定位关键字(逗号分隔)，每个关键字一项
	 */
	public static List<Map<String, Object>> getKeyWordList(FwSignatureVo.KeyWordPo keyWordPo, String personCode, String personName) {
		List<Map<String, Object>> keyWordList = new ArrayList<Map<String, Object>>();
		// Example: "A,B" gives maps for A and B, each with the same person code and name. Trailing
		// empty pieces are dropped, so "A," gives only A.
		for (String keyWord : keyWordPo.getKeyWord().split(",")) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("key", keyWord);
			map.put("personCode", personCode);
			map.put("personName", personName);
			keyWordList.add(map);
		}
		return keyWordList;
	}
}
