// Stand-in for the platform utility com.lc.ibps.base.core.util.AppUtil (not served by any registry):
// getProperty reads the system property (or the environment variable) of that name, else the default.
package com.lc.ibps.base.core.util;

import cn.hutool.core.util.SystemPropsUtil;

public class AppUtil {
	public static String getProperty(String key, String defaultValue) {
		return SystemPropsUtil.get(key, defaultValue);
	}
}
