/*
 * Exposes the fw.* settings as typed getters over Spring's Environment. Each getter queries the
 * environment on every call and nothing is cached, so a system property set while the program runs
 * takes effect at the next call. The tests rely on this to switch fw.userNewFile and
 * fw.useSystemPhoto between runs. A missing flag reads as false and a missing string as null.
 */
package com.fw.basicsbiz.config;

import javax.annotation.Resource;

import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

/**
 * 签章配置，读取 fw.properties，同名系统属性优先
 */
@Component
@PropertySource(value = "classpath:fw.properties", encoding = "UTF-8")
public class FwConfig {
	@Resource
	private Environment environment;

	public boolean isUserNewFile() {
		return environment.getProperty("fw.userNewFile", Boolean.class, false);
	}
	public String getFmFileAddress() {
		return environment.getProperty("fw.fmFileAddress");
	}
	public String getTempFileDir() {
		return environment.getProperty("fw.tempFileDir");
	}
	public boolean isUseSystemPhoto() {
		return environment.getProperty("fw.useSystemPhoto", Boolean.class, false);
	}
	public String getFwFont() {
		return environment.getProperty("fw.fwFont");
	}
	public String getFwFontColor() {
		return environment.getProperty("fw.fwFontColor");
	}
	public String getZySignatureServer() {
		return environment.getProperty("fw.zySignatureServer");
	}
}
