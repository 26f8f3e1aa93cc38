// Stand-in for the platform utility com.lc.ibps.base.core.util.BeanUtils (not served by any registry);
// only the member the project calls, handed on to hutool.
package com.lc.ibps.base.core.util;

import cn.hutool.core.util.ObjectUtil;

public class BeanUtils {
	public static boolean isEmpty(Object o) {
		return ObjectUtil.isEmpty(o);
	}
}
