// Stand-in for the platform utility com.lc.ibps.base.core.util.string.StringUtil (not served by any
// registry); only the member the project calls, handed on to hutool.
package com.lc.ibps.base.core.util.string;

import cn.hutool.core.util.StrUtil;

public class StringUtil {
	public static boolean isEmpty(String str) {
		return StrUtil.isEmpty(str);
	}
}
